/*
 * Stores and reads chat messages in a SQLite table named by dbName, going through DbWriter for
 * every query, insert, update and delete. Before reading or writing rows, each public method runs
 * a probe query built from strings[9] and the table name, either synchronously (tableExists) or
 * asynchronously (hasMessages); if that probe returns no rows or the name is empty, the method
 * logs and returns false, null or the list unchanged. Rows map to ChatRoomMessage through
 * toContentValues on write and buildMessage on read, and a read can queue async write-backs to the
 * same row. Rows are addressed either by the local auto-increment id or by the server message id,
 * and saves reuse an existing row with the same server id instead of inserting a second one. The
 * receipt batch update and the batch save each run as one DbWriter transaction.
 */
package cn.zensaro.biz.groupmember;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.common.json.JsonUtils;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.task.AsyncContinuation;
import cn.zensaro.common.task.AsyncResult;
import cn.zensaro.storage.db.DbSession;
import cn.zensaro.biz.SdkConfig;
import cn.zensaro.biz.conversation.ChatRoomMessage;
import cn.zensaro.biz.protocol.entity.receipt.ReceiptInfo;
import cn.zensaro.biz.protocol.parser.message.UnknownMessageFactory;
import cn.zensaro.biz.util.ApiGate;
import cn.zensaro.biz.util.SqlUtils;
import cn.zensaro.support.google.gson.reflect.TypeToken;
import cn.jpush.im.android.api.content.CustomContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageReceiptStatusChangeEvent;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static members and a final class, so every caller shares the same string table and nothing
 * is cached between calls; the probe query is re-run on every operation.
 */
public final class MessageDao {

    /**
     * Class-wide table of column names, SQL fragments and log texts, decoded once during class
     * initialization. Methods refer to entries only by index, so reordering the array or changing
     * its length changes what every strings[n] reference means.
     */
    private static final String[] strings = decodeStrings(new String[]{
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
    }, 46, 115, 67, 11, 23);

