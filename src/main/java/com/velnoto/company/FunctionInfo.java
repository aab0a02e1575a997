/*
 * Shows the description of one company function. The FunctionType extra picks which of three
 * prepared layouts becomes visible, and the back button or the Back key closes the screen.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.EnumUtil;

public class FunctionInfo extends BaseActivity {
    public static FunctionInfo instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.function_info);
        instance = this;

        initControls();
    }

    private void initControls() {
        // Holds the FunctionType extra sent by FunctionList; a missing extra reads as 0.
        Integer functionType = getIntent().getIntExtra("FunctionType", 0);
        LinearLayout layoutCommonwealJob = (LinearLayout) findViewById(R.id.layoutCommonwealJob);
        LinearLayout layoutCommonwealActivity = (LinearLayout) findViewById(R.id.layoutCommonwealActivity);
        LinearLayout layoutCommonwealActivity3 = (LinearLayout) findViewById(R.id.layoutCommonwealActivity3);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        // The three checks are exclusive. A value matching none of them leaves every layout at the
        // visibility the layout file gives it.
        if(functionType.equals(EnumUtil.CompanyFunctionType.公益工作)){
            layoutCommonwealJob.setVisibility(View.VISIBLE);
        }else if(functionType.equals(EnumUtil.CompanyFunctionType.活动通知)){
            layoutCommonwealActivity.setVisibility(View.VISIBLE);
        }else if(functionType.equals(EnumUtil.CompanyFunctionType.捐赠信息)){
            layoutCommonwealActivity3.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed after finishing, so the default handling does not run.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            instance.finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
