/*
 * Turns incoming chat messages from the protocol layer into ChatRoomMessage objects and decides
 * what happens next: start a media download, process the message now, or hold it in a pending
 * queue until start2 runs. Processing looks up the cached conversation, starts background fetches
 * for missing group or user info, records the server message id, posts an event on EventBus2 and
 * may post a system notification. The started flag is the shared switch: enqueue queues while it
 * is false and processes on the caller's thread once it is true. Media messages reach enqueue only
 * later, through DownloadCallback.onComplete. Each conversation's notification uses the hashCode
 * of target ID plus app key as its id, so showNotification and cancelNotification address the same
 * entry.
 */
package cn.zensaro.biz.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import cn.zensaro.core.event.EventBus2;
import cn.zensaro.core.log.Logger;
import cn.zensaro.core.task.AsyncContinuation;
import cn.zensaro.core.task.AsyncResult;
import cn.zensaro.core.util.PendingQueue;
import cn.zensaro.biz.ConversationRefresher;
import cn.zensaro.biz.SdkConfig;
import cn.zensaro.biz.cache.AnnouncementCache;
import cn.zensaro.biz.cache.ConversationCache;
import cn.zensaro.biz.cache.UserCache;
import cn.zensaro.biz.conversation.ChatRoomMessage;
import cn.zensaro.biz.conversation.LocalConversation;
import cn.zensaro.biz.conversation.LocalGroupInfo;
import cn.zensaro.biz.conversation.LocalUserInfo;
import cn.zensaro.biz.download.MediaDownloader;
import cn.zensaro.biz.gate.ApiGate;
import cn.zensaro.biz.httptask.task.GetGroupInfoTask;
import cn.zensaro.biz.httptask.task.GetGroupMembersTask;
import cn.zensaro.biz.httptask.task.GetUserInfoTask;
import cn.zensaro.biz.protocol.convert.message.MessageConverter;
import cn.zensaro.biz.protocol.proto.ImProtocol;
import cn.zensaro.biz.protocol.proto.message.MessagePacket;
import cn.zensaro.biz.protocol.proto.receipt.ReceiptInfo;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.MessageBaseEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.helpers.IMReceiver;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MessageNotifier {
	/**
	 * Holds PendingMessage entries while started is false; start2 drains it on a worker thread and
	 * stop empties it.
	 */
	private PendingQueue queue=new PendingQueue();
	/**
	 * Lazily created by the synchronized getInstance, so every caller shares one queue, one
	 * started flag and one throttle timestamp.
	 */
	private static MessageNotifier instance=null;
	private NotificationManager notificationManager;
	/**
	 * Time of the last notification allowed sound, vibration or light; showNotification updates it
	 * only when it did not silence the alert.
	 */
	private long lastNotifyTime=0;
	/**
	 * False: enqueue stores messages. True: enqueue processes them at once. Set by start2 and
	 * cleared by stop.
	 */
	private AtomicBoolean started=new AtomicBoolean(false);
	private static final String strings[];
	// string table, decoded at class load
	static{
		// Fills 55 slots in order. The start state -1 falls to default, which stores slot 0 and
		// moves to state 0. Each numbered case stores the current slot and advances index and
		// state by one. Case 53 stores slot 54, publishes the array to strings and leaves the
		// outer loop, so strings is assigned only once every slot is set.
		String decoded[] =new String[55];
		String encoded = "";
		int state =-1;
		int index = 0;
		outer:
		while (true)
		{
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			boolean decode;
			if (length <= 1) {
				decode = true;
			}
			else {
				decode = false;
			}
			while (true)
			{
				if (decode)
				{
					int counter = position;
					for (;;)
					{
						char c = chars[position];
						// Each character is XORed with a key chosen by its position modulo 5.
						// Remainders 0, 2 and 3 use 119, 81 and 59, and remainders 1 and 4 both
						// fall through to 97. The loop breaks after one character, so each pass
						// handles a single position.
						int keyIndex = counter % 5;
						int key;
						if (keyIndex == 0) {
							key = 119;
						}
						else if (keyIndex == 2) {
							key = 81;
						}
						else if (keyIndex == 3) {
							key = 59;
						}
						else {
							key = 97;
						}
						chars[position] = (char)(c ^ key);
						counter++;
						if (length != 0) {
							break;
						}
						position = length;
					}
					position = counter;
					decode = false;
					continue;
				}
				if (length <= position)
				{
					String value = new String(chars).intern();
					switch (state)
					{
						case 0:
							decoded[index] = value;
							encoded = "";
							index = 2;
							state = 1;
							break;
						case 1:
							decoded[index] = value;
							encoded = "";
							index = 3;
							state = 2;
							break;
						case 2:
							decoded[index] = value;
							encoded = "";
							index = 4;
							state = 3;
							break;
						case 3:
							decoded[index] = value;
							encoded = "";
							index = 5;
							state = 4;
							break;
						case 4:
							decoded[index] = value;
							encoded = "";
							index = 6;
							state = 5;
							break;
						case 5:
							decoded[index] = value;
							encoded = "";
							index = 7;
							state = 6;
							break;
						case 6:
							decoded[index] = value;
							encoded = "";
							index = 8;
							state = 7;
							break;
						case 7:
							decoded[index] = value;
							encoded = "";
							index = 9;
							state = 8;
							break;
						case 8:
							decoded[index] = value;
							encoded = "";
							index = 10;
							state = 9;
							break;
						case 9:
							decoded[index] = value;
							encoded = "";
							index = 11;
							state = 10;
							break;
						case 10:
							decoded[index] = value;
							encoded = "";
							index = 12;
							state = 11;
							break;
						case 11:
							decoded[index] = value;
							encoded = "";
							index = 13;
							state = 12;
							break;
						case 12:
							decoded[index] = value;
							encoded = "";
							index = 14;
							state = 13;
							break;
						case 13:
							decoded[index] = value;
							encoded = "";
							index = 15;
							state = 14;
							break;
						case 14:
							decoded[index] = value;
							encoded = "";
							index = 16;
							state = 15;
							break;
						case 15:
							decoded[index] = value;
							encoded = "";
							index = 17;
							state = 16;
							break;
						case 16:
							decoded[index] = value;
							encoded = "";
							index = 18;
							state = 17;
							break;
						case 17:
							decoded[index] = value;
							encoded = "";
							index = 19;
							state = 18;
							break;
						case 18:
							decoded[index] = value;
							encoded = "";
							index = 20;
							state = 19;
							break;
						case 19:
							decoded[index] = value;
							encoded = "";
							index = 21;
							state = 20;
							break;
						case 20:
							decoded[index] = value;
							encoded = "";
							index = 22;
							state = 21;
							break;
						case 21:
							decoded[index] = value;
							encoded = "";
							index = 23;
							state = 22;
							break;
						case 22:
							decoded[index] = value;
							encoded = "";
							index = 24;
							state = 23;
							break;
						case 23:
							decoded[index] = value;
							encoded = "";
							index = 25;
							state = 24;
							break;
						case 24:
							decoded[index] = value;
							encoded = "";
							index = 26;
							state = 25;
							break;
						case 25:
							decoded[index] = value;
							encoded = "";
							index = 27;
							state = 26;
							break;
						case 26:
							decoded[index] = value;
							encoded = "";
							index = 28;
							state = 27;
							break;
						case 27:
							decoded[index] = value;
							encoded = "";
							index = 29;
							state = 28;
							break;
						case 28:
							decoded[index] = value;
							encoded = "";
							index = 30;
							state = 29;
							break;
						case 29:
							decoded[index] = value;
							encoded = "";
							index = 31;
							state = 30;
							break;
						case 30:
							decoded[index] = value;
							encoded = "";
							index = 32;
							state = 31;
							break;
						case 31:
							decoded[index] = value;
							encoded = "";
							index = 33;
							state = 32;
							break;
						case 32:
							decoded[index] = value;
							encoded = "";
							index = 34;
							state = 33;
							break;
						case 33:
							decoded[index] = value;
							encoded = "";
							index = 35;
							state = 34;
							break;
						case 34:
							decoded[index] = value;
							encoded = "";
							index = 36;
							state = 35;
							break;
						case 35:
							decoded[index] = value;
							encoded = "";
							index = 37;
							state = 36;
							break;
						case 36:
							decoded[index] = value;
							encoded = "";
							index = 38;
							state = 37;
							break;
						case 37:
							decoded[index] = value;
							encoded = "";
							index = 39;
							state = 38;
							break;
						case 38:
							decoded[index] = value;
							encoded = "";
							index = 40;
							state = 39;
							break;
						case 39:
							decoded[index] = value;
							encoded = "";
							index = 41;
							state = 40;
							break;
						case 40:
							decoded[index] = value;
							encoded = "";
							index = 42;
							state = 41;
							break;
						case 41:
							decoded[index] = value;
							encoded = "";
							index = 43;
							state = 42;
							break;
						case 42:
							decoded[index] = value;
							encoded = "";
							index = 44;
							state = 43;
							break;
						case 43:
							decoded[index] = value;
							encoded = "";
							index = 45;
							state = 44;
							break;
						case 44:
							decoded[index] = value;
							encoded = "";
							index = 46;
							state = 45;
							break;
						case 45:
							decoded[index] = value;
							encoded = "";
							index = 47;
							state = 46;
							break;
						case 46:
							decoded[index] = value;
							encoded = "";
							index = 48;
							state = 47;
							break;
						case 47:
							decoded[index] = value;
							encoded = "";
							index = 49;
							state = 48;
							break;
						case 48:
							decoded[index] = value;
							encoded = "";
							index = 50;
							state = 49;
							break;
						case 49:
							decoded[index] = value;
							encoded = "";
							index = 51;
							state = 50;
							break;
						case 50:
							decoded[index] = value;
							encoded = "";
							index = 52;
							state = 51;
							break;
						case 51:
							decoded[index] = value;
							encoded = "";
							index = 53;
							state = 52;
							break;
						case 52:
							decoded[index] = value;
							encoded = "";
							index = 54;
							state = 53;
							break;
						case 53:
							decoded[index] = value;
							strings = decoded;
							break outer;
						default:
							decoded[index] = value;
							encoded = "";
							index = 1;
							state = 0;
							break;
					}
					break;
				}
				decode = true;
			}
		}
	}
	private MessageNotifier()
	{
		// Needs ConversationRefresher.appContext to be set before the first getInstance call,
		// because the system service is looked up here.
		notificationManager = (NotificationManager) ConversationRefresher.appContext.getSystemService(strings[3]);
		String channelId = strings[1];
		String channelName = strings[1];
		// On API 26 and above, uses reflection to build an object of a class named in the string
		// table. Its constructor takes (String, CharSequence, int), and the code passes the same
		// table string as id and name plus the integer 3. The object is handed to a one-argument
		// method on the NotificationManager. Any reflection failure is only printed, so
		// construction still finishes.
		if (Build.VERSION.SDK_INT >= 26) {
			try {
				Class channelClass = Class.forName(strings[2]);
				Constructor constructor = channelClass.getConstructor(new Class[]{String.class, CharSequence.class, Integer.TYPE});
				Object args[] = new Object[3];
				args[0] = channelId;
				args[1] = channelName;
				args[2] = Integer.valueOf(3);
				Object channel = constructor.newInstance(args);
				Method method = notificationManager.getClass().getMethod(strings[0], new Class[]{channelClass});
				Object[] invokeArgs = new Object[1];
				invokeArgs[0] = channel;
				method.invoke(notificationManager, invokeArgs);
			} catch (NoSuchMethodException ex) {
				ex.printStackTrace();
			} catch (IllegalAccessException ex) {
				ex.printStackTrace();
			} catch (InvocationTargetException ex) {
				ex.printStackTrace();
			} catch (ClassNotFoundException ex) {
				ex.printStackTrace();
			} catch (InstantiationException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Converts a stored protocol message and routes it like a new one, with shouldFetch fixed to
	 * true. If tryAutoDownload starts a download, enqueue is left to DownloadCallback. When the
	 * ApiGate check fails, the result is null and nothing is queued.
	 */
	private ChatRoomMessage loadMessage(ImProtocol.ReceivedMessage arg, boolean arg1, int arg2) {
        if(!ApiGate.isAllowed(strings[4])) {
			Logger.printWarn(strings[10], strings[6]);
            return null;
        }

   		ImProtocol.MessageBody _Request = arg.getBody();
		Logger.debug(strings[10], new StringBuilder(strings[5]).append(_Request.getContent().toStringUtf8()).toString());
		Logger.debug(strings[10], new StringBuilder(strings[9]).append(arg.getHeader().getUid()).append(strings[7]).append(arg.getHeader().getMsgId()).append(strings[8]).append(arg.getHeader().getTargetId()).toString());

        ChatRoomMessage _Message = (ChatRoomMessage) MessageConverter.convertReceived(arg, arg2);

        if(_Message != null && !this.tryAutoDownload(_Message, arg1, true, false)) {
            this.enqueue(_Message, arg1, true);
        }

 		return _Message;
	}

	/**
	 * Synchronized so that concurrent first callers cannot create two instances, each with its own
	 * queue and started flag.
	 */
	public synchronized static MessageNotifier getInstance() {
		if(instance == null) {
			instance = new MessageNotifier();
		}

		return instance;
	}

	/**
	 * Chatroom messages are wrapped in a ChatRoomMessageEvent that holds a one-element list. Every
	 * other message, and a null message, goes into a plain MessageEvent. Both events are published
	 * on the EventBus2 singleton.
	 */
	public static void postEvent(int result, String str, Message message) {
		MessageBaseEvent _Event;
		if(message != null && message.getTargetType() == ConversationType.chatroom) {
			_Event = new ChatRoomMessageEvent(result, str, Collections.singletonList(message));
		}
		else {
			_Event = new MessageEvent(result, str, message);
		}
		EventBus2.getInstance().post(_Event);
	}

	/**
	 * arg1 is shouldNotify and arg2 is shouldFetch, matching PendingMessage. Once started is true,
	 * processMessage runs on the calling thread, and that may be a download callback or an async
	 * task.
	 */
	private void enqueue(ChatRoomMessage arg, boolean arg1, boolean arg2) {
		if(!this.started.get()) {
			Logger.debug(strings[10],new StringBuilder(strings[17]).append(this.queue.size).toString());
			this.queue.put(new PendingMessage(arg, arg1, arg2));
		}
		else {
			Logger.debug(strings[10],strings[18]);
			this.processMessage(arg, arg1, arg2);
		}
	}

	/**
	 * Returns true when a download was started for image, voice or compound content. In that case
	 * DownloadCallback will enqueue the message with the same notify and fetch flags, so callers
	 * must not enqueue it themselves. arg3 is passed through to the image and voice downloads but
	 * not to the compound path. Any other content returns false and the caller enqueues right
	 * away.
	 */
	private boolean tryAutoDownload(ChatRoomMessage arg, boolean arg1, boolean arg2, boolean arg3) {
        MediaDownloader _Downloader = new MediaDownloader();
        DownloadCompletionCallback _CompletionCallback = new DownloadCallback(arg, arg1, arg2);
        boolean _result;

        if(arg.getContent() instanceof ImageContent) {
            ImageContent _ImageContent = (ImageContent)arg.getContent();
            _Downloader.downloadThumbnail(arg, _ImageContent.getWidth(), _ImageContent.getHeight(), _ImageContent.getMediaID(), _CompletionCallback, arg3);
	        _result = true;
        }else if(arg.getContent() instanceof VoiceContent) {
            _Downloader.downloadVoice(arg, ((VoiceContent)arg.getContent()).getMediaID(), _CompletionCallback, arg3);
	        _result = true;
        }else if(arg.getContent() instanceof CompoundContent) {
            ((CompoundContent)arg.getContent()).autoDownloadWhenMsgReceived(arg, _CompletionCallback);
            _result = true;
        }else {
            _result = false;
        }

		return _result;
	}

	private void showNotification(ChatRoomMessage message) {
		Notification _Notification;
		Notification _UpdateNotification;
		// While ConversationRefresher.paused is set, no notification is built at all.
		if(ConversationRefresher.paused) {
			Logger.debug(strings[10],strings[22]);
			return;
		}

		boolean _NotificationOff=(1== SdkConfig.getNotificationMode());
		boolean _NoDisturb=false;
		String _ID;
		ConversationType t=message.getTargetType();
		// The id compared with the open conversation is target ID plus app key for single chats
		// and the target ID alone for groups. The no-disturb flag is read from UserInfo or
		// GroupInfo to match.
		if(ConversationType.single == t){
			_ID=message.getTargetID()+message.getTargetAppKey();
			_NoDisturb=(1==((UserInfo)message.getTargetInfo()).getNoDisturb());
		}else{
			_ID=message.getTargetID();
			_NoDisturb=(1==((GroupInfo)message.getTargetInfo()).getNoDisturb());
		}

		boolean showNotification=(message.getSendingOptions() != null)?message.getSendingOptions().isShowNotification():true;
		boolean inCurrentConv = _ID.equals(ConversationRefresher.currentTargetId);
		// The top bit of the SDK notify flags (Integer.MIN_VALUE) turns off notifications built
		// here. Custom-type messages show only when their sending options enable custom
		// notification text.
		boolean customNotify =(SdkConfig.getNotifyFlags()  & Integer.MIN_VALUE)!=0;
		boolean isCustomMessage = message.getContentType() == ContentType.custom;
		boolean enableCustomNotify = (message.getSendingOptions() != null && message.getSendingOptions().isCustomNotficationEnabled());
		boolean show = ( !_NotificationOff
				&& !_NoDisturb
				&& showNotification
				&& !inCurrentConv
				&& !customNotify
				&& (!isCustomMessage || enableCustomNotify) );

		if(show) {
			long timeMillis=System.currentTimeMillis();
			int flags = SdkConfig.getNotifyFlags();
			// no sound, vibration or light for notifications less than 5 seconds apart
			boolean isOnHighLight = Math.abs(timeMillis - this.lastNotifyTime) < 5000L;
			// Example: notifications at 0 s, 3 s and 6 s. At 0 s lastNotifyTime becomes 0. At 3 s
			// the gap of 3000 ms is under 5000, so flags becomes 0 and lastNotifyTime stays 0. At
			// 6 s the gap is 6000, so the flags are kept and lastNotifyTime becomes 6000.
			if(isOnHighLight){
				flags =0;
			}else {
				this.lastNotifyTime=timeMillis;
			}

			LocalConversation _Conversation = ConversationCache.getInstance().getConversation(message.getTargetType(), message.getTargetID(), message.getTargetAppKey());

			// With no cached conversation, _Notification stays null and the notify step further
			// down is skipped.
			if(_Conversation == null) {
				Logger.warn(strings[10],strings[47]);
				_Notification=(null);
			}else {
				String _ContentTextTitle = "";
				String _Title;
				String _ContentText;
				String _TickerText;
				int _Count = _Conversation.getUnReadMsgCnt();
				LocalUserInfo _UserInfo = (LocalUserInfo) message.getFromUser();
				Notification.Builder _Builder;
				String _FromName=message.getFromName();

				// The sender name from the message is used as given only when it is non-empty and
				// its name type is 1. Otherwise a note name on the sender's user info wins.
				// Failing that, an empty name is replaced by the display name, or by the sender ID
				// when no user info exists. A non-empty name of another type with no note name is
				// kept.
				if(TextUtils.isEmpty(_FromName) || !(message.getFromNameType().intValue() == 1)) {
					if(((_UserInfo != null && !TextUtils.isEmpty(_UserInfo.getNotename())))) {
						_FromName=_UserInfo.getNotename();
					} else if(TextUtils.isEmpty(_FromName)) {
						_FromName=((_UserInfo != null)?_UserInfo.getDisplayName(false):message.getFromID());
					}
				}
				// The unread-count suffix is added only for counts above 1 and is formatted with
				// Locale.CHINA. It is appended to the title after the title is chosen.
				if(_Count > 1) {
					_ContentTextTitle=String.format(Locale.CHINA, strings[35], new Object[]{Integer.valueOf(_Count)});
				}

				// Group titles fall back from the cached group name to the conversation title and
				// then to a fixed table string. Single-chat titles are the resolved sender name.
				if(ConversationType.group == _Conversation.getType()) {
					LocalGroupInfo _GroupInfo = (LocalGroupInfo)_Conversation.getTargetInfo();
					_Title=((_GroupInfo != null
						&& !TextUtils.isEmpty(_GroupInfo.getGroupName()))?
					(_GroupInfo.getGroupName()
					):(
					(!TextUtils.isEmpty(_Conversation.getTitle()))
							?_Conversation.getTitle():strings[24]));
				}else {
					_Title=_FromName;
				}
				_Title=_Title+_ContentTextTitle;

				// Prompt messages show their prompt text. Messages with custom notification
				// enabled replace the title and use their own text, prefixed by the at-prefix only
				// when the message mentions the user or everyone. All other messages build text
				// from a mention prefix, the sender name and a per-type string.
				if(message.getContentType() == ContentType.prompt) {
					_ContentText=((PromptContent)message.getContent()).getPromptText();
					_TickerText=_ContentText;
				}else if(message.getSendingOptions() != null && message.getSendingOptions().isCustomNotficationEnabled()) {
					_Title=(message.getSendingOptions().getNotificationTitle());

					String _AtPrefix=(
							(message.isAtMe() || message.isAtAll())
						? "" + message.getSendingOptions().getNotificationAtPrefix() : "");

					Logger.debug(strings[10],new StringBuilder(strings[20]).append(message.isAtMe()).append(strings[37]).append(message.isAtAll()).append(strings[46]).append(message.getSendingOptions().getNotificationAtPrefix()).toString());
					_TickerText=_AtPrefix+message.getSendingOptions().getNotificationText();
					Logger.debug(strings[10],new StringBuilder(strings[34]).append(_TickerText).toString());
					_ContentText=_TickerText;
				}else {
					String _Prefix=((message.isAtMe())?(strings[28]):"");
					// An at-all mention replaces the at-me prefix rather than adding to it. The
					// sender name is then appended.
					_Prefix=(
							(message.isAtAll())
						? strings[39]
						:_Prefix
					) + _FromName + "";
					ContentType _ContentType=message.getContentType();

					// Only text messages include the message body. Each other listed type uses a
					// pair of fixed table strings, with different ones for content text and
					// ticker, and unlisted types use the default pair.
					switch(_ContentType) {
						case text:
						{
							_ContentText=_Prefix + ((TextContent)message.getContent()).getText();
							_TickerText=_ContentText;
							break;
						}
						case image:
						{
							_ContentText=_Prefix + strings[44];
							_TickerText=_Prefix + strings[26];
							break;
						}
						case voice:
						{
							_ContentText=_Prefix + strings[49];
							_TickerText=_Prefix + strings[27];
							break;
						}
						case file:
						{
							_ContentText=_Prefix + strings[19];
							_TickerText=_Prefix + strings[38];
							break;
						}
						case location:
						{
							_ContentText=_Prefix + strings[42];
							_TickerText=_Prefix + strings[40];
							break;
						}
						case video:
						{
							_ContentText=_Prefix + strings[29];
							_TickerText=_Prefix + strings[43];
							break;
						}
						default:
						{
							_ContentText=_Prefix + strings[41];
							_TickerText=_Prefix + strings[21];
							break;
						}
					}
				}

				ApplicationInfo _ApplicationInfo = ConversationRefresher.appContext.getApplicationInfo();
				// The tap intent is a broadcast to IMReceiver carrying the target ID, app key,
				// conversation type and server message id as extras. Its request code is the same
				// hashCode used as the notification id, so FLAG_UPDATE_CURRENT swaps the extras of
				// that conversation's earlier pending intent instead of adding a second one.
				Intent _Intent = new Intent(ConversationRefresher.appContext, IMReceiver.class);
				_Intent.addCategory(ConversationRefresher.appContext.getPackageName());
				_Intent.putExtra(strings[30], strings[33]);
				_Intent.putExtra(strings[25], message.getTargetID());
				_Intent.putExtra(strings[31], message.getTargetAppKey());
				_Intent.putExtra(strings[45], _Conversation.getType().toString());
				_Intent.putExtra(strings[32], message.getServerMessageId());
				PendingIntent _PendingIntent = PendingIntent.getBroadcast(
						ConversationRefresher.appContext,
						(message.getTargetID() + message.getTargetAppKey()).hashCode(),
						_Intent,
						PendingIntent.FLAG_UPDATE_CURRENT
				);

				// Below API 11 the legacy Notification fields are set directly, and flags 16 is
				// Notification.FLAG_AUTO_CANCEL, matching setAutoCancel on the builder path.
				if(Build.VERSION.SDK_INT < 11) {
					_Notification=(new Notification());
					_Notification.setLatestEventInfo(ConversationRefresher.appContext, _Title, _ContentText, _PendingIntent);
					_Notification.icon=(_ApplicationInfo.icon);
					_Notification.when=(System.currentTimeMillis());
					_Notification.tickerText=(_TickerText);
					_Notification.flags=(16);
				}else {
					// Looks up a named resource in the app package for the small icon.
					// getIdentifier returns 0 when nothing is found, and then the application icon
					// is used.
					int _Resources = ConversationRefresher.appContext.getResources().getIdentifier(strings[23], strings[48], ConversationRefresher.appContext.getPackageName());
					if(_Resources == 0) {
						_Resources=_ApplicationInfo.icon;
					}
					_Builder=(
							new Notification.Builder(ConversationRefresher.appContext)
							.setContentTitle(_Title)
							.setContentText(_ContentText)
							.setTicker(_TickerText)
							.setSmallIcon(_Resources)
							.setLargeIcon(BitmapFactory.decodeResource(ConversationRefresher.appContext.getResources(), _ApplicationInfo.icon))
							.setAutoCancel(true)
							.setContentIntent(_PendingIntent)
					);
					String channelId = strings[1];
					// On API 26 and above, calls a one-String builder method named in the table
					// through reflection. It passes the same id string the constructor used when
					// it registered its object. Failures are printed and the notification is still
					// built.
					if (Build.VERSION.SDK_INT >= 26) {
						try {
							Method method = _Builder.getClass().getMethod(strings[36], new Class[]{String.class});
							Object[] invokeArgs = new Object[1];
							invokeArgs[0] = channelId;
							method.invoke(_Builder, invokeArgs);
						} catch (NoSuchMethodException ex) {
							ex.printStackTrace();
						} catch (IllegalAccessException ex) {
							ex.printStackTrace();
						} catch (InvocationTargetException ex) {
							ex.printStackTrace();
						}
					}
					// getNotification is used below API 16 and build from then on.
					if(Build.VERSION.SDK_INT < 16) {
						_Notification=(_Builder.getNotification());
					}else {
						_Notification=(_Builder.build());
					}
				}

				// Adds Notification.DEFAULT_SOUND (1) and DEFAULT_VIBRATE (2) when those flag bits
				// are set. Bit 4 adds FLAG_SHOW_LIGHTS and DEFAULT_LIGHTS. All three are skipped
				// when the throttle zeroed flags.
				if((flags & 1) != 0) {
					_Notification.defaults=(_Notification.defaults | 1);
				}

				if((flags & 2) != 0) {
					_Notification.defaults=(_Notification.defaults | 2);
				}

				if((flags & 4) != 0) {
					_Notification.flags=(_Notification.flags | 1);
					_Notification.defaults=(_Notification.defaults | 4);
				}
			}

			_UpdateNotification=(_Notification);

			// A notify timeout of 0 from SdkConfig stops the post even after the notification is
			// built. Posting with the conversation hashCode replaces that conversation's earlier
			// notification.
			if(_UpdateNotification != null && SdkConfig.getNotifyTimeout() != 0L) {
				this.notificationManager.notify((message.getTargetID() + message.getTargetAppKey()).hashCode(), _UpdateNotification);
			}
		}
	}

	/**
	 * Does nothing but log when the message is null or its conversation is not cached, so no event
	 * is posted and no notification is shown.
	 */
	private void processMessage(ChatRoomMessage msg, boolean bNotify, boolean bFetch) {
					if(msg == null) {
						Logger.error(strings[10],strings[50]);
						return;
					}

					LocalConversation conversation = ConversationCache.getInstance().getConversation(msg.getTargetType(), msg.getTargetID(), msg.getTargetAppKey());
					LocalGroupInfo amCache;
					String targetId2;
					if(conversation != null) {
						switch(conversation.getType()) {
							case group:{
								// A group target ID that is not a valid long ends processing here,
								// before the event and the notification.
								targetId2 = conversation.getTargetId();
								long gid;
								try {
									gid = Long.parseLong(targetId2);
								} catch (NumberFormatException e) {
									Logger.printError(strings[10],strings[51]);
									return;
								}

								amCache=AnnouncementCache.getInstance().getGroupInfo(gid);

								// Missing group info starts a full group-info fetch, while cached
								// info with an empty member list starts only a member fetch. The
								// message is processed without waiting for either task.
								if(amCache == null) {
									new GetGroupInfoTask(gid, null, false, false).execute();
								}else if(amCache.getMembers().isEmpty()) {
									new GetGroupMembersTask(gid, false, true).execute();
								}
								break;
							}
							case single:{
								if(UserCache.getInstance().getUserInfo(conversation.getTargetId(), conversation.getTargetAppKey()) == null) {
									new GetUserInfoTask(conversation.getTargetId(), conversation.getTargetAppKey(), null, false, false, true).execute();
								}
								break;
							}
							default:
								break;
						}

						// Only fetch-mode messages update the conversation and post an event. The
						// sender's profile is fetched again when the message carries a newer user
						// modification time than the cached one. The event is posted with result
						// 0.
						if(bFetch) {
							UserInfo sender = msg.getFromUser();
							if(sender != null && msg.getSenderUserInfoMTime() > sender.getmTime()) {
								Logger.debug(strings[10],strings[54]);
								new GetUserInfoTask(sender.getUserID(), null, true, false, false).execute();
							}

							conversation.addMessageId(msg.getServerMessageId().longValue(), msg.getCreateTime());
							int result = 0;
							String str = strings[53];
							postEvent(result, str, msg);
						}

						// Messages sent by this user are never shown as notifications, even when
						// bNotify is true.
						if(bNotify && msg.getDirect() == MessageDirect.receive) {
							this.showNotification(msg);
						}
					}else {
						Logger.debug(strings[10],strings[52]);
					}
	}

	/**
	 * Converts a batch and, when conversion finishes, decides per message whether to download
	 * media or to enqueue. _last tracks the newest message whose sending options allow a
	 * notification. The batch result is returned unchanged, and a failed ApiGate check returns an
	 * already-finished result holding null.
	 */
	public final AsyncResult<Collection<ChatRoomMessage>> getMessages(long arg, List<ImProtocol.ReceivedMessage> arg1, Map<Long, ReceiptInfo> arg2, final Collection<Long> arg3, Collection<Long> arg4) {
		if(ApiGate.isAllowed(strings[13])) {
			return MessageConverter.convertBatch(arg, arg1, arg2, arg3, arg4).continueWith(new AsyncContinuation<List<ChatRoomMessage>, Collection<ChatRoomMessage>>() {
				@Override
				public final Collection<ChatRoomMessage> then(AsyncResult<List<ChatRoomMessage>> arg) throws Exception {
					List<ChatRoomMessage> _AsyncResult = arg.getResult();
					ChatRoomMessage _last = null;
					if(_AsyncResult == null) {
						return null;
					}
					Object[] _messages = _AsyncResult.toArray();

					// Messages in the batch are enqueued or flagged to notify only when arg3 is
					// non-empty.
					boolean _hasPendingMessagesToReceive=!arg3.isEmpty();

					int _size = _messages.length;
					boolean _isLast = false;
					ChatRoomMessage _Message = null;
					boolean _needAutoDownload = false;

					for(int _i = 0; _i < _size; _i=_i+1) {
						_Message=(ChatRoomMessage)_messages[_i];
						if( _Message.getSendingOptions() == null || _Message.getSendingOptions().isShowNotification()) {
							_last = _Message;
						}
						// only the latest 20 messages of a batch are downloaded automatically
						_needAutoDownload=((_size > 20 && _size - 20 > _i) || !_Message.getContent().needAutoDownloadWhenRecv())?false:true;
						_isLast=((_size - 1 == _i))?true:false;

						// Only the last message of the batch can trigger an enqueue, and it
						// enqueues _last with notify true and fetch false. If no message allowed a
						// notification, _last is null and processMessage only logs it.
						if(!_needAutoDownload) {
							if(_hasPendingMessagesToReceive && _isLast) {
								MessageNotifier.this.enqueue(_last, true, false);
							}
						} else {
							// Downloads are started with fetch false. Notify is true only for the
							// batch's last message when arg3 is non-empty, so earlier downloads
							// complete without notifying.
							MessageNotifier.this.tryAutoDownload(_Message, (_hasPendingMessagesToReceive && _isLast), false, true);
						}
					}

					return arg.getResult();
				}
			});
		} else {
			Logger.printWarn(strings[10], strings[12]);
			return AsyncResult.of(null);
		}
	}

	/**
	 * Converts a live packet and either starts its media download or enqueues it with the caller's
	 * notify and fetch flags. When the ApiGate check fails, the result is null and nothing is
	 * converted.
	 */
	public final ChatRoomMessage fetchMessage(MessagePacket arg, boolean arg1, boolean arg2, int arg3) {
        if(ApiGate.isAllowed(strings[15])) {
	        String _MessageID = arg.getContent().toStringUtf8();
			Logger.debug(strings[10], new StringBuilder(strings[14]).append(_MessageID).toString());
	        ChatRoomMessage _Message = (ChatRoomMessage) MessageConverter.convertPacket(arg, arg3);
	        if(!MessageNotifier.this.tryAutoDownload(_Message, arg1, arg2, false)) {
		        MessageNotifier.this.enqueue(_Message, arg1, arg2);
	        }

			return _Message;
        }else {
			Logger.printWarn(strings[10], strings[16]);
            return null;
        }

	}

	/**
	 * Shows a notification right away without queueing, and a null message is ignored.
	 */
	public final void notifyMessage(ChatRoomMessage message) {
		if(message != null) {
			this.showNotification(message);
		}
	}

	/**
	 * Runs fetchMessage off the caller's thread with notify and fetch both true. The result is
	 * dropped.
	 */
	public final void receiveMessageAsync(final MessagePacket arg) {
		AsyncResult.async(new Callable<Object>() {
			@Override
			public final Object call() throws Exception {
				MessageNotifier.this.fetchMessage(arg, true, true, 2);
				return null;
			}
		});
	}

	/**
	 * Runs loadMessage off the caller's thread with notify true, passing arg1 through to the
	 * converter.
	 */
	public final void loadMessageAsync(final ImProtocol.ReceivedMessage arg, final int arg1) {
		AsyncResult.async(new Callable<Object>() {
			@Override
			public final Object call() throws Exception {
				MessageNotifier.this.loadMessage(arg, true, arg1);
				return null;
			}
		});
	}

	/**
	 * Removes the notification that showNotification posted for this conversation, using the same
	 * target ID plus app key hashCode.
	 */
	public final void cancelNotification(String targetID, String appKey) {
		if ( targetID == null || appKey == null)
			return;
		this.notificationManager.cancel((targetID + appKey).hashCode());
	}

	/**
	 * Later messages are queued again until start2 runs. Messages already in the queue are
	 * dropped, not processed.
	 */
	public final void stop() {
		this.notificationManager.cancelAll();
		this.started.set(false);
		this.queue.clear();
	}

	/**
	 * After started turns true, enqueue processes new messages on their own threads while this
	 * worker drains older ones. Their relative order is therefore not kept.
	 */
	public final void start2() {
		this.started.set(true);
		if(this.started.get()) {
			Logger.debug(strings[10], new StringBuilder(strings[11]).append(this.queue.size).toString());
			
			new Thread(new Runnable() {
				private static final String strings[];
				static{
					// Same decoding scheme as the outer table, for two entries and with a key
					// cycle of 6, 96, 56, 40 and 23. The default branch stores slot 0 and case 0
					// stores slot 1 and publishes the array.
					String decoded[] =new String[2];
					String encoded = "";
					int state =-1;
					int index = 0;
					outer:
					while (true)
					{
						char[] chars = encoded.toCharArray();
						int length = chars.length;
						int position = 0;
						boolean decode;
						if (length <= 1) {
							decode = true;
						}
						else {
							decode = false;
						}
						while (true)
						{
							if (decode)
							{
								int counter = position;
								for (;;)
								{
									char c = chars[position];
									int keyIndex = counter % 5;
									int key;
									if (keyIndex == 0) {
										key = 6;
									}
									else if (keyIndex == 1) {
										key = 96;
									}
									else if (keyIndex == 2) {
										key = 56;
									}
									else if (keyIndex == 3) {
										key = 40;
									}
									else {
										key = 23;
									}
									chars[position] = (char)(c ^ key);
									counter++;
									if (length != 0) {
										break;
									}
									position = length;
								}
								position = counter;
								decode = false;
								continue;
							}
							if (length <= position)
							{
								String value = new String(chars).intern();
								switch (state)
								{
									case 0:
										decoded[index] = value;
										strings = decoded;
										break outer;
									default:
										decoded[index] = value;
										state = 0;
										index = 1;
										encoded = "";
										break;
								}
								break;
							}
							decode = true;
						}
					}
				}

				@Override
				public final void run() {
					// Takes one entry at a time until the queue is empty and processes each with
					// its stored flags.
					while(MessageNotifier.this.queue.hasItems()) {
						Logger.debug(strings[0], new StringBuilder(strings[1]).append(MessageNotifier.this.queue.size).toString());
						PendingMessage _PendingMessage = (PendingMessage)MessageNotifier.this.queue.take();
						MessageNotifier.this.processMessage(_PendingMessage.message, _PendingMessage.shouldNotify, _PendingMessage.shouldFetch);
					}
				}
			}).start();
		}
	}



	/**
	 * Carries the message and its routing flags across an asynchronous download so that onComplete
	 * can enqueue them exactly as the caller would have.
	 */
	private final class DownloadCallback extends DownloadCompletionCallback {
		private boolean shouldFetch;
		private boolean shouldNotify;
		private ChatRoomMessage message;
		private static final String strings[];
		static{
			// Two-entry table decoded like the others, with a key cycle of 61, 14, 66, 48 and 37.
			String decoded[] =new String[2];
			String encoded = "";
			int state =-1;
			int index = 0;
			outer:
			while (true)
			{
				char[] chars = encoded.toCharArray();
				int length = chars.length;
				int position = 0;
				boolean decode;
				if (length <= 1) {
					decode = true;
				}
				else {
					decode = false;
				}
				while (true)
				{
					if (decode)
					{
						int counter = position;
						for (;;)
						{
							char c = chars[position];
							int keyIndex = counter % 5;
							int key;
							if (keyIndex == 0) {
								key = 61;
							}
							else if (keyIndex == 1) {
								key = 14;
							}
							else if (keyIndex == 2) {
								key = 66;
							}
							else if (keyIndex == 3) {
								key = 48;
							}
							else {
								key = 37;
							}
							chars[position] = (char)(c ^ key);
							counter++;
							if (length != 0) {
								break;
							}
							position = length;
						}
						position = counter;
						decode = false;
						continue;
					}
					if (length <= position)
					{
						String value = new String(chars).intern();
						switch (state)
						{
							case 0:
								decoded[index] = value;
								strings = decoded;
								break outer;
							default:
								decoded[index] = value;
								state = 0;
								index = 1;
								encoded = "";
								break;
						}
						break;
					}
					decode = true;
				}
			}
		}

		DownloadCallback(ChatRoomMessage arg, boolean arg1, boolean arg2) {
			super(false);
			// The default true values are overwritten at once by the constructor arguments, so
			// only arg1 and arg2 count.
			this.shouldNotify=true;
			this.shouldFetch=true;
			this.message=arg;
			this.shouldNotify=arg1;
			this.shouldFetch=arg2;
		}

		@Override
		public final void onComplete(int arg2, String arg3, File arg4) {
			String _targetID = this.message.getTargetID();
			ConversationType _ct = this.message.getTargetType();

			LocalConversation _Conversation=ConversationCache.getInstance().getConversation(_ct, _targetID, this.message.getTargetAppKey());
			if(_Conversation == null) {
				Logger.warn(strings[0],strings[1]);
				return;
			}

			if(!(this.message.getContent() instanceof CompoundContent)){
				MessageStatus _MessageStatus = MessageStatus.receive_success;
				if(arg2 == 0) {
					switch(this.message.getContentType()) {
						case image:
						{
							((ImageContent)this.message.getContent()).setLocalThumbnailPath(arg4.getAbsolutePath());
							break;
						}
						case voice:
						{
							((VoiceContent)this.message.getContent()).setLocalPath(arg4.getAbsolutePath());
							break;
						}
						default:break;
					}

					_Conversation.updateMessageContent(this.message, this.message.getContent());
				}else {
					_MessageStatus=MessageStatus.receive_fail;
				}

				if(MessageDirect.receive == this.message.getDirect()) {
					_Conversation.updateMessageStatus(this.message, _MessageStatus);
				}
			}

			MessageNotifier.this.enqueue(this.message, this.shouldNotify, this.shouldFetch);
		}
	}

	/**
	 * Queue entry that keeps a message with its notify and fetch flags until start2's worker hands
	 * them to processMessage.
	 */
	private final class PendingMessage {
		public PendingMessage(ChatRoomMessage arg, boolean arg1, boolean arg2) {
			super();
			this.message=arg;
			this.shouldNotify=arg1;
			this.shouldFetch=arg2;
		}

		public ChatRoomMessage message;
		boolean shouldFetch;
		boolean shouldNotify;
	}
}
