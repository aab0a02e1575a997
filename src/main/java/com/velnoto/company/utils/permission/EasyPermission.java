/*
 * Asks for runtime permissions on behalf of an Activity that also receives the outcome. request()
 * finds the permissions not yet granted and either reports success at once or asks the system.
 * handleResult() turns the system's answer into one of the three PermissionResultCallBack methods.
 * The two halves are tied together only by REQUEST_CODE_PERMISSION, and an Activity that does not
 * implement the callback interface is never told the result.
 */
package com.velnoto.company.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 * 用法：EasyPermission.with(activity).permissions(...).request()，
 * 并在页面的 onRequestPermissionsResult 中调用 EasyPermission.handleResult(...)；
 * 结果通过页面实现的 PermissionResultCallBack 返回
 */
public class EasyPermission {
	/** 权限申请的请求码 */
	private static final int REQUEST_CODE_PERMISSION = 0x0100;

	private Activity mActivity;
	/**
	 * Empty by default, so request() without permissions() reports success straight away.
	 */
	private String[] mPermissions = new String[0];

	private EasyPermission(Activity activity) {
		this.mActivity = activity;
	}

	public static EasyPermission with(Activity activity) {
		return new EasyPermission(activity);
	}

	public EasyPermission permissions(String... permissions) {
		this.mPermissions = permissions == null ? new String[0] : permissions;
		return this;
	}

	/**
	 * 申请权限：全部已授权（或系统版本低于6.0）时直接回调成功，否则弹出系统授权框
	 */
	public void request() {
		List<String> notGranted = new ArrayList<String>();
		// Below Android 6.0 nothing is added, so the success path is taken; permissions there are
		// granted at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : mPermissions) {
				if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
					notGranted.add(permission);
				}
			}
		}
		if (notGranted.size() == 0) {
			if (mActivity instanceof PermissionResultCallBack) {
				((PermissionResultCallBack) mActivity).onBasicPermissionSuccess();
			}
			return;
		}
		// Only the missing ones are asked for, so the permissions array handleResult receives
		// holds this subset rather than everything passed to permissions().
		mActivity.requestPermissions(notGranted.toArray(new String[notGranted.size()]),
				REQUEST_CODE_PERMISSION);
	}

	/**
	 * 处理系统返回的授权结果，回调页面的成功或失败方法
	 */
	public static void handleResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults) {
		// Results for other request codes are ignored, so the Activity can pass every result here.
		if (requestCode != REQUEST_CODE_PERMISSION || !(activity instanceof PermissionResultCallBack)) {
			return;
		}
		PermissionResultCallBack callBack = (PermissionResultCallBack) activity;

		List<String> denied = new ArrayList<String>();
		if (permissions != null && grantResults != null) {
			for (int i = 0; i < permissions.length; i++) {
				// A permission with no matching result counts as denied; with two permissions and
				// one result, the second is denied.
				if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied.add(permissions[i]);
				}
			}
		}
		// 授权过程被中断时（结果为空）按未授权处理
		if (denied.size() == 0 && permissions != null && permissions.length > 0) {
			callBack.onBasicPermissionSuccess();
			return;
		}

		// With empty result arrays the denied list is empty, so this stays false and
		// onBasicPermissionFailed is called.
		boolean needRational = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : denied) {
				// One denied permission for which the system would still show a rationale is
				// enough to choose the rationale callback.
				if (activity.shouldShowRequestPermissionRationale(permission)) {
					needRational = true;
					break;
				}
			}
		}
		if (needRational) {
			callBack.onBasicPermissionFailedNeedRational();
		} else {
			callBack.onBasicPermissionFailed();
		}
	}
}