    // Each table is XOR-coded with five key values used in turn.
    private static String[] decodeStrings(String[] encoded, int key0, int key1, int key2, int key3, int key4) {
        // The output has the same length as the input, so index n of the result always corresponds
        // to index n of the input.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                // Character i takes key number i % 5, so in a seven-character entry the keys run
                // key0 to key4, then key0 and key1 again.
                switch (i % 5) {
                    case 0:
                        key = key0;
                        break;
                    case 1:
                        key = key1;
                        break;
                    case 2:
                        key = key2;
                        break;
                    case 3:
                        key = key3;
                        break;
                    default:
                        key = key4;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // Interning makes each decoded entry the canonical String instance, so equal entries
            // from different tables share one object.
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Async update keyed on the local row id. The update is issued only after hasMessages resolves
     * true, because continueWithTask chains it behind the probe; otherwise a warning is logged and
     * the result resolves to false. The where clause is one equality on the column named by
     * localStrings[1], bound to id.
     */
    private static AsyncResult<Boolean> updateMessageValues(final String dbName,
                                                            final int id,
                                                            final ContentValues values) {
        return hasMessages(dbName).continueWithTask(new AsyncContinuation() {
            // Decoded each time the continuation object is created, so once per call.
            private final String[] localStrings = decodeStrings(new String[]{"", "", ""}, 1, 56, 46, 113, 89);

            @Override
            public Object then(AsyncResult task) throws Exception {
                final boolean exists = (Boolean) task.getResult();
                if (exists) {
                    return DbWriter.updateAsync(dbName, values,
                            SqlUtils.whereEquals(new String[]{localStrings[1]}), new String[]{String.valueOf(id)});
                } else {
                    Logger.warn(localStrings[2], localStrings[0]);
                    return AsyncResult.forResult(false);
                }
            }
        });
    }

    /**
     * Writes the content's JSON into column strings[11] of the row with this local id,
     * asynchronously. updateContentAndType does the same synchronously and also rewrites the type
     * column.
     */
    public static AsyncResult<Boolean> updateContent(final String dbName,
                                                     final int id,
                                                     final MessageContent content) {
        final ContentValues values = new ContentValues();
        values.put(strings[11], content.toJson());
        return updateMessageValues(dbName, id, values);
    }

    /**
     * Async counterpart of updateMessageStatus: same column strings[12] and the same enum toString
     * text, but resolved through updateMessageValues.
     */
    public static AsyncResult<Boolean> updateStatus(final String dbName, final int id, final MessageStatus status) {
        final ContentValues values = new ContentValues();
        values.put(strings[12], status.toString());
        return updateMessageValues(dbName, id, values);
    }


    /**
     * Batch receipt update inside one DbWriter transaction. Returns metadata only for receipts
     * that lowered the stored unreceipt count, so callers can raise change events for exactly
     * those messages.
     */
    public static AsyncResult<List<MessageReceiptStatusChangeEvent.MessageReceiptMeta>>
    updateReceiptStatus(final String dbName, final Collection<ReceiptInfo> receiptInfos) {
        return DbWriter.runInTransaction(new DbWriter.Transaction() {
            private final String[] localStrings = decodeStrings(new String[]{"", "", "", "", "", "", ""},
                    65, 112, 116, 97, 12);

            @Override
            public Object execInTransaction(DbSession dbSession) throws JMessageException {
                final List<MessageReceiptStatusChangeEvent.MessageReceiptMeta> messageReceiptMetas
                        = new ArrayList<MessageReceiptStatusChangeEvent.MessageReceiptMeta>();
                // Every server id is seeded with 0 so the later get() never returns null; ids with
                // no stored row keep 0. Duplicate server ids in receiptInfos collapse into one
                // entry here.
                final Map<Long, Integer> serverMsgID2CurReceiptCnt = new HashMap<Long, Integer>();
                for (ReceiptInfo info : receiptInfos) {
                    serverMsgID2CurReceiptCnt.put(info.getServerMsgId(), 0);
                }
                Logger.debug(strings[0], strings[35] + dbName + strings[34] + serverMsgID2CurReceiptCnt);
                if (!serverMsgID2CurReceiptCnt.isEmpty()) {
                    // Stored counts are read only when the probe passes; otherwise every baseline
                    // stays 0.
                    if (tableExists(dbName)) {
                        Cursor cursor = DbWriter
                                .query(dbName,
                                        new String[]{strings[1], strings[5]},
                                        SqlUtils.whereIn(strings[1], serverMsgID2CurReceiptCnt.keySet()),
                                        null, null, null);
                        if (null != cursor && cursor.getCount() > 0) {
                            try {
                                while (cursor.moveToNext()) {
                                    long serverId = cursor.getLong(cursor.getColumnIndex(strings[1]));
                                    int oldCount = cursor.getInt(cursor.getColumnIndex(strings[5]));
                                    // Replaces the seeded 0 with the count stored in column
                                    // strings[5] for that server id.
                                    serverMsgID2CurReceiptCnt.put(serverId, oldCount);
                                }
                            } finally {
                                cursor.close();
                            }
                        } else if (null != cursor) {
                            cursor.close();
                        }
                    }
                    Logger.debug(strings[0], strings[33] + serverMsgID2CurReceiptCnt);
                }
                // One ContentValues is reused across iterations; both keys are overwritten each
                // time, so no value carries over from the previous receipt.
                ContentValues contentValues = new ContentValues();
                for (ReceiptInfo info : receiptInfos) {
                    Logger.debug(localStrings[1], localStrings[2] + info.getServerMsgId() + localStrings[0]
                            + info.getUnreceiptMtime()
                            + localStrings[6] + info.getUnreceiptCnt() + localStrings[3]
                            +
                            serverMsgID2CurReceiptCnt.get(info.getServerMsgId()));
                    // Accepts only a strictly lower count. Example: stored 5, receipt 3 gives an
                    // update to 3 and one meta; receipt 5 or 6 is skipped. A receipt whose server
                    // id has no row compares against 0. The map is not changed inside this loop,
                    // so two receipts for the same id are both compared with the original stored
                    // count and the later write wins.
                    if (info.getUnreceiptCnt() < serverMsgID2CurReceiptCnt.get(info.getServerMsgId())) {
                        contentValues.put(localStrings[5], info.getUnreceiptCnt());
                        contentValues.put(localStrings[4], info.getUnreceiptMtime());
                        // updateByServerId runs its own probe and a synchronous update; its result
                        // is ignored, so the meta is added even if that update wrote nothing.
                        updateByServerId(dbName, info.getServerMsgId(), contentValues);
                        messageReceiptMetas.add
                                (new MessageReceiptStatusChangeEvent.MessageReceiptMeta(info.getServerMsgId(),
                                        info.getUnreceiptCnt(), info.getUnreceiptMtime()));
                    }
                }
                return messageReceiptMetas;
            }
        });
    }


    /**
     * Matches the local id column strings[38], ordered by strings[6], and turns only the first row
     * into a message. Returns null when the probe fails or no row matches.
     */
    public static ChatRoomMessage getMessageById(int messageId, Object msgContent, ConversationType conversationType,
                                                 String dbName) {
        if (tableExists(dbName)) {
            Cursor cursor = DbWriter.query(dbName, null, SqlUtils.whereEquals(new String[]{strings[38]}),
                    new String[]{String.valueOf(messageId)}, strings[6], null);
            return readFirstMessage(cursor, dbName, msgContent, conversationType);
        }
        Logger.warn(strings[0], strings[39]);
        return null;
    }

    /**
     * Same as getMessageById but matched on the server id column strings[1]; if several rows share
     * that server id, the order clause decides which one is returned.
     */
    public static ChatRoomMessage getMessageByServerId(long messageId, Object msgContent,
                                                       ConversationType conversationType, String dbName) {
        if (tableExists(dbName)) {
            Cursor cursor = DbWriter.query(dbName, null, SqlUtils.whereEquals(new String[]{strings[1]}),
                    new String[]{String.valueOf(messageId)}, strings[6], null);
            return readFirstMessage(cursor, dbName, msgContent, conversationType);
        }
        Logger.warn(strings[0], strings[39]);
        return null;
    }

    /**
     * Returns null for a null or empty cursor. A non-null cursor is closed on every path,
     * including when building the message throws.
     */
    private static ChatRoomMessage readFirstMessage(Cursor cursor, String dbName, Object msgContent,
                                                    ConversationType conversationType) {
        ChatRoomMessage message = null;
        if (null != cursor && cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    message = buildMessageWithExtras(dbName, cursor, msgContent, conversationType);
                }
            } finally {
                cursor.close();
            }
        } else if (null != cursor) {
            cursor.close();
        }
        return message;
    }

