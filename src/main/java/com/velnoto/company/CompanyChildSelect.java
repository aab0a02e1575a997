/*
 * Lets the user pick one branch of the logged-in company and returns its ChildID and CompanyName
 * to the caller in the launching Intent. Every onResume fetches the list on a worker thread. The
 * Handler then parses the JSON into maps, binds them through CompanyChildSelectAdapter and
 * remembers the row whose ChildID matches the one passed in. Tapping a row returns that row's
 * values. The on-screen back button returns the remembered row's current values, so the caller
 * sees edits made in CompanyChild. Hardware Back returns nothing.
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

import com.velnoto.company.adapter.CompanyChildSelectAdapter;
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

public class CompanyChildSelect extends BaseActivity {

	/**
	 * Set in onCreate and used as the Context for dialogs, the adapter and finish calls.
	 */
	public static CompanyChildSelect instance = null;
	public final static String KEY_COMPANY_NAME = "CompanyName";
	public final static String KEY_CHILD_ID = "ChildID";
	private final static int TO_MANAGE_ADDRESS = 1;
	private ListView lvCompanyChild;
	/**
	 * Read from the incoming Intent. It must be non-null, because the handler calls equals on it.
	 */
	private String defaultChildID;//选择的默认分支机构ID
	/**
	 * The fetched row whose ChildID equals defaultChildID, or null if none matched.
	 */
	private Map<String,Object> mapDefault;
	private CompanyUserInfoModel nowCompany;
	/**
	 * The starting Intent is reused as the result Intent, so the caller's own extras come back
	 * with the chosen values.
	 */
	private Intent lastIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.company_child_select);
		instance = this;
		initControls();
	}
	
	@Override
	protected void onResume() {
		// Loading here rather than in onCreate means the list is fetched again on returning from
		// CompanyChild, which picks up changes made there.
		loadCompanyChild();
		super.onResume();
	}
	
	private void initControls() {
		lastIntent = getIntent();
		defaultChildID = lastIntent.getStringExtra(KEY_CHILD_ID);
		lvCompanyChild = (ListView) findViewById(R.id.lvCompanyChild);
		lvCompanyChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				if (CommonUtil.isNotFastClick()) {
					// Id and name are read back from the row's views, so the adapter must fill
					// tvChildID and tvCompanyName.
					TextView tvChildID = (TextView) view.findViewById(R.id.tvChildID);
					TextView tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
					lastIntent.putExtra(KEY_CHILD_ID, tvChildID.getText());
					lastIntent.putExtra(KEY_COMPANY_NAME, tvCompanyName.getText());
					setResult(RESULT_OK, lastIntent);
					
					CompanyChildSelect.instance.finish();
				}				
			}
		});
		findViewById(R.id.btnManageCompanyChild).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				Intent manageAddressIntent = new Intent(instance, CompanyChild.class);
				startActivityForResult(manageAddressIntent, TO_MANAGE_ADDRESS);
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				// If no row matched defaultChildID, no result is set before finishing.
				if (mapDefault != null && mapDefault.size() > 0) {
					lastIntent.putExtra(KEY_CHILD_ID, mapDefault.get("ChildID").toString());
					lastIntent.putExtra(KEY_COMPANY_NAME, mapDefault.get("CompanyName").toString());
					setResult(RESULT_OK, lastIntent);
				}
				CompanyChildSelect.instance.finish();
			}
		});
		
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(instance);
		nowCompany = sharedPreferencesUtil.getLoginCompany();
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// An empty string marks a failed request. Anything else is parsed as a JSON list of
			// maps.
			String resultJson = (String) msg.obj;
			if (!resultJson.equals("")) {
				List<Map<String, Object>> childList = FastJsonUtil.getJsonToListMap(resultJson);
				CompanyChildSelectAdapter adapter = new CompanyChildSelectAdapter(instance, childList);
				lvCompanyChild.setAdapter(adapter);
				// For example, with defaultChildID "7", the first row whose ChildID prints as "7"
				// becomes mapDefault. An empty id skips the search entirely.
				if (!defaultChildID.equals("")) {
					for (Map<String,Object> companyChild : childList) {
						if (companyChild.get("ChildID").toString().equals(defaultChildID)) {
							mapDefault = companyChild;
							break;
						}
					}
				}
			} else {//失败
				CommonUtil.showToast(instance,getResources().getString(R.string.loaddataerror));
			}
			// The dialog is hidden on both success and failure.
			CommonUtil.hideLoadingDialog();
			return false;
		}
	});
	
	private void loadCompanyChild() {
		CommonUtil.showLoadingDialog(instance,
				getResources().getString(R.string.wait_loading));
		new Thread(new LoadFromServerThread()).start();
	}
	
	private class LoadFromServerThread implements Runnable {
		@Override
		public void run() {
			Map<String,Object> paramsMap = new HashMap<String,Object>();
			// The list is requested only for the cached company's id.
			paramsMap.put("companyid", nowCompany.getCompanyID());
			String jsonArray = HttpUtil.getJSONArrayByPost("GET_COMPANY_CHILD_LIST", paramsMap, EnumUtil.AuthenticationType.普通认证);
			Message message = Message.obtain();
			message.obj = jsonArray;
			handler.sendMessage(message);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the on-screen back button, this finishes without setResult, so no selection is
		// returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			instance.finish();
       		return true;
       	}
		return super.onKeyDown(keyCode, event);
	}
	
}
