/*
 * Menu of company functions. Each of its three rows starts FunctionInfo with a different
 * CompanyFunctionType in the FunctionType extra, and that value decides which section the opened
 * screen shows. The back button and the Back key finish this screen.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.EnumUtil;

public class FunctionList extends BaseActivity {
    /**
     * Set in onCreate; the listeners start FunctionInfo and finish the screen through this
     * reference.
     */
    public static FunctionList instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.function_list);
        instance = this;

        initControls();
    }

    private void initControls() {
        // Each row's constant must match one of the three checks in FunctionInfo.initControls, or
        // none of that screen's layouts is made visible.
        findViewById(R.id.layoutCommonwealJob).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, FunctionInfo.class);
                intent.putExtra("FunctionType", EnumUtil.CompanyFunctionType.公益工作);
                startActivity(intent);
            }
        });
        findViewById(R.id.layoutActivity).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, FunctionInfo.class);
                intent.putExtra("FunctionType", EnumUtil.CompanyFunctionType.活动通知);
                startActivity(intent);
            }
        });
        // The third row sends 捐赠信息, which FunctionInfo maps to layoutCommonwealActivity3.
        findViewById(R.id.layoutActivity3).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent intent = new Intent(instance, FunctionInfo.class);
                intent.putExtra("FunctionType", EnumUtil.CompanyFunctionType.捐赠信息);
                startActivity(intent);
            }
        });
        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    /**
     * Back finishes the screen and returns true, so the key event stops here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            instance.finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
