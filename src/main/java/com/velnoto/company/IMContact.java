/*
 * Shows the logged-in company's contacts in a list with sticky section headers. Each time the
 * screen resumes, a worker thread posts the company ID to the server. A handler on the UI thread
 * turns the returned JSON array into a fresh adapter and hides the loading dialog. Touching a
 * letter on the side bar jumps the list to the position the adapter reports for that letter.
 */
package com.velnoto.company;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.velnoto.company.controls.stickylist.SideBar;
import com.velnoto.company.controls.stickylist.StickyListAdapter;
import com.velnoto.company.controls.stickylist.StickyListHeadersListView;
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

public class IMContact extends BaseActivity implements
        SideBar.OnTouchingLetterChangedListener {

    public static IMContact instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用
    private CompanyUserInfoModel nowCompany;

    private StickyListHeadersListView lvSticky;
    private StickyListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_contact);

        instance = this;

        initControls();
    }

    @Override
    protected void onResume() {
        // Loading in onResume fetches the list again each time the screen returns to the
        // foreground, replacing the previous adapter.
        loadData();

        super.onResume();
    }

    private void initControls() {
        // The login company cached here supplies the companyid for every later load, so
        // initControls must run in onCreate before the first onResume.
        SharedPreferencesUtil shared = new SharedPreferencesUtil(instance);
        nowCompany = shared.getLoginCompany();

        View listHeaderView = LayoutInflater.from(instance).inflate(R.layout.im_contact_list_header, null);

        lvSticky = (StickyListHeadersListView) findViewById(R.id.lvSticky);
        // The inflated header is added as a non-selectable row above all adapter rows.
        lvSticky.addHeaderView(listHeaderView, null, false);
        lvSticky.setDrawingListUnderStickyHeader(true);
        lvSticky.setAreHeadersSticky(true);
        lvSticky.setStickyHeaderTopOffset(0);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    private void loadData() {
        LoadFromServerThread loadData = new LoadFromServerThread();
        new Thread(loadData).start();
        // The dialog is shown after the thread starts, yet it cannot be hidden first: the reply is
        // handled on the main thread, which only reaches it after this method returns.
        CommonUtil.showLoadingDialog(instance, getString(R.string.wait_loading));
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (mAdapter != null) {
            // The adapter maps the letter to a list position, and -1 means no section starts with
            // it, so the touch is ignored. Until the first reply arrives mAdapter is null and
            // touches do nothing.
            int position = mAdapter.getSectionForLetter(s);
            if (position != -1 && position <= mAdapter.getCount())
                lvSticky.setSelection(position);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private class LoadFromServerThread implements Runnable {
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("companyid", nowCompany.getCompanyID());
            String result = HttpUtil.getJSONArrayByPost("GET_COMPANY_FRIEND", params, EnumUtil.AuthenticationType.普通认证);
            Message msg = Message.obtain();
            msg.obj = result;
            handler.sendMessage(msg);
        }

        /**
         * The handler is created when the Runnable is built on the main thread, so it is bound to
         * the main looper and its callback may touch views even though run() executes on a worker
         * thread.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @SuppressWarnings({"unchecked"})
            public boolean handleMessage(Message msg) {
                String result = (String) msg.obj;
                // An empty string from the HTTP helper counts as a failed load and shows only a
                // toast; any earlier adapter stays in place.
                if (!result.equals("")) {
                    List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(result);
                    mAdapter = new StickyListAdapter(instance, list);
                    lvSticky.setAdapter(mAdapter);
                } else {
                    CommonUtil.showToast(instance, getString(R.string.loaddataerror));
                }

                CommonUtil.hideLoadingDialog();
                return false;
            }
        });
    }
}
