/*
 * Lists provinces or cities to choose from, one row per map, showing RegionID and RegionName as
 * text in region_select_item rows. Rows are recycled through a ViewHolder kept in the row's tag. A
 * missing value is shown as empty text, so a reused row does not keep the old region.
 */
package com.velnoto.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnoto.company.R;

import java.util.List;
import java.util.Map;

//地区（省、市）选择Adapter
public class RegionSelectAdapter extends BaseAdapter {
    private ViewHolder viewHolder;
    private Context mContext;
    private List<Map<String, Object>> mList;

    public RegionSelectAdapter(Context context, List<Map<String, Object>> list){
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // The size is read directly, so the list must not be null.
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
        // The layout is inflated only when no recycled row is offered. The tag set in this branch
        // is what the else branch reads back.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.region_select_item, null);
            viewHolder.tvRegionID = (TextView)convertView.findViewById(R.id.tvRegionID);
            viewHolder.tvRegionName = (TextView)convertView.findViewById(R.id.tvRegionName);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Map map = mList.get(position);
        // The screen parses tvRegionID back to an int when a row is tapped.
        try{viewHolder.tvRegionID.setText(map.get("RegionID").toString());}catch(Exception ex){viewHolder.tvRegionID.setText("");}
        try{viewHolder.tvRegionName.setText(map.get("RegionName").toString());}catch(Exception ex){viewHolder.tvRegionName.setText("");}

        return convertView;
    }

    static class ViewHolder{
        TextView tvRegionID;
        TextView tvRegionName;
    }
}
