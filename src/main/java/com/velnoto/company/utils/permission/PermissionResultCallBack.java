package com.velnoto.company.utils.permission;

/**
 * 权限申请结果回调，由申请权限的页面实现
 */
public interface PermissionResultCallBack {
	/** 申请的权限全部已授权 */
	void onBasicPermissionSuccess();

	/** 有权限被拒绝，且系统不再弹出申请框（已勾选不再询问） */
	void onBasicPermissionFailed();

	/** 有权限被拒绝，可向用户说明原因后再次申请 */
	void onBasicPermissionFailedNeedRational();
}
