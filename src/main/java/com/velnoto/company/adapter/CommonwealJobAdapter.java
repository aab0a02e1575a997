/*
 * Binds job or activity rows, each a map, into list items showing the title image, name, start
 * day, sign-up counts, an approval state label and optional red packet, subsidy and prize
 * sections. getView reuses row views through a ViewHolder kept in the view's tag. It reads each
 * field in its own try block, so a missing or unparsable value leaves that int flag at 0 or skips
 * that field. The constructor's businessType chooses between job and activity wording for the
 * subsidy and prize texts.
 */
package com.velnoto.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnoto.company.R;
import com.velnoto.company.utils.ImageManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class CommonwealJobAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	private int mBusinessType;

	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	private ViewHolder viewHolder;

	public CommonwealJobAdapter(Context c, List<Map<String, Object>> l,
			int businessType) {
		this.mContext = c;
		this.mList = l;
		this.mBusinessType = businessType;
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

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.commonweal_job_item, null);
			viewHolder.tvJobID = (TextView) convertView
					.findViewById(R.id.tvJobID);
			viewHolder.tvJobName = (TextView) convertView
					.findViewById(R.id.tvJobName);
			viewHolder.tvBeginTimeJob = (TextView) convertView
					.findViewById(R.id.tvBeginTimeJob);
			viewHolder.tvIsApproval = (TextView) convertView
					.findViewById(R.id.tvIsApproval);
			viewHolder.imgTitleImage = (ImageView) convertView
					.findViewById(R.id.imgTitleImage);
			viewHolder.tvSignUpMax = (TextView) convertView
					.findViewById(R.id.tvSignUpMax);
			viewHolder.tvSignUpConfirmNumber = (TextView) convertView
					.findViewById(R.id.tvSignUpConfirmNumber);
			viewHolder.tvState = (TextView) convertView
					.findViewById(R.id.tvState);
			viewHolder.layoutIsRedPacket = (LinearLayout) convertView
					.findViewById(R.id.layoutIsRedPacket);
			viewHolder.layoutIsSubsidyWork = (LinearLayout) convertView
					.findViewById(R.id.layoutIsSubsidyWork);
			viewHolder.tvSubsidyWork = (TextView) convertView
					.findViewById(R.id.tvSubsidyWork);
			viewHolder.layoutIsPrize = (LinearLayout) convertView
					.findViewById(R.id.layoutIsPrize);
			viewHolder.tvPrizeTip = (TextView) convertView
					.findViewById(R.id.tvPrizeTip);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);

		String titleImage="";
		// A null or empty TitleImage shows the no_img placeholder. Otherwise the file name is
		// appended to a fixed upload path and loaded through ImageManager, with the same
		// placeholder.
		if (map.get("TitleImage") == null || map.get("TitleImage").equals("")) {
			viewHolder.imgTitleImage.setImageResource(R.mipmap.no_img);
		} else {
			titleImage = "http://img.example/UploadFiles/Commonweal/"
					+ map.get("TitleImage");
			ImageManager.displayImage(viewHolder.imgTitleImage, titleImage,
					R.mipmap.no_img);
		}

		// 页面显示值
		try {
			// This catch block and the one for BeginTimeJobDay are empty, so a missing key leaves
			// the text the recycled view already held instead of clearing it.
			viewHolder.tvJobID.setText(map.get("JobID").toString());
		} catch (Exception e) {
		}

		try {
			viewHolder.tvJobName.setText(map.get("JobName").toString());
		} catch (Exception e) {
			viewHolder.tvJobName.setText("");
		}

		try {
			viewHolder.tvIsApproval.setText(map.get("IsApproval").toString());
		} catch (Exception e) {
			viewHolder.tvIsApproval.setText("");
		}

		try {
			viewHolder.tvBeginTimeJob
					.setText(map.get("BeginTimeJobDay").toString());
		} catch (Exception e) {
		}

		// Each flag stays 0 when its key is missing (toString on null throws) or its value is not
		// an integer. For IsApproval, 0 falls to the last branch below.
		int isApproval = 0;
		try {
			isApproval = Integer.parseInt(map.get("IsApproval").toString());
		} catch (Exception e) {
		}

		int isSignUp = 0;
		try {
			isSignUp = Integer.parseInt(map.get("IsSignUp").toString());
		} catch (Exception e) {
		}

		int isEnd = 0;
		try {
			isEnd = Integer.parseInt(map.get("IsEnd").toString());
		} catch (Exception e) {
		}

		// IsApproval 2 and 3 set literal labels, 4 uses a string resource, and any other value
		// gets the final red label. Under 3, IsSignUp 2 picks one of two grey labels depending on
		// whether IsEnd is 2; any other combination shows the green label.
		if (isApproval == 2) {
			viewHolder.tvState.setText("审核中");
			viewHolder.tvState
					.setTextColor(mContext.getResources().getColor(R.color.text_999));
		} else if (isApproval == 3) {
			if ((isSignUp == 2) && (isEnd != 2)) {
				viewHolder.tvState.setText("报名已结束");
				viewHolder.tvState.setTextColor(mContext.getResources().getColor(
						R.color.text_999));
			} else if ((isSignUp == 2) && (isEnd == 2)) {
				viewHolder.tvState.setText("已结束");
				viewHolder.tvState.setTextColor(mContext.getResources().getColor(
						R.color.text_999));
			} else {
				viewHolder.tvState.setText("进行中");
				viewHolder.tvState.setTextColor(mContext.getResources().getColor(
						R.color.text_green));
			}
		} else if (isApproval == 4) {
			viewHolder.tvState.setText(mContext.getResources().getString(R.string.job_approval_state_4));
			viewHolder.tvState.setTextColor(mContext.getResources().getColor(
					R.color.text_red));
		} else {
			viewHolder.tvState.setText("未审核");
			viewHolder.tvState.setTextColor(mContext.getResources().getColor(
					R.color.text_red));
		}

		int hasSignUpMax = 0;
		// An exception anywhere here skips the rest of the block, so the counts are set only when
		// HasSignUpMax parses. SignUpMax is shown only when HasSignUpMax is 1; otherwise a fixed
		// label is shown.
		try {
			hasSignUpMax = Integer.parseInt(map.get("HasSignUpMax").toString());

			viewHolder.tvSignUpConfirmNumber.setText(map.get("SignUpConfirmNumber")
					.toString());

			if (hasSignUpMax == 1) {
				viewHolder.tvSignUpMax.setText(map.get("SignUpMax").toString());
			} else {
				viewHolder.tvSignUpMax.setText("不限");
			}

		} catch (Exception e) {
		}

		// 是否发布了红包：1是，非1否
		int isRedPacket = 0;
		try {
			isRedPacket = Integer.parseInt(map.get("IsRedPacket").toString());
		} catch (Exception e) {
		}

		if (isRedPacket == 1) {
			viewHolder.layoutIsRedPacket.setVisibility(View.VISIBLE);
		} else {
			viewHolder.layoutIsRedPacket.setVisibility(View.GONE);
		}

		// 是否发布了补贴工作：1是，非1否
		int isSubsidyWork = 0;
		try {
			isSubsidyWork = Integer.parseInt(map.get("IsSubsidyWork")
					.toString());
		} catch (Exception e) {
		}

		double subsidyWork = 0;
		try {
			subsidyWork = Double.parseDouble(map.get("SubsidyWork").toString());
		} catch (Exception e) {
		}
		// Rounds the parsed amount to two decimals half-up, so 3.456 becomes 3.46; a missing value
		// stays 0.
		BigDecimal nb = new BigDecimal(subsidyWork);
		subsidyWork = nb.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		String subsidyType = "";
		// Needs both the flag and a positive rounded amount: 0.004 rounds to 0.0, so the section
		// is hidden.
		if (isSubsidyWork == 1 && subsidyWork > 0) {
			int isSubsidy = 0;
			try {
				isSubsidy = Integer.parseInt(map.get("SubsidyType").toString());
			} catch (Exception e) {
			}
			// SubsidyType 1 appends the times suffix, 2 the hour suffix, and any other value
			// nothing.
			if (isSubsidy == 1) {
				subsidyType = " / " + mContext.getResources().getString(R.string.times);
			} else if (isSubsidy == 2) {
				subsidyType = " / " + mContext.getResources().getString(R.string.hour);
			}

			viewHolder.layoutIsSubsidyWork.setVisibility(View.VISIBLE);
			// 3 => 公益活动

			if (mBusinessType == 1 || mBusinessType == 2) {
				// Types 1 and 2 show the subsidy resource label with the suffix. Type 3 uses its
				// own prefix without the suffix. Any other type leaves the recycled text in a
				// visible section.
				viewHolder.tvSubsidyWork.setText(mContext.getResources().getString(R.string.subsidy_work) + subsidyWork + mContext.getResources().getString(R.string.yuan) + subsidyType);
			} else if (mBusinessType == 3) {
				viewHolder.tvSubsidyWork.setText("活动补贴" + subsidyWork + mContext.getResources().getString(R.string.yuan));
			}
		} else {
			viewHolder.layoutIsSubsidyWork.setVisibility(View.GONE);
		}

		// 是否有奖品：1是，非1否
		int isPrize = 0;
		try {
			isPrize = Integer.parseInt(map.get("IsPrize").toString());
		} catch (Exception e) {
		}

		// The prize tip wording depends only on whether the business type is 3.
		if (isPrize == 1) {
			viewHolder.layoutIsPrize.setVisibility(View.VISIBLE);
			
			// 3 => 公益活动
			if(mBusinessType == 3){
				viewHolder.tvPrizeTip.setText("参加活动，既有机会获得奖品一份");
			}else{
				viewHolder.tvPrizeTip.setText("参加工作，既有机会获得奖品一份");
			}
		} else {
			viewHolder.layoutIsPrize.setVisibility(View.GONE);
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView tvJobID;
		TextView tvJobName;
		TextView tvIsApproval;
		TextView tvBeginTimeJob;
		TextView tvSignUpMax;
		TextView tvSignUpConfirmNumber;
		TextView tvState;
		ImageView imgTitleImage;
		LinearLayout layoutIsRedPacket;
		LinearLayout layoutIsSubsidyWork;
		TextView tvSubsidyWork;
		LinearLayout layoutIsPrize;
		TextView tvPrizeTip;
	}
}
