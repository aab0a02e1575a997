/*
 * Static helpers for dialogs, toasts, click throttling, image encoding, screen and package
 * information, and age. The loading dialog and the last click time are static fields shared by all
 * callers, so showLoadingDialog always closes the previous dialog first and every caller of
 * isNotFastClick uses one clock. Both dialog methods skip a null context or an Activity that is
 * finishing.
 */
package com.velnoto.company.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.velnoto.company.i.NoDoubleClickListener;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * 公共方法类
 */
public class CommonUtil {
	/** 当前显示的加载框 */
	private static ProgressDialog loadingDialog;
	/** 上一次有效点击的时间 */
	private static long lastClickTime = 0L;

	/**
	 * 弹出提示框（只有确定按钮）
	 * @param context 页面
	 * @param title 标题
	 * @param message 提示内容
	 */
	public static void showPromptDialog(Context context, String title, String message) {
		if (!canShowDialog(context)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 屏幕中间显示提示信息
	 */
	public static void showToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * 屏幕底部显示提示信息
	 */
	public static void showToastBottom(Context context, String message) {
		// Toast 默认显示在屏幕底部
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示加载框，已有加载框时先关闭
	 * @param context 页面
	 * @param message 加载提示文字
	 */
	public static void showLoadingDialog(Context context, String message) {
		// Runs even when the new dialog cannot be shown, so a finishing page still loses any old
		// dialog.
		hideLoadingDialog();
		if (!canShowDialog(context)) {
			return;
		}
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingDialog.setMessage(message);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	/**
	 * 关闭加载框
	 */
	public static void hideLoadingDialog() {
		if (loadingDialog != null) {
			// dismiss can throw once the owning window is gone. The reference is cleared either
			// way, so the next show starts fresh.
			try {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				// 所属页面已销毁时忽略
			}
			loadingDialog = null;
		}
	}

	/**
	 * 防止快速重复点击
	 * @return true 距上一次有效点击已超过间隔时间
	 */
	public static boolean isNotFastClick() {
		long currentTime = System.currentTimeMillis();
		// Only an accepted click moves lastClickTime. E.g. with a delay D, clicks at t and t + D/2
		// give true then false, and the next true comes after t + D.
		if (currentTime - lastClickTime > NoDoubleClickListener.MIN_CLICK_DELAY_TIME) {
			lastClickTime = currentTime;
			return true;
		}
		return false;
	}

	/**
	 * 图片转为Base64字符串（PNG格式）
	 */
	public static String bitmap2StringByBase64(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect, and NO_WRAP keeps the result on
		// one line.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 获取屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕高度（像素）
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取状态栏高度（像素），取不到时返回0
	 */
	public static int getStatusBarHeight(Context context) {
		// Looks up the platform's status bar dimension by name; 0 means there is no such resource.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * 获取当前版本名称，取不到时返回空字符串
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		if (info == null || info.versionName == null) {
			return "";
		}
		return info.versionName;
	}

	/**
	 * 获取当前版本号，取不到时返回0
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		if (info == null) {
			return 0;
		}
		return info.versionCode;
	}

	/**
	 * 根据出生日期计算周岁
	 */
	public static int getAge(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// 今年的生日还没到，减去一岁
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			// E.g. birth in month 6 on day 15, with today in month 6 on day 14 of the 24th year
			// after: 24 becomes 23.
			age--;
		}
		// A birthday in the future gives 0 rather than a negative age.
		return age < 0 ? 0 : age;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			// Flag 0 asks only for basic package information. Any failure is printed and returns
			// null, which both callers turn into a default value.
			return pm.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 页面已关闭时不再弹出对话框 */
	private static boolean canShowDialog(Context context) {
		// A finishing Activity gets no dialog and any other non-null context is allowed; null
		// fails both checks.
		if (context instanceof Activity) {
			return !((Activity) context).isFinishing();
		}
		return context != null;
	}
}
