/*
 * Binds row maps describing a participant's work record into list rows. Each row shows
 * identifiers, a display name, a volunteer code, a logged-off marker, job begin and end times, a
 * credited duration and a confirmation status, followed by company praise, reply, subsidy and
 * prize fields. getView inflates the row layout only when no view is recycled, caches the child
 * views in a ViewHolder kept as the view's tag, then writes each field from the map at that
 * position. Missing or unparsable values mostly become empty text or zero. The Minutes and
 * VolunteerMinute values drive both the credited-time text and the confirmation status.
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

public class CommonwealJobConfirmUserAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;

	/**
	 * Reassigned on every getView call, so it only refers to the holder of the row most recently
	 * bound.
	 */
	private ViewHolder viewHolder;

	public CommonwealJobConfirmUserAdapter(Context context,
			List<Map<String, Object>> aList) {
		mContext = context;
		mList = aList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.commonweal_job_confirm_user_item, null);

			viewHolder.tvWorkID = (TextView) convertView
					.findViewById(R.id.tvWorkID);
			viewHolder.tvJobUserID = (TextView) convertView
					.findViewById(R.id.tvJobUserID);
			viewHolder.tvUserID = (TextView) convertView
					.findViewById(R.id.tvUserID);

			viewHolder.tvShowName = (TextView) convertView
					.findViewById(R.id.tvShowName);
			viewHolder.tvVolunteerCode = (TextView) convertView
					.findViewById(R.id.tvVolunteerCode);
			viewHolder.tvUserIsLogoff = (TextView) convertView
					.findViewById(R.id.tvUserIsLogoff);

			viewHolder.tvBeginTimeJob = (TextView) convertView
					.findViewById(R.id.tvBeginTimeJob);
			viewHolder.tvEndTimeJob = (TextView) convertView
					.findViewById(R.id.tvEndTimeJob);

			viewHolder.tvAllMinute = (TextView) convertView
					.findViewById(R.id.tvAllMinute);
			viewHolder.tvVolunteerMinute = (TextView) convertView
					.findViewById(R.id.tvVolunteerMinute);
			viewHolder.tvHours = (TextView) convertView
					.findViewById(R.id.tvHours);
			viewHolder.tvConfirm = (TextView) convertView
					.findViewById(R.id.tvConfirm);
			viewHolder.tvIsConfirm = (TextView) convertView
					.findViewById(R.id.tvIsConfirm);

			viewHolder.tvPraiseOnTimeCompany = (TextView) convertView
					.findViewById(R.id.tvPraiseOnTimeCompany);
			viewHolder.tvPraiseAttitudeCompany = (TextView) convertView
					.findViewById(R.id.tvPraiseAttitudeCompany);
			viewHolder.tvPraiseResultCompany = (TextView) convertView
					.findViewById(R.id.tvPraiseResultCompany);
			viewHolder.tvPraiseCompany = (TextView) convertView
					.findViewById(R.id.tvPraiseCompany);
			viewHolder.tvReplyContentCompany = (TextView) convertView
					.findViewById(R.id.tvReplyContentCompany);

			viewHolder.tvIsSubsidyWork = (TextView) convertView
					.findViewById(R.id.tvIsSubsidyWork);
			viewHolder.tvSubsidyType = (TextView) convertView
					.findViewById(R.id.tvSubsidyType);
			viewHolder.tvSubsidyWork = (TextView) convertView
					.findViewById(R.id.tvSubsidyWork);
			viewHolder.tvSubsidyRemarks = (TextView) convertView
					.findViewById(R.id.tvSubsidyRemarks);

			viewHolder.tvIsPrize = (TextView) convertView
					.findViewById(R.id.tvIsPrize);
			viewHolder.tvPrizeDistributeID = (TextView) convertView
					.findViewById(R.id.tvPrizeDistributeID);
			viewHolder.tvPrizeType = (TextView) convertView
					.findViewById(R.id.tvPrizeType);
			viewHolder.tvPrizeID = (TextView) convertView
					.findViewById(R.id.tvPrizeID);
			viewHolder.tvPrizeName = (TextView) convertView
					.findViewById(R.id.tvPrizeName);
			viewHolder.tvPrizeRemarks = (TextView) convertView
					.findViewById(R.id.tvPrizeRemarks);

			// Keeping the holder as the tag lets a recycled convertView reuse these lookups
			// through the else branch.
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);

		try {
			viewHolder.tvWorkID.setText(map.get("WorkID").toString());
		} catch (Exception e) {
			viewHolder.tvWorkID.setText("");
		}

		try {
			viewHolder.tvJobUserID.setText(map.get("JobUserID").toString());
		} catch (Exception e) {
			viewHolder.tvJobUserID.setText("");
		}

		try {
			viewHolder.tvUserID.setText(map.get("UserID").toString());
		} catch (Exception e) {
			viewHolder.tvUserID.setText("");
		}

		// These three keys are read without a try block, so each row map must hold non-null values
		// for UserName, LoginName and Nickname.
		String userName = map.get("UserName").toString();
		String loginName = map.get("LoginName").toString();
		String nickName = map.get("Nickname").toString();

		// The name is chosen in the order UserName, then Nickname, then LoginName, each used only
		// when the one before it is empty.
		if (!userName.equals("")) {
			viewHolder.tvShowName.setText(userName);
		} else {
			if (!nickName.equals("")) {
				viewHolder.tvShowName.setText(nickName);
			} else {
				viewHolder.tvShowName.setText(loginName);
			}
		}

		try {
			viewHolder.tvVolunteerCode.setText(map.get("VolunteerCode")
					.toString());
		} catch (Exception e) {
			viewHolder.tvVolunteerCode.setText("");
		}

		// Defaults to 0 when IsLogoff is missing or not an integer; only exactly 1 shows the
		// marker.
		int userIsLogoff = 0;

		try {
			userIsLogoff = Integer.parseInt(map.get("IsLogoff").toString());
		} catch (Exception e) {
		}

		if (userIsLogoff == 1) {
			viewHolder.tvUserIsLogoff.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvUserIsLogoff.setVisibility(View.GONE);
		}

		// #填写到和活动分钟数二者取小

		int minutes = 0;
		try {
			// Minutes and VolunteerMinute each default to 0 when absent or not an integer, and
			// both raw values are later shown in their own TextViews.
			minutes = Integer.parseInt(map.get("Minutes").toString());
		} catch (Exception e) {
		}

		int volunteerMinute = 0;
		try {
			volunteerMinute = Integer.parseInt(map.get("VolunteerMinute")
					.toString());
		} catch (Exception e) {
		}

		int adjustMinute = 0;
		// For example, Minutes 150 and VolunteerMinute 90 credit 90. If one value is missing while
		// the other is positive, the credit is 0.
		adjustMinute = Math.min(minutes, volunteerMinute);

		// A credit of 90 splits into 1 hour and 30 minutes and shows both units; 120 shows hours
		// only and 45 shows minutes only.
		int adjustHours = adjustMinute / 60;
		int adjustMinutes = adjustMinute % 60;

		// #转换为小时

		if (adjustHours > 0 && adjustMinutes > 0) {
			viewHolder.tvHours.setText(String.valueOf(adjustHours) + " 小时 "
					+ String.valueOf(adjustMinutes) + " 分");
		} else if (adjustHours > 0) {
			viewHolder.tvHours.setText(String.valueOf(adjustHours) + " 小时");
		} else if (adjustMinutes > 0) {
			// The minutes-only text uses the longer unit 分钟, unlike the 分 used when hours are also
			// shown.
			viewHolder.tvHours.setText(String.valueOf(adjustMinutes) + " 分钟");
		} else {
			// Reached when the credited total is zero or negative, since then neither part is
			// positive; tvHours therefore always receives text for every row.
			viewHolder.tvHours.setText("0 分钟");
		}

		viewHolder.tvAllMinute.setText(String.valueOf(minutes));
		viewHolder.tvVolunteerMinute.setText(String.valueOf(volunteerMinute));

		try {
			viewHolder.tvBeginTimeJob.setText(map.get("BeginTimeJob")
					.toString());
		} catch (Exception e) {
			viewHolder.tvBeginTimeJob.setText("");
		}

		try {
			viewHolder.tvEndTimeJob.setText(map.get("EndTimeJob").toString());
		} catch (Exception e) {
			viewHolder.tvEndTimeJob.setText("");
		}

		int isConfirm = 0;
		try {
			isConfirm = Integer.parseInt(map.get("IsConfirm").toString());
		} catch (Exception e) {
		}

		// Status has three cases. IsConfirm exactly 1 shows confirmed in green. Otherwise a
		// positive Minutes shows an ordinary unconfirmed state in grey, and zero or missing
		// Minutes shows the abnormal unconfirmed state in red. The test uses the raw Minutes, not
		// the smaller credited value.
		if (isConfirm == 1) {
			viewHolder.tvConfirm.setText(mContext.getResources().getString(
					R.string.confirmed));
			viewHolder.tvConfirm.setTextColor(mContext.getResources().getColor(
					R.color.text_green));
		} else {
			if (minutes > 0) {
				viewHolder.tvConfirm.setText(mContext.getResources().getString(
						R.string.not_confirm));
				viewHolder.tvConfirm.setTextColor(mContext.getResources()
						.getColor(R.color.text_999));
			} else {
				viewHolder.tvConfirm.setText(mContext.getResources().getString(
						R.string.abnormal_not_confirm));
				viewHolder.tvConfirm.setTextColor(mContext.getResources()
						.getColor(R.color.text_red));
			}

		}
		// The parsed flag, 0 when absent or unparsable, is also written as plain text beside the
		// styled label.
		viewHolder.tvIsConfirm.setText(String.valueOf(isConfirm));

		// The praise, reply, subsidy and prize fields are copied as text, most falling back to an
		// empty string when the key is missing.
		try {
			viewHolder.tvPraiseOnTimeCompany.setText(map.get(
					"PraiseOnTimeCompany").toString());
		} catch (Exception e) {
			viewHolder.tvPraiseOnTimeCompany.setText("");
		}

		try {
			viewHolder.tvPraiseAttitudeCompany.setText(map.get(
					"PraiseAttitudeCompany").toString());
		} catch (Exception e) {
			viewHolder.tvPraiseAttitudeCompany.setText("");
		}

		try {
			viewHolder.tvPraiseResultCompany.setText(map.get(
					"PraiseResultCompany").toString());
		} catch (Exception e) {
			viewHolder.tvPraiseResultCompany.setText("");
		}

		try {
			viewHolder.tvPraiseCompany
					.setText(map.get("PraiseCompany").toString());
		} catch (Exception e) {
		}

		try {
			viewHolder.tvReplyContentCompany.setText(map.get(
					"ReplyContentCompany").toString());
		} catch (Exception e) {
			viewHolder.tvReplyContentCompany.setText("");
		}

		// #判断是否补贴
		try {
			viewHolder.tvIsSubsidyWork.setText(map.get("IsSubsidyWork")
					.toString());
		} catch (Exception e) {
		}
		try {
			viewHolder.tvSubsidyType.setText(map.get("SubsidyType").toString());
		} catch (Exception e) {
			viewHolder.tvSubsidyType.setText("");
		}

		try {
			viewHolder.tvSubsidyWork
					.setText(map.get("SubsidyWork").toString());
		} catch (Exception e) {
		}

		try {
			viewHolder.tvSubsidyRemarks.setText(map.get("SubsidyRemarks")
					.toString());
		} catch (Exception e) {
			viewHolder.tvSubsidyRemarks.setText("");
		}

		try {
			viewHolder.tvIsPrize.setText(map.get("IsPrize").toString());
		} catch (Exception e) {
			viewHolder.tvIsPrize.setText("");
		}

		try {
			viewHolder.tvPrizeDistributeID.setText(map.get("PrizeDistributeID")
					.toString());
		} catch (Exception e) {
			viewHolder.tvPrizeDistributeID.setText("");
		}

		try {
			viewHolder.tvPrizeType.setText(map.get("PrizeType").toString());
		} catch (Exception e) {
			viewHolder.tvPrizeType.setText("");
		}

		try {
			viewHolder.tvPrizeID.setText(map.get("PrizeID").toString());
		} catch (Exception e) {
			viewHolder.tvPrizeID.setText("");
		}

		try {
			viewHolder.tvPrizeName.setText(map.get("PrizeName").toString());
		} catch (Exception e) {
			viewHolder.tvPrizeName.setText("");
		}

		try {
			viewHolder.tvPrizeRemarks.setText(map.get("PrizeRemarks")
					.toString());
		} catch (Exception e) {
			viewHolder.tvPrizeRemarks.setText("");
		}

		return convertView;

	}

	private static class ViewHolder {
		TextView tvWorkID;
		TextView tvJobUserID;
		TextView tvUserID;

		TextView tvShowName;
		TextView tvVolunteerCode;
		TextView tvUserIsLogoff;
		TextView tvBeginTimeJob;
		TextView tvEndTimeJob;
		TextView tvAllMinute;
		TextView tvVolunteerMinute;
		TextView tvHours;
		TextView tvConfirm;
		TextView tvIsConfirm;

		// #评价

		TextView tvPraiseOnTimeCompany;
		TextView tvPraiseAttitudeCompany;
		TextView tvPraiseResultCompany;
		TextView tvPraiseCompany;
		TextView tvReplyContentCompany;

		// #判断是否补贴
		TextView tvIsSubsidyWork;
		TextView tvSubsidyType;
		TextView tvSubsidyWork;
		TextView tvSubsidyRemarks;

		// #奖品
		TextView tvIsPrize;
		TextView tvPrizeDistributeID;
		TextView tvPrizeType;
		TextView tvPrizeID;
		TextView tvPrizeName;
		TextView tvPrizeRemarks;

	}

	@Override
	public int getCount() {
		// Counts the list passed to the constructor, which is held by reference, so changes to it
		// appear after notifyDataSetChanged.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null for any position, and getItemId always returns 0, so row maps are not
		// exposed through this adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
