/*
 * Adapts records of users signed up for an activity into rows showing a display name, volunteer
 * code, phone number, a logged-off marker, the user ID and two IM fields. For the display name it
 * takes the first of UserName, Nickname and LoginName that is not "". Rows are recycled through a
 * ViewHolder kept in the view tag, and every field is rewritten on each call.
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

/*
 * 服务企业 -  首页 - 审核 内容适配列表类
 * */
public class ActivitySignUpUserAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> mList;
    private ViewHolder viewHolder;

    public ActivitySignUpUserAdapter(Context context, List<Map<String, Object>> list) {
        mContext = context;
        mList = list;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_signup_user_item, null);
            viewHolder.tvUserID = convertView.findViewById(R.id.tvUserID);
            viewHolder.tvShowName = convertView.findViewById(R.id.tvShowName);
            viewHolder.tvVolunteerCode = convertView.findViewById(R.id.tvVolunteerCode);
            viewHolder.tvUserIsLogoff = convertView.findViewById(R.id.tvUserIsLogoff);
            viewHolder.tvMobilePhone = convertView.findViewById(R.id.tvMobilePhone);
            viewHolder.tvIMUserIDFriend = convertView.findViewById(R.id.tvIMUserIDFriend);
            viewHolder.tvIMUserName = convertView.findViewById(R.id.tvIMUserName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        try {
            viewHolder.tvUserID.setText(map.get("UserID").toString());
        } catch (Exception ex) {
            viewHolder.tvUserID.setText("");

        }

        // These three reads have no try around them, so each record must hold all three keys with
        // non-null values.
        String UserName = map.get("UserName").toString();
        String LoginName = map.get("LoginName").toString();
        String Nickname = map.get("Nickname").toString();
        // If UserName is "", Nickname is "nick1" and LoginName is "u01", the row shows "nick1"; if
        // Nickname is also "", it shows "u01", even when that is "" as well.
        if (!UserName.equals("")) {
            viewHolder.tvShowName.setText(UserName);
        } else if (!Nickname.equals("")) {
            viewHolder.tvShowName.setText(Nickname);
        } else {
            viewHolder.tvShowName.setText(LoginName);
        }

        try {
            viewHolder.tvVolunteerCode.setText(map.get("VolunteerCode").toString());
        } catch (Exception ex) {
            viewHolder.tvVolunteerCode.setText("");

        }

        try {
            viewHolder.tvMobilePhone.setText(map.get("MobilePhone").toString());
        } catch (Exception ex) {
            viewHolder.tvMobilePhone.setText("");

        }

        // IsLogoff stays 0 when it is missing or not an integer, which hides the marker; only the
        // value 1 shows it.
        int IsLogoff = 0;
        try {
            IsLogoff = Integer.parseInt(map.get("IsLogoff").toString());
        } catch (Exception ex) {

        }
        // Visibility is set in both branches, so a recycled row never keeps the previous user's
        // marker.
        if (IsLogoff == 1) {
            viewHolder.tvUserIsLogoff.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvUserIsLogoff.setVisibility(View.GONE);
        }

        try {
            // The IM user ID goes into tvIMUserIDFriend; here the key and the view have different
            // names.
            viewHolder.tvIMUserIDFriend.setText(map.get("IMUserID").toString());
        } catch (Exception ex) {
            viewHolder.tvIMUserIDFriend.setText("");

        }

        try {
            viewHolder.tvIMUserName.setText(map.get("IMUserName").toString());
        } catch (Exception ex) {
            viewHolder.tvIMUserName.setText("");

        }


        return convertView;
    }

    private static class ViewHolder {
        TextView tvUserID;
        TextView tvShowName;
        TextView tvVolunteerCode;
        TextView tvUserIsLogoff;
        TextView tvMobilePhone;
        TextView tvIMUserIDFriend;
        TextView tvIMUserName;
    }

}
