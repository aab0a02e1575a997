/*
 * Turns a batch of synced offline messages into local prompt messages, one per synced message,
 * after fetching the senders' user info. userIds is filled by collectUserIds and read by
 * fetchAndSend, which fetches exactly those uids and compares the fetched count with them, so
 * collecting must come before fetching. After a full fetch, sendGrouped puts the messages into
 * buckets by conversation key, and sendPrompts makes the prompts in each single or group
 * conversation. sendPrompts either gathers them into one OfflineMessageEvent per conversation or
 * posts each one through MessageNotifier. Each bucket's raw messages are then saved to
 * MessageStore. The BasicCallback that is passed in gets the outcome.
 */
package cn.zensaro.biz.offline;

import cn.zensaro.common.log.Logger;
import cn.zensaro.common.event.EventBus2;
import cn.zensaro.biz.cache.ConversationCache;
import cn.zensaro.biz.cache.MessageStore;
import cn.zensaro.biz.cache.UserCache;
import cn.zensaro.biz.conversation.LocalConversation;
import cn.zensaro.biz.conversation.LocalUserInfo;
import cn.zensaro.biz.protocol.proto.message.SyncMessage;
import cn.zensaro.biz.notify.MessageNotifier;
import cn.zensaro.biz.util.ApiGate;
import cn.zensaro.biz.util.UserInfoFetcher;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflinePromptSender extends OfflineTask
{
    /**
     * Five decoded constants set by the static block: the single-chat key suffix, the prompt text
     * suffix, the message shared by the notifier post and the skip callback, and two log prefixes.
     */
    private static final String[] strings;
    private static final String TAG;
    /**
     * When true, prompts are gathered and posted as one event per conversation, and fetchAndSend
     * skips its already-stored check. When false, each prompt goes to MessageNotifier as soon as
     * it is made.
     */
    private boolean collect;
    /**
     * Sender uids gathered over collectUserIds calls. The LinkedHashSet drops duplicates and keeps
     * them in first-seen order, and nothing in this class clears it.
     */
    private Set<Long> userIds;
    
    public OfflinePromptSender(final boolean collect) {
        this.userIds = new LinkedHashSet<Long>();
        this.collect = collect;
    }
    
    // Groups the messages by conversation key and sends a prompt for each group
    private void sendGrouped(final List<SyncMessage> list) {
        // A single-chat message (gid 0) is keyed by its uid plus strings[0], and a group message
        // by its gid alone. For example, uid 42 with gid 0 gives "42" followed by strings[0], and
        // gid 7 gives "7".
        final HashMap<String, List<SyncMessage>> hashMap = new HashMap<String, List<SyncMessage>>();
        for (final SyncMessage syncMessage : list) {
            final String key = (syncMessage.getGid() == 0L
                    ? new StringBuilder().append(syncMessage.getUid()).append(OfflinePromptSender.strings[0])
                    : new StringBuilder().append(syncMessage.getGid())).toString();
            // Fetches the bucket or starts a new one. Putting it back each time changes nothing,
            // since the same list object is stored.
            List<SyncMessage> group = hashMap.get(key);
            if (group == null) {
                group = new ArrayList<SyncMessage>();
            }
            group.add(syncMessage);
            hashMap.put(key, group);
        }
        // HashMap iteration order is unspecified, so conversations are handled in no fixed order.
        // Each bucket's messages are saved right after its prompts have been made.
        for (final Map.Entry<String, List<SyncMessage>> entry : hashMap.entrySet()) {
            this.sendPrompts(entry.getKey(), entry.getValue());
            MessageStore.getInstance().saveMessages(0L, entry.getValue());
        }
    }
    
    private void sendPrompts(final String s, final List<SyncMessage> list) {
        // The split count picks the case. More than one part means a single chat whose first part
        // is parsed as the peer uid; otherwise the first part is parsed as a group id.
        // Long.parseLong throws if that part is not a number.
        final String[] split = s.split("");
        LocalUserInfo userInfo;
        LocalConversation conversation;
        if (split.length > 1) {
            userInfo = UserCache.getInstance().getUserInfo(Long.parseLong(split[0]));
            // An unknown peer leaves conversation null, so this bucket gets no prompts, although
            // sendGrouped still saves its messages.
            if (userInfo != null) {
                conversation = ConversationCache.getInstance().createSingleConversation(userInfo.getUserName(), userInfo.getAppKey());
            }
            else {
                conversation = null;
            }
        }
        else {
            conversation = ConversationCache.getInstance().createGroupConversation(Long.parseLong(split[0]));
            userInfo = null;
        }
        if (conversation != null) {
            final List<Message> list2 = new ArrayList<Message>();
            final Iterator<SyncMessage> iterator = list.iterator();
            while (iterator.hasNext()) {
                final SyncMessage syncMessage = iterator.next();
                Logger.f(OfflinePromptSender.TAG, new StringBuilder(OfflinePromptSender.strings[3]).append(syncMessage.getMsgId()).toString());
                LocalUserInfo senderInfo;
                // In a single chat every message uses the peer's info; in a group, each message's
                // sender is looked up by that message's own uid.
                if (split.length > 1) {
                    senderInfo = userInfo;
                }
                else {
                    senderInfo = UserCache.getInstance().getUserInfo(syncMessage.getUid());
                }
                String displayName = null;
                String userName = null;
                String appKey = null;
                // Without cached info, the three names stay null, and userName and appKey are
                // passed to receiveMessage as null.
                if (senderInfo != null) {
                    displayName = senderInfo.getDisplayName();
                    userName = senderInfo.getUserName();
                    appKey = senderInfo.getAppKey();
                }
                // Each synced message becomes a local PromptContent message whose text is the
                // sender's display name plus strings[1]. It keeps the original create time and
                // message id.
                final Message receiveMessage = conversation.receiveMessage(new PromptContent(displayName + OfflinePromptSender.strings[1], PromptContent.PromptType.app_rprbs), "", userName, appKey, syncMessage.getCreateTime(), syncMessage.getMsgId(), "");
                // Collect mode holds the prompt for one batched event; otherwise each prompt is
                // posted at once with code 0 and strings[2].
                if (this.collect) {
                    list2.add(receiveMessage);
                }
                else {
                    MessageNotifier.getInstance();
                    MessageNotifier.postEvent(0, OfflinePromptSender.strings[2], receiveMessage);
                }
            }
            // Posts the batch only if something was gathered, so when collect is false no
            // OfflineMessageEvent is ever posted.
            if (!list2.isEmpty()) {
                EventBus2.getInstance().post(new OfflineMessageEvent(conversation, list2));
            }
        }
    }
    
    /**
     * Returns true only for code 999.
     */
    static boolean isRetryCode(final int n) {
        return n == 999;
    }
    
    @Override
    protected final void collectUserIds(final String s, final List<SyncMessage> list, final int n) {
        final Iterator<SyncMessage> iterator = list.iterator();
        while (iterator.hasNext()) {
            this.userIds.add(iterator.next().getUid());
        }
    }
    
    @Override
    protected final void fetchAndSend(final List<SyncMessage> messages, final BasicCallback basicCallback) {
        if (this.collect || !MessageStore.getInstance().hasMessage(0L, messages.get(0).getMsgId())) {
            // sendGrouped runs only inside this callback, so prompts are made and messages saved
            // only after the user-info fetch reports back.
            UserInfoFetcher.fetchUserInfos(this.userIds, new GetUserInfoListCallback() {
                private static final String[] strings;
                
                static {
                    // Decodes the callback's two messages with its own XOR key cycle (each char's
                    // key is picked by its index mod 5). State -1 stores slot 0, the success
                    // message, and state 0 stores slot 1, the failure message, and then publishes
                    // strings.
                    String[] decoded = new String[2];
                    String encoded = "";
                    int state = -1;
                    int slot = 0;
                    outer: while (true) {
                        char[] chars = encoded.toCharArray();
                        int length = chars.length;
                        int pos = 0;
                        int decoding;
                        if (length <= 1) {
                            decoding = 1;
                        } else {
                            decoding = 0;
                        }
                        while (true) {
                            if (decoding != 0) {
                                int next = pos;
                                while (true) {
                                    char ch = chars[pos];
                                    int mod = next % 5;
                                    chars[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 35 : 19 : 28 : 85 : 2));
                                    next++;
                                    if (length != 0) {
                                        break;
                                    }
                                    pos = length;
                                }
                                pos = next;
                                decoding = 0;
                                continue;
                            }
                            if (length <= pos) {
                                String value = new String(chars).intern();
                                if (state != 0) {
                                    decoded[slot] = value;
                                    state = 0;
                                    slot = 1;
                                    encoded = "";
                                    break;
                                }
                                decoded[slot] = value;
                                strings = decoded;
                                break outer;
                            }
                            decoding = 1;
                        }
                    }
                }
                
                @Override
                public final void gotResult(final int n, final String s, final List<UserInfo> list) {
                    // Success needs a non-null list whose size equals the number of gathered uids.
                    // For example, 3 uids with 2 users returned fails with 871105, and then no
                    // prompts are made and nothing is saved. The fetch's own result code n is not
                    // checked.
                    if (list != null && (list == null || list.size() == OfflinePromptSender.this.userIds.size())) {
                        OfflinePromptSender.this.sendGrouped(messages);
                        ApiGate.invoke(basicCallback, 0, strings[0]);
                        return;
                    }
                    ApiGate.invoke(basicCallback, 871105, strings[1]);
                }
            });
            return;
        }
        Logger.d(OfflinePromptSender.TAG, new StringBuilder(OfflinePromptSender.strings[4]).append(messages.get(0).getMsgId()).toString());
        ApiGate.invoke(basicCallback, 0, OfflinePromptSender.strings[2]);
    }
    
    static {
        // Each outer pass XORs the current input's chars with a key picked by index mod 5 and
        // interns the result, then state picks the slot. States -1, 0, 1, 2 and 3 store slots 0 to
        // 4 in that order, and state 3 also publishes the array to strings, sets TAG to the simple
        // class name and leaves the loop.
        String[] decoded = new String[5];
        String encoded = "";
        int state = -1;
        int slot = 0;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int decoding;
            if (length <= 1) {
                decoding = 1;
            } else {
                decoding = 0;
            }
            while (true) {
                if (decoding != 0) {
                    int next = pos;
                    while (true) {
                        char ch = chars[pos];
                        int mod = next % 5;
                        chars[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 22 : 10 : 85 : 15 : 46));
                        next++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = next;
                    decoding = 0;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    if (state != 0) {
                        if (state != 1) {
                            if (state != 2) {
                                if (state == 3) {
                                    decoded[slot] = value;
                                    strings = decoded;
                                    TAG = OfflinePromptSender.class.getSimpleName();
                                    break outer;
                                }
                                decoded[slot] = value;
                                encoded = "";
                                state = 0;
                                slot = 1;
                            } else {
                                decoded[slot] = value;
                                slot = 4;
                                encoded = "";
                                state = 3;
                            }
                        } else {
                            decoded[slot] = value;
                            encoded = "";
                            slot = 3;
                            state = 2;
                        }
                    } else {
                        decoded[slot] = value;
                        encoded = "";
                        slot = 2;
                        state = 1;
                    }
                    break;
                }
                decoding = 1;
            }
        }
    }
}
