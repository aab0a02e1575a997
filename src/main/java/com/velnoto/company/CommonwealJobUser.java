/*
 * Shows the users confirmed for one job as a paged list with pull-to-refresh and load-more, and
 * opens a user's profile screen on tap. Each fetch runs on a new thread and posts the raw response
 * to the main-thread handler, with what set to 0 for a reload or 1 for the next page. Paging state
 * is startIndex, a 1-based offset that grows by pageSize, plus startId, the first row's JobUserID
 * taken from the first page and sent with each later request.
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
import android.widget.TextView;

import com.velnoto.company.adapter.CommonwealJobUserAdapter;
import com.velnoto.company.controls.AutoListView;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonwealJobUser extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    public static CommonwealJobUser instance;
    private AutoListView lvSignUpUser;
    private CommonwealJobUserAdapter mAdapter;
    private List<Map<String, Object>> userList = new ArrayList<Map<String, Object>>();

    private String JobID;
    private String startId;
    private Integer startIndex;
    /**
     * Page size sent to the server and also the step for startIndex, so pages start at 1, 11, 21.
     */
    private Integer pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.commonweal_job_user);
        instance = this;

        initControls();//初始化控件
        reLoadData();//重新加载数据
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initControls() {
        Intent lastIntent = this.getIntent();
        JobID = lastIntent.getStringExtra("JobID");
        // Defaults to 0 when absent; in this class only the adapter uses it.
        int tempBusinessType = lastIntent.getIntExtra("BusinessType", 0);

        mAdapter = new CommonwealJobUserAdapter(instance, userList, tempBusinessType);
        lvSignUpUser = (AutoListView) findViewById(R.id.lvSignUpUser);
        lvSignUpUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (CommonUtil.isNotFastClick()) {
                    TextView userID = (TextView) view.findViewById(R.id.tvUserID);
                    TextView imUserID = (TextView) view.findViewById(R.id.tvIMUserID);
                    TextView imUserName = (TextView) view.findViewById(R.id.tvIMUserName);
                    // Rows without tvUserID open nothing.
                    if (userID != null) {
                        Intent userInfo = new Intent(instance, IMFriendInfo.class);
                        userInfo.putExtra("UserIDFriend", userID.getText().toString());
                        userInfo.putExtra("IMUserIDFriend", imUserID.getText().toString());
                        userInfo.putExtra("IMUserName", imUserName.getText().toString());
                        startActivity(userInfo);
                    }
                }
            }
        });
        lvSignUpUser.setOnRefreshListener(this);
        lvSignUpUser.setOnLoadListener(this);
        lvSignUpUser.setAdapter(mAdapter);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                CommonwealJobUser.instance.finish();
            }
        });
    }

    /**
     * 重载数据
     */
    public void reLoadData() {
        // Page 1 with an empty startId, so the first reply sets a new anchor.
        startIndex = 1;
        startId = "";
        loadData(0);
    }

    @Override
    public void onRefresh() {
        startIndex = 1;
        startId = "";
        loadData(0);
    }

    @Override
    public void onLoad() {
        // Advanced before the request so loadData sends the new offset; the handler rolls it back
        // if the reply is empty.
        startIndex += pageSize;
        loadData(1);
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so messages are
     * handled there and may update the list.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String data = (String) msg.obj;
            if (!data.equals("")) {
                List<Map<String, Object>> tempUserList = FastJsonUtil.getJsonToListMap(data);
                switch (msg.what) {
                    case 0:
                        lvSignUpUser.onRefreshComplete();
                        // A reload replaces the rows, while a load-more (what 1) keeps them and
                        // appends.
                        userList.clear();
                        break;
                    case 1:
                        lvSignUpUser.onLoadComplete();
                        break;
                }
                userList.addAll(tempUserList);
                lvSignUpUser.setResultSize(tempUserList.size());
                mAdapter.notifyDataSetChanged();
                // Only a first-page reply sets startId, so later pages keep the same anchor.
                if (startIndex == 1) {
                    if (tempUserList != null && tempUserList.size() > 0) {
                        startId = tempUserList.get(0).get("JobUserID").toString();
                    }
                }
            } else {
                if (msg.what == 0) {
                    lvSignUpUser.onRefreshComplete();
                } else {
                    lvSignUpUser.onLoadComplete();
                    // Example: a load-more from 1 sends 11; an empty reply puts it back to 1, so
                    // the next attempt asks for 11 again.
                    startIndex -= pageSize;
                }
                CommonUtil.showToast(instance, instance.getResources().getString(R.string.loaddataerror));
            }
            return false;
        }
    });

    /**
     * 创建线程获取数据
     */
    private void loadData(final int what) {
        // Starts a new thread per call; what travels in the message so the handler knows which
        // list callback to complete.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("jobid", JobID);
                params.put("pagesize", pageSize);
                params.put("startindex", startIndex);
                params.put("startid", startId);
                String data = HttpUtil.getJSONArrayByPost("GET_COMMONWEAL_JOB_SIGNUP_USER_CONFIRM", params, EnumUtil.AuthenticationType.普通认证);
                Message message = Message.obtain();
                message.obj = data;
                message.what = what;
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
