/*
 * Lists selectable types as rows with an ID, a name, a description and a radio icon, and marks the
 * row whose TypeID equals the type passed to the constructor. Rows are recycled through a
 * ViewHolder kept in each view's tag. The selected type stays fixed for the adapter's lifetime,
 * because the private field is set only in the constructor.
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

//商家礼物类型选择Adapter
public class CompanyTypeSelectAdapter  extends BaseAdapter {
    /**
     * Holds the ViewHolder of the row bound in the current getView call.
     */
    private ViewHolder viewHolder;
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Each row's TypeID entry is matched against the boxed value of this field with Object.equals,
     * so a row is selected only when its map holds an Integer of the same value. A String "3"
     * never matches 3, and a missing TypeID entry makes getView throw NullPointerException.
     */
    private int TypeID;   //传进来的TypeID

    public CompanyTypeSelectAdapter(Context context, List<Map<String, Object>> list, int typeId){
        this.mContext = context;
        this.mList = list;
        this.TypeID = typeId;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.company_type_select_item, null);
            viewHolder.tvTypeID = (TextView)convertView.findViewById(R.id.tvTypeID);
            viewHolder.tvTypeName = (TextView)convertView.findViewById(R.id.tvTypeName);
            viewHolder.imgRadioSelect = (ImageView)convertView.findViewById(R.id.imgRadioSelect);
            viewHolder.tvDescription = (TextView)convertView.findViewById(R.id.tvDescription);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Every field and the radio icon are rewritten on each bind, so a recycled row does not
        // keep the previous item's selection mark.
        Map map = mList.get(position);
        try{viewHolder.tvTypeID.setText(map.get("TypeID").toString());}catch(Exception ex){viewHolder.tvTypeID.setText("");}
        try{viewHolder.tvTypeName.setText(map.get("TypeName").toString());}catch(Exception ex){viewHolder.tvTypeName.setText("");}
        try{viewHolder.tvDescription.setText(map.get("Description").toString());}catch(Exception ex){viewHolder.tvDescription.setText("");}

        //选中与否
        if(map.get("TypeID").equals(TypeID)){
            viewHolder.imgRadioSelect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_selected));
        }else{
            viewHolder.imgRadioSelect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_selected_no));
        }

        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ViewHolder{
        TextView tvTypeID;
        TextView tvTypeName;
        ImageView imgRadioSelect;
        TextView tvDescription;
    }
}
