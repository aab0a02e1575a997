/*
 * Asks the server to publish an announcement for one group and, if the server accepts it, stores
 * the announcement locally and can also post its text into the group chat. The constructor keeps
 * the group id, text and chat flag. buildRequest packs them into a protobuf packet, and
 * handleResponse turns the reply into a saved GroupAnnouncement. handleResponse, onEmptyResponse
 * and onServerError all report back through dispatchResult. The static block fills strings and TAG
 * when the class loads, and toAnnouncementJson reads strings from there.
 */
package cn.zensaro.biz.announce;

import cn.zensaro.common.task.AsyncResult;
import cn.zensaro.common.json.JsonUtils;
import cn.zensaro.biz.cache.AnnouncementCache;
import cn.zensaro.biz.cache.ConversationCache;
import cn.zensaro.biz.conversation.GroupAnnouncement;
import cn.zensaro.biz.protocol.proto.group.GroupNoticeProto;
import cn.zensaro.support.google.gson.JsonObject;
import cn.zensaro.support.google.gson.annotations.Expose;
import cn.zensaro.support.google.protobuf.ByteString;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;

import java.util.concurrent.Callable;

public class GroupAnnouncementTask extends ProtocolRequest
{
    /**
     * Six decoded constants set by the static block: slots 0 to 4 are the JSON keys used by
     * toAnnouncementJson, and slot 5 is the message for an empty response.
     */
    static final String[] strings;
    private static final String TAG;
    @Expose
    long groupId;
    @Expose
    String text;
    /**
     * When true, a successful reply also sends the announcement text as a message into the group
     * conversation.
     */
    boolean notifyChat;
    
    /**
     * The command number 86 given to the superclass is the same one buildRequest puts in its
     * packet.
     */
    public GroupAnnouncementTask(final long groupId, final String text, final boolean notifyChat, final long n, final long n2) {
        super(86, n2, n);
        this.groupId = groupId;
        this.text = text;
        this.notifyChat = notifyChat;
    }
    
    /**
     * Serialises an announcement into a JSON object with five properties: id, text, uid, creation
     * time and group id, keyed by strings[0], [3], [1], [2] and [4]. handleResponse attaches the
     * result to the chat message.
     */
    static String toAnnouncementJson(final GroupAnnouncement groupAnnouncement) {
        final JsonObject jsonObject = new JsonObject();
        final String[] strings = GroupAnnouncementTask.strings;
        jsonObject.addProperty(strings[0], groupAnnouncement.getAnnounceID());
        jsonObject.addProperty(strings[3], groupAnnouncement.getText());
        jsonObject.addProperty(strings[1], groupAnnouncement.getUid());
        jsonObject.addProperty(strings[2], groupAnnouncement.getCtime());
        jsonObject.addProperty(strings[4], groupAnnouncement.getGroupID());
        return JsonUtils.toJson(jsonObject);
    }
    
    @Override
    final ProtocolPacket buildRequest(final long n, final String s) {
        final GroupNoticeProto.GroupNoticeProtoBuilder builder = GroupNoticeProto.newBuilder();
        builder.setGid(this.groupId);
        if (this.text != null) {
            builder.setText(ByteString.copyFromUtf8(this.text));
        }
        return new ProtocolPacket(86, 1, n, s, builder.build());
    }
    
    @Override
    public final void onEmptyResponse() {
        this.dispatchResult(871201, GroupAnnouncementTask.strings[5], new Object[0]);
    }
    
