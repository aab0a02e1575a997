/*
 * Binds each volunteer's service-time record onto one row of a list that shows whether that
 * service time has been confirmed. Each record is a map from server field names to values. getView
 * inflates the row layout only when no recycled view is passed in, and keeps its child views in a
 * ViewHolder stored as the view's tag. It then copies each map entry into its view. Most fields
 * are cleared and then set inside their own try block, so an absent key leaves that field blank.
 * The shown name, the logoff badge and the confirm label are each derived from several keys.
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
 * 公益时查看志愿者参加项目服务时间确认列表
 */

public class CommonwealJobConfirmUserTimeAdapter extends BaseAdapter {

    /**
     * The caller's list itself, held by reference and not copied, so any later change the caller
     * makes to it is what getCount and getView see. Each element is one row, keyed by the server's
     * field names.
     */
    private List<Map<String, Object>> mList;
    /**
     * Used to inflate rows and to read the string and colour resources for the confirm label.
     */
    private Context mContext;

    public CommonwealJobConfirmUserTimeAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        // One row per map in the shared list. An empty list gives no rows.
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        // No row object is returned here, so code that needs a row's data must index the caller's
        // list directly.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means there is no recycled row to reuse. The layout is inflated and every
        // child is looked up once, so later calls for recycled rows only read the holder back from
        // the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_confirm_user_time_item, null);
            viewHolder.tvWorkID = (TextView) view.findViewById(R.id.tvWorkID);
            viewHolder.tvJobUserID = (TextView) view.findViewById(R.id.tvJobUserID);
            viewHolder.tvUserID = (TextView) view.findViewById(R.id.tvUserID);
            viewHolder.tvShowName = (TextView) view.findViewById(R.id.tvShowName);
            viewHolder.tvVolunteerCode = (TextView) view.findViewById(R.id.tvVolunteerCode);
            viewHolder.tvUserIsLogoff = (TextView) view.findViewById(R.id.tvUserIsLogoff);
            viewHolder.tvTimeJob = (TextView) view.findViewById(R.id.tvTimeJob);
            viewHolder.tvBeginTimeJob = (TextView) view.findViewById(R.id.tvBeginTimeJob);
            viewHolder.tvEndTimeJob = (TextView) view.findViewById(R.id.tvEndTimeJob);
            viewHolder.tvAllMinute = (TextView) view.findViewById(R.id.tvAllMinute);

            viewHolder.tvConfirm = (TextView) view.findViewById(R.id.tvConfirm);
            viewHolder.tvIsConfirm = (TextView) view.findViewById(R.id.tvIsConfirm);

            viewHolder.tvPraiseOnTimeCompany = (TextView) view.findViewById(R.id.tvPraiseOnTimeCompany);
            viewHolder.tvPraiseAttitudeCompany = (TextView) view.findViewById(R.id.tvPraiseAttitudeCompany);
            viewHolder.tvPraiseResultCompany = (TextView) view.findViewById(R.id.tvPraiseResultCompany);
            viewHolder.tvPraiseCompany = (TextView) view.findViewById(R.id.tvPraiseCompany);
            viewHolder.tvReplyContentCompany = (TextView) view.findViewById(R.id.tvReplyContentCompany);
            viewHolder.tvIsSubsidyWork = (TextView) view.findViewById(R.id.tvIsSubsidyWork);
            viewHolder.tvSubsidyType = (TextView) view.findViewById(R.id.tvSubsidyType);
            viewHolder.tvSubsidyWork = (TextView) view.findViewById(R.id.tvSubsidyWork);
            viewHolder.tvSubsidyRemarks = (TextView) view.findViewById(R.id.tvSubsidyRemarks);

            viewHolder.tvIsPrize = (TextView) view.findViewById(R.id.tvIsPrize);
            viewHolder.tvPrizeDistributeID = (TextView) view.findViewById(R.id.tvPrizeDistributeID);
            viewHolder.tvPrizeType = (TextView) view.findViewById(R.id.tvPrizeType);
            viewHolder.tvPrizeID = (TextView) view.findViewById(R.id.tvPrizeID);
            viewHolder.tvPrizeName = (TextView) view.findViewById(R.id.tvPrizeName);
            viewHolder.tvPrizeRemarks = (TextView) view.findViewById(R.id.tvPrizeRemarks);
            viewHolder.tvGetValue = (TextView) view.findViewById(R.id.tvGetValue);
            viewHolder.tvVolunteerValue = (TextView) view.findViewById(R.id.tvVolunteerValue);

