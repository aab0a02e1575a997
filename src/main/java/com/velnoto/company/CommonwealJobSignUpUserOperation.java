/*
 * Sends one signed-up user's confirm or refuse decision to the server, identified by JobUserId.
 * signUpConfirm sends status 2 at once, while signUpRefuse asks in a dialog and sends 3 only after
 * OK. Each path sets isSignUpConfirm before starting SignupConfirmThread, which posts the request
 * on a worker thread and reports through a main-thread Handler. On success that handler reloads
 * the list through CommonwealJobSignUpUser.instance.
 */
package com.velnoto.company;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 为志愿活动报名用户提供列表项操作方法
 *
 */
public class CommonwealJobSignUpUserOperation {
	private Context mContext;
	/**
	 * Status value sent to the server: 2 for confirm, 3 for refuse, set just before each thread
	 * starts.
	 */
	private int isSignUpConfirm;
	private String JobUserId;

	public CommonwealJobSignUpUserOperation(Context context, String jobUserId) {
		this.mContext = context;
		this.JobUserId = jobUserId;
	}

	public void signUpRefuse() {
		AlertDialogCustom mAlertDialogCustom = new AlertDialogCustom(mContext,
				mContext.getResources().getString(R.string.prompt),
				mContext.getResources().getString(R.string.refuse_signup_tip),
				mContext.getResources().getString(R.string.sure),
				mContext.getResources().getString(R.string.cancel),
				true,
				new AlertDialogCustom.OnDialogButtonClickListener() {
			
			@Override
			public void onDialogButtonClick(boolean isOkButtonClick){
				if(isOkButtonClick) {
					// Set only after OK is pressed; cancel sends nothing.
					isSignUpConfirm = 3;
					CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_submit));
					Thread mThread = new Thread(new SignupConfirmThread());
					mThread.start();
				}
			}
		});
		mAlertDialogCustom.show();
	}

	public void signUpConfirm() {
		isSignUpConfirm = 2;
		CommonUtil.showLoadingDialog(mContext, mContext.getResources().getString(R.string.wait_submit));
		Thread mThread = new Thread(new SignupConfirmThread());
		mThread.start();
	}

	private class SignupConfirmThread implements Runnable {

		/**
		 * Built when SignupConfirmThread is constructed on the main thread, so result handling
		 * runs there.
		 */
		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String result = (String)msg.obj;
				// The reload relies on CommonwealJobSignUpUser.instance being set in its onCreate;
				// an empty or unparsed response leaves arg1 at 0 and takes the prompt branch.
				if (msg.arg1 == -1) {
					// -1为操作成功
					CommonwealJobSignUpUser.instance.reLoadData();
				} else {
					CommonUtil.showPromptDialog(mContext, mContext.getResources().getString(R.string.prompt), result);
				}

				// Hidden on both outcomes, matching the showLoadingDialog call made before the
				// thread started.
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("jobuserid", JobUserId);
			params.put("issignupconfirm", isSignUpConfirm);
			
			Message msg = Message.obtain();
			String result = HttpUtil.getJSONArrayByPost("COMMONWEAL_JOB_SIGNUP_CONFIRM", params, EnumUtil.AuthenticationType.普通认证);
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
