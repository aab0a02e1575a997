/*
 * Binds each IM conversation in the given list to a row with a name, an avatar, the last message
 * or a draft, a time and an unread count. For single chats the name and avatar come from a local
 * record, looked up by the conversation's target id through the DAO and cached in mUserMap. Group
 * chats keep the conversation title and the default avatar. Drafts live in a static map shared by
 * all instances; putDraft writes them and getView reads them while binding.
 */
package com.velnoto.company.im;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.LocationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VideoContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.velnoto.company.R;
import com.velnoto.company.adapter.MyViewHolder;
import com.velnoto.company.dao.IMConversationDao;
import com.velnoto.company.idao.IIMConversationDao;
import com.velnoto.company.model.IMConversationModel;
import com.velnoto.company.utils.ImageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 会话列表：名称和头像取自本地 IM_Conversation 表（按 IM 用户名），另显示最后一条消息、时间和未读数
 */
public class ConversationListAdapter extends BaseAdapter {

    private Activity mContext;
    private List<Conversation> mDatas;
    private IIMConversationDao imDao;
    //按IM用户名缓存的本地用户信息（没有记录的为null）
    private Map<String, IMConversationModel> mUserMap = new HashMap<String, IMConversationModel>();
    //会话草稿，以会话ID为键；聊天页面离开时存入，列表每次重建都保留
    private static Map<String, String> mDraftMap = new HashMap<String, String>();
    //群聊中@我的消息ID
    private Map<Conversation, Integer> mAtMsgMap = new HashMap<Conversation, Integer>();

    public ConversationListAdapter(Activity context, List<Conversation> datas) {
        this.mContext = context;
        // The list is kept by reference and not copied, so the count and rows follow changes the
        // caller makes to it.
        this.mDatas = datas;
        this.imDao = new IMConversationDao(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.im_conversation_item, null);
        }
        ImageView imgHead = MyViewHolder.get(convertView, R.id.conv_item_head);
        TextView tvName = MyViewHolder.get(convertView, R.id.conv_item_name);
        TextView tvContent = MyViewHolder.get(convertView, R.id.conv_item_content);
        TextView tvDate = MyViewHolder.get(convertView, R.id.conv_item_date);
        TextView tvUnread = MyViewHolder.get(convertView, R.id.conv_item_unread);

        Conversation conv = mDatas.get(position);

        //名称和头像
        String showName = conv.getTitle();
        String headImage = "";
        if (conv.getType() == ConversationType.single) {
            IMConversationModel model = getUserModel(conv.getTargetId());
            if (model != null) {
                //名称依次取 UserName、Nickname、LoginName
                if (!isEmpty(model.getUserName())) {
                    showName = model.getUserName();
                } else if (!isEmpty(model.getNickname())) {
                    showName = model.getNickname();
                } else if (!isEmpty(model.getLoginName())) {
                    showName = model.getLoginName();
                }
                if (!isEmpty(model.getHeadImage())) {
                    headImage = model.getHeadImage();
                }
            }
        }
        tvName.setText(showName);
        if (!headImage.equals("")) {
            // The file name is appended to a fixed upload path. Without one, the default head
            // image is set, which also resets a recycled row.
            String imgUrl = "http://test.img.example/UploadFiles/User/" + headImage;
            ImageManager.displayImage(imgHead, imgUrl, R.mipmap.nohead);
        } else {
            imgHead.setImageResource(R.mipmap.nohead);
        }

        //最后一条消息，有草稿时显示草稿；图片、文件、位置、视频按聊天页面的标签显示
        Message latestMsg = conv.getLatestMessage();
        MessageContent content = latestMsg != null ? latestMsg.getContent() : null;
        String draft = getDraft(conv.getId());
        // A non-empty draft takes the place of the last message; a null or "" draft counts as
        // none.
        if (!isEmpty(draft)) {
            tvContent.setText("[草稿] " + draft);
        } else if (content instanceof TextContent) {
            tvContent.setText(((TextContent) content).getText());
        } else if (content instanceof ImageContent) {
            tvContent.setText("[图片]");
        } else if (content instanceof FileContent) {
            tvContent.setText("[文件] " + ((FileContent) content).getFileName());
        } else if (content instanceof LocationContent) {
            tvContent.setText("[位置] " + ((LocationContent) content).getAddress());
        } else if (content instanceof VideoContent) {
            tvContent.setText("[视频] " + ((VideoContent) content).getFileName());
        } else {
            tvContent.setText("");
        }

        //时间：当天显示时分，否则显示日期
        if (latestMsg != null) {
            // Uses the creation time of the latest message; without a message the date is cleared.
            tvDate.setText(formatTime(latestMsg.getCreateTime()));
        } else {
            tvDate.setText("");
        }

        //未读数
        int unread = conv.getUnReadMsgCnt();
        if (unread > 0) {
            tvUnread.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, e.g. 150 shows "99+". Zero or less hides the badge.
            tvUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            tvUnread.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 会话是否有@我的消息
     */
    public boolean includeAtMsg(Conversation conv) {
        return mAtMsgMap.containsKey(conv);
    }

    /**
     * @我的消息ID
     */
    public int getAtMsgId(Conversation conv) {
        // Unboxes the stored Integer, so it needs a conversation for which includeAtMsg is true.
        // For an absent key get returns null, and unboxing it throws NullPointerException.
        return mAtMsgMap.get(conv);
    }

    /**
     * 会话草稿，没有时为null
     * @param id 会话ID
     */
    public static String getDraft(String id) {
        // Static, so drafts stay across adapter instances and can be read without an instance.
        return mDraftMap.get(id);
    }

    /**
     * 存入会话草稿，空文字即没有草稿
     * @param id 会话ID
     */
    public static void putDraft(String id, String draft) {
        // Putting "" keeps an entry that getView treats as no draft.
        mDraftMap.put(id, draft);
    }

    private IMConversationModel getUserModel(String imUserName) {
        // The check is containsKey, not a null check, so a user with no local record is cached as
        // null and not queried again. Entries stay for the life of this adapter.
        if (!mUserMap.containsKey(imUserName)) {
            mUserMap.put(imUserName, imDao.getModelByIMUserName(imUserName));
        }
        return mUserMap.get(imUserName);
    }

    private boolean isEmpty(String value) {
        return value == null || value.equals("");
    }

    private String formatTime(long time) {
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String day = dayFormat.format(new Date(time));
        // A time on the same calendar day as now gives the same yyyy-MM-dd string. E.g. a message
        // at 09:05 today shows "09:05", and one from an earlier day shows its date.
        if (day.equals(dayFormat.format(new Date()))) {
            return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        }
        return day;
    }
}