    /**
     * Behaves the same as readFirstMessage; getLatestMessage uses it.
     */
    private static ChatRoomMessage readFirstMessageFromCursor(Cursor cursor, String dbName, Object msgContent,
                                                              ConversationType conversationType) {
        ChatRoomMessage message = null;
        if (null != cursor && cursor.getCount() > 0) {
            try {
                if (cursor.moveToFirst()) {
                    message = buildMessageWithExtras(dbName, cursor, msgContent, conversationType);
                }
            } finally {
                cursor.close();
            }
        } else if (null != cursor) {
            cursor.close();
        }
        return message;
    }

    /**
     * Queries all rows with order clause strings[28] and a limit argument, and returns the first
     * row as a message, or null when the probe fails or the table has no rows.
     */
    public static ChatRoomMessage getLatestMessage(Object msgContent, ConversationType conversationType, String dbName) {
        if (tableExists(dbName)) {
            Cursor cursor = DbWriter.query(dbName, null, null, null, strings[28], "");
            return readFirstMessageFromCursor(cursor, dbName, msgContent, conversationType);
        }

        Logger.warn(strings[0], strings[29]);
        return null;
    }

    /**
     * Maps the cursor's current row to a ChatRoomMessage, so the caller must have positioned the
     * cursor first. A read can also queue async write-backs to the same row (app key, resolved
     * content type).
     */
    private static ChatRoomMessage buildMessage(String dbName, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        ChatRoomMessage message;
        String type = cursor.getString(cursor.getColumnIndex(strings[10]));
        long ctime = cursor.getLong(cursor.getColumnIndex(strings[20]));
        long msgId = cursor.getLong(cursor.getColumnIndex(strings[1]));
        // this is auto inc id
        int autoIncId = cursor.getInt(cursor.getColumnIndex(strings[38]));
        ContentType contentType = null;
        try {
            // valueOf throws IllegalArgumentException for any stored name that is not a
            // ContentType constant, and that case becomes ContentType.unknown instead of failing
            // the read. A null type name throws NullPointerException, which is not caught here.
            contentType = ContentType.valueOf(type);
        } catch (IllegalArgumentException e) {
            contentType = ContentType.unknown;
        }

        if (contentType == ContentType.unknown) {
            Logger.info(strings[0], strings[37]);
            // Unknown rows are rebuilt from the raw JSON in column strings[17] through
            // UnknownMessageFactory, together with direction, create time and server id; the
            // remaining arguments are fixed at 0, 0L, null and false.
            message = UnknownMessageFactory.createUnknownMessage(cursor.getString(cursor.getColumnIndex(strings[17])),
                    MessageDirect.valueOf(cursor.getString(cursor.getColumnIndex(strings[18]))), ctime, msgId, 0, 0L,
                    null, false);
        } else {
            // Known types parse the JSON in column strings[11] into a MessageContent of that type.
            message = new ChatRoomMessage();
            message.setContent(MessageContent.fromJson(cursor.getString(cursor.getColumnIndex(strings[11])),
                    contentType));
            message.setContentType(contentType);
            message.setContentTypeName(type);
            message.setCreateTime(ctime);
            message.setServerMessageId(msgId);
        }

        // The factory result may be null; then no fields are set and null is returned.
        if (message != null) {
            message.init();
            // The local id from column strings[38] is also the key for both write-backs below.
            message.setId(autoIncId);
            message.setFromName(cursor.getString(cursor.getColumnIndex(strings[14])));
            message.setFromId(cursor.getString(cursor.getColumnIndex(strings[13])));
            // Direction and status are parsed with valueOf, so the stored text must be an exact
            // constant name; toContentValues writes both with toString, and the two must match or
            // this read throws.
            message.setDirect(MessageDirect.valueOf(cursor.getString(cursor.getColumnIndex(strings[18]))));
            message.setStatus(MessageStatus.valueOf(cursor.getString(cursor.getColumnIndex(strings[12]))));
            message.setSequence(cursor.getInt(cursor.getColumnIndex(strings[19])));
            // The read flag is an integer column; toContentValues writes 1 or 0.
            message.setHaveRead(cursor.getInt(cursor.getColumnIndex(strings[16])));
            message.setUnreceiptCnt(cursor.getInt(cursor.getColumnIndex(strings[5])));
            message.setUnreceiptMtime(cursor.getLong(cursor.getColumnIndex(strings[2])));
            // The at-list column holds the JSON written by toContentValues through
            // JsonUtils.toJson and is read back as a list of Long.
            List<Long> atList = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndex(strings[15])),
                    new TypeToken<List<Long>>() {
                    });

