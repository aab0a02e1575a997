/*
 * Lists the main activity categories. The row whose TypeID equals the id given to the constructor
 * is drawn with a white background and green text; every other row is transparent with blue text.
 * mSelectTypeId is set only in the constructor, so the highlighted row stays fixed for the
 * adapter's lifetime. Rows are reused through a ViewHolder kept in each row's tag.
 */
package com.velnoto.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnoto.company.R;

import java.util.List;
import java.util.Map;

/**
 * 公益活动类型 中分类 adapter
 */
public class CommonwealJobTypeMainAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * The TypeID to highlight. It is compared as an int against each row's TypeID.
     */
    private int mSelectTypeId;

    public CommonwealJobTypeMainAdapter(Context context, List<Map<String, Object>> list, int selectTypeId) {
        mContext = context;
        mList = list;
        mSelectTypeId = selectTypeId;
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_type_main_item, null);

            viewHolder.layoutType = (LinearLayout) convertView.findViewById(R.id.layoutType);
            viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
            viewHolder.tvTypeID = (TextView) convertView.findViewById(R.id.tvTypeID);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // TypeID is required and must be an integer string. It sits outside any try, so a missing
        // or non-numeric value throws. For example, "12" parses to 12 and is written back as "12".
        int typeID = Integer.parseInt(map.get("TypeID").toString());
        viewHolder.tvTypeID.setText(String.valueOf(typeID));
        try {
            // A missing TypeName clears the text, so a reused row does not show the old name.
            viewHolder.tvTypeName.setText(map.get("TypeName").toString());
        } catch (Exception e) {
            viewHolder.tvTypeName.setText("");
        }

        // Both branches set both the background and the text colour, so a reused row never keeps
        // an earlier highlight.
        if (typeID == mSelectTypeId) {
            viewHolder.layoutType.setBackgroundColor(mContext.getResources().getColor(R.color.text_white));
            viewHolder.tvTypeName.setTextColor(mContext.getResources().getColor(R.color.text_green));
        } else {
            viewHolder.layoutType.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            viewHolder.tvTypeName.setTextColor(mContext.getResources().getColor(R.color.text_blue2));
        }

        return convertView;
    }

    /**
     * Shared across getView calls and reassigned at the start of each one.
     */
    private ViewHolder viewHolder;

    private static class ViewHolder {
        LinearLayout layoutType;
        TextView tvTypeName;
        TextView tvTypeID;
    }
}
