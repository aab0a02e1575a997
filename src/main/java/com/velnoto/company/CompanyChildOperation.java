/*
 * Runs the edit, delete and set-default actions for one branch entry, identified by the child id,
 * on behalf of the CompanyChild list screen. The constructor reads the logged-in company from
 * SharedPreferencesUtil once, and the delete request sends that company's id with the child id.
 * Edit only launches CompanyChildEdit for a result. Delete first asks for confirmation, then works
 * like setDefault: it shows a loading dialog, posts from a worker thread, and returns the parsed
 * ErrorMessageModel through a Handler. There, error type -1 reloads CompanyChild.instance and any
 * other outcome shows the returned message.
 */
package com.velnoto.company;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.velnoto.company.controls.AlertDialogCustom;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.model.ErrorMessageModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 公司操作
 */
public class CompanyChildOperation {
	
	private Context mContext;
	private String mChildId;
	/**
	 * Cached in the constructor, so later changes to the stored login company are not seen by this
	 * object.
	 */
	private CompanyUserInfoModel nowCompany;

	public CompanyChildOperation(Context context, String childId) {
		mContext = context;
		mChildId = childId;
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(mContext);
		nowCompany = sharedPreferencesUtil.getLoginCompany();
	}

	//编辑公司
	public void editChild(Map<String, Object> map) {
		// Every key read below must be present in map with a non-null value, since each one goes
		// through toString. The region ids and IsDefault must parse as int and the coordinates as
		// float, or the launch stops with NumberFormatException.
		Intent modifyCompanyIntent = new Intent(mContext, CompanyChildEdit.class);
		modifyCompanyIntent.putExtra("ChildID", mChildId);
		modifyCompanyIntent.putExtra("CompanyName",
				map.get("CompanyName").toString());
		modifyCompanyIntent.putExtra("MobilePhone",
				map.get("MobilePhone").toString());
		modifyCompanyIntent.putExtra("UserName",
				map.get("UserName").toString());
		modifyCompanyIntent.putExtra("FixedPhone",
				map.get("FixedPhone").toString());
		modifyCompanyIntent.putExtra("Address",
				map.get("Address").toString());
		modifyCompanyIntent.putExtra("AddressPosition",
				map.get("AddressPosition").toString());
		// The map key is PostCode, while the extra is stored under Postcode.
		modifyCompanyIntent.putExtra("Postcode",
				map.get("PostCode").toString());
		modifyCompanyIntent.putExtra("ProvincesID",
				Integer.parseInt(map.get("ProvinceRegionID").toString()));
		modifyCompanyIntent.putExtra("ProvincesName",
				map.get("ProvinceName").toString());
		modifyCompanyIntent.putExtra("CityID",
				Integer.parseInt(map.get("CityRegionID").toString()));
		modifyCompanyIntent.putExtra("CityName",
				map.get("CityName").toString());
		modifyCompanyIntent.putExtra("Longitude",
				Float.parseFloat(map.get("Longitude").toString()));
		modifyCompanyIntent.putExtra("Latitude",
				Float.parseFloat(map.get("Latitude").toString()));
		modifyCompanyIntent.putExtra("IsDefault",
				Integer.parseInt(map.get("IsDefault").toString()));
		// The result goes back to CompanyChild.instance with TO_EDIT_COMPANY_CHILD, so that activity must
		// be alive and registered.
		CompanyChild.instance.startActivityForResult(modifyCompanyIntent, CompanyChild.TO_EDIT_COMPANY_CHILD);
	}
	
