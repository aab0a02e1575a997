/*
 * Shows account movement rows built from String-keyed maps: a process type name, a creation time
 * and a signed, colored money value. getView reuses a recycled row through the ViewHolder kept in
 * its tag, or otherwise inflates and wires up a new row. It then fills the fields for the given
 * position. The sign and the color depend on TypeID alone.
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

public class CompanyMoneyDetailAdapter extends BaseAdapter{
    /**
     * Holds the ViewHolder of the row bound by the latest getView call.
     */
    private ViewHolder viewHolder;
    private Context mContext;
    private List<Map<String, Object>> mList;

    public CompanyMoneyDetailAdapter(Context context, List<Map<String, Object>> list){
        this.mContext = context;
        this.mList = list;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.company_money_detail_item, null);
            viewHolder.tvProcessTypeName = (TextView)convertView.findViewById(R.id.tvProcessTypeName);
            viewHolder.tvCreateTime = (TextView)convertView.findViewById(R.id.tvCreateTime);
            viewHolder.tvMoneyValue = (TextView)convertView.findViewById(R.id.tvMoneyValue);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Map map = mList.get(position);
        try{viewHolder.tvProcessTypeName.setText(map.get("ProcessTypeName").toString());}catch(Exception ex){viewHolder.tvProcessTypeName.setText("");}
        try{viewHolder.tvCreateTime.setText(map.get("CreateTime").toString());}catch(Exception ex){viewHolder.tvCreateTime.setText("");}
        // TypeID is compared by its string form, so both an Integer 1 and a String "1" match. For
        // example, TypeID "1" with MoneyValue "20.5" shows "+ 20.5" in green, and TypeID "2" shows
        // "- 20.5" in red. Any other TypeID, or a missing TypeID or MoneyValue, leaves the text
        // and color as they were; on a recycled row that means the previous item's value.
        try{
            if(map.get("TypeID").toString().equals("1")){
                viewHolder.tvMoneyValue.setText("+ " + map.get("MoneyValue").toString());
                viewHolder.tvMoneyValue.setTextColor(mContext.getResources().getColor(R.color.text_green));
            }else if(map.get("TypeID").toString().equals("2")){
                viewHolder.tvMoneyValue.setText("- " + map.get("MoneyValue").toString());
                viewHolder.tvMoneyValue.setTextColor(mContext.getResources().getColor(R.color.text_red));
            }
        }catch(Exception ex){}

        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ViewHolder{
        TextView tvProcessTypeName;
        TextView tvCreateTime;
        TextView tvMoneyValue;
    }
}
