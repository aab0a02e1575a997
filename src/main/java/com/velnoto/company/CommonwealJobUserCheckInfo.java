/*
 * Shows the check records of one user on one job for the confirm date passed in the intent.
 * onCreate reads the three extras, then starts a background request whose response is posted to a
 * main-thread handler. A non-empty list fills lvCommonwealJobCheck, an empty list reveals
 * layoutNoJobCheck, and an empty response shows a load error.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velnoto.company.adapter.CommonwealJobUserCheckInfoAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonwealJobUserCheckInfo extends BaseActivity {
    public static CommonwealJobUserCheckInfo instance;
    private String jobId;
    private String userId;
    private String confirmDate;

    private ListView lvCommonwealJobCheck;
    private LinearLayout layoutNoJobCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.commonweal_job_user_check_info);
        instance = this;

        initControls();//初始化控件
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initControls() {
        Intent lastIntent = this.getIntent();
        this.jobId = lastIntent.getStringExtra("JobID");
        this.userId = lastIntent.getStringExtra("UserID");
        this.confirmDate = lastIntent.getStringExtra("ConfirmDate");
        lvCommonwealJobCheck = (ListView) findViewById(R.id.lvCommonwealJobCheck);
        layoutNoJobCheck = (LinearLayout) findViewById(R.id.layoutNoJobCheck);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                CommonwealJobUserCheckInfo.instance.finish();
            }
        });
    }

    private void loadData() {
        Thread loadFromServerThread = new Thread(new LoadFromServerThread());
        loadFromServerThread.start();
        // Shown after the thread starts yet still before the handler can hide it, because
        // handleMessage runs on the main thread, which is still inside onCreate at this point.
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    private class LoadFromServerThread implements Runnable {
        /**
         * Built when the Runnable is created in loadData on the main thread, so it handles
         * messages there.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String data = (String) msg.obj;
                if (!data.equals("")) {
                    List<Map<String, Object>> jobCheckList = FastJsonUtil.getJsonToListMap(data);
                    // A reply that parses to null or to no rows is the no-records case, which is
                    // distinct from an empty response string.
                    if (jobCheckList != null && jobCheckList.size() > 0) {
                        CommonwealJobUserCheckInfoAdapter adapter = new CommonwealJobUserCheckInfoAdapter(instance, jobCheckList);
                        lvCommonwealJobCheck.setAdapter(adapter);
                        lvCommonwealJobCheck.setVisibility(View.VISIBLE);
                    } else {
                        layoutNoJobCheck.setVisibility(View.VISIBLE);
                    }
                } else {
                    CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
                }
                // Runs on every path, so the dialog from loadData is always closed.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<>();
            params.put("jobid", jobId);
            params.put("userid", userId);
            // The extras are sent as read, so a missing one is put as null.
            params.put("confirmdate", confirmDate);
            String data = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_CHECK_LIST", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes directly instead of passing the key on.
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