	//删除该公司
	public void deleteChild() {
		AlertDialogCustom mAlertDialog = new AlertDialogCustom(mContext,
				mContext.getResources().getString(R.string.prompt), 
				mContext.getResources().getString(R.string.delete_company_child_tip), 
				mContext.getResources().getString(R.string.sure), 
				mContext.getResources().getString(R.string.cancel), 
				true, new AlertDialogCustom.OnDialogButtonClickListener() {
			
			@Override
			public void onDialogButtonClick(boolean confirm) {
				// Nothing is sent unless the user confirms, and cancelling only closes the dialog.
				if (confirm) {
					CommonUtil.showLoadingDialog(mContext, 
							mContext.getResources().getString(R.string.wait_delete));
					// HttpUtil returns its response directly, so the request runs on a new thread
					// to keep it off the UI thread. The loading dialog stays up until the handler
					// hides it.
					new Thread(new DeleteAddressThread()).start();
				}
			}
		});
		mAlertDialog.show();
	}

	/**
	 * The Handler is built when this Runnable is constructed inside the dialog callback on the UI
	 * thread, so handleMessage runs on that thread's looper even though run executes on the new
	 * thread.
	 */
	private class DeleteAddressThread implements Runnable {

		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String result = (String) msg.obj;
				// Message.obtain leaves arg1 at 0, so an empty response or an unparsed model takes
				// the failure branch.
				if (msg.arg1 == -1) { //成功删除分支机构
					CompanyChild.instance.loadCompanyChild();
				} else {//删除分支机构失败
					CommonUtil.showPromptDialog(mContext, 
							mContext.getResources().getString(R.string.prompt), result);
				}
				// This runs in both branches, so the dialog opened before the thread started is
				// always closed.
				CommonUtil.hideLoadingDialog();
				// Returning false lets the Handler's own handleMessage run as well, which here is
				// the base no-op.
				return false;
			}
		});

		@Override
		public void run() {
			Map<String,Object> paramsMap = new HashMap<String,Object>();
			paramsMap.put("childid", mChildId);
			// This is the company cached in the constructor.
			paramsMap.put("companyid", nowCompany.getCompanyID());
			Message msg = Message.obtain();
			String jsonResultString  = HttpUtil.getJSONArrayByPost(
					"DELETE_COMPANY_CHILD", paramsMap, EnumUtil.AuthenticationType.普通认证);
			// On an empty string, msg.obj stays null and arg1 stays 0.
			if (!jsonResultString.equals("")) {
				ErrorMessageModel errorMessage = FastJsonUtil.getJsonBean(jsonResultString,
						ErrorMessageModel.class);
				if (errorMessage != null) {
					msg.obj = errorMessage.getErrorInfo();
					msg.arg1 = errorMessage.getErrorType();
				}
			}
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Unlike deleteChild, this asks for no confirmation and sends no companyid, only the child id.
	 */
	public void setDefault() {
		CommonUtil.showLoadingDialog(mContext,
				mContext.getResources().getString(R.string.wait_submit));
		new Thread(new SetDefaultAddressThread()).start();	
	}
	
	private class SetDefaultAddressThread implements Runnable {
		private Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String result = (String) msg.obj;
				// Here -1 means success, with the same default-to-failure behaviour as the delete
				// handler.
				if (msg.arg1 == -1) { //成功
					CompanyChild.instance.loadCompanyChild();
				} else {//失败
					CommonUtil.showPromptDialog(mContext, 
							mContext.getResources().getString(R.string.prompt),result);
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});

		@Override
		public void run() {
			Map<String,Object> paramsMap = new HashMap<String,Object>();
			paramsMap.put("childid", mChildId);
			// The value is fixed at 1, so this path can only mark the child as default, never
			// clear it.
			paramsMap.put("isdefault", 1);
			Message msg = Message.obtain();
			String jsonResultString = HttpUtil.getJSONArrayByPost(
					"EDIT_COMPANY_CHILD_IS_DEFAULT", paramsMap, EnumUtil.AuthenticationType.普通认证);
			if (!jsonResultString.equals("")) {
				ErrorMessageModel errorMessage = FastJsonUtil.getJsonBean(jsonResultString,
						ErrorMessageModel.class);
				if (errorMessage != null) {
					msg.obj = errorMessage.getErrorInfo();
					msg.arg1 = errorMessage.getErrorType();
				}
			}
			handler.sendMessage(msg);
		}
	}

}
