/*
 * Opens or creates a JMessage single or group conversation from intent extras, loads its whole
 * history into mMsgList and draws it with ChatAdapter. Every outgoing text, image, file, video or
 * location message goes through send. send adds the message to the list at once and refreshes the
 * list again when the SDK reports the send result. Incoming messages reach onEventMainThread once
 * onCreate has registered this page, and only those for this conversation are added. Pickers and
 * IMForward report back through onActivityResult, and onPause saves the unsent input as the
 * conversation draft. The adapter, the listeners and the event handler all share mMsgList.
 */
package com.velnoto.company;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.LocationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VideoContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import com.squareup.picasso.Picasso;
import com.velnoto.company.adapter.MyViewHolder;
import com.velnoto.company.i.NoDoubleClickListener;
import com.velnoto.company.im.ConversationListAdapter;
import com.velnoto.company.im.IMFileType;
import com.velnoto.company.im.JMessageService;
import com.velnoto.company.utils.CommonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 单聊 / 群聊聊天页面。单聊由 TargetUserName（和 TargetAppKey）确定会话，否则按 GroupID 确定群聊会话。
 * 长按消息转发：消息以粘性 EventBus 事件交给 IMForward。
 * 图片、文件、位置分别由 IMPickPictureTotal、IMSendFile、IMSendLocation 选好后返回本页面发送；点击视频消息由 IMPlayVideo 播放。
 */
public class IMChat extends BaseActivity {

    /**
     * Set in onCreate and used as the Context by listeners, the adapter and toasts.
     */
    public static IMChat instance = null;// 公用静态发布实例，用以提供静态字段值和方法引用

    //转发页面的请求码，转发给当前会话对方时 IMForward 以 428 返回消息文字
    private static final int REQUEST_CODE_FORWARD = 1;
    /**
     * The result code IMForward returns, with the text in "messageBack", when the message is
     * forwarded to this conversation's peer, so this page sends it itself.
     */
    private static final int RESULT_CODE_FORWARD_BACK = 428;

    private Conversation mConv;
    private List<Message> mMsgList;
    private ChatAdapter mAdapter;
    private String convTitle;

