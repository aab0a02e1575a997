/*
 * Shows one friend's profile and offers chat and phone actions. On each resume a worker thread
 * posts the company ID and the friend's user ID to the server. A handler on the UI thread parses
 * the JSON reply into friendMap, and bindFriendInfo writes its fields into the views, including a
 * five-star rating row and a set of job type chips. The chat and call buttons check the company's
 * authentication flag and use the IM user name from the intent and the phone number kept from the
 * bound profile.
 */
package com.velnoto.company;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.controls.CircleImageView;
import com.velnoto.company.controls.WordWrapView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IMFriendInfo extends BaseActivity {

    public static IMFriendInfo instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用
    private CompanyUserInfoModel nowCompany;

    /**
     * Holds the last parsed profile as a map from field name to value. bindFriendInfo reads each
     * field through toString(), so it expects every key to be present.
     */
    private Map<String, Object> friendMap;

    private String userIdFriend;
    private String imUserName;
    private String mobilePhone;
    private CircleImageView imgHeadImage;
    private ImageView imgPartyImage;
    private TextView tvShowName;
    private RelativeLayout layoutLevel;
    private TextView tvLevelName;
    private TextView tvEnterpriseName;
    private TextView tvPartyName;
    private TextView tvVolunteerCode;
    private TextView tvUserSex;
    private TextView tvAge;
    private TextView tvRegion;
    private TextView tvVolunteerSum;
    private LinearLayout layoutPraiseAVG;
    private LinearLayout layoutPraiseStarSize;
    private WordWrapView wwvUserCommonwealType;
    private RelativeLayout layoutMobileCall;

    /**
     * Keeps the last parsed average rating. If a later reply has an unparsable value, the stars
     * are drawn from the previous value, or from 0 before any.
     */
    private float praiseAVG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_friend_info);

        instance = this;

        initControls();
    }

    @Override
    protected void onResume() {
        // Reloading in onResume refreshes the profile whenever the screen comes back, for example
        // after returning from a chat.
        loadUserInfo();

        super.onResume();
    }

    private void initControls() {
        SharedPreferencesUtil shared = new SharedPreferencesUtil(instance);
        nowCompany = shared.getLoginCompany();

        Intent intent = getIntent();
        // Both extras come from the caller: the friend's user ID goes to the server, and the IM
        // user name is used to open chats.
        userIdFriend = intent.getStringExtra("UserIDFriend");
        imUserName = intent.getStringExtra("IMUserName");

        imgHeadImage = (CircleImageView) findViewById(R.id.imgHeadImage);
        imgPartyImage = (ImageView) findViewById(R.id.imgPartyImage);
        tvShowName = (TextView) findViewById(R.id.tvShowName);
        layoutLevel = (RelativeLayout) findViewById(R.id.layoutLevel);
        tvLevelName = (TextView) findViewById(R.id.tvLevelName);
        tvEnterpriseName = (TextView) findViewById(R.id.tvEnterpriseName);
        tvPartyName = (TextView) findViewById(R.id.tvPartyName);
        tvVolunteerCode = (TextView) findViewById(R.id.tvVolunteerCode);
        tvUserSex = (TextView) findViewById(R.id.tvUserSex);
        tvAge = (TextView) findViewById(R.id.tvAge);
        tvRegion = (TextView) findViewById(R.id.tvRegion);
        tvVolunteerSum = (TextView) findViewById(R.id.tvVolunteerSum);
        layoutPraiseAVG = (LinearLayout) findViewById(R.id.layoutPraiseAVG);
        layoutPraiseStarSize = (LinearLayout) findViewById(R.id.layoutPraiseStarSize);
        wwvUserCommonwealType = (WordWrapView) findViewById(R.id.wwvUserCommonwealType);

        findViewById(R.id.layoutSendMsg).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Chat requires the logged-in company's authentication value to be 1; otherwise a
                // toast says authentication is needed. An empty IM user name does nothing.
                if (nowCompany.getCompanyAuthentication() == 1) {
                    if (!imUserName.equals("")) {
                        Intent intent = new Intent(instance, IMChat.class);
                        intent.putExtra("ConvTitle", tvShowName.getText());
                        intent.putExtra("TargetUserName", imUserName);
                        // IMChat receives the shown name as its title, the target IM user and the
                        // company's IM app key.
                        intent.putExtra("TargetAppKey", nowCompany.getIMVelnotoAppKey());

                        instance.startActivity(intent);
                    }
                } else {
                    CommonUtil.showToast(instance, "您需认证后，才可以发消息");
                }
            }
        });
        layoutMobileCall = (RelativeLayout) findViewById(R.id.layoutMobileCall);
        layoutMobileCall.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                if (nowCompany.getCompanyAuthentication() == 1) {
                    if (!mobilePhone.equals("")) {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in. Any
                            // exception from starting it shows a toast asking the user to allow
                            // calls in settings.
                            Uri uri = Uri.parse("tel:" + mobilePhone);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent);
                        } catch (Exception ex) {
                            CommonUtil.showToast(instance, "请设置中允许此应用拨打电话");
                        }
                    }
                } else {
                    CommonUtil.showToast(instance, "您需认证后，才可以打电话");
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    private void loadUserInfo() {
        LoadUserInfoThread loadThread = new LoadUserInfoThread();
        new Thread(loadThread).start();
        // The dialog is always shown before the reply is handled, because the handler also runs on
        // the main thread and only gets to it after this method returns.
        CommonUtil.showLoadingDialog(instance, instance.getResources().getString(R.string.wait_loading));
    }


    private void bindFriendInfo() {
        // Image fields hold a file name that is appended to a fixed upload path. An empty head
        // image falls back to the default avatar, while an empty party image leaves that view
        // unchanged.
        if (!friendMap.get("HeadImage").toString().equals("")) {
            String headImage = "http://test.img.example/UploadFiles/User/" + friendMap.get("HeadImage").toString();
            ImageManager.displayImage(imgHeadImage, headImage, R.mipmap.nohead);
        } else {
            imgHeadImage.setImageResource(R.mipmap.nohead);
        }
        if (!friendMap.get("PartyImage").toString().equals("")) {
            String image = "http://test.img.example/UploadFiles/Party/" + friendMap.get("PartyImage").toString();
            ImageManager.displayImage(imgPartyImage, image, R.mipmap.no_img);
        }

        this.mobilePhone = friendMap.get("MobilePhone").toString();
        // If parsing fails, the defaults are phone state 3 and not following, which leaves the
        // call button as it is.
        int mobilePhoneState = 3;
        int isConcernCompany = 0;

        try {
            mobilePhoneState = Integer.parseInt(friendMap.get("MobilePhoneState").toString());
        } catch (Exception e) {
            mobilePhoneState = 3;
        }
        try {
            isConcernCompany = Integer.parseInt(friendMap.get("IsConcernCompany").toString());
        } catch (Exception ex) {
            isConcernCompany = 0;
        }
        // The call button is made visible when the phone state is 1, or when it is 2 and
        // IsConcernCompany is 1. For example, state 2 with IsConcernCompany 0 leaves it untouched.
        if (mobilePhoneState == 1 || (mobilePhoneState == 2 && isConcernCompany == 1)) {
            this.layoutMobileCall.setVisibility(View.VISIBLE);
        }

        String userName = friendMap.get("UserName").toString();
        String nickName = friendMap.get("Nickname").toString();
        // The nickname is preferred and the user name is the fallback; if both are empty the
        // previous text remains.
        if (!nickName.equals("")) {
            this.tvShowName.setText(nickName);
        } else {
            if (!userName.equals("")) {
                this.tvShowName.setText(userName);
            }
        }

        this.tvLevelName.setText(friendMap.get("LevelName").toString());
        this.tvEnterpriseName.setText(friendMap.get("EnterpriseName").toString());
        this.tvPartyName.setText(friendMap.get("PartyName").toString());

        // For non-volunteers the code text becomes the "no volunteer" string and the level row is
        // hidden.
        if (friendMap.get("IsVolunteer").toString().equals("1")) {
            this.tvVolunteerCode.setText(getResources().getString(R.string.volunteer_code)
                    + ": " + friendMap.get("VolunteerCode").toString());
        } else {
            this.tvVolunteerCode.setText(getResources().getString(R.string.volunteer_no));
            this.layoutLevel.setVisibility(View.GONE);
        }

        // Sex code 1 is male and 2 is female. Anything else, including a parse failure that leaves
        // 0, shows the unspecified text.
        int sex = 0;
        try {
            sex = Integer.parseInt(friendMap.get("UserSex").toString());
        } catch (Exception e) {

        }
        if (sex == 1) {
            this.tvUserSex.setText(getResources().getString(R.string.sex_male));
        } else if (sex == 2) {
            this.tvUserSex.setText(getResources().getString(R.string.sex_female));
        } else {
            this.tvUserSex.setText(getResources().getString(R.string.sex_none));
        }

        // The birthday must be yyyy-MM-dd, and CommonUtil.getAge derives the age from it. An
        // unparsable date leaves the age text as it was.
        String birthdayDate = friendMap.get("BirthdayDate").toString();
        if (!birthdayDate.equals("")) {
            try {
                SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date tempDate = sFormat.parse(birthdayDate);
                int age = CommonUtil.getAge(tempDate);
                this.tvAge.setText(String.valueOf(age));
            } catch (Exception e) {

            }
        }

        String provinceName = friendMap.get("ProvinceName").toString();
        String cityName = friendMap.get("CityName").toString();
        // The region appears only when both names are present; for example, province A and city B
        // give "A - B".
        if (!provinceName.equals("") && !cityName.equals("")) {
            this.tvRegion.setText(provinceName + " - " + cityName);
        }
        this.tvVolunteerSum.setText(friendMap.get("VolunteerSum").toString());

        try {
            this.praiseAVG = Float.parseFloat(friendMap.get("PraiseAVG").toString());
        } catch (Exception e) {

        }

        // Each star copies its size from the layoutPraiseStarSize view's params and adds a left
        // margin of 5 pixels.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                this.layoutPraiseStarSize.getLayoutParams());
        itemParams.leftMargin = 5;

        // Clearing first keeps each reload from stacking another five stars.
        this.layoutPraiseAVG.removeAllViews();
        for (int i = 1; i <= 5; i++) {
            ImageView imgPraiseStar = new ImageView(instance);
            imgPraiseStar.setLayoutParams(itemParams);

            // Star i is full when i <= praiseAVG, half when praiseAVG lies strictly between i-1
            // and i, and empty otherwise. For example, 3.5 gives three full stars, one half (3 <
            // 3.5 < 4) and one empty; 4.0 gives four full and one empty.
            if (i <= praiseAVG) {
                imgPraiseStar.setImageResource(R.mipmap.ic_star_big_on);
            } else if ((i - 1) < praiseAVG && praiseAVG < i) {
                imgPraiseStar.setImageResource(R.mipmap.ic_star_big_half);
            } else {
                imgPraiseStar.setImageResource(R.mipmap.ic_star_big_off);
            }

            this.layoutPraiseAVG.addView(imgPraiseStar);
        }

        String commonwealJobTypeNames = friendMap.get("CommonwealJobTypeNames").toString();
        this.bindCommonwealJobType(commonwealJobTypeNames);
    }

    /**
     * Renders a comma-separated list of job type names as one inflated chip each in the wrapping
     * view, so "A,B" gives two chips. A null or empty string leaves the view cleared, and clearing
     * first keeps repeated loads from duplicating chips.
     */
    private void bindCommonwealJobType(String commonwealJobTypeNames) {
        this.wwvUserCommonwealType.removeAllViews();

        if (commonwealJobTypeNames != null && !commonwealJobTypeNames.equals("")) {
            String[] values = commonwealJobTypeNames.split(",");

            for (String val : values) {
                View itemView = LayoutInflater.from(instance).inflate(R.layout.commonweal_job_type_user_item, null);

                TextView tvTypeName = (TextView) itemView.findViewById(R.id.tvTypeName);
                tvTypeName.setText(val);

                this.wwvUserCommonwealType.addView(itemView);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private class LoadUserInfoThread implements Runnable {
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("companyid", nowCompany.getCompanyID());
            // The server is asked for the friend's profile by company ID and by the friend's user
            // ID from the intent.
            params.put("useridfriend", userIdFriend);
            String result = HttpUtil.getJSONArrayByPost("GET_FRIEND_INFO", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = result;
            handler.sendMessage(msg);
        }

        /**
         * The handler is created with the Runnable on the main thread, so the callback binds views
         * on the UI thread.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @SuppressWarnings({"unchecked"})
            public boolean handleMessage(Message msg) {
                String result = (String) msg.obj;
                if (!result.equals("")) {
                    friendMap = FastJsonUtil.getJsonToMap(result);
                    // A non-empty reply that parses to null or to an empty map binds nothing and
                    // shows no error. Only an empty string produces the error toast.
                    if (friendMap != null && friendMap.size() > 0) {
                        bindFriendInfo();
                    }
                } else {
                    CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
                }

                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }
}
