/*
 * Lets the user pick one of the company's goods and returns the choice to the caller. The list is
 * reloaded in every onResume: a loading dialog is shown, a worker thread posts the company ID, and
 * the handler binds a CompanyGoodsAdapter or shows a load error toast. Tapping a row writes the
 * row's distribute ID and goods name into the launching intent under the two key constants. It
 * then sets RESULT_OK and finishes. Leaving by back or the back button sets no result.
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
 * 捐赠企业-商品选择页
 * 
 */
public class CompanyGoodsSelect extends BaseActivity {
	public static CompanyGoodsSelect instance = null;

	/**
	 * Callers read the selection from the result intent with these keys.
	 */
	public final static String KEY_DISTRIBUTE_ID = "DistributeID";
	public final static String KEY_GOODS_NAME = "GoodsName";

	// 上一个界面传过来的数值
	private Intent lastIntent;

	private ListView lvGoods;

	private CompanyUserInfoModel nowCompany;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_goods_select);
		instance = this;

		initControls();
	}

	@Override
	protected void onResume() {
		// 加载
		loadCompanyChild();
		super.onResume();
	}

	// 初始化界面控件
	private void initControls() {
		// 获取传过来的值
		this.lastIntent = getIntent();

		//找控件
		this.lvGoods = (ListView) findViewById(R.id.lvGoods);
		this.lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (CommonUtil.isNotFastClick()) {
					TextView tvDistributeID = (TextView) view.findViewById(R.id.tvDistributeID);
					TextView tvGoodsName = (TextView) view.findViewById(R.id.tvGoodsName);
					// Both views are read from the tapped row and dereferenced without a check.
					// Each row of the adapter is expected to contain tvDistributeID and
					// tvGoodsName.
					lastIntent.putExtra(KEY_DISTRIBUTE_ID, tvDistributeID.getText());
					lastIntent.putExtra(KEY_GOODS_NAME, tvGoodsName.getText());
					// RESULT_OK together with the extras is what the caller's onActivityResult
					// receives. Back presses finish the screen without setting a result.
					setResult(RESULT_OK, lastIntent);
					instance.finish();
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
		// run() reads the company ID from this field. initControls runs in onCreate, which comes
		// before the onResume that starts the load.
		this.nowCompany = spu.getLoginCompany();
	}

	// 加载可选择的商品
	private void loadCompanyChild() {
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
			String result = HttpUtil.getJSONArrayByPost("GET_COMPANY_GOODS_SELECT", params, EnumUtil.AuthenticationType.普通认证);
			Message message = Message.obtain();
			message.obj = result;
			// The raw reply is passed to the activity-level handler, and parsing happens on the UI
			// thread.
			handler.sendMessage(message);
		}
	}

	/**
	 * This Handler is an activity field, created during construction on the UI thread. Its
	 * callback therefore runs on the main looper.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			String result = (String) msg.obj;
			// An empty string is treated as a failed request and shows the load error toast. The
			// previous adapter, if any, stays in place.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是返回键,直接关闭当前界面
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the screen without setting a result and consumes the key.
			instance.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
