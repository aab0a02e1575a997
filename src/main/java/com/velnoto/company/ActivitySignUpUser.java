/*
 * Lists the users who have signed up for one activity, identified by the ID passed in the starting
 * Intent. Each time the screen resumes, a background thread posts that ID to the server and passes
 * the raw JSON text to a Handler on the UI thread. The Handler then builds the list adapter or
 * shows an error toast, and closes the loading dialog either way. Tapping a row opens that user's
 * friend-info screen, using IDs read back from the row's own views.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.company.adapter.ActivitySignUpUserAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySignUpUser extends BaseActivity {
    /**
     * Static reference to the latest instance, set in onCreate; the listeners and the loader use
     * it as their Context.
     */
    public static ActivitySignUpUser instance = null;

    private ListView lvSignUpUser;
    private String ActivityID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup_user);
        instance = this;
        initControls();
    }

    @Override
    protected void onResume() {
        // Loading here rather than in onCreate refetches the list every time the screen comes back
        // to the front, e.g. after returning from a friend's info screen.
        loadData();
        super.onResume();
    }

    private void initControls() {
        Intent intent = getIntent();
        ActivityID = intent.getStringExtra("ActivityID");

        String ActivityName = intent.getStringExtra("ActivityName");
        TextView tvActivityName = (TextView) findViewById(R.id.tvActivityName);
        tvActivityName.setText(ActivityName);

        lvSignUpUser = (ListView) findViewById(R.id.lvSignUpUser);
        lvSignUpUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Throttles rapid taps so a double tap does not open two info screens.
                if (!CommonUtil.isNotFastClick())
                    return;

                // The IDs are read from text views inside the tapped row rather than from the list
                // data; a row without tvUserID opens nothing.
                TextView tvUserId = (TextView) v.findViewById(R.id.tvUserID);
                TextView tvIMUserIDFriend = (TextView) v.findViewById(R.id.tvIMUserIDFriend);
                TextView tvIMUserName = (TextView) v.findViewById(R.id.tvIMUserName);
                if (tvUserId != null) {
                    Intent intent = new Intent(instance, IMFriendInfo.class);
                    intent.putExtra("UserIDFriend", tvUserId.getText().toString());
                    intent.putExtra("IMUserIDFriend", tvIMUserIDFriend.getText().toString());
                    intent.putExtra("IMUserName", tvIMUserName.getText().toString());
                    startActivity(intent);
                }
            }
        });

        View btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    private void loadData() {
        // The thread starts before the dialog is shown; the Handler callback hides the dialog once
        // the reply arrives.
        new Thread(new LoadFromServerThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    private class LoadFromServerThread implements Runnable {
        /**
         * This field is built when loadData creates the runnable on the UI thread, so the handler
         * runs on the main looper and its callback may touch the ListView.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = (String) msg.obj;
                // An empty reply is treated as a failed load; anything else is parsed as a JSON
                // array, one map per row.
                if (!result.equals("")) {
                    List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(result);

                    ActivitySignUpUserAdapter adapter = new ActivitySignUpUserAdapter(instance, list);
                    lvSignUpUser.setAdapter(adapter);
                } else {
                    CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
                }
                CommonUtil.hideLoadingDialog();
                // Returning false marks the message as not handled by the callback, so
                // Handler.handleMessage also runs for it.
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("activityid", ActivityID);
            // Runs off the UI thread because the post blocks until the server answers; the
            // activity ID goes under the key "activityid".
            String result = HttpUtil.getJSONArrayByPost("GET_ACTIVITY_SIGNUP_USER", param, EnumUtil.AuthenticationType.普通认证);

            // Message.obtain reuses a pooled message instead of allocating a new one.
            Message msg = Message.obtain();
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key, so the superclass's back handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击了返回键
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