            message.setAtList(atList);

            String appKey = cursor.getString(cursor.getColumnIndex(strings[21]));
            // A row saved without an app key gets the current app key from JCoreInterface in
            // memory. When ApiGate allows the call named by strings[36], the same key is also
            // written to the row asynchronously, so later reads find it stored.
            if (TextUtils.isEmpty(appKey)) {
                final String selfAppKey = JCoreInterface.getAppKey();
                message.setFromAppKey(selfAppKey);

                final int autoInxId = message.getId();
                if (!ApiGate.isAllowed(strings[36])) {
                    AsyncResult.forResult(false);
                } else {
                    final ContentValues values = new ContentValues();
                    values.put(strings[21], JCoreInterface.getAppKey());
                    // Same probe-then-update chain as updateMessageValues, keyed by the local id
                    // captured in autoInxId. The returned AsyncResult is not awaited, so this read
                    // returns before the write finishes.
                    hasMessages(dbName).continueWithTask(new AsyncContinuation() {
                        private final String[] localStrings = decodeStrings(new String[]{"", "", ""},
                                1, 56, 46, 113, 89);

                        @Override
                        public Object then(AsyncResult task) throws Exception {
                            final boolean isTableExists = (Boolean) task.getResult();
                            if (isTableExists) {
                                return DbWriter.updateAsync(dbName, values,
                                        SqlUtils.whereEquals(new String[]{localStrings[1]}),
                                        new String[]{String.valueOf(autoInxId)});
                            } else {
                                Logger.warn(localStrings[2], localStrings[0]);
                                return AsyncResult.forResult(false);
                            }
                        }
                    });
                }
            } else {
                message.setFromAppKey(appKey);
            }

