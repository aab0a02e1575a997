/*
 * Drives the recipient home tab: it fetches the recipient's preset jobs on a worker thread, shows
 * them in a single-choice list, and submits one chosen job with a start time and a sign-up count.
 * LoadDataThread and SubmitJobThread each build their Handler when the Runnable is constructed, so
 * the reply is handled on the thread that created them, not on the worker. The fields
 * selectedPreinstallId, selectedTime and selectedSignupNum are shared state: loadData clears all
 * three, a row tap sets the id, and selectTime fills all three before SubmitJobThread reads them.
 * A successful submit calls loadData again, which clears the selection.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnoto.company.adapter.RecipientHomeAdapter;
import com.velnoto.company.controls.ListViewForScrollView;
import com.velnoto.company.controls.datepicker.RecipientPicker;
import com.velnoto.company.controls.pullrefresh.PullRefreshElasticImp;
import com.velnoto.company.controls.pullrefresh.PullRefreshView;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.model.RecipientInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * 受助方导航  - 首页 - 加载数据类
 * */
public class TabRecipientHomeLoader {
    private Context mContext;
    private View mTabView;
    private RecipientInfoModel nowRecipient;
    private PullRefreshView pullRefreshView;
    private ListViewForScrollView lvPreinstallJob;
    private TextView tvNoData;

    private String selectedPreinstallId;
    private String selectedTime;
    private String selectedSignupNum;

