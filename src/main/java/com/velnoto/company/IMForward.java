/*
 * Lets the user pick a company contact to forward a chat message to. The message arrives as a
 * sticky EventBus event and is kept in mMessage; the bus delivers it when the activity registers
 * in onCreate. A worker thread fetches the company's contacts, and a main-thread handler fills the
 * list. Tapping a row either sends the message's text to that user through JMessage or, when the
 * intent names that same user, returns the text to the caller as an activity result. The screen
 * then closes.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.velnoto.company.adapter.IMForwardAdapter;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.im.Event;
import com.velnoto.company.im.EventType;
import com.velnoto.company.model.CompanyUserInfoModel;
import com.velnoto.company.utils.CommonUtil;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IMForward extends BaseActivity {

    public static IMForward instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用
    private CompanyUserInfoModel nowCompany;

    private ListView lvFroward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registering before the layout and list load means any sticky message is already stored
        // in mMessage by the time a row can be tapped.
        EventBus.getDefault().register(this);
        setContentView(R.layout.im_forward);

        instance = this;

        initControls();

        LoadInitInfoThread loadThread = new LoadInitInfoThread();
        new Thread(loadThread).start();
    }

    private void initControls() {
        SharedPreferencesUtil shared = new SharedPreferencesUtil(instance);
        nowCompany = shared.getLoginCompany();

        lvFroward = (ListView) findViewById(R.id.lvFroward);
        lvFroward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Fast repeated taps are dropped, so a single tap forwards at most once.
                if (CommonUtil.isNotFastClick()) {
                    TextView tvIMUserName = (TextView) v.findViewById(R.id.tvIMUserName);
                    // The target user name is read from the row's tvIMUserName view rather than
                    // from the adapter data.
                    String toUserName = tvIMUserName.getText().toString();

                    // When no single conversation with the target exists yet, one is created and
                    // announced on the EventBus before the message is sent.
                    if (JMessageClient.getSingleConversation(toUserName) == null) {
                        Conversation tempConv = Conversation.createSingleConversation(toUserName);
                        EventBus.getDefault().post(new Event.Builder().setType(EventType.createConversation)
                                .setConversation(tempConv).build());
                    }

                    // The content is read as text, so the stored message is expected to carry a
                    // TextContent.
                    String frowardMsg = ((TextContent) mMessage.getContent()).getText();

                    // The "frowardMsg" extra is compared with the tapped user name. On a match,
                    // the text is handed back with result code 428 under "messageBack" for the
                    // caller to handle instead of being sent from here.
                    if (getIntent().getStringExtra("frowardMsg") != null && getIntent().getStringExtra("frowardMsg").equals(toUserName)) {
                        Intent backIntent = new Intent();
                        backIntent.putExtra("messageBack", frowardMsg);
                        setResult(428, backIntent);
                    } else {
                        JMessageClient.sendMessage(JMessageClient
                                .createSingleTextMessage(toUserName, frowardMsg));
                    }

                    // The screen closes after either branch, so each visit forwards once.
                    finish();
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the register in onCreate, so the bus stops holding this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private Message mMessage;

    /**
     * With POSTING and sticky=true, the bus calls this synchronously inside register() with the
     * last posted Message, and again on any later post.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void getMessageForFroward(Message message) {
        mMessage = message;
    }

    private class LoadInitInfoThread implements Runnable {
        public void run() {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("companyid", nowCompany.getCompanyID());
            String result = HttpUtil.getJSONArrayByPost("GET_COMPANY_FRIEND", params, EnumUtil.AuthenticationType.普通认证);
            android.os.Message msg = android.os.Message.obtain();
            msg.obj = result;
            handler.sendMessage(msg);
        }

        /**
         * The handler is created with the Runnable on the main thread, so the callback runs on the
         * UI thread and may set the adapter.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @SuppressWarnings({"unchecked"})
            public boolean handleMessage(android.os.Message msg) {
                String result = msg.obj.toString();
                // An empty reply leaves the list empty and shows no error; this screen uses no
                // loading dialog.
                if (!result.equals("")) {
                    List<Map<String, Object>> list = FastJsonUtil.getJsonToListMap(result);
                    IMForwardAdapter adapter = new IMForwardAdapter(instance, list);
                    lvFroward.setAdapter(adapter);
                }

                return false;
            }
        });
    }
}
