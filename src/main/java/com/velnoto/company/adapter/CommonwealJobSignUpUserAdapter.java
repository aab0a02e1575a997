/*
 * Builds one list row per sign-up record, taking each record from a list of string-keyed maps.
 * Each row shows the job-user id, user id, a display name, the volunteer code, a logged-off marker
 * and the confirmation state. Rows still awaiting confirmation get refuse and confirm buttons.
 * Those buttons act on the row's JobUserID through a new CommonwealJobSignUpUserOperation. Row
 * views are reused: child views are looked up once, kept in a ViewHolder and stored in the row's
 * tag.
 */
package com.velnoto.company.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velnoto.company.CommonwealJobSignUpUserOperation;
import com.velnoto.company.R;
import com.velnoto.company.i.NoDoubleClickListener;

import java.util.List;
import java.util.Map;

/**
 * 报名人员 adapter
 */
public class CommonwealJobSignUpUserAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, not copied, so getCount and getView always read the list's current
     * contents.
     */
    private List<Map<String, Object>> mList;

    public CommonwealJobSignUpUserAdapter(Context context, List<Map<String, Object>> list) {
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
        // A null convertView means no row is available for reuse, so a new one is inflated.
        // Because it is inflated with a null root, the parent's layout params are not applied at
        // inflation time.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.commonweal_job_signup_user_item, null);
            viewHolder.tvJobUserID = (TextView) convertView.findViewById(R.id.tvJobUserID);
            viewHolder.tvUserID = (TextView) convertView.findViewById(R.id.tvUserID);
            viewHolder.tvShowName = (TextView) convertView.findViewById(R.id.tvShowName);
            viewHolder.tvVolunteerCode = (TextView) convertView.findViewById(R.id.tvVolunteerCode);
            viewHolder.tvUserIsLogoff = (TextView) convertView.findViewById(R.id.tvUserIsLogoff);
            viewHolder.tvSignUpConfirm = (TextView) convertView.findViewById(R.id.tvSignUpConfirm);
            viewHolder.btnSignUpRefuse = (Button) convertView.findViewById(R.id.btnSignUpRefuse);
            viewHolder.btnSignUpConfirm = (Button) convertView.findViewById(R.id.btnSignUpConfirm);
            viewHolder.tvIsSignUpConfirm = (TextView) convertView.findViewById(R.id.tvIsSignUpConfirm);
            viewHolder.tvIMUserIDFriend = (TextView) convertView.findViewById(R.id.tvIMUserIDFriend);
            viewHolder.tvIMUserName = (TextView) convertView.findViewById(R.id.tvIMUserName);
            // The holder is stored in the tag so that the reuse branch below can get the child
            // views back without calling findViewById again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // position must lie between 0 and the list size minus one, as the ListView supplies.
        Map<String, Object> map = mList.get(position);

        // JobUserID is required: it is read outside any try, so a missing key throws. It is final
        // so that the click listeners below can capture it.
        final String jobUserId = map.get("JobUserID").toString();
        viewHolder.tvJobUserID.setText(jobUserId);
        // On a missing UserID the text is cleared rather than left alone, so a reused row does not
        // keep the previous user's id.
        try {
            viewHolder.tvUserID.setText(map.get("UserID").toString());
        } catch (Exception e) {
            viewHolder.tvUserID.setText("");
        }

        // These three keys are required. The name shown is UserName, then Nickname, then
        // LoginName. For example, UserName "" and Nickname "Li" show "Li".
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
        // A missing or non-numeric IsLogoff leaves 0, so the marker is hidden.
        try {
            isLogoff = Integer.parseInt(map.get("IsLogoff").toString());
        } catch (Exception e) {
        }
        // Visibility is set in both branches because a reused row may still show the marker from
        // an earlier record.
        if (isLogoff == 1) {
            viewHolder.tvUserIsLogoff.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvUserIsLogoff.setVisibility(View.GONE);
        }

        //1:未确认，2:已确认，3:已拒绝
        int signUpConfirmState = 1;
        // The default of 1 means a missing or unparsable state is treated as unconfirmed and shows
        // the buttons.
        try {
            signUpConfirmState = Integer.parseInt(map.get("IsSignUpConfirm").toString());
        } catch (Exception e) {
        }
        if (signUpConfirmState == 1) {
            viewHolder.btnSignUpRefuse.setVisibility(View.VISIBLE);
            viewHolder.btnSignUpConfirm.setVisibility(View.VISIBLE);
            viewHolder.tvSignUpConfirm.setVisibility(View.GONE);
            // Listeners are replaced on every bind, so a reused row's buttons act on this row's
            // jobUserId. Each click builds a fresh operation object.
            viewHolder.btnSignUpRefuse.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    CommonwealJobSignUpUserOperation operation = new CommonwealJobSignUpUserOperation(mContext, jobUserId);
                    operation.signUpRefuse();
                }
            });
            viewHolder.btnSignUpConfirm.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    CommonwealJobSignUpUserOperation operation = new CommonwealJobSignUpUserOperation(mContext, jobUserId);
                    operation.signUpConfirm();
                }
            });
        } else {
            // Any state other than 1 hides the buttons and shows the label instead. Value 2 is
            // drawn green as confirmed and 3 red as refused; any other value leaves the label's
            // text and colour as they were.
            viewHolder.btnSignUpRefuse.setVisibility(View.GONE);
            viewHolder.btnSignUpConfirm.setVisibility(View.GONE);
            viewHolder.tvSignUpConfirm.setVisibility(View.VISIBLE);
            if (signUpConfirmState == 2) {
                viewHolder.tvSignUpConfirm.setText(mContext.getResources().getString(R.string.confirmed));
                viewHolder.tvSignUpConfirm.setTextColor(mContext.getResources().getColor(R.color.text_green));
            } else if (signUpConfirmState == 3) {
                viewHolder.tvSignUpConfirm.setText(mContext.getResources().getString(R.string.refused));
                viewHolder.tvSignUpConfirm.setTextColor(mContext.getResources().getColor(R.color.text_red));
            }
        }
        // Records the resolved state, including the default 1, not the raw map value.
        viewHolder.tvIsSignUpConfirm.setText(String.valueOf(signUpConfirmState));

        try {
            // IMUserID and IMUserName are optional: a missing key clears the text.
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

    /**
     * Shared by every getView call and reassigned at the start of each one. It carries nothing
     * from one call to the next.
     */
    private ViewHolder viewHolder;

    /**
     * Caches the child views of one inflated row.
     */
    private static class ViewHolder {
        TextView tvJobUserID;
        TextView tvUserID;
        TextView tvShowName;
        TextView tvVolunteerCode;
        TextView tvUserIsLogoff;
        TextView tvSignUpConfirm;
        Button btnSignUpRefuse;
        Button btnSignUpConfirm;
        TextView tvIsSignUpConfirm;
        TextView tvIMUserIDFriend;
        TextView tvIMUserName;
    }
}
