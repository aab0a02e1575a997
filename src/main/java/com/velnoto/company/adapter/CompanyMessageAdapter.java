/*
 * Feeds a list view with message rows, one per map in the given list, showing each map's
 * MessageName and CreateTime as text. getView inflates company_message_item only for a fresh row
 * and keeps its two TextViews in a ViewHolder in the row's tag. Recycled rows hand that holder
 * back, so no child lookup happens again.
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

//机构消息列表Adapter
public class CompanyMessageAdapter extends BaseAdapter {
    /**
     * Holder of the row getView is filling at the moment; each call replaces it, either with a new
     * holder or with the one from the recycled row's tag.
     */
    private ViewHolder viewHolder;
    private Context mContext;
    private List<Map<String, Object>> mList;

    public CompanyMessageAdapter(Context context, List<Map<String, Object>> list){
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
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.company_message_item, null);
            viewHolder.tvMessageName = (TextView)convertView.findViewById(R.id.tvMessageName);
            viewHolder.tvCreateTime = (TextView)convertView.findViewById(R.id.tvCreateTime);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // A missing key or a null value makes toString throw. The catch then writes an empty
        // string, so a recycled row never keeps the previous message's text.
        Map map = mList.get(position);
        try{viewHolder.tvMessageName.setText(map.get("MessageName").toString());}catch(Exception ex){viewHolder.tvMessageName.setText("");}
        try{viewHolder.tvCreateTime.setText(map.get("CreateTime").toString());}catch(Exception ex){viewHolder.tvCreateTime.setText("");}

        return convertView;
    }

    static class ViewHolder{
        TextView tvMessageName;
        TextView tvCreateTime;
    }
}
