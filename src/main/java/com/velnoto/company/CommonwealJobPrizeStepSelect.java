/*
 * Lets the user choose the job step at which a prize is given out. It reads the current step
 * value, business type, sign-up-confirmation flag and prize type from the launching intent. The
 * last three are posted to the server on a worker thread. The worker's Handler then parses the
 * JSON array and fills the list, with the current step marked. Tapping a row updates stepValue and
 * stepName, and Sure returns both in the launching intent with RESULT_OK.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnoto.company.adapter.PrizeStepSelectAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonwealJobPrizeStepSelect extends BaseActivity
{
	public static CommonwealJobPrizeStepSelect instance;
	private Intent lastIntent;
	/**
	 * Written by the worker thread and read by the handler after the message arrives.
	 */
	private String jsonString;
	/**
	 * Passed to the adapter so the current step shows as selected, then replaced when the user
	 * taps a row.
	 */
	private int stepValue;
	/**
	 * Stays null until a row is tapped. Sure then returns a null name together with the original
	 * value.
	 */
	private String stepName;
	private int businessType;
	private int needSignUpConfirm;
	private int prizeType;
	private ListView lvStep;
	private RelativeLayout layoutLoading;
	private TextView tvLoadResult;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonweal_job_prize_step_select);
        
        instance = this;
        
        // The listeners and views must exist before the load starts, because the handler writes
        // into them.
        initControls();
        
        //获取奖品发放环节
        new Thread(new LoadInitInfoThread()).start();
    }
	private void initControls()
    {
        lastIntent = getIntent();
        stepValue = lastIntent.getIntExtra("GetPrizeStep", 0);
        businessType = lastIntent.getIntExtra("BusinessType", 1);
        needSignUpConfirm = lastIntent.getIntExtra("NeedSignUpConfirm", 1);
        prizeType = lastIntent.getIntExtra("PrizeType", 1);
        
        layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoading);
        tvLoadResult = (TextView) findViewById(R.id.tvLoadResult);
        
        lvStep = (ListView) findViewById(R.id.lvStep);
        lvStep.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(CommonUtil.isNotFastClick())
				{
					// A ListView only holds views for rows on screen, so this clears the radio on
					// each visible child before marking the tapped one.
					for(int i=0;i<lvStep.getChildCount();i++)
					{
						LinearLayout layoutStep = (LinearLayout)lvStep.getChildAt(i);
						ImageView imgRadioSelect = (ImageView) layoutStep.findViewById(R.id.imgRadioSelect);
						imgRadioSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_selected_no));
					}
					TextView tvStepValue = (TextView) view.findViewById(R.id.tvStepValue);
					TextView tvStepName = (TextView) view.findViewById(R.id.tvStepName);
					ImageView imgRadioSelect = (ImageView) view.findViewById(R.id.imgRadioSelect);
					imgRadioSelect.setImageDrawable(getResources().getDrawable(R.mipmap.icon_selected));
					try
					{
						// If the text does not parse, stepValue keeps its previous number, but
						// stepName is still updated below.
						stepValue = Integer.parseInt(tvStepValue.getText().toString());
					}
					catch(Exception e)
					{}
					
					stepName = tvStepName.getText().toString();
				}
			}
		});
        
        View btnSure  = findViewById(R.id.btnSure);
        btnSure.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				lastIntent.putExtra("StepName", stepName);
				lastIntent.putExtra("StepValue", stepValue);
				setResult(RESULT_OK,lastIntent);
				instance.finish();
			}
		});
        
        View btnBack  = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new NoDoubleClickListener() {
			
			@Override
			public void onNoDoubleClick(View v) {
				instance.finish();
			}
		});
    }
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes without a result, so the caller keeps its previous step.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
        	instance.finish();
    		return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	private class LoadInitInfoThread implements Runnable
	{
		/**
		 * The Runnable is constructed in onCreate on the main thread, so this Handler is bound to
		 * the main looper. handleMessage therefore runs on the UI thread and may touch views.
		 */
		private Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				// An empty response string is shown as a load error. A response that parses to a
				// null or empty list is shown as no data instead.
				if(!jsonString.equals(""))
				{
					List<Map<String,Object>> listData =FastJsonUtil.getJsonToListMap(jsonString);
					
					if(listData != null && listData.size()>0)
					{
						// The adapter receives stepValue so it can pre-mark the row that matches
						// the incoming step.
						PrizeStepSelectAdapter adapter = new PrizeStepSelectAdapter(instance,listData,stepValue);
						lvStep.setAdapter(adapter);
						layoutLoading.setVisibility(View.GONE);
						lvStep.setVisibility(View.VISIBLE);
					}
					else
					{
						tvLoadResult.setText(getResources().getString(R.string.no_commonweal_type_data));	
					}
				}
				else
				{
					tvLoadResult.setText(getResources().getString(R.string.loaddataerror));
				}
				
				return false;
			}
		});
		
		@Override
		public void run()
		{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("businesstype", businessType);
			params.put("needsignupconfirm", needSignUpConfirm);
			params.put("prizetype", prizeType);
			// This is a blocking POST, which is why it runs off the UI thread. The three
			// parameters come from the intent in initControls.
			jsonString = HttpUtil.getJSONArrayByPost("GET_PRIZE_STEP_DATA", params, EnumUtil.AuthenticationType.普通认证);
			
			// The message carries no payload. The handler reads the response from jsonString
			// instead.
			Message message = Message.obtain();
			handler.sendMessage(message);
		}
	}
}
