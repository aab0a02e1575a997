/*
 * Shows the logged-in recipient's account details and opens an edit screen that is pre-filled with
 * them. onCreate builds the views and reads the cached login recipient. loadRecipientInfo then
 * shows a loading dialog and starts LoadDataThread. That thread posts the recipient ID under
 * "GET_RECIPIENT_INFO" off the main thread and hands the reply string to a Handler on the UI
 * thread. The handler re-caches the parsed model and calls bindRecipientInfo, which copies the
 * fields into the activity's fields and text views. The edit click reads those same fields, and a
 * RESULT_OK from the edit screen runs the whole load again.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.model.RecipientInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 接受者 - 账号详情
 *
 */
public class RecipientAccountInfo extends Activity{
	/**
	 * Set in onCreate and used as the Context for listeners, dialogs and the edit Intent, so it
	 * refers to the most recently created screen.
	 */
	public static RecipientAccountInfo instance = null;
	
	/**
	 * Request code for the edit screen, matched again in onActivityResult.
	 */
	private static final int TO_EDIT_RECIPIENT_INFO = 1;
	
	private TextView tvRecipientName, tvRecipientSex, tvBirthdayDate, tvMobile, tvIdentityCard, tvRegion, tvCompanyName, tvAddress;//控件
	private RecipientInfoModel nowRecipient;
	private SharedPreferencesUtil sputil;
	/**
	 * Filled only by bindRecipientInfo; until a load succeeds the strings are null and the numbers
	 * zero, and those values are what the edit click would send.
	 */
	private String recipientName, birthdayDate, companyId, companyName, cityName, address, addressPosition, provinceName;
	private int recipientSex, cityId, provinceId;
	private float longitude, latitude;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉logo+title
		setContentView(R.layout.recipient_account_info);
		
		instance = this;
		
		initControls();
		loadRecipientInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 加载接受者信息
	 */
	private void loadRecipientInfo() {
		// The dialog is hidden in the handler callback whether or not the reply was empty, so
		// every load closes it.
		CommonUtil.showLoadingDialog(instance, getResources().getString(R.string.wait_loading));
		new Thread(new LoadDataThread()).start();
	}
	/**
	 *  初始化控件
	 */
	private void initControls() {
		sputil = new SharedPreferencesUtil(this);
		// The cached login recipient supplies the ID that LoadDataThread posts.
		nowRecipient = sputil.getLoginRecipient();
		tvRecipientName = (TextView) findViewById(R.id.tvRecipientName);
		tvRecipientSex = (TextView) findViewById(R.id.tvRecipientSex);
		tvBirthdayDate = (TextView) findViewById(R.id.tvBirthdayDate);
		tvMobile = (TextView) findViewById(R.id.tvMobile);
		tvIdentityCard = (TextView) findViewById(R.id.tvIdentityCard);
		tvRegion = (TextView) findViewById(R.id.tvRegion);
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		
		findViewById(R.id.layoutEditInfo).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Each extra comes from the last successful bind, so tapping edit before the first
				// load finishes sends nulls and zeros.
				Intent intent = new Intent(instance, RecipientAccountEdit.class);
				intent.putExtra("recipient_name", recipientName);
				intent.putExtra("recipient_sex", recipientSex);
				intent.putExtra("birthday_date", birthdayDate);
				intent.putExtra("provinces_id", provinceId);
				intent.putExtra("provinces_name", provinceName);
				intent.putExtra("city_id", cityId);
				intent.putExtra("city_name", cityName);
				intent.putExtra("company_id", companyId);
				intent.putExtra("company_name", companyName);
				intent.putExtra("address", address);
				intent.putExtra("address_position", addressPosition);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				startActivityForResult(intent, TO_EDIT_RECIPIENT_INFO);//编辑接受者信息
			}
		});
		// 返回按钮事件
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
	}
	
	private void bindRecipientInfo(Map<String, Object> map) {
		// A null or empty map leaves every field and view as it was.
		if(map != null && map.size() > 0){
			// String fields are read with no null check, so each of these keys must be present
			// with a non-null value.
			recipientName = map.get("RecipientName").toString();
			recipientSex = 0;
			// Numeric fields fall back to 0 when the key is missing or unparsable, e.g. "abc"
			// gives a sex of 0.
			try{ recipientSex = Integer.parseInt(map.get("RecipientSex").toString()); }catch(Exception e){}
			
			provinceId = 0;
			try{ provinceId = Integer.parseInt(map.get("ProvinceRegionID").toString()); }catch(Exception e){}
			provinceName = map.get("ProvinceName").toString();
			cityId = 0;
			try{ cityId = Integer.parseInt(map.get("CityRegionID").toString()); }catch(Exception e){}
			cityName = map.get("CityName").toString();
			birthdayDate = map.get("BirthdayDate").toString();
			companyId = map.get("CompanyID").toString();
			companyName = map.get("CompanyName").toString();
			address = map.get("Address").toString();
			addressPosition = map.get("AddressPosition").toString();
			longitude = 0;
			try{ longitude = Float.parseFloat(map.get("Longitude").toString()); }catch(Exception e){}
			latitude = 0;
			try{ latitude = Float.parseFloat(map.get("Latitude").toString()); }catch(Exception e){}
			
			tvRecipientName.setText(recipientName);
			
			// The codes are 1 for male and 2 for female; any other value, including the 0
			// fallback, shows the neutral label.
			if (recipientSex == 1) {
				tvRecipientSex.setText(getResources().getString(R.string.sex_male));
			} else if (recipientSex == 2) {
				tvRecipientSex.setText(getResources().getString(R.string.sex_female));
			} else {
				tvRecipientSex.setText(getResources().getString(R.string.sex_none));
			}
			
			tvBirthdayDate.setText(birthdayDate);
			// Mobile and ID card are only displayed and are not kept in fields, so they never
			// reach the edit screen.
			tvMobile.setText(map.get("Mobile").toString());
			tvIdentityCard.setText(map.get("IdentityCard").toString());
			
			// The region is set only when both names are non-empty; otherwise the view keeps its
			// earlier text.
			if (!provinceName.equals("") && !cityName.equals("")) {
				tvRegion.setText(provinceName + " - " + cityName);
			}
			
			tvCompanyName.setText(companyName);
			tvAddress.setText(address);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled edits and other request codes do not reload.
		if ((resultCode == RESULT_OK) && (requestCode == TO_EDIT_RECIPIENT_INFO)) {
			loadRecipientInfo(); // 编辑成功
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key after finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK){	
			instance.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private class LoadDataThread implements Runnable {
		/**
		 * The Handler is built when the Runnable is constructed in loadRecipientInfo on the UI
		 * thread, so handleMessage runs there and may update views.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				String strJson = (String) msg.obj;
				if (!strJson.equals("")) {
					RecipientInfoModel model = FastJsonUtil.getJsonBean(strJson, RecipientInfoModel.class);
					// The fresh model replaces the cached login recipient before the views are
					// bound.
					if(model != null){ sputil.saveLoginRecipient(model); }
					Map<String, Object> map = FastJsonUtil.getJsonToMap(strJson);
					bindRecipientInfo(map);
				}
				CommonUtil.hideLoadingDialog();
				return false;
			}
		});
		public void run() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("recipientid", nowRecipient.getRecipientID());
			// Blocking network call; it is safe to run here because this is the worker thread.
			String postResult = HttpUtil.getJSONArrayByPost("GET_RECIPIENT_INFO", params, EnumUtil.AuthenticationType.普通认证);
			Message msg = Message.obtain();
			msg.obj = postResult;
			handler.sendMessage(msg);
		}
	};
	
}
