/*
 * Lists the sub-categories of one main category, each with a radio-style icon and a "1"/"0"
 * checked flag. The constructor takes an encoded string of earlier choices and keeps only the
 * sub-category ids from it, as a comma-separated list. A row is checked when its IsSelected is 1
 * or its TypeID is in that list. Every row also shows the main category id passed to the
 * constructor. Rows are reused through a ViewHolder kept in each row's tag.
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
public class CommonwealJobTypeSubAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;

    private String subTypeIds = "";//已选择子类的id，逗号分隔
    /**
     * The main category id turned into a string once here, then written into every row.
     */
    private String mainTypeStr;

    public CommonwealJobTypeSubAdapter(Context context, List<Map<String, Object>> list, String typeIDs, int mainTypeID) {
        mContext = context;
        mList = list;
        if (typeIDs != null && typeIDs.length() > 0) {
            // Entries are separated by the literal text "{,}". replace treats it literally; it
            // becomes "&" so that split, which takes a regex, can divide on a plain character.
            typeIDs = typeIDs.replace("{,}", "&");
            String[] arrTypeIds = typeIDs.split("&");

            String[] arrTypeIdsSub;
            if (arrTypeIds != null && arrTypeIds.length > 0) {
                for (int i = 0; i < arrTypeIds.length; i++) {
                    // Each entry has the form main*sub, and the asterisk is escaped because split
                    // takes a regex. Only entries with exactly two parts add their sub id. For
                    // example, "2*5{,}2*9{,}4" adds 5 and 9, and "4" is skipped.
                    arrTypeIdsSub = arrTypeIds[i].split("\\*");

                    if (arrTypeIdsSub != null && arrTypeIdsSub.length == 2) {
                        // Each id is added with a leading comma, giving ",5,9" in the example
                        // above.
                        subTypeIds += "," + arrTypeIdsSub[1];
                    }
                }
            }
            if (subTypeIds != null && subTypeIds.length() > 0) {
                // Drops that leading comma, turning ",5,9" into "5,9". When no entry had two
                // parts, the string stays empty.
                subTypeIds = subTypeIds.substring(1, subTypeIds.length());
            }
        }
        // This runs whether or not typeIDs was given.
        mainTypeStr = mainTypeID + "";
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
            viewHolder.tvMainTypeID = (TextView) convertView.findViewById(R.id.tvMainTypeID);
            viewHolder.tvIsChecked = (TextView) convertView.findViewById(R.id.tvIsChecked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // TypeID is required and compared as a string.
        String typeId = map.get("TypeID").toString();
        viewHolder.tvTypeID.setText(typeId);
        viewHolder.tvMainTypeID.setText(mainTypeStr);
        try {
            viewHolder.tvTypeName.setText(map.get("TypeName").toString());
        } catch (Exception e) {
            viewHolder.tvTypeName.setText("");
        }

        // A missing or non-numeric IsSelected leaves 0, which falls through to the list lookup.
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
            if (subTypeIds != null && subTypeIds.split(",").length > 0) {
                // The list is split again on each pass; the main part of each entry is ignored.
                // With "5,9", a row whose TypeID is "9" becomes checked.
                for (int i = 0; i < subTypeIds.split(",").length; i++) {
                    if (typeId.equals(subTypeIds.split(",")[i])) {
                        isChecked = true;
                        break;
                    }
                }
            }
            // The icon and the flag are set in both cases, so a reused row does not keep earlier
            // state.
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

    /**
     * Shared across getView calls and reassigned at the start of each one.
     */
    private ViewHolder viewHolder;

    private static class ViewHolder {
        ImageView imgTypeRadio;
        TextView tvTypeName;
        TextView tvTypeID;
        TextView tvMainTypeID;
        TextView tvIsChecked;
    }
}
