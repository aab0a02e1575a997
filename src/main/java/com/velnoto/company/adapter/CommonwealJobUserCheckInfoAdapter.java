/*
 * Binds a list of check-in record maps to list rows, each showing only its CheckTime. Inflated
 * rows are recycled, with their TextView cached in a ViewHolder stored as the view's tag.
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

/**
 * 人员打卡记录 adapter
 */
public class CommonwealJobUserCheckInfoAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;

    public CommonwealJobUserCheckInfoAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // The list passed in must be non-null; its size is the row count.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null, and getItemId returns 0, so row data must be read from the
        // caller's own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_user_check_info_item, null);
            viewHolder.tvCheckTime = (TextView) convertView.findViewById(R.id.tvCheckTime);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses the holder saved in its tag instead of looking up the view
            // again.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // A missing CheckTime leaves the row's time empty.
        try {
            viewHolder.tvCheckTime.setText(map.get("CheckTime").toString());
        } catch (Exception e) {
            viewHolder.tvCheckTime.setText("");
        }

        return convertView;
    }

    /**
     * Only the holder of the row currently being bound is kept here; it is overwritten on every
     * getView call.
     */
    private ViewHolder viewHolder;

    private static class ViewHolder {
        TextView tvCheckTime;
    }
}