    private ListView lvChat;
    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_chat);

        instance = this;

        // Registered before initControls has set mConv; events that arrive earlier are dropped by
        // the null check in onEventMainThread. The matching unregister is in onDestroy.
        JMessageClient.registerEventReceiver(this);

        initControls();
    }

    private void initControls() {
        Intent intent = getIntent();
        CharSequence title = intent.getCharSequenceExtra(JMessageService.CONV_TITLE);
        // A missing title becomes an empty string, so incoming single-chat rows never show "null"
        // as the sender.
        convTitle = title != null ? title.toString() : "";
        String targetUserName = intent.getStringExtra(JMessageService.TARGET_USER_NAME);
        String targetAppKey = intent.getStringExtra(JMessageService.TARGET_APP_KEY);

        ((TextView) findViewById(R.id.tvTitle)).setText(convTitle);

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });

        //单聊按用户名，否则按群ID，没有会话时创建
        if (targetUserName != null) {
            // A single chat is chosen whenever the user name extra is present; the app key is
            // passed as given.
            mConv = JMessageClient.getSingleConversation(targetUserName, targetAppKey);
            if (mConv == null) {
                mConv = Conversation.createSingleConversation(targetUserName, targetAppKey);
            }
        } else {
            // A missing group id falls back to 0.
            long groupId = intent.getLongExtra(JMessageService.GROUP_ID, 0);
            mConv = JMessageClient.getGroupConversation(groupId);
            if (mConv == null) {
                mConv = Conversation.createGroupConversation(groupId);
            }
        }
        //未登录IM时没有会话
        if (mConv == null) {
            // Returns right after finish so the rest of setup never touches a null conversation.
            CommonUtil.showToast(instance, "消息服务正在初始化，请稍后再试");
            finish();
            return;
        }
        // The user is now viewing the conversation, so its unread count is cleared.
        mConv.resetUnreadCount();

        etContent = (EditText) findViewById(R.id.etContent);
        //从通讯录等处打开时没有带草稿，取列表为该会话保存的草稿
        String draft = intent.getStringExtra(JMessageService.DRAFT);
        // A null means the intent carried no draft, so the draft saved for this conversation id is
        // used; an empty string from the intent counts as a draft and skips that lookup.
        if (draft == null) {
            draft = ConversationListAdapter.getDraft(mConv.getId());
        }
        if (draft != null && !draft.equals("")) {
            etContent.setText(draft);
            // Puts the cursor after the restored text.
            etContent.setSelection(draft.length());
        }

        // The list the SDK returns is kept and appended to directly by send and onEventMainThread,
        // and the adapter reads from it.
        mMsgList = mConv.getAllMessage();
        mAdapter = new ChatAdapter();
        lvChat = (ListView) findViewById(R.id.lvChat);
        lvChat.setAdapter(mAdapter);
        scrollToBottom();

        //长按转发
        lvChat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only text messages can be forwarded; for others the long press is still
                // consumed, so no item click follows.
                Message msg = mMsgList.get(position);
                if (msg.getContent() instanceof TextContent) {
                    // Posted as a sticky event so IMForward can still receive the message when it
                    // subscribes after it starts.
                    EventBus.getDefault().postSticky(msg);
                    Intent forwardIntent = new Intent(instance, IMForward.class);
                    if (mConv.getType() == ConversationType.single) {
                        // For single chats the peer's id goes under the key "frowardMsg" (spelled
                        // as is), so IMForward can tell that a forward goes back to this same
                        // peer.
                        forwardIntent.putExtra("frowardMsg", mConv.getTargetId());
                    }
                    startActivityForResult(forwardIntent, REQUEST_CODE_FORWARD);
                }
                return true;
            }
        });

        //发送
        findViewById(R.id.btnSend).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                String text = etContent.getText().toString();
                // Input made only of whitespace is rejected, but accepted text is sent untrimmed.
                if (text.trim().equals("")) {
                    CommonUtil.showToast(instance, "请输入消息内容");
                    return;
                }
                sendText(text);
                etContent.setText("");
            }
        });

        //点击视频消息播放
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mMsgList.get(position).getContent() instanceof VideoContent) {
                    Intent videoIntent = new Intent(instance, IMPlayVideo.class);
                    // Playback uses the video's local path on this device.
                    videoIntent.putExtra("VideoPath", ((VideoContent) mMsgList.get(position).getContent()).getVideoLocalPath());
                    startActivity(videoIntent);
                }
            }
        });

        //图片：相册列表 → 相册中的图片 → 大图预览
        findViewById(R.id.btnPicture).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivityForResult(new Intent(instance, IMPickPictureTotal.class), JMessageService.REQUEST_CODE_SELECT_ALBUM);
            }
        });

        //文件
        findViewById(R.id.btnFile).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivityForResult(new Intent(instance, IMSendFile.class), JMessageService.REQUEST_CODE_SEND_FILE);
            }
        });

        //当前位置
        findViewById(R.id.btnLocation).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivityForResult(new Intent(instance, IMSendLocation.class), JMessageService.REQUEST_CODE_SEND_LOCATION);
            }
        });
    }

    private void sendText(String text) {
        send(new TextContent(text));
    }

    private void send(MessageContent content) {
        // The completion callback is attached before sendMessage so that no result can be missed.
        Message msg = mConv.createSendMessage(content);
        msg.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int status, String desc) {
                // A status of 0 means success; any other status shows the SDK's description, and
                // the list refreshes in both cases.
                if (status != 0) {
                    CommonUtil.showToast(instance, "发送失败：" + desc);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        JMessageClient.sendMessage(msg);
        // The message is shown right away, before the result arrives, and stays in the list even
        // if the send later fails.
        mMsgList.add(msg);
        mAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    private void scrollToBottom() {
        // Skipped on an empty list so setSelection is never given -1.
        if (mMsgList.size() > 0) {
            lvChat.setSelection(mMsgList.size() - 1);
        }
    }

    /**
     * 收到新消息，只显示本会话的消息
     */
    public void onEventMainThread(MessageEvent event) {
        Message msg = event.getMessage();
        if (mConv == null || msg == null) {
            return;
        }
        // Matches on both target type and target id, so messages for other conversations are left
        // alone; the unread count is cleared because this message is already on screen.
        if (msg.getTargetType() == mConv.getType() && msg.getTargetID().equals(mConv.getTargetId())) {
            mMsgList.add(msg);
            mAdapter.notifyDataSetChanged();
            scrollToBottom();
            mConv.resetUnreadCount();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //转发给当前会话的对方，由本页面发送
        if (requestCode == REQUEST_CODE_FORWARD && resultCode == RESULT_CODE_FORWARD_BACK && data != null) {
            // The forward case is handled before the general checks below and needs both the
            // forward request code and the 428 result.
            String text = data.getStringExtra("messageBack");
            if (text != null && mConv != null) {
                sendText(text);
            }
        }
        // Cancelled or empty picker results return no data and end here.
        if (data == null || mConv == null) {
            return;
        }
        try {
            if (requestCode == JMessageService.REQUEST_CODE_SELECT_ALBUM && resultCode == JMessageService.RESULT_CODE_SELECT_ALBUM) {
                //选中的图片逐张发送
                ArrayList<String> paths = data.getStringArrayListExtra("PathList");
                // Each selected path becomes its own image message, in the order the picker
                // returned them.
                if (paths != null) {
                    for (String path : paths) {
                        send(new ImageContent(new File(path)));
                    }
                }
            } else if (requestCode == JMessageService.REQUEST_CODE_SEND_FILE && resultCode == JMessageService.RESULT_CODE_SEND_FILE) {
                //视频文件以视频消息发送，其它以文件消息发送
                File file = new File(data.getStringExtra("FilePath"));
                // The FileType ordinal (0 when absent) is mapped by IMFileType; only a video type
                // is sent as a video message, and everything else is sent as a plain file.
                String fileName = data.getStringExtra("FileName");
                if (IMFileType.getFileTypeByOrdinal(data.getIntExtra("FileType", 0)) == IMFileType.video) {
                    send(new VideoContent(file, fileName));
                } else {
                    send(new FileContent(file, fileName));
                }
            } else if (requestCode == JMessageService.REQUEST_CODE_SEND_LOCATION && resultCode == JMessageService.RESULT_CODE_SEND_LOCATION) {
                // A missing latitude or longitude falls back to 0.
                send(new LocationContent(data.getDoubleExtra("Latitude", 0), data.getDoubleExtra("Longitude", 0),
                        16, data.getStringExtra("Address")));
            }
        } catch (FileNotFoundException e) {
            // A missing file stops processing here, so in a batch of images the remaining ones are
            // not sent.
            CommonUtil.showToast(instance, "文件不存在");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the page directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 离开时未发送的文字存为会话草稿，发送后输入框为空即清除草稿
     */
    @Override
    protected void onPause() {
        // Saves the draft under the conversation id; after a send the box is empty, so the stored
        // draft becomes empty.
        ConversationListAdapter.putDraft(mConv.getId(), etContent.getText().toString());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops SDK events from reaching this page after it is destroyed.
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    /**
     * 消息列表：发出的消息靠右，收到的靠左
     */
    private class ChatAdapter extends BaseAdapter {

        /**
         * Shows each message's creation time as year-month-day and 24-hour hours:minutes.
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        @Override
        public int getCount() {
            return mMsgList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMsgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every branch below must set gravity, colors, text and
            // visibility again, or old values would remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(instance).inflate(R.layout.im_chat_item, null);
            }
            LinearLayout layoutChatItem = MyViewHolder.get(convertView, R.id.layoutChatItem);
            TextView tvChatName = MyViewHolder.get(convertView, R.id.tvChatName);
            TextView tvChatContent = MyViewHolder.get(convertView, R.id.tvChatContent);
            ImageView ivChatPicture = MyViewHolder.get(convertView, R.id.ivChatPicture);

            Message msg = mMsgList.get(position);
            String time = timeFormat.format(new Date(msg.getCreateTime()));
            if (msg.getDirect() == MessageDirect.send) {
                layoutChatItem.setGravity(Gravity.RIGHT);
                tvChatName.setText("我  " + time);
                tvChatContent.setBackgroundResource(R.color.text_blue);
                tvChatContent.setTextColor(getResources().getColor(R.color.text_white));
            } else {
                layoutChatItem.setGravity(Gravity.LEFT);
                //单聊显示会话名称，群聊显示发送人
                String name = mConv.getType() == ConversationType.single ? convTitle : msg.getFromName();
                // In a single chat every incoming message is from the peer, so the conversation
                // title is shown; in a group the sender's name is shown.
                tvChatName.setText(name + "  " + time);
                tvChatContent.setBackgroundResource(R.color.text_white);
                tvChatContent.setTextColor(getResources().getColor(R.color.text_333));
            }
            MessageContent content = msg.getContent();
            // Resets to the text layout first because a recycled row may still be in image mode.
            tvChatContent.setVisibility(View.VISIBLE);
            ivChatPicture.setVisibility(View.GONE);
            if (content instanceof TextContent) {
                tvChatContent.setText(((TextContent) content).getText());
            } else if (content instanceof ImageContent) {
                tvChatContent.setVisibility(View.GONE);
                ivChatPicture.setVisibility(View.VISIBLE);
                // Loads the image from its local path, scaled down to fit 400x400, and shows a
                // placeholder if loading fails.
                Picasso.with(instance).load(new File(((ImageContent) content).getLocalPath()))
                        .resize(400, 400).centerInside().error(R.mipmap.picture_not_found).into(ivChatPicture);
            } else if (content instanceof FileContent) {
                tvChatContent.setText("[文件] " + ((FileContent) content).getFileName() + "  "
                        + Formatter.formatFileSize(instance, ((FileContent) content).getFileSize()));
            } else if (content instanceof LocationContent) {
                tvChatContent.setText("[位置] " + ((LocationContent) content).getAddress());
            } else if (content instanceof VideoContent) {
                tvChatContent.setText("[视频] " + ((VideoContent) content).getFileName() + "  点击播放");
            } else {
                // Unknown content types clear the text so a recycled row does not keep its old
                // message.
                tvChatContent.setText("");
            }

            return convertView;
        }
    }
}
