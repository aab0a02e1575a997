/*
 * Lets the recipient confirm a volunteer job as done, with a star rating for the company and a
 * text reply. initControls reads the JobID extra and keeps praiseCompany in step with the rating
 * bar. A confirm click opens a yes/no dialog, and only an affirmative answer calls jobConfirm.
 * jobConfirm captures the reply text and starts JobConfirmThread, which posts company ID, job ID,
 * rating and reply under "RECIPIENT_COMMONWEAL_JOB_CONFIRM". The reply is parsed into
 * ErrorMessageModel and sent to a UI-thread Handler. That handler closes the screen when the error
 * type is -1 and otherwise shows the error text.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.model.RecipientInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;
import com.valvalix.xlhratingbar.XLHRatingBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 公益确认
 *
 */
public class RecipientCommonwealJobConfirm extends BaseActivity {
	/**
	 * Set in onCreate and used as the Context for dialogs and listeners.
	 */
	public static RecipientCommonwealJobConfirm instance = null;
	
	private EditText etReplyContentCompany;//控件
	/**
	 * Starts at 5 to match the rating bar's default, so submitting without touching the stars
	 * sends 5.
	 */
	private int praiseCompany = 5;
	private String jobId, replyContentCompany;
	
	private RecipientInfoModel nowRecipient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.recipient_commonweal_job_confirm);
		setTheme(android.R.style.Theme_Holo_Light);
		
		instance = this;
		
		initControls();
	}
	/**
	 * 初始化控件
	 */
	private void initControls() {
		
		jobId = this.getIntent().getStringExtra("JobID");
		
		XLHRatingBar rbPraiseCompany = (XLHRatingBar) findViewById(R.id.rbPraiseCompany);
		rbPraiseCompany.setRating(5); //默认好评度为 5
		rbPraiseCompany.setOnRatingChangeListener(new XLHRatingBar.OnRatingChangeListener() {
			@Override
			public void onChange(float ratingCount, int realScore) {
				// Fractional ratings round up, e.g. 3.5 stars becomes 4, while 4.0 stays 4.
				praiseCompany = (int) Math.ceil(ratingCount); //向上取整
			}
		});
		etReplyContentCompany = (EditText)findViewById(R.id.etReplyContentCompany);
		
		findViewById(R.id.btnConfirm).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Nothing is submitted unless the user answers yes in this dialog.
				AlertDialogCustom dialog = new AlertDialogCustom(instance, 
						instance.getResources().getString(R.string.prompt), "确认完成该求助吗", 
						RecipientCommonwealJobConfirm.this.getResources().getString(R.string.sure), 
						instance.getResources().getString(R.string.cancel), true, new AlertDialogCustom.OnDialogButtonClickListener() {
							@Override
							public void onDialogButtonClick(boolean isAffirmative) {
								if (isAffirmative) {
									jobConfirm();
								}
							}
						});
				dialog.show();
			}
		});
		
		// 返回按钮事件
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
						@Override
						public void onNoDoubleClick(View v) {
							instance.finish();
						}
					});
		
		// nowRecipient is needed by JobConfirmThread for the company ID, so initControls must run
		// before any submit.
		SharedPreferencesUtil sputil = new SharedPreferencesUtil(instance);
		nowRecipient = sputil.getLoginRecipient();
	}
	/**
	 * 确认提交
	 */
	protected void jobConfirm() {
		// The trimmed reply is captured on the UI thread before the worker starts, so the thread
		// reads a fixed value rather than the EditText.
		replyContentCompany = etReplyContentCompany.getText().toString().trim();
		
		// The Handler's message can only be handled after this method returns on the UI thread, so
		// the dialog is shown before the callback hides it.
		new Thread(new JobConfirmThread()).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_submit));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){	
			instance.finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private class JobConfirmThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {
					public boolean handleMessage(Message msg) {
						String result = (String) msg.obj;
						// An error type of -1 means success. If the reply was empty or unparsable,
						// arg1 stays 0 from Message.obtain and obj stays null, so the prompt
						// branch runs.
						if (msg.arg1 == -1) {
							instance.finish();//确认成功
						} else {
							CommonUtil.showPromptDialog(instance, getResources().getString(R.string.prompt), result);
						}
						// The loading dialog is hidden on both the success and failure paths.
						CommonUtil.hideLoadingDialog();
						return false;
					}
				});
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("companyid", nowRecipient.getCompanyID());
			params.put("jobid", jobId);
			params.put("praisecompany", praiseCompany);
			params.put("replycontentcompany", replyContentCompany);
			Message msg = Message.obtain();
			// Blocking network call, made on the worker thread.
			String postResult = HttpUtil.getJSONArrayByPost("RECIPIENT_COMMONWEAL_JOB_CONFIRM", params, EnumUtil.AuthenticationType.普通认证);
			if (!postResult.equals("")) {
				ErrorMessageModel model = FastJsonUtil.getJsonBean(postResult, ErrorMessageModel.class);
				// The message fields are filled only when parsing yields a model; otherwise the
				// defaults go to the handler.
				if (model != null) {
					msg.obj = model.getErrorInfo();
					msg.arg1 = model.getErrorType();
				}
			}
			handler.sendMessage(msg);
		}
	};
	
}
