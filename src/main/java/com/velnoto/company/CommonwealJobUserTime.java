/*
 * Shows the work-time records of one job participant and lets the company confirm unconfirmed
 * ones, view confirmed ones or add a new record. Identifiers and limits arrive as intent extras in
 * initControls. loadData then runs LoadFromServerThread, which posts the request on a worker
 * thread and hands the JSON text back through a Handler on the main thread, where the list or an
 * empty-state placeholder is shown. Row clicks read values out of the row's own text views and
 * forward them as extras to the confirm or view screen. A RESULT_OK return from the confirm
 * screen, and every onResume, triggers a fresh load.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.company.adapter.CommonwealJobUserTimeAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonwealJobUserTime extends BaseActivity {
    /**
     * Static reference set in onCreate and used as the Context for intents, toasts and the loading
     * dialog, including inside the listener and Handler callbacks.
     */
    public static CommonwealJobUserTime instance = null;
    private String JobID;
    /**
     * JobUserID selects which records the server returns (see run) and is forwarded to the confirm
     * screen. UserID is used only by the add button, while row clicks take the user from the row
     * itself.
     */
    private String JobUserID;
    private String UserID;
    /**
     * Passed on unchanged to the confirm screen for both editing and adding; 720 is used when the
     * caller supplies no value.
     */
    private int VolunteerMinute;
    /**
     * 0 allows confirming and adding records, and any other value blocks both actions with a
     * toast; it defaults to 0 when the extra is missing.
     */
    private int IsLogoff;
    /**
     * Request code for the confirm screen; onActivityResult compares it, unboxed, with the
     * returned code to decide whether to reload.
     */
    private static final Integer TO_CONFIRM_USER = 1;

    private TextView tvNoJob;
    private ImageView ivNoJob;
    private ListView lvCommonwealJobTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_user_time);
        // Must be assigned before initControls and loadData, since their listeners and the loading
        // dialog use this reference as Context.
        instance = this;
        initControls();
        loadData();
    }

    @Override
    protected void onResume() {
        // Reloads each time the screen returns to the foreground, so the list reflects changes
        // made on other screens.
        loadData();
        super.onResume();
    }

    private void initControls(){
        Intent intent = getIntent();
        JobID = intent.getStringExtra("JobID");
        JobUserID = intent.getStringExtra("JobUserID");
        UserID = intent.getStringExtra("UserID");
        VolunteerMinute = intent.getIntExtra("VolunteerMinute", 720);
        IsLogoff = intent.getIntExtra("IsLogoff", 0);
        lvCommonwealJobTime = (ListView)findViewById(R.id.lvCommonwealJobTime);
        lvCommonwealJobTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(CommonUtil.isNotFastClick()){
                    // Each row keeps its record's fields in text views of its layout, and they are
                    // read back here instead of from the adapter's list.
                    TextView tvWorkID = (TextView)view.findViewById(R.id.tvWorkID);
                    TextView tvUserID = (TextView)view.findViewById(R.id.tvUserID);
                    TextView tvIsConfirm = (TextView)view.findViewById(R.id.tvIsConfirm);
                    TextView tvTimeJob = (TextView)view.findViewById(R.id.tvTimeJob);
                    TextView tvBeginTimeJob = (TextView)view.findViewById(R.id.tvBeginTimeJob);
                    TextView tvEndTimeJob = (TextView)view.findViewById(R.id.tvEndTimeJob);
                    TextView tvAllMinute = (TextView)view.findViewById(R.id.tvAllMinute);
                    TextView tvPraiseOnTimeCompany = (TextView)view.findViewById(R.id.tvPraiseOnTimeCompany);
                    TextView tvPraiseAttitudeCompany = (TextView)view.findViewById(R.id.tvPraiseAttitudeCompany);
                    TextView tvPraiseResultCompany = (TextView)view.findViewById(R.id.tvPraiseResultCompany);
                    TextView tvPraiseCompany = (TextView)view.findViewById(R.id.tvPraiseCompany);
                    TextView tvReplyContentCompany = (TextView)view.findViewById(R.id.tvReplyContentCompany);
                    TextView tvIsSubsidyWork = (TextView)view.findViewById(R.id.tvIsSubsidyWork);
                    TextView tvSubsidyType = (TextView)view.findViewById(R.id.tvSubsidyType);
                    TextView tvSubsidyWork = (TextView)view.findViewById(R.id.tvSubsidyWork);
                    TextView tvSubsidyRemarks = (TextView)view.findViewById(R.id.tvSubsidyRemarks);
                    TextView tvIsPrize = (TextView)view.findViewById(R.id.tvIsPrize);
                    TextView tvPrizeID = (TextView)view.findViewById(R.id.tvPrizeID);
                    TextView tvPrizeName = (TextView)view.findViewById(R.id.tvPrizeName);
                    TextView tvPrizeRemarks = (TextView)view.findViewById(R.id.tvPrizeRemarks);
                    // Each numeric field falls back to 0 when its text is empty or not an integer;
                    // for example, an empty tvAllMinute gives allMinute 0. An unreadable confirm
                    // flag therefore counts as unconfirmed.
                    int isConfirm = 0;
                    try{
                        isConfirm = Integer.parseInt(tvIsConfirm.getText().toString());
                    }catch (Exception ex){}
                    int allMinute = 0;
                    try{
                        allMinute = Integer.parseInt(tvAllMinute.getText().toString());
                    }catch (Exception ex){}
                    int praiseOnTimeCompany = 0;
                    try{
                        praiseOnTimeCompany = Integer.parseInt(tvPraiseOnTimeCompany.getText().toString());
                    }catch (Exception ex){}
                    int praiseAttitudeCompany = 0;
                    try{
                        praiseAttitudeCompany = Integer.parseInt(tvPraiseAttitudeCompany.getText().toString());
                    }catch (Exception ex){}
                    int praiseResultCompany = 0;
                    try{
                        praiseResultCompany = Integer.parseInt(tvPraiseResultCompany.getText().toString());
                    }catch (Exception ex){}
                    int praiseCompany = 0;
                    try{
                        praiseCompany = Integer.parseInt(tvPraiseCompany.getText().toString());
                    }catch (Exception ex){}
                    int isSubsidyWork = 0;
                    try{
                        isSubsidyWork = Integer.parseInt(tvIsSubsidyWork.getText().toString());
                    }catch (Exception ex){}
                    int subsidyType = 0;
                    try{
                        subsidyType = Integer.parseInt(tvSubsidyType.getText().toString());
                    }catch (Exception ex){}
                    String subsidyWork = tvSubsidyWork.getText().toString();
                    String subsidyRemarks = tvSubsidyRemarks.getText().toString();
                    int isPrize = 0;
                    try{
                        isPrize = Integer.parseInt(tvIsPrize.getText().toString());
                    }catch (Exception ex){}
                    String prizeID = tvPrizeID.getText().toString();
                    String prizeName = tvPrizeName.getText().toString();
                    String prizeRemarks = tvPrizeRemarks.getText().toString();
                    // Unconfirmed record: open the editable confirm screen for a result, so a
                    // successful save reloads the list through onActivityResult. A logged-off user
                    // gets a toast saying the work cannot be confirmed instead.
                    if(isConfirm == 0){
                        if(IsLogoff == 0) {
                            Intent intent = new Intent(instance, CommonwealJobConfirmUserInfo.class);
                            intent.putExtra("JobID", JobID);
                            // WorkID names the existing record being confirmed; the add button
                            // passes an empty WorkID instead.
                            intent.putExtra("WorkID", tvWorkID.getText());
                            intent.putExtra("JobUserID", JobUserID);
                            intent.putExtra("UserID", tvUserID.getText());
                            intent.putExtra("BeginTimeJob", tvBeginTimeJob.getText());
                            intent.putExtra("EndTimeJob", tvEndTimeJob.getText());
                            intent.putExtra("AllMinute", allMinute);
                            intent.putExtra("VolunteerMinute", VolunteerMinute);
                            intent.putExtra("ConfirmDate", tvTimeJob.getText());
                            intent.putExtra("PraiseOnTimeCompany", praiseOnTimeCompany);
                            intent.putExtra("PraiseAttitudeCompany", praiseAttitudeCompany);
                            intent.putExtra("PraiseResultCompany", praiseResultCompany);
                            intent.putExtra("PraiseCompany", praiseCompany);
                            intent.putExtra("ReplyContentCompany", tvReplyContentCompany.getText());
                            intent.putExtra("IsEditTimeJob", 1);
                            startActivityForResult(intent, TO_CONFIRM_USER);
                        }else{
                            CommonUtil.showToast(instance, "该用户已注销，不能确认工作");
                        }
                    }else{
                        // Confirmed record: open the read-only view, which also receives the
                        // subsidy and prize fields. It is started without a result, so only
                        // onResume reloads after it closes.
                        Intent intent = new Intent(instance, CommonwealJobConfirmUserView.class);
                        intent.putExtra("JobID", JobID);
                        intent.putExtra("UserID", tvUserID.getText());
                        intent.putExtra("BeginTimeJob", tvBeginTimeJob.getText());
                        intent.putExtra("EndTimeJob", tvEndTimeJob.getText());
                        intent.putExtra("AllMinute", allMinute);
                        intent.putExtra("ConfirmDate", tvTimeJob.getText());
                        intent.putExtra("PraiseOnTimeCompany", praiseOnTimeCompany);
                        intent.putExtra("PraiseAttitudeCompany", praiseAttitudeCompany);
                        intent.putExtra("PraiseResultCompany", praiseResultCompany);
                        intent.putExtra("PraiseCompany", praiseCompany);
                        intent.putExtra("ReplyContentCompany", tvReplyContentCompany.getText());
                        intent.putExtra("IsSubsidyWork", isSubsidyWork);
                        intent.putExtra("SubsidyType", subsidyType);
                        intent.putExtra("SubsidyWork", subsidyWork);
                        intent.putExtra("SubsidyRemarks", subsidyRemarks);
                        intent.putExtra("IsPrize", isPrize);
                        intent.putExtra("PrizeID", prizeID);
                        intent.putExtra("PrizeName", prizeName);
                        intent.putExtra("PrizeRemarks", prizeRemarks);
                        startActivity(intent);
                    }
                }
            }
        });
        tvNoJob = (TextView)findViewById(R.id.tvNoJob);
        ivNoJob = (ImageView)findViewById(R.id.ivNoJob);
        // Adds a record for the user from the intent, with empty times and date, zero minutes and
        // every company rating preset to 5. A logged-off user gets a toast instead.
        findViewById(R.id.tvAdd).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if(IsLogoff == 0) {
                    Intent intent = new Intent(instance, CommonwealJobConfirmUserInfo.class);
                    intent.putExtra("JobID", JobID);
                    intent.putExtra("WorkID", "");
                    intent.putExtra("JobUserID", JobUserID);
                    intent.putExtra("UserID", UserID);
                    intent.putExtra("BeginTimeJob", "");
                    intent.putExtra("EndTimeJob", "");
                    intent.putExtra("AllMinute", 0);
                    intent.putExtra("VolunteerMinute", VolunteerMinute);
                    intent.putExtra("ConfirmDate", "");
                    intent.putExtra("PraiseOnTimeCompany", 5);
                    intent.putExtra("PraiseAttitudeCompany", 5);
                    intent.putExtra("PraiseResultCompany", 5);
                    intent.putExtra("PraiseCompany", 5);
                    intent.putExtra("ReplyContentCompany", "");
                    intent.putExtra("IsEditTimeJob", 1);
                    startActivityForResult(intent, TO_CONFIRM_USER);
                }else{
                    CommonUtil.showToast(instance, "该用户已注销，不能添加补签");
                }
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                instance.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the confirm screen reloads; cancelled returns and other
        // request codes are ignored.
        if(resultCode == RESULT_OK && requestCode == TO_CONFIRM_USER){
            loadData();
        }
    }

    private void loadData() {
        // The thread starts before the dialog is shown, but its result is handled on the main
        // thread. hideLoadingDialog therefore cannot run until this method has returned and the
        // dialog is up.
        new Thread(new LoadFromServerThread()).start();
        CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and consumes the event, so the default back handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 从服务器加载工作时间列表
     */
    private class LoadFromServerThread implements Runnable {

        /**
         * Built when loadData creates the Runnable on the main thread, so the Handler binds to the
         * main looper and its callback may update views.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String result = (String) msg.obj;
                // An empty string is treated as a load failure; non-empty text is parsed as a JSON
                // array of maps.
                if(!result.equals("")){
                    List<Map<String, Object>> mList = FastJsonUtil.getJsonToListMap(result);
                    // A null or empty list shows the placeholder text and image in place of the
                    // list.
                    if(mList != null && mList.size() > 0)
                    {
                        CommonwealJobUserTimeAdapter adapter = new CommonwealJobUserTimeAdapter(instance, mList);
                        lvCommonwealJobTime.setAdapter(adapter);
                        lvCommonwealJobTime.setVisibility(View.VISIBLE);
                        tvNoJob.setVisibility(View.GONE);
                        ivNoJob.setVisibility(View.GONE);
                    }else{
                        tvNoJob.setVisibility(View.VISIBLE);
                        ivNoJob.setVisibility(View.VISIBLE);
                    }
                }else{
                    CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
                }
                // Runs on every path, so the dialog opened in loadData is always closed once a
                // response arrives.
                CommonUtil.hideLoadingDialog();
                // Returning false lets Handler.handleMessage run as well, and it does nothing
                // here.
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            // The only parameter is the job-user identifier, so the response holds the records of
            // that one participant.
            params.put("jobuserid", JobUserID);
            String result = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_USER_CONFIRM", params, EnumUtil.AuthenticationType.普通认证);
            // The worker thread never touches views. It passes the raw response to the handler,
            // which processes it on the main thread.
            Message msg = Message.obtain();
            msg.obj = result;
            this.handler.sendMessage(msg);
        }
    }
}
