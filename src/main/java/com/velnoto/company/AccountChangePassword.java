/*
 * Lets a logged-in user change their password. Input is checked on the UI thread, and then a
 * SubmitThread posts the old and new passwords to one of two server actions, chosen by the stored
 * user type. Type 1 sends the company user ID and type 2 sends the recipient ID. The handler shows
 * the result back on the UI thread: an error type of -1 counts as success, which clears the login,
 * closes the main screens and opens the login screen, while any other reply shows its error text.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.model.RecipientInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户修改密码 类
 * 
 * 单位用户和志愿者用户通用
 * 
 * @see AccountChangePassword
 */
public class AccountChangePassword extends BaseActivity {
	/**
	 * Set in onCreate and used as the context by the click handlers, the dialogs and the
	 * shared-preferences helper.
	 */
	public static AccountChangePassword instance; // 当前类的实例

	// 控件对象
	private EditText etPasswordOld; // 控件 当前密码
	private EditText etPassword; // 控件 新密码
	private EditText etPasswordV; // 控件 重复新密码

	// 页面公用参数
	private String passwordOld; // 当前密码
	private String password; // 密码
	private String passwordV; // 密码校验
	private SharedPreferencesUtil sputil; // 共享参数类的实例
	/**
	 * Read once in initControls; SubmitThread branches on it, and any value other than 1 or 2
	 * makes it do nothing.
	 */
	private int userType; // 用户类型 1为单位 2为志愿者

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setContentView(R.layout.account_change_password); // 关联xml布局文件

		instance = this; // 赋值