    @Override
    public final void handleResponse(final ProtocolPacket protocolPacket) {
        AsyncResult.submit(new Callable() {
            private static final String extraKey;
            
            static {
                char[] chars = "".toCharArray();
                int length = chars.length;
                int pos = 0;
                if (length <= 1 || length > pos) {
                    do {
                        int next = pos;
                        while (true) {
                            char ch = chars[pos];
                            int mod = next % 5;
                            chars[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 19 : 9 : 92 : 127 : 67));
                            next++;
                            if (length != 0) {
                                break;
                            }
                            pos = length;
                        }
                        pos = next;
                    } while (length > pos);
                }
                extraKey = new String(chars).intern();
            }
            
            @Override
            public final Object call() throws Exception {
                // The code and message are read first because both the immediate dispatch and the
                // later send callback report them.
                final int responseCode = protocolPacket.head.getCode();
                final String responseMessage = protocolPacket.head.getMessage().toStringUtf8();
                // Code 0 is the success path. announceId and ctime come from the server reply,
                // while the group id, text and the task's inherited uid come from this task.
                if (responseCode == 0) {
                    final int announceId = ((GroupNoticeProto) protocolPacket.getBody()).getAnnounceId();
                    final long ctime = ((GroupNoticeProto) protocolPacket.getBody()).getCtime();
                    final GroupAnnouncement groupAnnouncement = new GroupAnnouncement(GroupAnnouncementTask.this.groupId, announceId, GroupAnnouncementTask.this.text, GroupAnnouncementTask.this.uid, ctime);
                    // The announcement is cached before any chat message is made, so it stays
                    // stored even if no message goes out.
                    AnnouncementCache.getInstance();
                    AnnouncementCache.saveAnnouncement(groupAnnouncement);
                    if (GroupAnnouncementTask.this.notifyChat) {
                        // Looks up the group conversation and creates it when it is missing; if
                        // this still yields null, control drops to the plain dispatch below.
                        Conversation conversation = ConversationCache.getInstance().getGroupConversation(GroupAnnouncementTask.this.groupId);
                        if (conversation == null) {
                            conversation = ConversationCache.getInstance().createGroupConversation(GroupAnnouncementTask.this.groupId);
                        }
                        if (conversation != null) {
                            final TextContent textContent = new TextContent(GroupAnnouncementTask.this.text);
                            // The message body is the plain announcement text; the full
                            // announcement JSON goes with it as a string extra keyed by extraKey.
                            textContent.setStringExtra(extraKey, toAnnouncementJson(groupAnnouncement));
                            final Message sendMessage = conversation.createSendMessage(textContent);
                            if (sendMessage != null) {
                                // When a message exists, the result is dispatched only from the
                                // send-complete callback. It passes the server's responseCode and
                                // responseMessage with the announcement and the message, not
                                // sendCode or sendDesc. Returning right after sending skips the
                                // dispatch below.
                                sendMessage.setOnSendCompleteCallback(new BasicCallback() {
                                    @Override
                                    public void gotResult(final int sendCode, final String sendDesc) {
                                        GroupAnnouncementTask.this.dispatchResult(responseCode, responseMessage, groupAnnouncement, sendMessage);
                                    }
                                });
                                JMessageClient.sendMessage(sendMessage);
                                return null;
                            }
                        }
                    }
                    // Reached on success when notifyChat is false or when no conversation or
                    // message could be made; it dispatches the announcement without a message.
                    GroupAnnouncementTask.this.dispatchResult(responseCode, responseMessage, groupAnnouncement);
                    return null;
                }
                // A non-zero code dispatches the server's code and message with no payload, and
                // nothing is cached.
                GroupAnnouncementTask.this.dispatchResult(responseCode, responseMessage, new Object[0]);
                return null;
            }
        });
    }
    
    @Override
    public final void onServerError(final String s) {
        this.dispatchResult(871300, s, new Object[0]);
    }
    
    static {
        // Fills strings one slot per outer pass. Each pass XORs every char of the current input
        // with a key picked by its index mod 5 and interns the result, then state picks the slot.
        // States -1, 0, 1, 2, 3 and 4 store slots 0 to 5 in that order. State 4 also publishes the
        // array to strings, sets TAG to the simple class name and leaves the loop.
        String[] decoded = new String[6];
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
                // decoding switches between transforming one char, which moves pos on by one, and
                // checking whether pos has reached the end of the array.
                if (decoding != 0) {
                    int next = pos;
                    while (true) {
                        char ch = chars[pos];
                        int mod = next % 5;
                        chars[pos] = (char) (ch ^ (mod != 0 ? mod != 1 ? mod != 2 ? mod != 3 ? 120 : 62 : 31 : 45 : 56));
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
                                if (state != 3) {
                                    if (state == 4) {
                                        decoded[slot] = value;
                                        strings = decoded;
                                        TAG = GroupAnnouncementTask.class.getSimpleName();
                                        break outer;
                                    }
                                    decoded[slot] = value;
                                    encoded = "";
                                    state = 0;
                                    slot = 1;
                                } else {
                                    decoded[slot] = value;
                                    slot = 5;
                                    encoded = "";
                                    state = 4;
                                }
                            } else {
                                decoded[slot] = value;
                                encoded = "";
                                slot = 4;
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
