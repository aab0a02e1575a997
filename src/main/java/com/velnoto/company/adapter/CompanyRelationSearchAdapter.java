/*
 * Feeds a list view with company search results, one row per map, showing CompanyID, CompanyName
 * and CompanyCode as text in company_relation_search_item rows. Rows are recycled: the first
 * getView on a row inflates the layout and keeps the three TextViews in a ViewHolder in its tag,
 * and later calls reuse them. Each value is shown through toString, and any failure, such as a
 * missing key, leaves that field empty.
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

//搜索母公司Adapter
public class CompanyRelationSearchAdapter extends BaseAdapter {
    private ViewHolder viewHolder;
    private Context mContext;
    private List<Map<String, Object>> mList;

    public CompanyRelationSearchAdapter(Context context, List<Map<String, Object>> list){
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // The screen passes the parsed reply as is, which is null when it cannot be parsed.
        return mList == null ? 0 : mList.size();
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
        // The layout is inflated and tagged only when the list view offers no recycled row. A
        // recycled row carries the ViewHolder this method put in its tag, which is what makes the
        // cast in the else branch valid.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.company_relation_search_item, null);
            viewHolder.tvCompanyID = (TextView)convertView.findViewById(R.id.tvCompanyID);
            viewHolder.tvCompanyName = (TextView)convertView.findViewById(R.id.tvCompanyName);
            viewHolder.tvCompanyCode = (TextView)convertView.findViewById(R.id.tvCompanyCode);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Map map = mList.get(position);
        // The screen reads all three texts back from the tapped row, so a recycled row must not
        // keep the previous company's values.
        try{viewHolder.tvCompanyID.setText(map.get("CompanyID").toString());}catch(Exception ex){viewHolder.tvCompanyID.setText("");}
        // A numeric value is shown in its toString form, so an Integer 12 appears as 12 and a
        // Double 12.0 as 12.0.
        try{viewHolder.tvCompanyName.setText(map.get("CompanyName").toString());}catch(Exception ex){viewHolder.tvCompanyName.setText("");}
        try{viewHolder.tvCompanyCode.setText(map.get("CompanyCode").toString());}catch(Exception ex){viewHolder.tvCompanyCode.setText("");}

        return convertView;
    }

    static class ViewHolder{
        TextView tvCompanyID;
        TextView tvCompanyName;
        TextView tvCompanyCode;
    }
}
