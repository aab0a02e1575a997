/*
 * Lets the user choose one charity type from a server list and returns its id and name to the
 * caller. onCreate reads the current choice from the launching Intent, with the id defaulting to
 * -1. It then starts a worker thread that stores the raw JSON in jsonType and posts an empty
 * message. The Handler parses that JSON and either shows the list or writes a no-data or error
 * text into tvLoadResult. Tapping a row moves the selected icon to it and updates typeId and
 * typeName. Sure returns these in the incoming Intent, while Cancel and Back finish without a
 * result.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.adapter.CompanyCommonwealTypeSelectAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyCommonwealTypeSelect extends Activity {
	
	public static CompanyCommonwealTypeSelect instance = null;
	public final static String KEY_TYPE_ID = "type_id";
	public final static String KEY_TYPE_NAME = "type_name";
	private Intent lastIntent;
	private String typeName;
	/**
	 * Stays -1 when the caller passed no id and no row has been tapped. Sure returns it as it
	 * stands.
	 */
	private Integer typeId;
	private RelativeLayout layoutLoading;
	private ListView lvCompanyCommonwealType;
	private TextView tvLoadResult;
	/**
	 * Written by the worker thread and read by the Handler after the posted message, which carries
	 * no data of its own.
	 */
	private String jsonType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_commonweal_type_select);
		instance = this;
		lastIntent = getIntent();
		typeId = lastIntent.getIntExtra(KEY_TYPE_ID, -1);
		typeName = lastIntent.getStringExtra(KEY_TYPE_NAME);
		
		initControls();		
		new Thread(new LoadInitInfoThread()).start();
	}
	
	private void initControls() {
		layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
		tvLoadResult = (TextView) findViewById(R.id.tvLoadResult);
		lvCompanyCommonwealType = (ListView) findViewById(R.id.lvCompanyCommonwealType);
		lvCompanyCommonwealType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				if (CommonUtil.isNotFastClick()) {
					// Clears the selected icon on the row views currently attached to the ListView
					// before the tapped row is marked.
					for (int position = 0;position<lvCompanyCommonwealType.
							getChildCount();position++) {
						// Each row's root view is cast to LinearLayout, so the adapter's row
						// layout must use one.
						ImageView imgRadioSelect = (ImageView) ((LinearLayout)lvCompanyCommonwealType
								.getChildAt(position)).findViewById(R.id.imgRadioSelect);
						imgRadioSelect.setImageDrawable(getResources()
								.getDrawable(R.mipmap.icon_selected_no));
					}
					TextView tvTypeID = (TextView) view.findViewById(R.id.tvTypeID);
					TextView tvTypeName = (TextView) view.findViewById(R.id.tvTypeName);
					
					ImageView imgRadioSelect = (ImageView) view.findViewById(R.id.imgRadioSelect);
					imgRadioSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_selected));
					// The id text must be an integer string. For example, "3" becomes a typeId of
					// 3, while other text throws NumberFormatException.
					typeId = Integer.parseInt(tvTypeID.getText().toString());
					typeName = tvTypeName.getText().toString();
				}				
			}
			
		});

		findViewById(R.id.btnSure).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				lastIntent.putExtra(KEY_TYPE_ID, typeId);
				lastIntent.putExtra(KEY_TYPE_NAME, typeName);
				setResult(RESULT_OK, lastIntent);
				
				CompanyCommonwealTypeSelect.instance.finish();	
			}
		});

		findViewById(R.id.btnCancel).setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				CompanyCommonwealTypeSelect.instance.finish();	
			}
		});
	}
	
	private class LoadInitInfoThread implements Runnable {

		private Handler handler = new Handler(new Handler.Callback() {
			
			@SuppressWarnings({ "unchecked" })
			@Override
			public boolean handleMessage(Message msg) {
				// An empty string means the request failed. A parsed but empty or null list shows
				// the no-data text instead.
				if (!jsonType.equals("")) {
					List<Map<String,Object>> types = FastJsonUtil.getJsonToListMap(jsonType);
					if (types != null && types.size() > 0) {
						CompanyCommonwealTypeSelectAdapter adapter = 
								new CompanyCommonwealTypeSelectAdapter(instance, types);
						lvCompanyCommonwealType.setAdapter(adapter);
						// layoutLoading is hidden only here. In both failure branches it stays
						// visible and only tvLoadResult's text changes.
						layoutLoading.setVisibility(View.GONE);
						lvCompanyCommonwealType.setVisibility(View.VISIBLE);
					} else {
						tvLoadResult.setText(getResources().getString(R.string.no_commonweal_type_data));
					}
				} else {
					tvLoadResult.setText(getResources().getString(R.string.loaddataerror));
				}

				return false;
			}
		});

		@Override
		public void run() {
			// The type list request sends no parameters.
			Map<String, Object> paramsMap = new HashMap<String, Object>();
			jsonType = HttpUtil.getJSONArrayByPost("GET_COMPANY_COMMONWEAL_TYPE", 
					paramsMap, EnumUtil.AuthenticationType.普通认证);	
			Message msg = Message.obtain();
			// The message is empty because the Handler reads jsonType directly.
			handler.sendMessage(msg);
		}	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes without setResult, the same as Cancel, so the caller's earlier choice is
			// not replaced.
			instance.finish();
       		return true;
       	}
		return super.onKeyDown(keyCode, event);
	}

}
