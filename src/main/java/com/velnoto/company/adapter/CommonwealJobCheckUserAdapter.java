/*
 * Binds check-in rows, each a map, into list items showing the job-user and user IDs, a display
 * name, the volunteer code, the check time and the chat user ID and name. Row views are reused
 * through a ViewHolder kept in the view's tag. Most fields fall back to an empty string when
 * missing, but JobUserID, UserName, LoginName and Nickname are read without a guard, so every map
 * must contain them.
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

public class CommonwealJobCheckUserAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> mList;
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	private ViewHolder viewHolder;

	public CommonwealJobCheckUserAdapter(Context c, List<Map<String, Object>> l) {
		this.mContext = c;
		this.mList = l;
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
					R.layout.commonweal_job_check_user_item, null);
			viewHolder.tvJobUserID = (TextView) convertView
					.findViewById(R.id.tvJobUserID);
			viewHolder.tvUserID = (TextView) convertView
					.findViewById(R.id.tvUserID);
			viewHolder.tvShowName = (TextView) convertView.findViewById(R.id.tvShowName);
			viewHolder.tvVolunteerCode = (TextView) convertView
					.findViewById(R.id.tvVolunteerCode);
			viewHolder.tvCheckTime = (TextView) convertView
					.findViewById(R.id.tvCheckTime);
			viewHolder.tvIMUserIDFriend = (TextView) convertView
					.findViewById(R.id.tvIMUserIDFriend);
			viewHolder.tvIMUserName = (TextView) convertView
					.findViewById(R.id.tvIMUserName);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = mList.get(position);

		String jobUserId = map.get("JobUserID").toString();

		// 页面显示值
		viewHolder.tvJobUserID.setText(jobUserId);

		try {
			viewHolder.tvUserID.setText(map.get("UserID").toString());
		} catch (Exception e) {
			viewHolder.tvUserID.setText("");
		}

		String userName = map.get("UserName").toString();
		String loginName = map.get("LoginName").toString();
		String nickname = map.get("Nickname").toString();
		// The display name falls back in order: UserName if non-empty, then Nickname if non-empty,
		// else LoginName even when that is empty too.
		if(!userName.equals("")){
			viewHolder.tvShowName.setText(userName);
		} else {
			if(!nickname.equals("")){
				viewHolder.tvShowName.setText(nickname);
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

		try {
			viewHolder.tvCheckTime.setText(map.get("CheckTime").toString());
		} catch (Exception e) {
			viewHolder.tvCheckTime.setText("");
		}

		try {
			viewHolder.tvIMUserIDFriend.setText(map.get("IMUserID").toString());
		} catch (Exception e) {
			viewHolder.tvIMUserIDFriend.setText("");
		}

		try {
			viewHolder.tvIMUserName.setText(map.get("IMUserName").toString());
		} catch (Exception e) {
			viewHolder.tvIMUserName.setText("");
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tvJobUserID;
		TextView tvUserID;
		TextView tvShowName;
		TextView tvVolunteerCode;
		TextView tvCheckTime;
		TextView tvIMUserIDFriend;
		TextView tvIMUserName;
	}

}