            // Runs only when the stored type name did not parse but the built message now reports
            // a known type. The resolved type name and the content JSON are then written back in
            // two separate async updates keyed by the local id, so later reads parse a known type.
            if (contentType == ContentType.unknown && message.getContentType() != ContentType.unknown) {
                int id = message.getId();
                ContentType type1 = message.getContentType();
                ContentValues values = new ContentValues();
                values.put(strings[10], type1.toString());
                updateMessageValues(dbName, id, values);
                updateContent(dbName, message.getId(), message.getContent());
            }
        }
        return message;
    }

    /**
     * Adds the caller-supplied target info and conversation type, which the row does not store; a
     * null from buildMessage passes straight through.
     */
    private static ChatRoomMessage buildMessageWithExtras(String dbName, Cursor cursor, Object msgContent,
                                                          ConversationType conversationType) {
        ChatRoomMessage message = buildMessage(dbName, cursor);
        if (message == null) {
            return null;
        }
        message.setTargetInfo(msgContent);
        message.setConversationType(conversationType);
        return message;
    }

    /**
     * Deletes with no where clause, so every row in the table, but only when the probe passes;
     * otherwise logs and returns false.
     */
    public static Boolean deleteAllMessages(String dbName) {
        if (tableExists(dbName)) {
            return DbWriter.delete(dbName, null, null);
        }
        Logger.warn(strings[0], strings[30]);
        return false;
    }

    /**
     * Inserts one message and sets its local id. Returns the local id of the new or existing row,
     * or 0 when the probe fails, in which case the message's id is left unchanged.
     */
    public static Long saveMessage(ChatRoomMessage message, final String dbName) {
        final ContentValues contentValues = toContentValues(message);
        long result = 0;
        if (tableExists(dbName)) {
            int flag = 0;
            // 插入有doc id的消息需要考虑重复问题
            if (0 != message.getServerMessageId()) {
                // A server id of 0 skips the duplicate lookup, so such messages always go to
                // insert.
                flag = getMessageFlag(message.getServerMessageId(), dbName);
            }
            // A found row is reused: nothing is written and its local id is returned, so saving
            // the same server message twice leaves one row. Example: server id 77 already stored
            // at local id 12 returns 12 with no insert.
            if (0 == flag) {
                result = DbWriter.insert(dbName, contentValues,
                        SQLiteDatabase.CONFLICT_IGNORE);
            } else {
                result = flag;
            }
            // The long row id is cast to int, which keeps only its low 32 bits.
            message.setId((int) result);
        } else {
            Logger.warn(strings[0], strings[22]);
        }
        return result;
    }

    /**
     * Runs a raw query built from strings[26], the table name, strings[24] and the conversation
     * id, and collects column strings[20] from each row. buildMessage reads that same column as
     * create time, and updateCreateTime writes it. Returns an empty list when the probe fails or
     * nothing matches.
     */
    public static List<Long> getMessageIds(int conversationId, String dbName) {
        List<Long> resultList = new ArrayList<Long>();
        if (tableExists(dbName)) {
            final String sql = strings[26] + dbName +
                    strings[24] + conversationId;
            Cursor cursor = DbWriter.rawQuery(sql, null);
            if (null != cursor && cursor.getCount() > 0) {
                try {
                    while (cursor.moveToNext()) {
                        resultList.add(cursor.getLong(cursor.getColumnIndex(strings[20])));
                    }
                } finally {
                    cursor.close();
                }
            } else if (null != cursor) {
                cursor.close();
            }
        }
        Logger.debug(strings[0], strings[23] + conversationId + strings[25]
                + dbName + strings[27] + resultList);
        return resultList;
    }

    /**
     * Builds every row in cursor order, appends it to the caller's list, and returns that same
     * list; the cursor is closed on every path. The cast to T is unchecked, so the list receives
     * ChatRoomMessage objects whatever T is.
     */
    private static <T extends Message> List<T> collectMessages(Cursor cursor,
                                                               List<T> list, String dbName,
                                                               Object msgContent,
                                                               ConversationType conversationType) {
        if (null != cursor && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    list.add((T) buildMessageWithExtras(dbName, cursor, msgContent, conversationType));
                }
            } finally {
                cursor.close();
            }
        } else {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * One page through queryMessagesPage using order fragment strings[8]; differs from
     * getMessagesPageDesc only in that fragment.
     */
    public static <T extends Message> List<T>
    getMessagesPageAsc(ArrayList<T> list, int conversationId,
                       int offset, Object msgContent,
                       ConversationType conversationType, String dbName)
            throws SQLiteException {
        return queryMessagesPage(list, strings[8], conversationId, offset, msgContent, conversationType, dbName);
    }

    /**
     * Appends every row, ordered by strings[6], to list with no paging; if the probe fails, list
     * is returned unchanged.
     */
    public static <T extends Message> List<T> getMessages(ArrayList<T> list, Object msgContent,
                                                          ConversationType conversationType,
                                                          String dbName) {
        if (tableExists(dbName)) {
            Cursor cursor = DbWriter.query(dbName, null, null,
                    null, strings[6], null);
            return collectMessages(cursor, list, dbName, msgContent, conversationType);
        }
        Logger.warn(strings[0], strings[7]);
        return list;
    }

    /**
     * The table name, order fragment, offset and conversation id are concatenated into the SQL
     * text between the fixed fragments strings[44], strings[42], strings[41] and strings[43]; no
     * bind arguments are used. Results are appended to list.
     */
    private static <T extends Message> List<T>
    queryMessagesPage(ArrayList<T> list, String orderBy,
                      int conversationId, int offset,
                      Object msgContent, ConversationType conversationType,
                      String dbName) {
        if (tableExists(dbName)) {
            final String sql = strings[44] +
                    dbName + strings[42] + orderBy
                    + strings[41] + offset + strings[43]
                    + conversationId;
            Cursor cursor = DbWriter.rawQuery(sql, null);
            return collectMessages(cursor, list, dbName, msgContent, conversationType);
        }
        Logger.warn(strings[0], strings[40]);
        return list;
    }

    /**
     * Synchronous update of column strings[20] on the row with this local id.
     */
    public static boolean updateCreateTime(String dbName, int messageId, long createTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(strings[20], createTime);
        return updateByMessageId(dbName, messageId, contentValues);
    }

    /**
     * Synchronously sets the server id column strings[1] on the row with this local id.
     */
    public static boolean updateServerMessageId(String dbName, int messageId, Long serverMessageId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(strings[1], serverMessageId);
        return updateByMessageId(dbName, messageId, contentValues);
    }

    /**
     * Matched by server id, and only a strictly newer mtime wins. Example: stored 1000, incoming
     * 1200 writes both count and mtime; incoming 1000 returns false. The count itself is not
     * compared, unlike updateReceiptStatus, so a newer receipt may raise it. With no row or a
     * failed probe the baseline is 0, so any positive mtime reaches updateByServerId, whose result
     * decides the return value.
     */
    public static boolean updateUnreceiptCount(String dbName, long msgId, int newUnreceiptCnt,
                                               long unreceiptMtime) {
        boolean result = false;
        long curMtime = getUnreceiptMtime(msgId, dbName);
        if (unreceiptMtime > curMtime) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(strings[5], newUnreceiptCnt);
            contentValues.put(strings[2], unreceiptMtime);
            result = updateByServerId(dbName, msgId, contentValues);
        }
        return result;
    }

    /**
     * Writes content JSON and content type in one update so the two columns change together;
     * String.valueOf stores a null type as the text "null".
     */
    public static boolean updateContentAndType(String dbName, int messageId, MessageContent content) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(strings[11], content.toJson());
        contentValues.put(strings[10], String.valueOf(content.getContentType()));
        return updateByMessageId(dbName, messageId, contentValues);
    }


    /**
     * Synchronous version of updateStatus, keyed on the local id.
     */
    public static boolean updateMessageStatus(String dbName, int messageId, MessageStatus status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(strings[12], status.toString());
        return updateByMessageId(dbName, messageId, contentValues);
    }


    // the local (auto inc) id of the message with the given server message id. if message not found, return 0
    private static int getMessageFlag(long messageId, String dbName) {
        // Reads only the first matching row and runs no probe, so callers run tableExists first;
        // saveMessage and saveMessages both do.
        int flag = 0;
        Cursor cursor = DbWriter.query(dbName, new String[]{strings[38]},
                SqlUtils.whereEquals(new String[]{strings[1]}),
                new String[]{String.valueOf(messageId)}, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToNext();
            flag = cursor.getInt(cursor.getColumnIndex(strings[38]));
            cursor.close();
        } else if (null != cursor) {
            cursor.close();
        }
        return flag;
    }

    /**
     * Returns 0 when the probe fails, no row matches, or the cursor has no first row;
     * updateUnreceiptCount compares against that 0.
     */
    private static long getUnreceiptMtime(long msgID, String dbName) {
        long unreceiptMtime = 0;
        if (tableExists(dbName)) {
            Cursor cursor = DbWriter.query(dbName, new String[]{strings[2]},
                    SqlUtils.whereEquals(new String[]{strings[1]}),
                    new String[]{String.valueOf(msgID)}, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                try {
                    if (cursor.moveToNext()) {
                        unreceiptMtime = cursor.getLong(cursor.getColumnIndex(strings[2]));
                    }
                } finally {
                    cursor.close();
                }
            } else if (null != cursor) {
                cursor.close();
            }
        }
        Logger.debug(strings[0], strings[4] + msgID + strings[3] + unreceiptMtime);
        return unreceiptMtime;
    }

    /**
     * A null cursor gives false; otherwise true exactly when it has at least one row. The cursor
     * is closed in both branches, so callers must not use it afterwards.
     */
    private static boolean hasRowsAndClose(Cursor cursor) {
        boolean result = false;
        if (null != cursor && cursor.getCount() > 0) {
            result = true;
            cursor.close();
        } else if (null != cursor) {
            cursor.close();
        }
        return result;
    }

    /**
     * Synchronous update keyed on the local id column strings[38]; logs and returns false when the
     * probe fails.
     */
    private static Boolean updateByMessageId(String dbName, int messageId, ContentValues contentValues) {
        if (tableExists(dbName)) {
            return DbWriter.update(dbName, contentValues,
                    SqlUtils.whereEquals(new String[]{strings[38]}),
                    new String[]{String.valueOf(messageId)});
        }
        Logger.warn(strings[0], strings[31]);
        return false;
    }

    /**
     * Same as updateByMessageId but keyed on the server id column strings[1], so every row with
     * that server id is updated.
     */
    private static Boolean updateByServerId(String dbName, long msgID, ContentValues contentValues) {
        if (tableExists(dbName)) {
            return DbWriter.update(dbName, contentValues,
                    SqlUtils.whereEquals(new String[]{strings[1]}),
                    new String[]{String.valueOf(msgID)});
        }
        Logger.warn(strings[0], strings[31]);
        return false;
    }

    /**
     * Deletes the row whose local id column strings[38] equals messageId and returns the result of
     * DbWriter.delete, or false when the probe fails.
     */
    public static Boolean getMessageFlagBoxed(int messageId, String dbName) {
        Boolean result = false;
        if (tableExists(dbName)) {
            result = DbWriter.delete(dbName,
                    SqlUtils.whereEquals(new String[]{strings[38]}),
                    new String[]{String.valueOf(messageId)});
        } else {
            Logger.warn(strings[0], strings[45]);
        }
        return result;
    }

    /**
     * Order fragment strings[32]; otherwise identical to getMessagesPageAsc.
     */
    public static <T extends Message> List<T> getMessagesPageDesc(ArrayList<T> list, int conversationId,
                                                                  int offset, Object msgContent,
                                                                  ConversationType conversationType, String dbName)
            throws SQLiteException {
        return queryMessagesPage(list, strings[32], conversationId, offset, msgContent, conversationType, dbName);
    }

    /**
     * Executes strings[46] followed by the table name as one statement, only when the probe
     * passes; nothing is returned to the caller.
     */
    public static void executeTableStatement(String dbName) {
        if (tableExists(dbName)) {
            DbWriter.execSQL(strings[46] + dbName);
            return;
        }
        Logger.warn(strings[0], strings[47]);
    }

    /**
     * Async form of tableExists. An empty or null name resolves to false at once; otherwise the
     * same probe query runs through rawQueryAsync, and the continuation checks the cursor and
     * closes it.
     */
    private static AsyncResult<Boolean> hasMessages(String dbName) {
        if (TextUtils.isEmpty(dbName)) {
            return AsyncResult.forResult(false);
        }
        return DbWriter.rawQueryAsync(strings[9] + dbName + "",
                (String[]) null).continueWith(new AsyncContinuation() {
            @Override
            public Object then(AsyncResult task) throws Exception {
                return hasRowsAndClose((Cursor) task.getResult());
            }
        });
    }

    /**
     * Synchronous probe: false for a null or empty name, since TextUtils.isEmpty treats both as
     * empty; otherwise true when strings[9] plus the table name returns at least one row.
     */
    private static Boolean tableExists(String dbName) {
        if(TextUtils.isEmpty(dbName)) {
            return false;
        }
        Cursor cursor = DbWriter
                .rawQuery(strings[9] + dbName + "",
                        null);
        return hasRowsAndClose(cursor);
    }

    /**
     * Builds a full row from the message, using the same columns buildMessage reads back. The
     * server id is written even when it is 0, and the read flag is stored as 1 or 0.
     */
    private static ContentValues toContentValues(final ChatRoomMessage im) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(strings[14], im.getFromName());
        contentValues.put(strings[13], im.getFromID());
        contentValues.put(strings[18], im.getDirect().toString());
        contentValues.put(strings[15], JsonUtils.toJson(im.getAtList()));
        // Custom content is cast to CustomContent so its own toJson is called; every other type
        // uses MessageContent.toJson.
        if (ContentType.custom == im.getContentType()) {
            contentValues.put(strings[11], ((CustomContent) im.getContent()).toJson());
        } else {
            contentValues.put(strings[11], im.getContent().toJson());
        }
        contentValues.put(strings[10], im.getContentType().toString());
        contentValues.put(strings[12], im.getStatus().toString());
        contentValues.put(strings[20], im.getCreateTime());
        contentValues.put(strings[21], im.getFromAppKey());
        contentValues.put(strings[1], im.getServerMessageId());      // 消息id映射
        contentValues.put(strings[17], im.unknownContentJson);
        // getSequence returns a boxed number, unboxed here with intValue.
        contentValues.put(strings[19], im.getSequence().intValue());
        contentValues.put(strings[16], im.haveRead() ? 1 : 0);
        contentValues.put(strings[5], im.getUnreceiptCnt());
        contentValues.put(strings[2], im.getUnreceiptMtime());
        return contentValues;
    }

    /**
     * Batch save in one DbWriter transaction, allowed only when selfId equals SdkConfig.getUid();
     * a mismatch logs an error and resolves false without writing. Resolves true once every
     * message has been inserted or matched to an existing row.
     */
    public static AsyncResult<Boolean> saveMessages(final long selfId,
                                                    final Collection<ChatRoomMessage> list,
                                                    final String dbName) {
        return DbWriter.runInTransaction(new DbWriter.Transaction() {
            private final String[] localStrings = decodeStrings(new String[]{"", "", "", ""}, 24, 48, 30, 58, 119);

            @Override
            public Object execInTransaction(DbSession dbSession) throws JMessageException {
                if (tableExists(dbName)) {
                    if (selfId != SdkConfig.getUid()) {
                        Logger.error(localStrings[2], localStrings[3]);
                    } else {
                        for (ChatRoomMessage im : list) {
                            final ContentValues contentValues = toContentValues(im);
                            long result = 0;
                            // Unlike saveMessage, the duplicate lookup runs for every message,
                            // including server id 0, so a message with server id 0 reuses any row
                            // already stored with server id 0.
                            int flag = getMessageFlag(im.getServerMessageId(), dbName);
                            if (0 == flag) {
                                result = DbWriter.insert(dbName, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
                                // A non-positive insert result throws JMessageException out of
                                // execInTransaction and stops the loop; messages handled before it
                                // keep the ids already set on them.
                                if (result <= 0) {
                                    throw new JMessageException(localStrings[1]);
                                }
                            } else {
                                result = flag;
                            }
                            // Same int narrowing as saveMessage; the id is set on the caller's own
                            // message objects.
                            im.setId((int) result);
                        }
                        return true;
                    }
                } else {
                    Logger.warn(localStrings[2], localStrings[0]);
                }
                return false;
            }
        });
    }

}
