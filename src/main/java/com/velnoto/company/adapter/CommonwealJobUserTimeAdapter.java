/*
 * Turns each map in a caller-supplied list into one row of TextViews for a work-time record: its
 * times, confirmation state, company ratings and reply, and subsidy and prize details. getView
 * either inflates the row layout and caches its views in a ViewHolder stored as the view's tag, or
 * takes that holder back from a recycled view's tag. It then reads this position's map by key and
 * writes each value as text. Most values pass through toString() unchanged. The begin and end
 * times are also shown cut down to the part after the first space, and IsConfirm is parsed to an
 * int that picks a label and a colour.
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
 * Binds one work-time record per row from a list of string-keyed maps. Each field is read with
 * toString() inside its own try, so a missing key or null value skips only that field. That
 * TextView is then cleared, so a recycled view does not keep the previous row's value.
 */
public class CommonwealJobUserTimeAdapter extends BaseAdapter {

    /**
     * The caller's list, kept by reference and not copied. getCount and getView both read it, so
     * changes to it show up when the hosting list view next asks for rows.
     */
    private List<Map<String,Object>> mList;
    private Context mContext;

    /**
     * Holds the holder of whichever row getView handled last. It is reassigned at the start of
     * every call, so it only means something inside getView.
     */
    private ViewHolder viewHolder;

