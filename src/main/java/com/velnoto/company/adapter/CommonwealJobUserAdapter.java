/*
 * Lists the people signed up for an activity. Each row shows an avatar, a display name, the
 * volunteer code, a logged-off marker and one status line. The status line is built from three
 * values: the confirmation state, whether the person took part, and the service minutes. The
 * business type given to the constructor only decides whether those minutes are shown. Rows also
 * receive the user id, IM id and IM name, and are reused through a ViewHolder kept in each row's
 * tag.
 */
package com.velnoto.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnoto.company.R;
import com.velnoto.company.controls.CircleImageView;
import com.velnoto.company.utils.ImageManager;

import java.util.List;
import java.util.Map;

/**
 * 報名人員 adapter
 */
public class CommonwealJobUserAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, Object>> mList;

    /**
     * Only the value 3 changes the output: it replaces the duration with a fixed text.
     */
    private int mBusinessType;

    public CommonwealJobUserAdapter(Context context, List<Map<String, Object>> list, int businessType) {
        mContext = context;
        mList = list;
        mBusinessType = businessType;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_user_item, null);
            viewHolder.imgHeadImage = (CircleImageView) convertView.findViewById(R.id.imgHeadImage);
            viewHolder.tvShowName = (TextView) convertView.findViewById(R.id.tvShowName);
            viewHolder.tvVolunteerCode = (TextView) convertView.findViewById(R.id.tvVolunteerCode);
            viewHolder.tvUserIsLogoff = (TextView) convertView.findViewById(R.id.tvUserIsLogoff);
            viewHolder.tvState = (TextView) convertView.findViewById(R.id.tvState);
            viewHolder.tvUserID = (TextView) convertView.findViewById(R.id.tvUserID);
            viewHolder.tvIMUserID = (TextView) convertView.findViewById(R.id.tvIMUserID);
            viewHolder.tvIMUserName = (TextView) convertView.findViewById(R.id.tvIMUserName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = mList.get(position);

        // A non-empty HeadImage is joined to a fixed upload path and loaded through ImageManager
        // with the default avatar as fallback. Otherwise the default avatar is set directly, so a
        // reused row does not keep an earlier picture.
        if (map.get("HeadImage") != null && !map.get("HeadImage").toString().equals("")) {
            String imgHeadUrl = "http://img.test.example/UploadFiles/User/" + map.get("HeadImage").toString();
            ImageManager.displayImage(viewHolder.imgHeadImage, imgHeadUrl, R.mipmap.default_useravatar);
        } else {
            viewHolder.imgHeadImage.setImageResource(R.mipmap.default_useravatar);
        }

        // These three keys are required, since they are read outside any try. The name shown is
        // UserName, then Nickname, then LoginName.
        String userName = map.get("UserName").toString();
        String loginName = map.get("LoginName").toString();
        String nickname = map.get("Nickname").toString();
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
            viewHolder.tvVolunteerCode.setText("");
        }

        //1:已注销
        int isLogoff = 0;
        // A missing or non-numeric IsLogoff leaves 0, which hides the marker.
        try {
            isLogoff = Integer.parseInt(map.get("IsLogoff").toString());
        } catch (Exception e) {
        }
        if (isLogoff == 1) {
            viewHolder.tvUserIsLogoff.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvUserIsLogoff.setVisibility(View.GONE);
        }

        //1.未确认， 2:已确认，3:已拒绝，
        int signUpConfirmState = 0;
        // The default here is 0, which matches none of the status branches below.
        try {
            signUpConfirmState = Integer.parseInt(map.get("IsSignUpConfirm").toString());
        } catch (Exception e) {
        }

        //0:未参加，1:已参加
        int jobState = 0;
        try {
            // A missing or non-numeric IsJob leaves 0, which the status code treats as not yet
            // taken part.
            jobState = Integer.parseInt(map.get("IsJob").toString());
        } catch (Exception e) {
        }

        //时长（单位：分钟）
        int volunteerMinute = 0;
        try {
            // Service time in whole minutes; a missing or non-numeric value leaves 0.
            volunteerMinute = Integer.parseInt(map.get("VolunteerMinute").toString());
        } catch (Exception e) {
        }

        // State 1 means not confirmed and 3 means refused. State 2 splits further on whether the
        // person took part. Any combination no branch covers leaves tvState's text unchanged.
        if (signUpConfirmState == 1) {
            viewHolder.tvState.setText(mContext.getResources().getString(R.string.signup_not_confirm));
        } else if (signUpConfirmState == 2) {
            if (jobState == 0) {
                viewHolder.tvState.setText(mContext.getResources().getString(R.string.signup_confirmed));
            } else if (jobState == 1) {
                //设置活动参加人员状态显示
                if (mBusinessType == 3) {//此业务类型不显示服务时长
                    // A fixed literal is used here, not a string resource.
                    viewHolder.tvState.setText("已参加");
                } else {
                    // Minutes are split into hours and remainder. For example, 135 gives 2 and 15,
                    // shown with both units; 120 shows hours only; 45 shows minutes only; 0 sets
                    // no text.
                    int hour = volunteerMinute / 60;
                    int minute = volunteerMinute % 60;
                    if (hour > 0 && minute > 0) {
                        viewHolder.tvState.setText(mContext.getResources().getString(R.string.confirmed_job) + " " + hour + "小时 " + minute + "分");
                    } else if (hour > 0) {
                        viewHolder.tvState.setText(mContext.getResources().getString(R.string.confirmed_job) + " " + hour + "小时");
                    } else if (minute > 0) {
                        viewHolder.tvState.setText(mContext.getResources().getString(R.string.confirmed_job) + " " + minute + "分钟");
                    }
                }
            }
        } else if (signUpConfirmState == 3) {
            viewHolder.tvState.setText(mContext.getResources().getString(R.string.signup_refused));
        }

        try {
            // The three id fields are optional: a missing key clears the text, so reused rows take
            // no stale values.
            viewHolder.tvUserID.setText(map.get("UserID").toString());
        } catch (Exception e) {
            viewHolder.tvUserID.setText("");
        }

        try {
            viewHolder.tvIMUserID.setText(map.get("IMUserID").toString());
        } catch (Exception e) {
            viewHolder.tvIMUserID.setText("");
        }

        try {
            viewHolder.tvIMUserName.setText(map.get("IMUserName").toString());
        } catch (Exception e) {
            viewHolder.tvIMUserName.setText("");
        }

        return convertView;
    }

    /**
     * Shared across getView calls and reassigned at the start of each one.
     */
    private ViewHolder viewHolder;

    private static class ViewHolder {
        CircleImageView imgHeadImage;
        TextView tvShowName;
        TextView tvVolunteerCode;
        TextView tvUserIsLogoff;
        TextView tvState;
        TextView tvUserID;
        TextView tvIMUserID;
        TextView tvIMUserName;
    }
}
