/*
 * Binds a list of row maps, one per participant, into list rows that show two identifiers, a
 * display name, a volunteer code, a logged-off marker and a volunteer duration. getView inflates
 * the row layout only when no recycled view is given, and caches the child views in a ViewHolder
 * kept as the view's tag. It then fills every field from the map at that position. The
 * VolunteerMinute value decides both the duration text and which of two status layouts is visible.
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

public class CommonwealJobConfirmRemedyCheckAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;

	/**
	 * Reassigned on every getView call, so it only refers to the holder of the row most recently
	 * bound.
	 */
	private ViewHolder viewHolder;

	public CommonwealJobConfirmRemedyCheckAdapter(Context context,
			List<Map<String, Object>> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.commonweal_job_confirm_remedy_check_item, null);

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

			viewHolder.tvIsLogoff = (TextView) convertView
					.findViewById(R.id.tvIsLogoff);

			viewHolder.tvVolunteerHour = (TextView) convertView
					.findViewById(R.id.tvVolunteerHour);

			viewHolder.layoutConfirmed = (LinearLayout) convertView
					.findViewById(R.id.layoutConfirmed);

			viewHolder.layoutNotConfirmed = (LinearLayout) convertView
					.findViewById(R.id.layoutNotConfirmed);

			// Storing the holder as the tag lets a recycled convertView take the else branch and
			// skip the findViewById lookups.
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);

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

		// These three keys are read outside any try block, so each row map must hold non-null
		// values for UserName, LoginName and Nickname.
		String userName = map.get("UserName").toString();
		String loginName = map.get("LoginName").toString();
		String nickName = map.get("Nickname").toString();

		// The name is chosen in the order UserName, then Nickname, then LoginName; a row with an
		// empty UserName and a non-empty Nickname shows the Nickname.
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

		// Stays 0 when IsLogoff is missing or not an integer, which hides the logged-off marker.
		int isLogoff = 0;

		try {
			isLogoff = Integer.parseInt(map.get("IsLogoff").toString());
		} catch (Exception e) {
		}

		// Only exactly 1 shows the marker, while the raw parsed number is always written to
		// tvIsLogoff.
		if (isLogoff == 1) {
			viewHolder.tvUserIsLogoff.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvUserIsLogoff.setVisibility(View.GONE);
		}
		viewHolder.tvIsLogoff.setText(String.valueOf(isLogoff));

		int volunteerMinute = 0;
		try {
			volunteerMinute = Integer.parseInt(map.get("VolunteerMinute")
					.toString());
		} catch (Exception e) {
		}

		// A positive total is split into whole hours and leftover minutes: 135 gives 2 hours 15
		// minutes, 120 gives hours only, and 45 gives minutes only. Any positive total takes one
		// of these branches and also counts as confirmed for the layouts below.
		if (volunteerMinute > 0) {
			int hours = volunteerMinute / 60;
			int minutes = volunteerMinute % 60;
			if (hours > 0 && minutes > 0) {
				viewHolder.tvVolunteerHour.setText(String.valueOf(hours) + " 小时 "
						+ String.valueOf(minutes) + " 分");
			} else if (hours > 0) {
				viewHolder.tvVolunteerHour.setText(String.valueOf(hours)
						+ " 小时");
			} else if (minutes > 0) {
				viewHolder.tvVolunteerHour.setText(String.valueOf(minutes)
						+ " 分");
			}

			viewHolder.layoutConfirmed.setVisibility(View.VISIBLE);
			viewHolder.layoutNotConfirmed.setVisibility(View.GONE);
		} else {
			viewHolder.layoutConfirmed.setVisibility(View.GONE);
			viewHolder.layoutNotConfirmed.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private static class ViewHolder {
		TextView tvJobUserID;
		TextView tvUserID;
		TextView tvShowName;
		TextView tvVolunteerCode;
		TextView tvUserIsLogoff;
		TextView tvIsLogoff;
		TextView tvVolunteerHour;

		LinearLayout layoutConfirmed, layoutNotConfirmed;
	}

	@Override
	public int getCount() {
		// Counts the list passed to the constructor, which is held by reference, so changes to
		// that list show after notifyDataSetChanged.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null for any position, so row maps are not exposed through this adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

}