            viewHolder.tvSubmitState = (TextView) view.findViewById(R.id.tvSubmitState);
            viewHolder.tvSubmitContent = (TextView) view.findViewById(R.id.tvSubmitContent);
            viewHolder.tvSubmitImages = (TextView) view.findViewById(R.id.tvSubmitImages);
            viewHolder.tvSubmitTime = (TextView) view.findViewById(R.id.tvSubmitTime);
            viewHolder.tvSubmitFailReason = (TextView) view.findViewById(R.id.tvSubmitFailReason);
            viewHolder.tvSubmitReviewTime = (TextView) view.findViewById(R.id.tvSubmitReviewTime);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Raw Map: each value comes back as an Object and is turned into display text with
        // toString.
        Map map = mList.get(i);

        // Each field is bound on its own. Guarded fields are cleared first, so a missing key or
        // null value throws inside the try, skips setText and leaves the field empty rather than
        // the text the recycled row already had, without affecting the other fields.
        TextView[] guarded = {viewHolder.tvWorkID, viewHolder.tvJobUserID, viewHolder.tvUserID,
                viewHolder.tvVolunteerCode, viewHolder.tvAllMinute, viewHolder.tvTimeJob,
                viewHolder.tvBeginTimeJob, viewHolder.tvEndTimeJob, viewHolder.tvPraiseOnTimeCompany,
                viewHolder.tvPraiseAttitudeCompany, viewHolder.tvPraiseResultCompany,
                viewHolder.tvPraiseCompany, viewHolder.tvReplyContentCompany, viewHolder.tvIsSubsidyWork,
                viewHolder.tvSubsidyType, viewHolder.tvSubsidyWork, viewHolder.tvSubsidyRemarks,
                viewHolder.tvVolunteerValue, viewHolder.tvIsPrize, viewHolder.tvPrizeDistributeID,
                viewHolder.tvPrizeType, viewHolder.tvPrizeID, viewHolder.tvPrizeName,
                viewHolder.tvPrizeRemarks, viewHolder.tvGetValue, viewHolder.tvSubmitContent,
                viewHolder.tvSubmitImages, viewHolder.tvSubmitTime, viewHolder.tvSubmitFailReason,
                viewHolder.tvSubmitReviewTime};
        for (TextView tv : guarded) {
            tv.setText("");
        }
        try {
            viewHolder.tvWorkID.setText(map.get("WorkID").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvJobUserID.setText(map.get("JobUserID").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvUserID.setText(map.get("UserID").toString());
        } catch (Exception e) {
        }
        // Unlike the guarded fields, these three keys are read without a try block. Each row's map
        // must therefore carry UserName, LoginName and Nickname as non-null values, or getView
        // throws.
        String userName = map.get("UserName").toString();
        String loginName = map.get("LoginName").toString();
        String nickname = map.get("Nickname").toString();

        // The first non-empty name wins, in this order: UserName, then Nickname, then LoginName.
        // For example, UserName "" and Nickname "Amy" shows "Amy". If all three are empty, the
        // empty LoginName is shown.
        if (!userName.equals("")) {
            viewHolder.tvShowName.setText(userName);
        } else if (!nickname.equals("")) {
            viewHolder.tvShowName.setText(nickname);
        } else {
            viewHolder.tvShowName.setText(loginName);
        }
        try {
            viewHolder.tvVolunteerCode.setText(map.get("VolunteerCode").toString());
        } catch (Exception e) {
        }
        // Defaults to 0, so a missing key or a non-numeric value hides the logoff badge. Only a
        // parsed value of exactly 1 shows it.
        int isLogoff = 0;
        try {
            isLogoff = Integer.parseInt(map.get("IsLogoff").toString());
        } catch (Exception e) {
        }
        if (isLogoff == 1) {
            viewHolder.tvUserIsLogoff.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvUserIsLogoff.setVisibility(View.GONE);
        }
        try {
            viewHolder.tvAllMinute.setText(map.get("Minutes").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvTimeJob.setText(map.get("TimeJob").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvBeginTimeJob.setText(map.get("BeginTimeJob").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvEndTimeJob.setText(map.get("EndTimeJob").toString());
        } catch (Exception e) {
        }
        // Parsed before the confirm label because the label depends on it when IsConfirm is not 1.
        // A missing or non-numeric value counts as 0.
        int submitState = 0;
        try {
            submitState = Integer.parseInt(map.get("SubmitState").toString());
        } catch (Exception e1) {
        }
        int isConfirm = 0;
        try {
            isConfirm = Integer.parseInt(map.get("IsConfirm").toString());
        } catch (Exception e) {
        }
        // IsConfirm 1 wins over any submit state and shows the confirmed string in green.
        // Otherwise the label is grey and follows SubmitState: 1 gives submitted but not
        // confirmed, 3 gives not confirmed, and any other value (0, 2, missing) gives not
        // submitted. For example, IsConfirm "0" with SubmitState "3" shows "未确认".
        if (isConfirm == 1) {
            viewHolder.tvConfirm.setText(mContext.getResources().getString(R.string.confirmed));
            viewHolder.tvConfirm.setTextColor(mContext.getResources().getColor(R.color.text_green));
        } else {
            if (submitState == 1) {
                viewHolder.tvConfirm.setText("已提交未确认");
            } else if (submitState == 3) {
                viewHolder.tvConfirm.setText("未确认");
            } else {
                viewHolder.tvConfirm.setText("未提交");
            }
            viewHolder.tvConfirm.setTextColor(mContext.getResources().getColor(R.color.text_999));
        }
        // Writes the parsed flag, not the raw value, so a missing or unreadable IsConfirm shows as
        // "0" instead of blank.
        viewHolder.tvIsConfirm.setText(String.valueOf(isConfirm));

        try {
            viewHolder.tvPraiseOnTimeCompany.setText(map.get("PraiseOnTimeCompany").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvPraiseAttitudeCompany.setText(map.get("PraiseAttitudeCompany").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvPraiseResultCompany.setText(map.get("PraiseResultCompany").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvPraiseCompany.setText(map.get("PraiseCompany").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvReplyContentCompany.setText(map.get("ReplyContentCompany").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvIsSubsidyWork.setText(map.get("IsSubsidyWork").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvSubsidyType.setText(map.get("SubsidyType").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvSubsidyWork.setText(map.get("SubsidyWork").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvSubsidyRemarks.setText(map.get("SubsidyRemarks").toString());
        } catch (Exception e) {
        }

        try {
            viewHolder.tvVolunteerValue.setText(map.get("VolunteerValue").toString());
        } catch (Exception e) {
        }

        try {
            viewHolder.tvIsPrize.setText(map.get("IsPrize").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvPrizeDistributeID.setText(map.get("PrizeDistributeID").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvPrizeType.setText(map.get("PrizeType").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvPrizeID.setText(map.get("PrizeID").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvPrizeName.setText(map.get("PrizeName").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvPrizeRemarks.setText(map.get("PrizeRemarks").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvGetValue.setText(map.get("GetValue").toString());
        } catch (Exception e) {
        }
        // Like tvIsConfirm, this shows the parsed number, so it reads "0" when SubmitState is
        // missing or non-numeric.
        viewHolder.tvSubmitState.setText(String.valueOf(submitState));

        try {
            viewHolder.tvSubmitContent.setText(map.get("SubmitContent").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvSubmitImages.setText(map.get("SubmitImages").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvSubmitTime.setText(map.get("SubmitTime").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvSubmitFailReason.setText(map.get("SubmitFailReason").toString());
        } catch (Exception e) {
        }
        try {
            viewHolder.tvSubmitReviewTime.setText(map.get("SubmitReviewTime").toString());
        } catch (Exception e) {
        }

        return view;
    }

    /**
     * One holder is created per inflated row and kept as that view's tag. It caches every child
     * lookup so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView tvWorkID;              // 公益活动ID
        TextView tvJobUserID;           // 志愿者公益活动服务ID
        TextView tvUserID;              // 志愿者用户ID
        TextView tvShowName;            // 志愿者用户名
        TextView tvVolunteerCode;       // 志愿者编码
        TextView tvUserIsLogoff;        // 志愿者是否已注销
        TextView tvTimeJob;             // 服务时间
        TextView tvBeginTimeJob;        // 签到时间
        TextView tvEndTimeJob;          // 签退时间
        TextView tvAllMinute;           // 服务时长(分钟数)
        TextView tvConfirm;             // 是否已经确认服务时长无误
        /**
         * Holds the parsed IsConfirm flag as a digit, beside the readable label in tvConfirm.
         */
        TextView tvIsConfirm;

        TextView tvPraiseOnTimeCompany; // 守时评价
        TextView tvPraiseAttitudeCompany;   // 态度评价
        TextView tvPraiseResultCompany; // 服务结果评价
        TextView tvPraiseCompany;       // 综合评价
        TextView tvReplyContentCompany; // 企业对志愿者的评价内容
        TextView tvIsSubsidyWork;       // 是否补贴
        TextView tvSubsidyType;         // 补贴类型
        TextView tvSubsidyWork;         // 补贴
        TextView tvSubsidyRemarks;      // 补贴备注

        TextView tvIsPrize;             // 是否已领取奖励
        TextView tvPrizeDistributeID;   // 奖励发放ID
        TextView tvPrizeType;           // 奖励类型
        TextView tvPrizeID;             // 奖励ID
        TextView tvPrizeName;           // 奖励内容名称
        TextView tvPrizeRemarks;        // 奖励备注
        TextView tvGetValue;
        TextView tvVolunteerValue;      // 志愿币

        TextView tvSubmitState;         // 提交状态
        TextView tvSubmitContent;       // 提交服务时间的内容
        TextView tvSubmitImages;        // 提交内容的图片列表
        TextView tvSubmitTime;          // 志愿者提交服务时长的时间
        TextView tvSubmitFailReason;    // 审核驳回原因
        TextView tvSubmitReviewTime;    // 服务时间审核的时间
    }
}
