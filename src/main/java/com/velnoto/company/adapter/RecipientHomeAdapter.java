/*
 * Lists the recipient's preinstalled jobs on the home screen as single-choice rows, each showing
 * PreinstallID, JobName and TypeName. The screen passes the chosen PreinstallID through
 * setSelectedPreinstallId, and getView compares each row's shown id with it to pick the selected
 * or unselected icon. The comparison happens only while drawing, so the list has to be redrawn
 * after the choice changes before the icons follow.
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
 * 受助方首页 预装工作列表 adapter
 */
public class RecipientHomeAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * Compared with each row's shown id through equals, so the match is on exact text: "12" does
     * not match "012", and a null choice matches no row.
     */
    private String selectedPreinstallId = "";

    public RecipientHomeAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    /** The screen's selection, which getView draws on its row. */
    public void setSelectedPreinstallId(String preinstallId) {
        selectedPreinstallId = preinstallId;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recipient_home_item, null);
            viewHolder.tvPreinstallID = (TextView) convertView.findViewById(R.id.tvPreinstallID);
            viewHolder.tvJobName = (TextView) convertView.findViewById(R.id.tvJobName);
            viewHolder.tvTypeName = (TextView) convertView.findViewById(R.id.tvTypeName);
            viewHolder.imgRadioSelect = (ImageView) convertView.findViewById(R.id.imgRadioSelect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // The screen keeps the selection by the text of tvPreinstallID.
        try {
            viewHolder.tvPreinstallID.setText(map.get("PreinstallID").toString());
        } catch (Exception e) {
            viewHolder.tvPreinstallID.setText("");
        }

        try {
            // A missing JobName or TypeName shows as empty text rather than the previous row's
            // value.
            viewHolder.tvJobName.setText(map.get("JobName").toString());
        } catch (Exception e) {
            viewHolder.tvJobName.setText("");
        }

        try {
            viewHolder.tvTypeName.setText(map.get("TypeName").toString());
        } catch (Exception e) {
            viewHolder.tvTypeName.setText("");
        }

        // A row is drawn selected while the screen holds its PreinstallID, so a redraw keeps it.
        viewHolder.imgRadioSelect.setImageDrawable(mContext.getResources().getDrawable(
                viewHolder.tvPreinstallID.getText().toString().equals(selectedPreinstallId) ? R.mipmap.icon_selected : R.mipmap.icon_selected_no));

        return convertView;
    }

    /**
     * Holder of the row being filled; each getView call replaces it.
     */
    private ViewHolder viewHolder;

    private static class ViewHolder {
        TextView tvPreinstallID;
        TextView tvJobName;
        TextView tvTypeName;
        ImageView imgRadioSelect;
    }
}
