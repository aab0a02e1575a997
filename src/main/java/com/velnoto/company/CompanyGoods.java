/*
 * Lists the goods published by the logged-in company. onCreate reads the company from shared
 * preferences, shows a loading dialog and starts a worker thread. That thread posts the company ID
 * and passes the raw reply to a handler on the UI thread. The handler binds a CompanyGoodsAdapter
 * to the list or shows a load error toast, then hides the dialog. Tapping a row opens
 * CompanyGoodsDetail with that row's distribute ID.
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

import com.velnoto.company.adapter.CompanyGoodsAdapter;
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
 * 捐赠企业-商品界面
 * 
 */
public class CompanyGoods extends BaseActivity {
	/**
	 * Holds the latest created instance and is used as the Context by the click listeners, adapter
	 * and toast.
	 */
	public static CompanyGoods instance = null;

	private ListView lvGoods;

	private CompanyUserInfoModel nowCompany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_goods);
		instance = this;
		initControls();
		loadCompanyGoods();
	}

	private void initControls() {
		//找控件
		this.lvGoods = (ListView) findViewById(R.id.lvGoods);
		this.lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (CommonUtil.isNotFastClick()) {
					// The ID comes from the tapped row's tvDistributeID view. Rows without that
					// view are ignored.
					TextView tvDistributeID = (TextView) v.findViewById(R.id.tvDistributeID);
					if (tvDistributeID != null) {
						Intent newIntent = new Intent(instance, CompanyGoodsDetail.class);
						// The row text is passed as a CharSequence. CompanyGoodsDetail reads it
						// back with getStringExtra under the same "DistributeID" key.
						newIntent.putExtra("DistributeID", tvDistributeID.getText());
						startActivity(newIntent);
					}
				}
			}
		});

		//设置顶端菜单的事件处理
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});

		// 企业信息
		SharedPreferencesUtil spu = new SharedPreferencesUtil(instance);
		// This field must be set before loadCompanyGoods, because run() dereferences it. onCreate
		// calls initControls first.
		nowCompany = spu.getLoginCompany();
	}

	// 加载企业发布的商品
	public void loadCompanyGoods() {
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
		// The dialog is shown on the UI thread before the request starts. The handler hides it on
		// both the success and failure paths.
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
			String giftResult = HttpUtil.getJSONArrayByPost("GET_COMPANY_GOODS_LIST", params, EnumUtil.AuthenticationType.普通认证);
			Message message = Message.obtain();
			message.obj = giftResult;
			handler.sendMessage(message);
		}

		/**
		 * The Handler is created with the Runnable on the UI thread, so the adapter is set on the
		 * main looper.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				String result = (String) msg.obj;
				// An empty reply counts as failure and shows the load error toast. Otherwise the
				// JSON array is parsed into row maps for the adapter.
				if (!result.equals("")) {
					List<Map<String, Object>> dataList = FastJsonUtil.getJsonToListMap(result);
					CompanyGoodsAdapter adapter = new CompanyGoodsAdapter(instance, dataList);
					lvGoods.setAdapter(adapter);
				} else {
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
			// Back finishes this screen and returns true so the key is consumed.
			instance.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
