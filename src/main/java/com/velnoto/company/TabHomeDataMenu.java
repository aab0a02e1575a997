/*
 * Shows a small menu of four home data types, marks the one passed in and returns the user's pick
 * to the caller. initControls reads DataType from the launching intent to place the check mark,
 * then each row writes its type back into that same intent and finishes with RESULT_OK. A touch
 * that no view handles, or the back key, finishes without setting a result.
 */
package com.velnoto.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.EnumUtil;

public class TabHomeDataMenu extends Activity {

    /**
     * Static handle set in onCreate; the click and key handlers finish through it, so it points at
     * the latest instance created.
     */
    public static TabHomeDataMenu instance = null;
    
    private Intent lastIntent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tab_home_data_menu);
    
        instance = this;
        initControls();
    }
    
    private void initControls(){
    	lastIntent = getIntent();
    	// A missing extra reads as 0; a value matching no type leaves all four marks at their
    	// layout visibility.
    	int iDataType = lastIntent.getIntExtra("DataType", 0);
    	// Each matching branch makes exactly one of the four marks visible and hides the other
    	// three.
    	if(iDataType == EnumUtil.HomeDataType.公益工作.intValue()){
    		instance.findViewById(R.id.imgSelectedCommonwealJob).setVisibility(View.VISIBLE);
    		instance.findViewById(R.id.imgSelectedActivity1).setVisibility(View.GONE);
    		instance.findViewById(R.id.imgSelectedActivity2).setVisibility(View.GONE);
    		instance.findViewById(R.id.imgSelectedActivity3).setVisibility(View.GONE);
    	}else if(iDataType == EnumUtil.HomeDataType.活动通知.intValue()){
    		instance.findViewById(R.id.imgSelectedCommonwealJob).setVisibility(View.GONE);
    		instance.findViewById(R.id.imgSelectedActivity1).setVisibility(View.VISIBLE);
    		instance.findViewById(R.id.imgSelectedActivity2).setVisibility(View.GONE);
    		instance.findViewById(R.id.imgSelectedActivity3).setVisibility(View.GONE);
    	}else if(iDataType == EnumUtil.HomeDataType.紧急呼叫.intValue()){
    		instance.findViewById(R.id.imgSelectedCommonwealJob).setVisibility(View.GONE);
    		instance.findViewById(R.id.imgSelectedActivity1).setVisibility(View.GONE);
    		instance.findViewById(R.id.imgSelectedActivity2).setVisibility(View.VISIBLE);
    		instance.findViewById(R.id.imgSelectedActivity3).setVisibility(View.GONE);
    	}else if(iDataType == EnumUtil.HomeDataType.捐赠信息.intValue()){
    		instance.findViewById(R.id.imgSelectedCommonwealJob).setVisibility(View.GONE);
    		instance.findViewById(R.id.imgSelectedActivity1).setVisibility(View.GONE);
    		instance.findViewById(R.id.imgSelectedActivity2).setVisibility(View.GONE);
    		instance.findViewById(R.id.imgSelectedActivity3).setVisibility(View.VISIBLE);
    	}
    	
    	findViewById(R.id.layoutCommonwealJob).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Stores the HomeDataType constant itself, not its intValue, reusing the launching
				// intent so its other extras are returned as well.
				lastIntent.putExtra("DataType", EnumUtil.HomeDataType.公益工作);
				setResult(RESULT_OK, lastIntent);
				instance.finish();
			}
		});
    	
    	findViewById(R.id.layoutActivity1).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				lastIntent.putExtra("DataType", EnumUtil.HomeDataType.活动通知);
				setResult(RESULT_OK, lastIntent);
				instance.finish();
			}
		});
    	
    	findViewById(R.id.layoutActivity2).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				lastIntent.putExtra("DataType", EnumUtil.HomeDataType.紧急呼叫);
				setResult(RESULT_OK, lastIntent);
				instance.finish();
			}
		});
    	
    	findViewById(R.id.layoutActivity3).setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				lastIntent.putExtra("DataType", EnumUtil.HomeDataType.捐赠信息);
				setResult(RESULT_OK, lastIntent);
				instance.finish();
			}
		});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no view consumes closes the menu without setResult, so the caller gets
        // RESULT_CANCELED.
        finish();
        return super.onTouchEvent(event);
    }

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event){  
        switch (keyCode){  
        // Back is consumed here and returns true, so the default back handling is skipped.
        case KeyEvent.KEYCODE_BACK:
        	instance.finish();
        	return true;
        }  
        return super.onKeyDown(keyCode, event);  
    }
}