    public CommonwealJobUserTimeAdapter(Context context, List<Map<String,Object>> mList) {
        mContext = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // One row per map, so an empty list shows no rows.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so code that needs a row's data must read it from the
        // list passed to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so a list click handler has to use the position to find its map.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means the list has no view to recycle. In that case the row layout is
        // inflated, every view is looked up once, and the holder is stored as the tag. A recycled
        // view skips the lookups and gets its holder back from the tag in the else branch.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_user_time_item,null);
            viewHolder.tvTimeJob= (TextView) convertView.findViewById(R.id.tvTimeJob);
            viewHolder.tvBeginTimeJobShow= (TextView) convertView.findViewById(R.id.tvBeginTimeJobShow);
            viewHolder.tvEndTimeJobShow= (TextView) convertView.findViewById(R.id.tvEndTimeJobShow);
            viewHolder.tvConfirm= (TextView) convertView.findViewById(R.id.tvConfirm);
            viewHolder.tvWorkID= (TextView) convertView.findViewById(R.id.tvWorkID);
            viewHolder.tvJobID= (TextView) convertView.findViewById(R.id.tvJobID);
            viewHolder.tvJobUserID= (TextView) convertView.findViewById(R.id.tvJobUserID);
            viewHolder.tvUserID= (TextView) convertView.findViewById(R.id.tvUserID);
            viewHolder.tvBeginTimeJob= (TextView) convertView.findViewById(R.id.tvBeginTimeJob);
            viewHolder.tvEndTimeJob= (TextView) convertView.findViewById(R.id.tvEndTimeJob);
            viewHolder.tvAllMinute= (TextView) convertView.findViewById(R.id.tvAllMinute);
            viewHolder.tvPraiseOnTimeCompany= (TextView) convertView.findViewById(R.id.tvPraiseOnTimeCompany);
            viewHolder.tvPraiseAttitudeCompany= (TextView) convertView.findViewById(R.id.tvPraiseAttitudeCompany);
            viewHolder.tvPraiseResultCompany= (TextView) convertView.findViewById(R.id.tvPraiseResultCompany);
            viewHolder.tvPraiseCompany= (TextView) convertView.findViewById(R.id.tvPraiseCompany);
            viewHolder.tvReplyContentCompany= (TextView) convertView.findViewById(R.id.tvReplyContentCompany);
            viewHolder.tvIsConfirm= (TextView) convertView.findViewById(R.id.tvIsConfirm);
            viewHolder.tvIsSubsidyWork= (TextView) convertView.findViewById(R.id.tvIsSubsidyWork);
            viewHolder.tvSubsidyType= (TextView) convertView.findViewById(R.id.tvSubsidyType);
            viewHolder.tvSubsidyWork= (TextView) convertView.findViewById(R.id.tvSubsidyWork);
            viewHolder.tvSubsidyRemarks= (TextView) convertView.findViewById(R.id.tvSubsidyRemarks);
            viewHolder.tvIsPrize= (TextView) convertView.findViewById(R.id.tvIsPrize);
            viewHolder.tvPrizeDistributeID= (TextView) convertView.findViewById(R.id.tvPrizeDistributeID);
            viewHolder.tvPrizeType= (TextView) convertView.findViewById(R.id.tvPrizeType);
            viewHolder.tvPrizeID= (TextView) convertView.findViewById(R.id.tvPrizeID);
            viewHolder.tvPrizeName= (TextView) convertView.findViewById(R.id.tvPrizeName);
            viewHolder.tvPrizeRemarks= (TextView) convertView.findViewById(R.id.tvPrizeRemarks);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position comes from the list view, which stays within getCount, so it is a valid
        // index into mList.
        Map<String,Object> item = mList.get(position);

        try {
            viewHolder.tvTimeJob.setText(item.get("TimeJob").toString());
        } catch (Exception e) {
            viewHolder.tvTimeJob.setText("");
        }

        try {
            // Only the part after the first space is shown. A value "A B" splits to ["A","B"] and
            // shows "B", and "A B C" also shows "B". An empty string takes the else branch and
            // clears the view. A value with no space makes datetime[1] throw, and the catch
            // absorbs it.
            String beginTimeJobShow = item.get("BeginTimeJob").toString();
            if (!beginTimeJobShow.equals("")){
                String[] datetime = beginTimeJobShow.split(" ");
                viewHolder.tvBeginTimeJobShow.setText(datetime[1]);
            } else {
                viewHolder.tvBeginTimeJobShow.setText("");
            }
        } catch (Exception e) {
        }

        try {
            // The end time uses the same split as the begin time, so it shows only the piece
            // between the first and second space.
            String endTimeJobShow = item.get("EndTimeJob").toString();
            if (!endTimeJobShow.equals("")){
                String[] datetime = endTimeJobShow.split(" ");
                viewHolder.tvEndTimeJobShow.setText(datetime[1]);
            } else {
                viewHolder.tvEndTimeJobShow.setText("");
            }
        } catch (Exception e) {
        }

        // Starts at 0, so a missing, null or non-integer IsConfirm, such as "1.0" or "yes", counts
        // as not confirmed.
        int isConfirm = 0;
        try {
            isConfirm = Integer.parseInt(item.get("IsConfirm").toString());
        } catch (Exception e) {
        }
        // Only the exact value 1 counts as confirmed and is shown in green. Values such as 0, 2 or
        // -1 all take the red not-confirmed branch.
        if (isConfirm == 1){
            viewHolder.tvConfirm.setText(mContext.getResources().getString(R.string.confirmed));
            viewHolder.tvConfirm.setTextColor(mContext.getResources().getColor(R.color.text_green));
        } else { // 未确认
            viewHolder.tvConfirm.setText(mContext.getResources().getString(R.string.not_confirm));
            viewHolder.tvConfirm.setTextColor(mContext.getResources().getColor(R.color.text_red));
        }


        // Shows the parsed number, not the raw map value, so a missing or unparsable IsConfirm
        // appears here as "0".
        viewHolder.tvIsConfirm.setText(String.valueOf(isConfirm));

        try {
            viewHolder.tvWorkID.setText(item.get("WorkID").toString());
        } catch (Exception e) {
            viewHolder.tvWorkID.setText("");
        }

        try {
            viewHolder.tvJobID.setText(item.get("JobID").toString());
        } catch (Exception e) {
            viewHolder.tvJobID.setText("");
        }

        try {
            viewHolder.tvJobUserID.setText(item.get("JobUserID").toString());
        } catch (Exception e) {
            viewHolder.tvJobUserID.setText("");
        }

        try {
            viewHolder.tvUserID.setText(item.get("UserID").toString());
        } catch (Exception e) {
            viewHolder.tvUserID.setText("");
        }

        try {
            // Shows the full BeginTimeJob value. The tvBeginTimeJobShow view above shows only the
            // part after its first space.
            viewHolder.tvBeginTimeJob.setText(item.get("BeginTimeJob").toString());
        } catch (Exception e) {
        }

        try {
            viewHolder.tvEndTimeJob.setText(item.get("EndTimeJob").toString());
        } catch (Exception e) {
            viewHolder.tvEndTimeJob.setText("");
        }

        try {
            // The minute total comes from the VolunteerMinute key, not from a key that matches the
            // view's name.
            viewHolder.tvAllMinute.setText(item.get("VolunteerMinute").toString());
        } catch (Exception e) {
        }

        try {
            // The three rating fields, PraiseCompany and the reply below are shown as raw strings,
            // with no parsing or range check.
            viewHolder.tvPraiseOnTimeCompany.setText(item.get("PraiseOnTimeCompany").toString());
        } catch (Exception e) {
            viewHolder.tvPraiseOnTimeCompany.setText("");
        }

        try {
            viewHolder.tvPraiseAttitudeCompany.setText(item.get("PraiseAttitudeCompany").toString());
        } catch (Exception e) {
            viewHolder.tvPraiseAttitudeCompany.setText("");
        }

        try {
            viewHolder.tvPraiseResultCompany.setText(item.get("PraiseResultCompany").toString());
        } catch (Exception e) {
            viewHolder.tvPraiseResultCompany.setText("");
        }

        try {
            viewHolder.tvPraiseCompany.setText(item.get("PraiseCompany").toString());
        } catch (Exception e) {
            viewHolder.tvPraiseCompany.setText("");
        }

        try {
            viewHolder.tvReplyContentCompany.setText(item.get("ReplyContentCompany").toString());
        } catch (Exception e) {
            viewHolder.tvReplyContentCompany.setText("");
        }

        try {
            // The subsidy and prize fields are also shown as raw strings. Flags such as
            // IsSubsidyWork and IsPrize appear as their stored text, not as a coloured state like
            // tvConfirm.
            viewHolder.tvIsSubsidyWork.setText(item.get("IsSubsidyWork").toString());
        } catch (Exception e) {
            viewHolder.tvIsSubsidyWork.setText("");
        }

        try {
            viewHolder.tvSubsidyType.setText(item.get("SubsidyType").toString());
        } catch (Exception e) {
            viewHolder.tvSubsidyType.setText("");
        }

        try {
            viewHolder.tvSubsidyWork.setText(item.get("SubsidyWork").toString());
        } catch (Exception e) {
            viewHolder.tvSubsidyWork.setText("");
        }

        try {
            viewHolder.tvSubsidyRemarks.setText(item.get("SubsidyRemarks").toString());
        } catch (Exception e) {
            viewHolder.tvSubsidyRemarks.setText("");
        }

        try {
            viewHolder.tvIsPrize.setText(item.get("IsPrize").toString());
        } catch (Exception e) {
            viewHolder.tvIsPrize.setText("");
        }

        try {
            viewHolder.tvPrizeDistributeID.setText(item.get("PrizeDistributeID").toString());
        } catch (Exception e) {
            viewHolder.tvPrizeDistributeID.setText("");
        }

        try {
            viewHolder.tvPrizeType.setText(item.get("PrizeType").toString());
        } catch (Exception e) {
            viewHolder.tvPrizeType.setText("");
        }

        try {
            viewHolder.tvPrizeID.setText(item.get("PrizeID").toString());
        } catch (Exception e) {
            viewHolder.tvPrizeID.setText("");
        }

        try {
            viewHolder.tvPrizeName.setText(item.get("PrizeName").toString());
        } catch (Exception e) {
            viewHolder.tvPrizeName.setText("");
        }

        try {
            viewHolder.tvPrizeRemarks.setText(item.get("PrizeRemarks").toString());
        } catch (Exception e) {
            viewHolder.tvPrizeRemarks.setText("");
        }

        // When a view was recycled, the same view that came in is returned, so the list keeps
        // reusing a fixed set of row views.
        return convertView;
    }

    /**
     * Holds one reference for each TextView the row uses, 27 in all. They are found once at
     * inflation, so later binds avoid repeated findViewById searches. The class is static, so it
     * keeps no reference to the adapter.
     */
    private static class ViewHolder {
        TextView tvTimeJob;
        TextView tvBeginTimeJobShow;
        TextView tvEndTimeJobShow;
        TextView tvConfirm;
        TextView tvWorkID;
        TextView tvJobID;
        TextView tvJobUserID;
        TextView tvUserID;
        TextView tvBeginTimeJob;
        TextView tvEndTimeJob;
        TextView tvAllMinute;
        TextView tvPraiseOnTimeCompany;
        TextView tvPraiseAttitudeCompany;
        TextView tvPraiseResultCompany;
        TextView tvPraiseCompany;
        TextView tvReplyContentCompany;
        TextView tvIsConfirm;
        TextView tvIsSubsidyWork;
        TextView tvSubsidyType;
        TextView tvSubsidyWork;
        TextView tvSubsidyRemarks;
        TextView tvIsPrize;
        TextView tvPrizeDistributeID;
        TextView tvPrizeType;
        TextView tvPrizeID;
        TextView tvPrizeName;
        TextView tvPrizeRemarks;
    }

}
