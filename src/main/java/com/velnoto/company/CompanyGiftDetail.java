/*
 * Shows one gift order's image, gift name, sender name and pay time. The order ID arrives as the
 * "OrderID" intent extra, which CompanyGift sets. onCreate stores it, starts a worker thread that
 * posts it, and shows a loading dialog. The handler parses the JSON reply into a map on the UI
 * thread and fills the views, or shows a load error toast when the reply is empty.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.ImageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 捐赠企业-礼物-详细页
 * 
 */
public class CompanyGiftDetail extends BaseActivity {
	public static CompanyGiftDetail instance = null;

	/**
	 * Read from the intent in initControls and sent as "orderid". It is null if the caller passed
	 * no extra.
	 */
	private String OrderID;
	// 界面控件
	private ImageView imgGiftImage;
	private TextView tvGiftName;
	private TextView tvUserName;
	private TextView tvPayTimeGet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_gift_detail);
		instance = this;
		initControls();
		loadOrderInfo();
	}

	protected void onResume() {
		super.onResume();
	}

	private void initControls() {
		//找控件
		this.imgGiftImage = (ImageView) findViewById(R.id.imgGiftImage);
		this.tvGiftName = (TextView) findViewById(R.id.tvGiftName);
		this.tvUserName = (TextView) findViewById(R.id.tvUserName);
		this.tvPayTimeGet = (TextView) findViewById(R.id.tvPayTimeGet);

		// 设置顶端菜单的事件处理
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});

		// the other activity as param
		OrderID = getIntent().getStringExtra("OrderID");
	}

	private void loadOrderInfo() {
		// The thread starts before the dialog is shown. Even so, the reply is handled on the UI
		// thread, which is still inside this method, so the dialog is always up before
		// handleMessage can hide it.
		new Thread(new LoadFromServerThread()).start();
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
	}

	private class LoadFromServerThread implements Runnable {
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("orderid", OrderID);
			String urlResult = HttpUtil.getJSONArrayByPost("GET_COMPANY_GIFT_DETAIL", params, EnumUtil.AuthenticationType.普通认证);
			Message message = Message.obtain();
			message.obj = urlResult;
			handler.sendMessage(message);
		}

		/**
		 * This Runnable is built on the UI thread, so the Handler uses the main looper and can
		 * touch the views.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				String urlResult = (String) msg.obj;
				if (!urlResult.equals("")) {
					Map<String, Object> giftMap = FastJsonUtil.getJsonToMap(urlResult);
					if (giftMap != null && giftMap.size() > 0) {
						// The image is requested only when GiftImage is present and non-empty. It
						// is appended to a fixed upload path, and no_img is the placeholder image.
						if (giftMap.get("GiftImage") != null && !giftMap.get("GiftImage").equals("")) {
							String giftImage = "http://test.img.company.example/UploadFiles/Gift/" + giftMap.get("GiftImage");
							ImageManager.displayImage(imgGiftImage, giftImage, R.mipmap.no_img);
						}
						// In a non-empty map, GiftName, UserName and PayTime are each expected to
						// be present, because toString is called on each of them.
						tvGiftName.setText(giftMap.get("GiftName").toString());
						tvUserName.setText(giftMap.get("UserName").toString());
						tvPayTimeGet.setText(giftMap.get("PayTime").toString());
					}
				} else {
					// An empty reply is treated as a load failure. The views keep their layout
					// defaults.
					CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是返回键,直接关闭当前界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this screen directly and consumes the key.
			instance.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
