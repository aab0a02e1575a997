/*
 * Lists the steps at which a prize can be handed out as radio-style rows, one per map, each
 * showing StepValue and StepName. The constructor takes the step value that is currently chosen.
 * getView parses each row's StepValue as an int and shows the selected icon when it equals that
 * value, and the unselected icon otherwise. Rows are recycled through a ViewHolder kept in the
 * row's tag.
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
 * 奖品发放环节选择 adapter
 */
public class PrizeStepSelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;
    /**
     * StepValue of the current choice. The row whose StepValue equals it gets the selected icon.
     */
    private int mStepValue;

    public PrizeStepSelectAdapter(Context context, List<Map<String, Object>> list, int stepValue) {
        mContext = context;
        mList = list;
        mStepValue = stepValue;
    }

    @Override
    public int getCount() {
        // The size is read directly, so the list passed in must not be null.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.prize_step_select_item, null);
            viewHolder.tvStepValue = (TextView) convertView.findViewById(R.id.tvStepValue);
            viewHolder.tvStepName = (TextView) convertView.findViewById(R.id.tvStepName);
            viewHolder.imgRadioSelect = (ImageView) convertView.findViewById(R.id.imgRadioSelect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        try {
            viewHolder.tvStepValue.setText(map.get("StepValue").toString());
        } catch (Exception e) {
            viewHolder.tvStepValue.setText("");
        }

        try {
            viewHolder.tvStepName.setText(map.get("StepName").toString());
        } catch (Exception e) {
            viewHolder.tvStepName.setText("");
        }

        // A missing or unparsable StepValue never matches, since it stays at -1.
        int stepValue = -1;
        try {
            // parseInt accepts only whole-number text. "3" gives 3, but "3.0" or " 3" throws and
            // leaves -1, so such a row is never marked even when it stands for the chosen step.
            stepValue = Integer.parseInt(map.get("StepValue").toString());
        } catch (Exception e) {
        }

        //选中与否
        if (stepValue == mStepValue) {
            // Both branches set the image, so a recycled row that was drawn selected is reset when
            // it now holds a different step.
            viewHolder.imgRadioSelect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_selected));
        } else {
            viewHolder.imgRadioSelect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_selected_no));
        }

        return convertView;
    }

    private ViewHolder viewHolder;

    private static class ViewHolder {
        TextView tvStepValue;
        TextView tvStepName;
        ImageView imgRadioSelect;
    }
}