    /**
     * Shows the loading dialog before the first fetch; the LoadDataThread handler hides it when
     * the reply arrives, whether or not the reply held data.
     */
    public TabRecipientHomeLoader(Context context, View tabView) {
        mContext = context;
        mTabView = tabView;
        initControls();
        CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_loading));
        loadData();
    }

    private void initControls() {
        // The logged-in recipient is read once here, and its ID goes with both the list request
        // and the submit request.
        nowRecipient = new SharedPreferencesUtil(mContext).getLoginRecipient();

        pullRefreshView = (PullRefreshView) mTabView.findViewById(R.id.pullRefreshView);
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                // A pull-down reloads without showing the loading dialog; the handler still calls
                // hideLoadingDialog and finishRefresh, which ends the pull gesture.
                loadData();
            }
        });
        pullRefreshView.setPullDownElastic(new PullRefreshElasticImp(mContext));


        lvPreinstallJob = (ListViewForScrollView) mTabView.findViewById(R.id.lvPreinstallJob);
        lvPreinstallJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View itemView, int position,
                                    long arg3) {
                if (CommonUtil.isNotFastClick()) {
                    // Resets the radio icon of every child the list currently holds, so at most
                    // one row is marked after this click.
                    for (int i = 0; i < lvPreinstallJob.getChildCount(); i++) {
                        LinearLayout itemLayout = (LinearLayout) lvPreinstallJob.getChildAt(i);
                        ImageView imgRadioSelect = (ImageView) itemLayout.findViewById(R.id.imgRadioSelect);
                        imgRadioSelect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_selected_no));
                    }

                    TextView tvPreinstallId = (TextView) itemView.findViewById(R.id.tvPreinstallID);
                    ImageView imgRadioSelect = (ImageView) itemView.findViewById(R.id.imgRadioSelect);

                    // Works as a toggle: if row "12" is selected and tapped again, the IDs match,
                    // no icon is set and selectedPreinstallId becomes "", so sureRecipient will
                    // then ask for a choice.
                    if (!tvPreinstallId.getText().toString().equals(selectedPreinstallId)) {
                        imgRadioSelect.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.icon_selected));
                        selectedPreinstallId = tvPreinstallId.getText().toString();
                    } else {
                        selectedPreinstallId = "";
                    }
                    ((RecipientHomeAdapter) lvPreinstallJob.getAdapter()).setSelectedPreinstallId(selectedPreinstallId);
                }
            }
        });

        tvNoData = (TextView) mTabView.findViewById(R.id.tvNoData);
    }

    /**
     * Clears all three selection fields before each fetch, so after any reload, including the one
     * after a successful submit, nothing stays selected.
     */
    private void loadData() {
        selectedPreinstallId = "";
        this.selectedTime = "";
        this.selectedSignupNum = "";
        LoadDataThread lt = new LoadDataThread();
        new Thread(lt).start();
    }

    private class LoadDataThread implements Runnable {
        /**
         * Built as a field of LoadDataThread, so its callback runs on the Looper of the thread
         * that called loadData rather than on the worker thread started there.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String rValue = (String) msg.obj;
                // An empty string from HttpUtil means the request failed: only an error toast is
                // shown, and the list keeps what it showed before.
                if (!rValue.equals("")) {
                    List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(rValue);
                    // A reply that parses to null or to zero rows hides the list and shows the
                    // no-data text instead.
                    if (list != null && list.size() > 0) {
                        RecipientHomeAdapter adapter = new RecipientHomeAdapter(mContext, list);
                        // loadData cleared the selection before this fetch, so this is "" unless a
                        // row was tapped while the request was in flight.
                        adapter.setSelectedPreinstallId(selectedPreinstallId);
                        lvPreinstallJob.setAdapter(adapter);
                        lvPreinstallJob.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);
                    } else {
                        lvPreinstallJob.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    CommonUtil.showToast(mContext, mContext.getResources().getString(R.string.loaddataerror));
                }
                // Runs for every reply, success or failure, so neither the loading dialog nor a
                // pull gesture stays open.
                CommonUtil.hideLoadingDialog();
                pullRefreshView.finishRefresh();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("recipientid", nowRecipient.getRecipientID());
            String result = HttpUtil.getJSONArrayByPost("GET_RECIPIENT_PREINSTALL", paramsMap, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    public void reloadData() {
        CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_loading));
        loadData();
    }

    public void sureRecipient() {
        // selectedPreinstallId is "" after loadData or after a deselecting tap. With a choice
        // made, the time-select screen opens for a result under
        // RecipientMain.TO_SELECT_PREINSTALL_TIME, which requires mContext to be an Activity.
        if (!selectedPreinstallId.equals("")) {
            Intent intent = new Intent(mContext, RecipientPreinstallTimeSelect.class);
            intent.putExtra("PreinstallID", selectedPreinstallId);
            ((Activity) mContext).startActivityForResult(intent, RecipientMain.TO_SELECT_PREINSTALL_TIME);
        } else {
            CommonUtil.showToast(mContext, "请选择一项工作");
        }
    }

    // The list reloads when RecipientMain resumes, so the work chosen comes back with the date.
    public void selectTime(final String preinstallId, String date) {
            // stime is the current time in yyyy-MM-dd HH:mm form, 16 characters, and it is also
            // the earliest time the picker allows. substring(10) keeps " HH:mm" with its leading
            // space, so date must supply the yyyy-MM-dd part: the picker opens on that day at the
            // current clock time.
            SimpleDateFormat sdf   =   new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String stime=sdf.format(new Date());
            RecipientPicker picker = new RecipientPicker(mContext, new RecipientPicker.ResultHandler() {
                @Override
                public void handle(String selectedTimeStr) {
                    // The picker result is split on ",": for "T,5人", selectedTime becomes "T:00"
                    // with seconds added and selectedSignupNum becomes "5".
                    String[] items=selectedTimeStr.split(",");
                    // The id passed in replaces any list selection, and SubmitJobThread reads it
                    // from this field.
                    selectedPreinstallId = preinstallId;
                    selectedTime = items[0] + ":00";
                    selectedSignupNum = items[1].replace("人", "");
                    // All fields are set before the thread starts, so run() sends the values
                    // chosen here.
                    SubmitJobThread st = new SubmitJobThread();
                    new Thread(st).start();
                    CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_submit));
                }
            }, stime, "2050-01-01 00:00");
            picker.showSpecificTime(true);
            picker.setIsLoop(false); // 不允许循环滚动
            picker.show(date + stime.substring(10));
    }

    private class SubmitJobThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String value = (String) msg.obj;
                // arg1 carries the ErrorMessageModel error type, and -1 counts as success: a
                // success prompt is shown and the list reloads. Any other value, including the
                // default 0 when the reply was empty or did not parse, shows msg.obj as the prompt
                // text, and obj is unset in that case.
                if (msg.arg1 == -1) {
                    CommonUtil.showPromptDialog(mContext, mContext.getResources().getString(R.string.prompt), mContext.getResources().getString(R.string.submit_success));
                    loadData();
                } else {
                    CommonUtil.showPromptDialog(mContext, mContext.getResources().getString(R.string.prompt), value);
                }
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> paramsMap = new HashMap<String, Object>();
            paramsMap.put("recipientid", nowRecipient.getRecipientID());
            paramsMap.put("preinstallid", selectedPreinstallId);
            paramsMap.put("begintimejob", selectedTime);
            paramsMap.put("signupmax", selectedSignupNum);
            // One message is obtained before the request and sent whatever the outcome; arg1 and
            // obj are filled only when the reply parses into an ErrorMessageModel.
            Message msg = Message.obtain();
            String result = HttpUtil.getJSONArrayByPost("SUBMIT_PREINSTALL_COMMONWEAL_JOB", paramsMap, EnumUtil.AuthenticationType.普通认证);
            if (!result.equals("")) {
                ErrorMessageModel model = FastJsonUtil.getJsonBean(result, ErrorMessageModel.class);
                if (model != null) {
                    msg.obj = model.getErrorInfo();
                    msg.arg1 = model.getErrorType();
                }
            }
            handler.sendMessage(msg);
        }
    }

}
