/*
 * Lets a user search the time-confirmation records of one job by keyword and open a record from
 * the results. The job id comes from the launching intent. The search button stores the trimmed
 * keyword in a field, shows a loading dialog and starts SearchThread. That thread posts both
 * values to the server off the main thread and hands the JSON reply to handler, which rebuilds the
 * list adapter and closes the dialog. Tapping a row reads values from that row's hidden text views
 * and opens either an editing screen or a read-only screen. A successful return from the editing
 * screen repeats the last search.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.company.adapter.CommonwealJobConfirmUserTimeAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonwealJobConfirmUserTimeSearch extends BaseActivity {
    /**
     * Set in onCreate and used as the Context by the listeners, the handler and the intents below;
     * it holds whichever instance of this screen was created last.
     */
    public static CommonwealJobConfirmUserTimeSearch instance;
    /**
     * Request code for the editing screen; onActivityResult checks the same value as the literal
     * 1, so both must change together.
     */
    private static final Integer TO_CONFIRM_USER = 1;

    /**
     * Read once from the launching intent and sent with every search; SearchThread reads it from
     * its worker thread.
     */
    private String JobID;
    /**
     * Written on the main thread just before a search thread starts and read by that thread, so a
     * rerun from onActivityResult reuses the last keyword entered.
     */
    private String searchWords;
    private ListView lvConfirmUser;
    private EditText etSearchWords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_confirm_user_time_search);
        instance = this;
        initControls();
    }

    private void initControls() {
        Intent intent= getIntent();
        // A missing extra leaves JobID null, and it is then put into the search parameters as
        // null.
        JobID = intent.getStringExtra("JobID");
        String JobName = intent.getStringExtra("JobName");
        TextView tvJobName = (TextView) findViewById(R.id.tvJobName);
        tvJobName.setText(JobName);

        lvConfirmUser = (ListView) findViewById(R.id.lvConfirmUser);
        lvConfirmUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores taps that come too quickly after the previous one, as judged by
                // CommonUtil.
                if (CommonUtil.isNotFastClick()) {
                    // Every value the next screens need is read back from text views inside the
                    // tapped row, so the adapter's row layout must keep filling these ids.
                    TextView tvWorkID = (TextView) view.findViewById(R.id.tvWorkID);
                    TextView tvJobUserID = (TextView) view.findViewById(R.id.tvJobUserID);
                    TextView tvUserID = (TextView) view.findViewById(R.id.tvUserID);
                    TextView tvIsConfirm = (TextView) view.findViewById(R.id.tvIsConfirm);
                    TextView tvTimeJob = (TextView) view.findViewById(R.id.tvTimeJob);
                    TextView tvBeginTimeJob = (TextView) view.findViewById(R.id.tvBeginTimeJob);
                    TextView tvEndTimeJob = (TextView) view.findViewById(R.id.tvEndTimeJob);
                    TextView tvAllMinute = (TextView) view.findViewById(R.id.tvAllMinute);
                    TextView tvPraiseCompany = (TextView) view.findViewById(R.id.tvPraiseCompany);
                    TextView tvReplyContentCompany = (TextView) view.findViewById(R.id.tvReplyContentCompany);

                    TextView tvIsSubsidyWork = (TextView) view.findViewById(R.id.tvIsSubsidyWork);
                    TextView tvSubsidyType = (TextView) view.findViewById(R.id.tvSubsidyType);
                    TextView tvSubsidyWork = (TextView) view.findViewById(R.id.tvSubsidyWork);
                    TextView tvSubsidyRemarks = (TextView) view.findViewById(R.id.tvSubsidyRemarks);
                    TextView tvIsPrize = (TextView) view.findViewById(R.id.tvIsPrize);
                    TextView tvPrizeID = (TextView) view.findViewById(R.id.tvPrizeID);
                    TextView tvPrizeName = (TextView) view.findViewById(R.id.tvPrizeName);
                    TextView tvPrizeRemarks = (TextView) view.findViewById(R.id.tvPrizeRemarks);
                    TextView tvGetValue = (TextView) view.findViewById(R.id.tvGetValue);
                    TextView tvVolunteerValue = (TextView) view.findViewById(R.id.tvVolunteerValue);

                    double GetValue = 0;
                    int IsConfirm = 0; int AllMinute = 0; int PraiseCompany = 0; int IsSubsidyWork = 0; int SubsidyType = 0;
                    int IsPrize = 0;
                    String SubsidyWork = "0"; String SubsidyRemarks = ""; String PrizeID= ""; String PrizeName = ""; String PrizeRemarks = "";

                    // Each numeric field falls back to its zero default when its text does not
                    // parse; for example an empty tvIsConfirm leaves IsConfirm at 0, which sends
                    // the tap to the editing screen.
                    try { IsConfirm = Integer.parseInt(tvIsConfirm.getText().toString());} catch (Exception ex) { }
                    try { AllMinute = Integer.parseInt(tvAllMinute.getText().toString());} catch (Exception ex) { }
                    try { PraiseCompany = Integer.parseInt(tvPraiseCompany.getText().toString());} catch (Exception ex) { }
                    try { IsSubsidyWork = Integer.parseInt(tvIsSubsidyWork.getText().toString());} catch (Exception ex) { }
                    try { SubsidyType = Integer.parseInt(tvSubsidyType.getText().toString());} catch (Exception ex) { }
                    SubsidyWork = tvSubsidyWork.getText().toString();
                    SubsidyRemarks = tvSubsidyRemarks.getText().toString();
                    try { IsPrize = Integer.parseInt(tvIsPrize.getText().toString());} catch (Exception ex) { }
                    PrizeID = tvPrizeID.getText().toString();
                    PrizeName = tvPrizeName.getText().toString();
                    PrizeRemarks = tvPrizeRemarks.getText().toString();
                    // GetValue is parsed and stored in the intent as a double, so the receiving
                    // screen has to read it back as a double extra.
                    try { GetValue = Double.parseDouble(tvGetValue.getText().toString());} catch (Exception ex) { }
                    TextView tvSubmitState = (TextView) view.findViewById(R.id.tvSubmitState);
                    TextView tvSubmitContent = (TextView) view.findViewById(R.id.tvSubmitContent);
                    TextView tvSubmitImages = (TextView) view.findViewById(R.id.tvSubmitImages);
                    TextView tvSubmitTime = (TextView) view.findViewById(R.id.tvSubmitTime);
                    TextView tvSubmitFailReason = (TextView) view.findViewById(R.id.tvSubmitFailReason);
                    TextView tvSubmitReviewTime = (TextView) view.findViewById(R.id.tvSubmitReviewTime);
                    int SubmitState = 0;
                    try { SubmitState = Integer.parseInt(tvSubmitState.getText().toString());} catch (Exception ex) { }

                    // 0 means the record is not yet confirmed: it opens the editing screen for a
                    // result so the list can be refreshed, while any other value opens the
                    // read-only screen without waiting for a result.
                    if (IsConfirm == 0) {
                        Intent intent = new Intent(instance,CommonwealJobConfirmUserInfoTime.class);
                        intent.putExtra("JobID",JobID);
                        // These text extras are passed as the CharSequence from getText, not
                        // converted to String, unlike VolunteerValue below.
                        intent.putExtra("WorkID",tvWorkID.getText());
                        intent.putExtra("JobUserID",tvJobUserID.getText());
                        intent.putExtra("UserID",tvUserID.getText());
                        intent.putExtra("BeginTimeJob",tvBeginTimeJob.getText());
                        intent.putExtra("EndTimeJob",tvEndTimeJob.getText());
                        intent.putExtra("AllMinute",AllMinute);
                        intent.putExtra("TimeJob",tvTimeJob.getText());
                        intent.putExtra("PraiseCompany",PraiseCompany);
                        intent.putExtra("ReplyContentCompany",tvReplyContentCompany.getText());
                        intent.putExtra("GetValue",GetValue);
                        intent.putExtra("SubmitState",SubmitState);
                        intent.putExtra("SubmitContent",tvSubmitContent.getText());
                        intent.putExtra("SubmitImages",tvSubmitImages.getText());
                        intent.putExtra("SubmitTime",tvSubmitTime.getText());
                        intent.putExtra("SubmitFailReason",tvSubmitFailReason.getText());
                        intent.putExtra("SubmitReviewTime",tvSubmitReviewTime.getText());
                        startActivityForResult(intent, TO_CONFIRM_USER);
                    } else {
                        // The read-only screen gets the subsidy, prize and volunteer value fields
                        // instead of WorkID, JobUserID, GetValue, SubmitState and
                        // SubmitFailReason.
                        Intent intent = new Intent(instance,CommonwealJobConfirmUserViewTime.class);
                        intent.putExtra("JobID",JobID);
                        intent.putExtra("UserID",tvUserID.getText());
                        intent.putExtra("BeginTimeJob",tvBeginTimeJob.getText());
                        intent.putExtra("EndTimeJob",tvEndTimeJob.getText());
                        intent.putExtra("AllMinute",AllMinute);
                        intent.putExtra("TimeJob",tvTimeJob.getText());
                        intent.putExtra("PraiseCompany",PraiseCompany);
                        intent.putExtra("ReplyContentCompany",tvReplyContentCompany.getText());

                        intent.putExtra("IsSubsidyWork",IsSubsidyWork);
                        intent.putExtra("SubsidyType",SubsidyType);
                        intent.putExtra("SubsidyWork",SubsidyWork);
                        intent.putExtra("SubsidyRemarks",SubsidyRemarks);
                        intent.putExtra("IsPrize",IsPrize);
                        intent.putExtra("PrizeID",PrizeID);
                        intent.putExtra("PrizeName",PrizeName);
                        intent.putExtra("PrizeRemarks",PrizeRemarks);
                        intent.putExtra("VolunteerValue",tvVolunteerValue.getText().toString());
                        intent.putExtra("SubmitContent",tvSubmitContent.getText());
                        intent.putExtra("SubmitImages",tvSubmitImages.getText());
                        intent.putExtra("SubmitTime",tvSubmitTime.getText());
                        intent.putExtra("SubmitReviewTime",tvSubmitReviewTime.getText());
                        startActivity(intent);
                    }
                }
            }
        });

        etSearchWords = (EditText) findViewById(R.id.etSearchWords);
        findViewById(R.id.btnSearch).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Trimming means input made only of spaces counts as empty and shows the prompt
                // toast instead of searching.
                searchWords = etSearchWords.getText().toString().trim();

                if (!searchWords.equals("")) {
                    // The dialog is shown before the thread starts; handler hides it once the
                    // reply arrives, whether or not the reply was empty.
                    CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_searching));
                    new Thread(new SearchThread()).start();
                } else {
                    CommonUtil.showToast(instance, getResources().getString(R.string.input_search_words));
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    //确认完毕后，重新搜索刷新列表
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the editing screen, request code 1, starts a fresh search
        // with the stored JobID and searchWords; a cancelled return leaves the list as it is.
        if(resultCode==RESULT_OK){
            switch(requestCode){
                case 1:
                    CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_searching));
                    new Thread(new SearchThread()).start();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and consumes the key, so the superclass never handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Created with the activity on the main thread, so its callback runs there and may touch the
     * ListView, which SearchThread cannot.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String jsonString = (String)msg.obj;
            // An empty reply string counts as a failed load: the current list stays and an error
            // toast is shown; otherwise the whole adapter is replaced by one built from the parsed
            // rows.
            if (!jsonString.equals("")) {
                List<Map<String, Object>> maps = FastJsonUtil.getJsonToListMap(jsonString);
                CommonwealJobConfirmUserTimeAdapter adapter = new CommonwealJobConfirmUserTimeAdapter(instance, maps);
                lvConfirmUser.setAdapter(adapter);
            } else {
                CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
            }
            // Runs on both branches, so the dialog opened for a search is closed whatever the
            // reply.
            CommonUtil.hideLoadingDialog();
            return false;
        }
    });

    /**
     * Runs on a worker thread because the request blocks; its only output is the reply string
     * carried to handler in msg.obj.
     */
    private class SearchThread implements Runnable {
        @Override
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("jobid", JobID);
            params.put("searchwords", searchWords);
            String jsonString = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_CONFIRM_USER_TIME_SEARCH", params, EnumUtil.AuthenticationType.普通认证);

            // Message.obtain reuses a pooled message; the reply travels in obj with no what code,
            // since handler deals with only this one kind of message.
            Message msg = Message.obtain();
            msg.obj = jsonString;
            handler.sendMessage(msg);
        }
    }
}
