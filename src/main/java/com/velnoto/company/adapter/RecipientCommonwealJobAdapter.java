/*
 * Shows the recipient's help requests as list rows, one per map, with the job id, name, type,
 * start time and a coloured state label. getView recycles rows through a ViewHolder kept in each
 * row's tag and copies four map values into TextViews, using empty text for any that is missing.
 * It then maps the numeric StateType to a Chinese label and a colour chosen from the app's colour
 * resources.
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
 * 受助方 我的求助 列表 adapter
 */
public class RecipientCommonwealJobAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;

    /**
     * Keeps the caller's list by reference; the screen refills it and calls notifyDataSetChanged.
     */
    public RecipientCommonwealJobAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recipient_commonweal_job_item, null);
            viewHolder.tvJobID = (TextView) convertView.findViewById(R.id.tvJobID);
            viewHolder.tvJobName = (TextView) convertView.findViewById(R.id.tvJobName);
            viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
            viewHolder.tvBeginTimeJob = (TextView) convertView.findViewById(R.id.tvBeginTimeJob);
            viewHolder.tvStateType = (TextView) convertView.findViewById(R.id.tvStateType);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // The screen opens the detail with the text of tvJobID, so a recycled row must not keep the
        // previous job's id.
        try {
            viewHolder.tvJobID.setText(map.get("JobID").toString());
        } catch (Exception e) {
            viewHolder.tvJobID.setText("");
        }

        try {
            // The same pattern holds for every text field: a missing key makes toString throw, and
            // the catch writes an empty string instead of leaving the old row's text.
            viewHolder.tvJobName.setText(map.get("JobName").toString());
        } catch (Exception e) {
            viewHolder.tvJobName.setText("");
        }

        try {
            viewHolder.tvTypeName.setText(map.get("TypeName").toString());
        } catch (Exception e) {
            viewHolder.tvTypeName.setText("");
        }

        try {
            viewHolder.tvBeginTimeJob.setText(map.get("BeginTimeJob").toString());
        } catch (Exception e) {
            viewHolder.tvBeginTimeJob.setText("");
        }

        // 1:进行中 2:未确认 3:已确认 4:审核中 5:审核失败 6:已过期 7:已关闭
        int stateType = 0;
        // A missing StateType, or text that is not a whole number such as "2.0", leaves stateType
        // at 0 and falls through to the default case.
        try {
            stateType = Integer.parseInt(map.get("StateType").toString());
        } catch (Exception e) {
        }
        // Each numbered case sets the text and the colour together. For example, StateType 5 shows
        // 审核失败 in text_red, while 4, 6 and 7 share text_999.
        switch (stateType) {
            case 1:
                viewHolder.tvStateType.setText("进行中");
                viewHolder.tvStateType.setTextColor(mContext.getResources().getColor(R.color.text_green));
                break;
            case 2:
                viewHolder.tvStateType.setText("未确认");
                viewHolder.tvStateType.setTextColor(mContext.getResources().getColor(R.color.text_blue));
                break;
            case 3:
                viewHolder.tvStateType.setText("已确认");
                viewHolder.tvStateType.setTextColor(mContext.getResources().getColor(R.color.text_green));
                break;
            case 4:
                viewHolder.tvStateType.setText("审核中");
                viewHolder.tvStateType.setTextColor(mContext.getResources().getColor(R.color.text_999));
                break;
            case 5:
                viewHolder.tvStateType.setText("审核失败");
                viewHolder.tvStateType.setTextColor(mContext.getResources().getColor(R.color.text_red));
                break;
            case 6:
                viewHolder.tvStateType.setText("已过期");
                viewHolder.tvStateType.setTextColor(mContext.getResources().getColor(R.color.text_999));
                break;
            case 7:
                viewHolder.tvStateType.setText("已关闭");
                viewHolder.tvStateType.setTextColor(mContext.getResources().getColor(R.color.text_999));
                break;
            // Any other value, including the 0 left by a failed parse, shows an empty label.
            default:
                viewHolder.tvStateType.setText("");
                break;
        }

        return convertView;
    }

    /**
     * Holder of the row being filled. getView overwrites it on every call, so it carries nothing
     * from one call to the next.
     */
    private ViewHolder viewHolder;

    private static class ViewHolder {
        TextView tvJobID;
        TextView tvJobName;
        TextView tvTypeName;
        TextView tvBeginTimeJob;
        TextView tvStateType;
    }
}
