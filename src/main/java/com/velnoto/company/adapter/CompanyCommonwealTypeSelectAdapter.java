/*
 * Binds a list of type maps to selectable rows, each showing the type's ID and name and a radio
 * icon reset to unselected. Recycled rows reuse views cached in a ViewHolder stored as the tag.
 * The shared viewHolder field is reassigned on every getView call.
 */
package com.velnoto.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnoto.company.R;

import java.util.List;
import java.util.Map;

//机构公益类型选择Adapter
public class CompanyCommonwealTypeSelectAdapter extends BaseAdapter {
    private ViewHolder viewHolder;
    private Context mContext;
    private List<Map<String, Object>> mList;

    public CompanyCommonwealTypeSelectAdapter(Context context, List<Map<String, Object>> list){
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // The row count is the size of the list passed to the constructor, which must be non-null.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null, and getItemId returns 0, so callers read row data from
        // their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.company_commonweal_type_select_item, null);
            viewHolder.tvTypeID = (TextView)convertView.findViewById(R.id.tvTypeID);
            viewHolder.tvTypeName = (TextView)convertView.findViewById(R.id.tvTypeName);
            viewHolder.imgRadioSelect = (ImageView)convertView.findViewById(R.id.imgRadioSelect);
            convertView.setTag(viewHolder);
        }else{
            // A recycled row takes its cached views from the tag instead of calling findViewById
            // again.
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Map map = mList.get(position);
        // The screen parses tvTypeID back to an int when a row is tapped.
        try{viewHolder.tvTypeID.setText(map.get("TypeID").toString());}catch(Exception ex){viewHolder.tvTypeID.setText("");}
        // A missing or null value throws on toString; the catch leaves the text empty.
        try{viewHolder.tvTypeName.setText(map.get("TypeName").toString());}catch(Exception ex){viewHolder.tvTypeName.setText("");}

        // Rows start unselected; the screen sets the selected icon on the tapped row itself.
        viewHolder.imgRadioSelect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_selected_no));

        return convertView;
    }

    static class ViewHolder{
        TextView tvTypeID;
        TextView tvTypeName;
        ImageView imgRadioSelect;
    }
}
