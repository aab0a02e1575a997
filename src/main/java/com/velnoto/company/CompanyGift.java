/*
 * Shows the gifts the logged-in company has received, with a count and total summary above a list
 * of gift orders. onCreate reads the company from shared preferences, shows a loading dialog and
 * starts a worker thread. That thread posts two requests in turn: the summary result is parsed
 * into the giftMap field, and the list result is sent as a message. The handler then fills the
 * summary, binds the list or shows a load error toast, and hides the dialog. Tapping a row opens
 * CompanyGiftDetail with that row's order ID.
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
import android.widget.ListView;
import android.widget.TextView;

import com.velnoto.company.adapter.CompanyGiftAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 捐赠企业-礼物界面
 * 
 */
public class CompanyGift extends BaseActivity {
	/**
	 * Set in onCreate to the most recently created screen and used as the Context for listeners,
	 * the adapter, the toast and the dialog.
	 */
	public static CompanyGift instance = null;

	private TextView tvGiftGet1;
	private TextView tvGiftGet2;
	private ListView lvGift;

	private CompanyUserInfoModel nowCompany;

	// 礼物汇总信息
	private Map<String, Object> giftMap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_gift);
		instance = this;
		initControls();
		loadCompanyGift();
	}

	private void initControls() {
		//找控件
		this.tvGiftGet1 = (TextView) findViewById(R.id.tvGiftGet1);
		this.tvGiftGet2 = (TextView) findViewById(R.id.tvGiftGet2);
		this.lvGift = (ListView) findViewById(R.id.lvGift);
		// The order ID is read from the tapped row's tvOrderID view. If the row has no such view,
		// or CommonUtil.isNotFastClick returns false, the tap does nothing.
		this.lvGift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNotFastClick()) {
					TextView tvOrderID = (TextView) view.findViewById(R.id.tvOrderID);
					if (tvOrderID != null) {
						Intent newIntent = new Intent(instance, CompanyGiftDetail.class);
						newIntent.putExtra("OrderID", tvOrderID.getText().toString());
						startActivity(newIntent);
					}
				}
			}
		});

		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});

		// 企业信息
		SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
		// run() reads the company ID from this field for both requests. initControls must
		// therefore run before loadCompanyGift, and onCreate calls them in that order.
		nowCompany = spu.getLoginCompany();
	}

	// 加载企业收到的礼物
	public void loadCompanyGift() {
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
		new Thread(new LoadFromServerThread()).start();
	}

	/**
	 * 加载 在线程中进行
	 * 
	 */
	private class LoadFromServerThread implements Runnable {
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("companyid", nowCompany.getCompanyID());
			// An empty string is taken as a failed summary request. giftMap then stays null, and
			// the handler skips the summary text.
			String giftInfoResult = HttpUtil.getJSONArrayByPost("GET_COMPANY_GIFT_INFO", params, EnumUtil.AuthenticationType.普通认证);
			if (!giftInfoResult.equals("")) {
				giftMap = FastJsonUtil.getJsonToMap(giftInfoResult);
			}

			Map<String, Object> paramsGift = new HashMap<String, Object>();
			paramsGift.put("companyid", nowCompany.getCompanyID());
			// The list result is not parsed on this thread. It travels as the message object, so
			// only the UI thread builds the adapter.
			String giftResult = HttpUtil.getJSONArrayByPost("GET_COMPANY_GIFT_LIST", paramsGift, EnumUtil.AuthenticationType.普通认证);
			Message message = Message.obtain();
			message.obj = giftResult;
			handler.sendMessage(message);
		}

		/**
		 * The Runnable is created in loadCompanyGift on the UI thread, so this field initializer
		 * binds the Handler to the main looper and handleMessage runs there.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				if (giftMap != null && giftMap.size() > 0) {
					// For example, GiftGetCount 3 and GiftGetMoney 50 give "共收到礼物3个" and "合计50V币".
					// Both keys are read whenever the map is non-empty.
					tvGiftGet1.setText("共收到礼物" + giftMap.get("GiftGetCount").toString() + "个");
					tvGiftGet2.setText("合计" + giftMap.get("GiftGetMoney").toString() + "V币");
				}

				String result = (String) msg.obj;
				// An empty list result shows the load error toast and leaves the list's adapter as
				// it was. Either way, the dialog is hidden below.
				if (!result.equals("")) {
					List<Map<String, Object>> dataList = FastJsonUtil.getJsonToListMap(result);
					CompanyGiftAdapter adapter = new CompanyGiftAdapter(instance, dataList);
					lvGift.setAdapter(adapter);
				} else {
					CommonUtil.showToast(instance, getResources().getString(R.string.loaddataerror));
				}
				CommonUtil.hideLoadingDialog();
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是返回键,直接关闭当前界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