		initControls(); // 初始化所有控件
	}

	/**
	 * 初始化所有控件
	 */
	private void initControls() {
		// 初始化共享参数类
		sputil = new SharedPreferencesUtil(AccountChangePassword.instance);

		// Read when the screen is created, so a change to the stored login made later is not seen
		// by this screen.
		userType = sputil.getLoginUserType(); // 获取用户类型

		etPasswordOld = (EditText) findViewById(R.id.etPasswordOld); // 当前密码
		etPassword = (EditText) findViewById(R.id.etPassword); // 新密码
		etPasswordV = (EditText) findViewById(R.id.etPasswordV); // 重复新密码

		// 提交 按钮点击事件
		findViewById(R.id.btnSubmit).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				btnModifyPasswordSubmitClick();
			}
		});

		// 返回 按钮点击事件
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				AccountChangePassword.instance.finish();
			}
		});
	}

	/**
	 * 提交 按钮事件
	 */
	private void btnModifyPasswordSubmitClick() {
		// 获取参数
		passwordOld = etPasswordOld.getText().toString().trim();
		// Values are trimmed, so surrounding spaces are never sent and an input of only spaces
		// counts as empty.
		password = etPassword.getText().toString().trim();
		passwordV = etPasswordV.getText().toString().trim();

		// 判断是否未输入当前密码
		if (passwordOld == null || passwordOld.equals("")) {
			CommonUtil.showPromptDialog(AccountChangePassword.instance, getResources().getString(R.string.prompt),
					getResources().getString(R.string.input_password_old));
			return;
		}

		// 判断是否未输入密码
		if (password == null || password.equals("")) {
			CommonUtil.showPromptDialog(AccountChangePassword.instance, getResources().getString(R.string.prompt),
					getResources().getString(R.string.input_password_new));
			return;
		}

		// 判断密码长度是否不足6位
		if (password.length() < 6) {
			CommonUtil.showPromptDialog(AccountChangePassword.instance, getResources().getString(R.string.prompt),
					getResources().getString(R.string.register_password_tip));
			return;
		}

		// 判断两次输入密码是否一致
		if (!password.equals(passwordV)) {
			CommonUtil.showPromptDialog(AccountChangePassword.instance, getResources().getString(R.string.prompt),
					getResources().getString(R.string.password_v_tip));
			return;
		}

		// 提交线程
		Thread thread = new Thread(new AccountChangePassword.SubmitThread());
		thread.start();

		// 显示进度条对话框
		CommonUtil.showLoadingDialog(AccountChangePassword.instance, getResources().getString(R.string.wait_submit));
	}

	/**
	 * 提交线程 类
	 * 
	 * @see AccountChangePassword.SubmitThread
	 */
	private class SubmitThread implements Runnable {
		public void run() {
			// 初始化参数
			Map<String, Object> params = null;
			Message msg = null;
			String jsonData = "";
			ErrorMessageModel errorMessageModel = null;

			// For a user type other than 1 or 2, no request is made and no message is sent, so the
			// loading dialog stays open.
			if (userType == 1) {
				CompanyUserInfoModel companyUserInfo = sputil.getLoginCompany();

				params = new HashMap<String, Object>();
				params.put("companyuserid", companyUserInfo.getCompanyUserID());
				params.put("passwordold", passwordOld);
				params.put("password", password);
				params.put("passwordv", passwordV);

				// A pooled message has arg1 of 0 and a null obj until a parsed reply fills them
				// in.
				msg = Message.obtain();
				jsonData = HttpUtil.getJSONArrayByPost("ACCOUNT_CHANGE_PASSWORD", params,
						EnumUtil.AuthenticationType.普通认证);

				// 若返回不是空值，则解析数据
				if (!jsonData.equals("")) {
					errorMessageModel = FastJsonUtil.getJsonBean(jsonData, ErrorMessageModel.class);

					if (errorMessageModel != null) {
						msg.obj = errorMessageModel.getErrorInfo();
						msg.arg1 = errorMessageModel.getErrorType();
					}
				}
				
				// Hands the result to the handler, which runs on the UI thread.
				handler.sendMessage(msg); // 通知主线程
			}
			else if (userType == 2) {
				RecipientInfoModel recipientInfo = sputil.getLoginRecipient();
				
				params = new HashMap<String, Object>();
				params.put("recipientid", recipientInfo.getRecipientID());
				params.put("passwordold", passwordOld);
				params.put("password", password);
				params.put("passwordv", passwordV);
				
				msg = Message.obtain();
				jsonData = HttpUtil.getJSONArrayByPost("RECIPIENT_ACCOUNT_CHANGE_PASSWORD", params,
						EnumUtil.AuthenticationType.普通认证);
				
				// 若返回不是空值，则解析数据
				if (!jsonData.equals("")) {
					errorMessageModel = FastJsonUtil.getJsonBean(jsonData, ErrorMessageModel.class);
					
					if (errorMessageModel != null) {
						msg.obj = errorMessageModel.getErrorInfo();
						msg.arg1 = errorMessageModel.getErrorType();
					}
				}

				handler.sendMessage(msg); // 通知主线程
			}
		}

		/**
		 * Built when SubmitThread is constructed in the submit click handler on the UI thread, so
		 * it binds to that thread's looper and safely touches the views.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				CommonUtil.hideLoadingDialog(); // 关闭进度条对话框

				String content = (String) msg.obj;

				// -1 is the only value handled as success here; it leads to the
				// change_password_success dialog.
				if (msg.arg1 == -1) {
					// The stored login is cleared before the dialog appears, so the user has to
					// log in again with the new password.
					sputil.clearLoginUser(); // 清除已登录用户的信息

					// 提示对话框
					AlertDialogCustom dialog = new AlertDialogCustom(AccountChangePassword.instance, AccountChangePassword.instance
							.getResources().getString(R.string.prompt), AccountChangePassword.instance.getResources().getString(
							R.string.change_password_success), AccountChangePassword.instance.getResources().getString(R.string.sure),
							"", false, new AlertDialogCustom.OnDialogButtonClickListener() {
						public void onDialogButtonClick(boolean isLeftButton) {
							// Only the left confirm button acts, and the dialog is not cancelable,
							// so the user must confirm to continue.
							if (isLeftButton) { // 确定 按钮
								BaseApplication.finishExeptMain();
								BaseApplication.finishExeptRecipientMain();
								
								// 关闭首页和志愿者首页
								if (Main.instance != null) {
									Main.instance.finish();
								}

								if (RecipientMain.instance != null) {
									RecipientMain.instance.finish();
								}

								Intent intent = new Intent(AccountChangePassword.instance, CompanyLogin.class);
								startActivity(intent); // 登录页
								AccountChangePassword.instance.finish(); // 关闭
							}
						}
					});
					dialog.show(); // 显示
				}
				else { // 显示错误信息
					CommonUtil.showPromptDialog(AccountChangePassword.instance,
							getResources().getString(R.string.prompt), content);
				}

				CommonUtil.hideLoadingDialog(); // 关闭进度条对话框

				// Returning false lets the Handler's own handleMessage also run after this
				// callback.
				return false;
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key only closes this screen, even while a submit is still running in the
			// background.
			AccountChangePassword.instance.finish(); // 返回上一页
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
