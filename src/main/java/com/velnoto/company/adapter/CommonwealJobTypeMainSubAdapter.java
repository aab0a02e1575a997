/*
 * Lists sub-categories, each with a radio-style icon. A row counts as checked when its own
 * IsSelected is 1, or when its TypeID appears in the comma-separated id string given to the
 * constructor. Otherwise it shows the unselected icon. Each row also writes "1" or "0" into
 * tvIsChecked, matching the icon. Rows are reused through a ViewHolder kept in each row's tag.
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

/**
 * 公益活动类型 下分类 adapter
 */
public class CommonwealJobTypeMainSubAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;

    /**
     * Stays null when the constructor gets a null or empty string; then only IsSelected decides
     * the check state.
     */
    private String[] arrTypeIds;

    public CommonwealJobTypeMainSubAdapter(Context context, List<Map<String, Object>> list, String typeIDs) {
        mContext = context;
        mList = list;
        if (typeIDs != null && typeIDs.length() > 0) {
            // Splits on commas, so "3,7" gives ["3","7"]. Entries are matched as exact strings
            // later, so " 7" with a leading space would not match "7".
            arrTypeIds = typeIDs.split(",");
        }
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_type_sub_item, null);
            viewHolder.imgTypeRadio = (ImageView) convertView.findViewById(R.id.imgTypeRadio);
            viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
            viewHolder.tvTypeID = (TextView) convertView.findViewById(R.id.tvTypeID);
            viewHolder.tvIsChecked = (TextView) convertView.findViewById(R.id.tvIsChecked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // TypeID is required and kept as a string for the comparison below.
        String typeId = map.get("TypeID").toString();
        viewHolder.tvTypeID.setText(typeId);
        try {
            viewHolder.tvTypeName.setText(map.get("TypeName").toString());
        } catch (Exception e) {
            viewHolder.tvTypeName.setText("");
        }

        // A missing or non-numeric IsSelected leaves 0, which falls through to the id-list lookup.
        int isSelected = 0;
        try {
            isSelected = Integer.parseInt(map.get("IsSelected").toString());
        } catch (Exception e) {
        }
        if (isSelected == 1) {
            viewHolder.imgTypeRadio.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_selected));
            viewHolder.tvIsChecked.setText("1");
        } else {
            boolean isChecked = false;
            if (arrTypeIds != null && arrTypeIds.length > 0) {
                // Linear scan that stops at the first match. With typeIDs "3,7", a row whose
                // TypeID is "7" becomes checked.
                for (int i = 0; i < arrTypeIds.length; i++) {
                    if (typeId.equals(arrTypeIds[i])) {
                        isChecked = true;
                        break;
                    }
                }
            }
            // The icon and the flag text are both set in every case, so a reused row takes only
            // this row's state.
            if (isChecked) {
                viewHolder.imgTypeRadio.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_selected));
                viewHolder.tvIsChecked.setText("1");
            } else {
                viewHolder.imgTypeRadio.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_selected_no));
                viewHolder.tvIsChecked.setText("0");
            }
        }

        return convertView;
    }

    private ViewHolder viewHolder;

    private static class ViewHolder {
        ImageView imgTypeRadio;
        TextView tvTypeName;
        TextView tvTypeID;
        TextView tvIsChecked;
    }
}
