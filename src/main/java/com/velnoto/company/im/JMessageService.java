/*
 * Wraps the JMessage client for one Android context: it registers and unregisters that context as
 * the SDK event receiver, sets the notification flag, and passes register and login calls straight
 * to the SDK along with the caller's callback. It also fetches profile data for IM users from the
 * app's server and stores each returned user as a conversation record. That fetch runs the HTTP
 * request on a new thread and hands the JSON back through a Handler, so parsing and database
 * writes run on the thread that called loadIMUserInfo. The constants give chat types, message
 * types, Intent extra keys and request and result codes used elsewhere.
 */
package com.velnoto.company.im;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.velnoto.company.dao.IMConversationDao;
import com.velnoto.company.idao.IIMConversationDao;
import com.velnoto.company.model.IMConversationModel;
import com.velnoto.company.utils.EnumUtil;
import com.velnoto.company.utils.FastJsonUtil;
import com.velnoto.company.utils.HttpUtil;
import com.velnoto.company.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JMessageService {

    public static final int CHAT_TYPE_SINGLE = 1;       //单聊标识
    public static final int CHAT_TYPE_GROUP = 2;        //群聊标示

    public static final int MESSAGE_TYPE_TEXT = 1;      //文字消息
    public static final int MESSAGE_TYPE_IMAGE = 2;     //图片消息
    public static final int MESSAGE_TYPE_VOICE = 3;     //语音消息
    public static final int MESSAGE_TYPE_VIDEO = 4;     //视频消息
    public static final int MESSAGE_TYPE_FILE = 5;      //文件消息
    public static final int MESSAGE_TYPE_LOCATION = 6;  //位置消息

    public static final int MESSAGE_RECEIVE = 1;        //收到消息标识
    public static final int MESSAGE_SEND = 2;           //发出消息的标识

    /**
     * Keys for Intent extras; NotificationClickEventReceiver, for example, puts CONV_TITLE,
     * TARGET_USER_NAME, TARGET_APP_KEY and GROUP_ID when it opens IMChat.
     */
    public static final String TARGET_USER_NAME = "TargetUserName";       //私聊对方用户名
    public static final String TARGET_APP_KEY = "TargetAppKey";           //私聊对方所属的appkey
    public static final String CONV_TITLE = "ConvTitle";                  //私聊对方的昵称
    public static final String GROUP_ID = "GroupID";                      //会话的ID
    public static final String GROUP_NAME = "GroupName";                  //群聊的名字
    public static final String MSG_IDS = "MsgIDs";                        //单聊消息群聊批量操作消息Id
    public static final String DRAFT = "Draft";                           //会话内容
    public static final String MSG_COUNT = "MsgCount";                    //回话消息数量
    public static final String MEMBERS_COUNT = "MembersCount";            //群组成员数量
    public static final String AT_MSG_ID = "AtMsgID";                     //被@后消息对应的id
    public static final String POSITION = "Position";                     //跳转到大图去的时候，点击图片的位置

    //@人员列表
    public static final String NAME = "name";

    public static final int ON_GROUP_EVENT = 3004;                   //监听该群组事件


    /**
     * Several of these pair a request code with the result code one above it, such as 12 and 13
     * for picture browsing, while others, such as 4, 18 and 23, have no partner.
     */
    public static final int REQUEST_CODE_SELECT_PICTURE = 6;           //选择本地图片
    public static final int RESULT_CODE_SELECT_PICTURE = 8;
    public static final int REQUEST_CODE_TAKE_PHOTO = 4;               //调用照相机拍照
    public static final int REQUEST_CODE_SELECT_ALBUM = 10;            //本地相册

    public static final int RESULT_CODE_SELECT_ALBUM = 11;
    public static final int REQUEST_CODE_BROWSER_PICTURE = 12;         //浏览大图
    public static final int RESULT_CODE_BROWSER_PICTURE = 13;

    public static final int REQUEST_CODE_CHAT_DETAIL = 14;             //聊天详情
    public static final int RESULT_CODE_CHAT_DETAIL = 15;

    public static final int REQUEST_CODE_FRIEND_INFO = 16;             //好友信息页面code
    public static final int RESULT_CODE_FRIEND_INFO = 17;

    public static final int REQUEST_CODE_CROP_PICTURE = 18;            //裁剪图片

    public static final int REQUEST_CODE_ME_INFO = 19;                 //本人信息页面
    public static final int RESULT_CODE_ME_INFO = 20;

    public static final int REQUEST_CODE_ALL_MEMBER = 21;
    public static final int RESULT_CODE_ALL_MEMBER = 22;

    public static final int RESULT_CODE_SELECT_FRIEND = 23;

    public static final int REQUEST_CODE_SEND_LOCATION = 24;           //发送位置
    public static final int RESULT_CODE_SEND_LOCATION = 25;

    public static final int REQUEST_CODE_SEND_FILE = 26;               //发送文件
    public static final int RESULT_CODE_SEND_FILE = 27;

    public static final int REQUEST_CODE_EDIT_NOTENAME = 28;           //修改备注
    public static final int RESULT_CODE_EDIT_NOTENAME = 29;

    public static final int REQUEST_CODE_AT_MEMBER = 30;
    public static final int RESULT_CODE_AT_MEMBER = 31;

    /**
     * Shared by event registration and by the conversation DAO built in each LoadIMuserInfoThread.
     */
    private Context mContext;

    //构造方法，在构造方法中初始化上下文
    public JMessageService(Context context) {
        mContext = context;
    }

    //注册接收消息监听器
    public void registerEventReceiver() {
        // Pair with unRegisterEventReceiver, which removes the same mContext.
        JMessageClient.registerEventReceiver(mContext);
    }

    //注销接收消息监听器
    public void unRegisterEventReceiver() {
        JMessageClient.unRegisterEventReceiver(mContext);
    }

    //初始化设置
    public void initSetting() {
        //设置SDK的通知栏展示方式
        JMessageClient.setNotificationFlag(1);
    }

    //用户注册
    public void userRegister( String userName, String userPassword, BasicCallback basicCallback){
        // The outcome arrives only through basicCallback, not as a return value, so callers must
        // act on success there.
        JMessageClient.register(userName, userPassword, basicCallback);
    }

    //用户登录
    public void userLogin(String userName, String userPassword, BasicCallback basicCallback){
        // As with userRegister, success or failure is reported only through basicCallback.
        JMessageClient.login(userName, userPassword, basicCallback);
    }

    /**
     * 加载IM用户的基本信息
     */
    public void loadIMUserInfo(String imUserNames, String imAppKeys){
        // Each call starts a fresh thread. The Runnable is built here on the calling thread, so
        // its Handler binds to this thread's Looper, and the caller must be on a thread that has
        // one, such as the main thread.
        new Thread(new LoadIMuserInfoThread(imUserNames, imAppKeys)).start();
    }
    /**
     * Fetches user info over HTTP on the worker thread in run, then parses it and writes
     * conversations in the handler callback on the creating thread.
     */
    private class LoadIMuserInfoThread implements Runnable {
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // msg.obj carries the raw JSON string from run; an empty string means nothing is
                // parsed or stored.
                String json = (String)msg.obj;
                if(!json.equals("")){
                    List<Map<String, Object>> mapList = FastJsonUtil.getJsonToListMap(json);
                    // A null or empty list skips all writes.
                    if(mapList != null && mapList.size() > 0){
                        for(Map<String, Object> item : mapList){
                            int isCompany = 0;
                            try{
                                // A missing key or a non-integer value throws, the exception is
                                // swallowed, and the flag stays 0; for example "1" gives 1 but
                                // "yes" gives 0.
                                isCompany = Integer.parseInt(item.get("IsCompany").toString());
                            }catch (Exception e){
                            }
                            int isFriend = 0;
                            try {
                                isFriend = Integer.parseInt(item.get("IsFriend").toString());
                            } catch (Exception e) {}

                            IMConversationModel model = new IMConversationModel();
                            model.setIMUserName(StringUtil.valueOrEmpty(item.get("IMUserName")));
                            model.setIMAppKey(StringUtil.valueOrEmpty(item.get("IMAppKey")));
                            model.setIsFriend(isFriend);
                            model.setIsCompany(isCompany);
                            model.setUserID(StringUtil.valueOrEmpty(item.get("UserID")));
                            model.setLoginName(StringUtil.valueOrEmpty(item.get("LoginName")));
                            model.setNickname(StringUtil.valueOrEmpty(item.get("Nickname")));
                            model.setUserName(StringUtil.valueOrEmpty(item.get("UserName")));
                            model.setHeadImage(StringUtil.valueOrEmpty(item.get("HeadImage")));
                            model.setLastConversateTime("");

                            // Stores one conversation record for each user in the response, using
                            // the model's array form.
                            imDao.addConversation(model.toArray());
                        }
                    }
                }
                // Returning false lets the Handler also run its own handleMessage, which adds
                // nothing here.
                return false;
            }
        });
        private IIMConversationDao imDao;
        private String imUserNames, imAppKeys;
        public LoadIMuserInfoThread(String imUserNames, String imAppKeys){
            this.imUserNames = imUserNames;
            this.imAppKeys = imAppKeys;
            // Created on the calling thread together with the handler, before run starts.
            imDao = new IMConversationDao(mContext);
        }
        @Override
        public void run() {
            // The names and app keys are passed through unchanged as given by the caller.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("imusernames", imUserNames);
            params.put("imappkeys", imAppKeys);

            // This is a blocking network call, which is why the work runs off the calling thread.
            String json = HttpUtil.getJSONArrayByPost("GET_IM_USER_INFO", params, EnumUtil.AuthenticationType.普通认证);
            // The JSON is handed to the handler so that all parsing and DAO work happens back on
            // the creating thread.
            Message msg = Message.obtain();
            msg.obj = json;
            handler.sendMessage(msg);
        }
    }
}
