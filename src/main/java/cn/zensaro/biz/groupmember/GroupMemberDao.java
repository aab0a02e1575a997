/*
 * Keeps the members of each chat group in a separate database table whose name is built from the
 * group id, and reads them back as GroupMember objects, uid sets or single values. Most public
 * methods first derive the table name with getTableName and check tableExists, then run one
 * DbWriter query, update, insert, delete or statement; a missing table gives null, 0 or false
 * rather than an error. getMemberIds, getOwnerId, getMember, getMembers and updateMembers also ask
 * ApiGate before touching the table. saveMembers and changeOwner do their writes through
 * DbWriter.runInTransaction, and the private read helpers turn a cursor into results and close it
 * on every path.
 */
package cn.zensaro.biz.groupmember;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.zensaro.biz.conversation.GroupMember;
import cn.zensaro.biz.sql.schema.MemberQuery;
import cn.zensaro.biz.utils.ApiGate;
import cn.zensaro.biz.utils.SqlUtils;
import cn.zensaro.core.log.Logger;
import cn.zensaro.storage.db.DbSession;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.GroupMemberInfo;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class GroupMemberDao {
    /**
     * Holds the 31 text constants that the methods below pick by index for column names, SQL
     * fragments and log text; it is filled once in the static initializer and never changed
     * afterwards.
     */
    private static final String[] strings;

    // Decodes the XOR-masked string table.
    static {
        // The outer loop handles one entry per pass: the entry's characters are unmasked in place,
        // then the state switch stores the result and advances index, so the 31 slots fill in
        // order from 0 to 30.
        String[] decoded = new String[31];
        String encoded = "";
        int state = -1;
        int index = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int pending = length <= 1 ? 1 : 0;
            while (true) {
                if (pending != 0) {
                    int next = pos;
                    while (true) {
                        char c = chars[pos];
                        int key;
                        // The key for each character depends only on its position modulo 5,
                        // cycling through five fixed values, and XOR with the same key turns the
                        // masked character back.
                        switch (next % 5) {
                            case 0:
                                key = 79;
                                break;
                            case 1:
                                key = 73;
                                break;
                            case 2:
                                key = 51;
                                break;
                            case 3:
                                key = 110;
                                break;
                            default:
                                key = 117;
                                break;
                        }
                        chars[pos] = (char) (key ^ c);
                        next++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = next;
                    pending = 0;
                    continue;
                }
                if (length <= pos) {
                    // Once the position passes the last character the entry is interned and
                    // stored; state starts at -1, which the default branch sends to slot 0, and
                    // state 29 fills slot 30 and leaves the outer loop.
                    String value = new String(chars).intern();
                    switch (state) {
                        case 0:
                            decoded[index] = value;
                            state = 1;
                            index = 2;
                            encoded = "";
                            break;
                        case 1:
                            decoded[index] = value;
                            state = 2;
                            index = 3;
                            encoded = "";
                            break;
                        case 2:
                            decoded[index] = value;
                            state = 3;
                            index = 4;
                            encoded = "";
                            break;
                        case 3:
                            decoded[index] = value;
                            state = 4;
                            index = 5;
                            encoded = "";
                            break;
                        case 4:
                            decoded[index] = value;
                            state = 5;
                            index = 6;
                            encoded = "";
                            break;
                        case 5:
                            decoded[index] = value;
                            state = 6;
                            index = 7;
                            encoded = "";
                            break;
                        case 6:
                            decoded[index] = value;
                            state = 7;
                            index = 8;
                            encoded = "";
                            break;
                        case 7:
                            decoded[index] = value;
                            state = 8;
                            index = 9;
                            encoded = "";
                            break;
                        case 8:
                            decoded[index] = value;
                            state = 9;
                            index = 10;
                            encoded = "";
                            break;
                        case 9:
                            decoded[index] = value;
                            state = 10;
                            index = 11;
                            encoded = "";
                            break;
                        case 10:
                            decoded[index] = value;
                            state = 11;
                            index = 12;
                            encoded = "";
                            break;
                        case 11:
                            decoded[index] = value;
                            state = 12;
                            index = 13;
                            encoded = "";
                            break;
                        case 12:
                            decoded[index] = value;
                            state = 13;
                            index = 14;
                            encoded = "";
                            break;
                        case 13:
                            decoded[index] = value;
                            state = 14;
                            index = 15;
                            encoded = "";
                            break;
                        case 14:
                            decoded[index] = value;
                            state = 15;
                            index = 16;
                            encoded = "";
                            break;
                        case 15:
                            decoded[index] = value;
                            state = 16;
                            index = 17;
                            encoded = "";
                            break;
                        case 16:
                            decoded[index] = value;
                            state = 17;
                            index = 18;
                            encoded = "";
                            break;
                        case 17:
                            decoded[index] = value;
                            state = 18;
                            index = 19;
                            encoded = "";
                            break;
                        case 18:
                            decoded[index] = value;
                            state = 19;
                            index = 20;
                            encoded = "";
                            break;
                        case 19:
                            decoded[index] = value;
                            index = 21;
                            state = 20;
                            encoded = "";
                            break;
                        case 20:
                            decoded[index] = value;
                            index = 22;
                            state = 21;
                            encoded = "";
                            break;
                        case 21:
                            decoded[index] = value;
                            index = 23;
                            state = 22;
                            encoded = "";
                            break;
                        case 22:
                            decoded[index] = value;
                            index = 24;
                            state = 23;
                            encoded = "";
                            break;
                        case 23:
                            decoded[index] = value;
                            index = 25;
                            state = 24;
                            encoded = "";
                            break;
                        case 24:
                            decoded[index] = value;
                            index = 26;
                            state = 25;
                            encoded = "";
                            break;
                        case 25:
                            decoded[index] = value;
                            index = 27;
                            state = 26;
                            encoded = "";
                            break;
                        case 26:
                            decoded[index] = value;
                            index = 28;
                            state = 27;
                            encoded = "";
                            break;
                        case 27:
                            decoded[index] = value;
                            index = 29;
                            state = 28;
                            encoded = "";
                            break;
                        case 28:
                            decoded[index] = value;
                            index = 30;
                            state = 29;
                            encoded = "";
                            break;
                        case 29:
                            decoded[index] = value;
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
                pending = 1;
            }
        }
        strings = decoded;
    }

    /**
     * Returns null both when ApiGate refuses and when the group has no table, but an empty set
     * when the table exists with no rows, so callers can tell a missing group from an empty one.
     */
    public static Set<Long> getMemberIds(long groupId) {
        if (!ApiGate.isAllowed(strings[20])) {
            return null;
        }
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            return readUserIds(DbWriter.rawQuery(strings[5] + tableName, null));
        }
        Logger.warn(strings[4], strings[21]);
        return null;
    }

    /**
     * Returns 0 when the gate refuses, when the table is missing or when no row matches, so 0
     * doubles as "no owner known" and callers cannot tell these cases apart.
     */
    public static long getOwnerId(long groupId) {
        if (!ApiGate.isAllowed(strings[6])) {
            return 0L;
        }
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            // The single bound argument is the numeric group_owner type value; only the first
            // matching row's uid is read, so if several rows held that type the earliest in cursor
            // order wins.
            return readFirstUserId(DbWriter.rawQuery(strings[5] + tableName + strings[2], new String[]{String.valueOf(GroupMemberInfo.Type.group_owner.getValue())}));
        }
        Logger.warn(strings[4], strings[3]);
        return 0L;
    }

    /**
     * Looks up one row by uid, binding userId as the only argument; the GroupMember returned gets
     * its group id from the groupId parameter, not from the row.
     */
    public static GroupMember getMember(long groupId, long userId) {
        if (!ApiGate.isAllowed(strings[16])) {
            return null;
        }
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            return readFirstMember(groupId, DbWriter.rawQuery(strings[18] + tableName + strings[17], new String[]{String.valueOf(userId)}));
        }
        Logger.warn(strings[4], strings[19]);
        return null;
    }

    /**
     * Reads every row and column of the group's table with no selection, and the result is keyed
     * by uid in cursor order.
     */
    public static Map<Long, GroupMember> getMembers(long groupId) {
        if (!ApiGate.isAllowed(strings[10])) {
            return null;
        }
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            return readMembers(groupId, DbWriter.query(tableName, null, null, null, null, null));
        }
        Logger.warn(strings[4], strings[9]);
        return null;
    }

    /**
     * Not gated by ApiGate. Only the first row's integer in the strings[7] column is examined: a
     * value of 3 gives true and 0 gives false, while a missing table, a null cursor or an empty
     * result all give false.
     */
    public static boolean hasAdmin(long groupId) {
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            Cursor cursor = DbWriter.rawQuery(strings[8] + tableName, null);
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return false;
            }
            try {
                return cursor.moveToNext() && cursor.getInt(cursor.getColumnIndex(strings[7])) > 0;
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Same shape as hasAdmin, but the query carries an extra suffix and the answer is true only
     * when that first-row value is exactly 0, so any positive value gives false.
     */
    public static boolean hasNonAdmin(long groupId) {
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            Cursor cursor = DbWriter.rawQuery(strings[8] + tableName + strings[27], null);
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return false;
            }
            try {
                return cursor.moveToNext() && cursor.getInt(cursor.getColumnIndex(strings[7])) == 0;
            } finally {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Removes the whole table; afterwards getMembers returns null and getOwnerId returns 0 for
     * this group, and a later non-empty saveMembers creates the table again. A missing table is a
     * silent no-op.
     */
    public static void dropTable(long groupId) {
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            DbWriter.execSql(strings[30] + tableName);
        }
    }

    /**
     * Null or empty ids are rejected and logged before the gate is asked. Otherwise the same
     * ContentValues are applied to every row whose uid is in userIds through an IN clause, and
     * DbWriter.update's result is returned.
     */
    public static boolean updateMembers(long groupId, Collection<Long> userIds, ContentValues contentValues) {
        if (userIds == null || userIds.isEmpty()) {
            Logger.e(strings[4], strings[22]);
            return false;
        }
        if (!ApiGate.isAllowed(strings[24])) {
            return false;
        }
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            return DbWriter.update(tableName, contentValues, SqlUtils.inClause(strings[0], userIds), null);
        }
        Logger.warn(strings[4], strings[23]);
        return false;
    }

    /**
     * Not gated by ApiGate; writes only the nickname column, matching the row by uid with userId
     * bound as the argument. A missing table is logged and returns false.
     */
    public static boolean updateNickName(long groupId, long userId, String nickName) {
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(strings[15], nickName);
            return DbWriter.update(tableName, contentValues, SqlUtils.whereClause(new String[]{strings[0]}), new String[]{String.valueOf(userId)});
        }
        Logger.warn(strings[4], strings[28]);
        return false;
    }

    /**
     * Used by saveMembers to choose between insert and update: true when the query on this uid
     * returns at least one row. The cursor is closed on both branches, and a null cursor counts as
     * not found.
     */
    static boolean memberExists(long userId, String tableName) {
        boolean exists = true;
        Cursor cursor = DbWriter.query(tableName, new String[]{strings[1]}, SqlUtils.whereClause(new String[]{strings[0]}), new String[]{String.valueOf(userId)}, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
            exists = false;
        }
        return exists;
    }

    /**
     * Upserts members inside one DbWriter transaction. A null collection makes the transaction
     * return null, which maps to false, while an empty collection returns true without writing
     * anything.
     */
    public static boolean saveMembers(final long groupId, final Collection<GroupMember> members) {
        Boolean saved = (Boolean) DbWriter.runInTransaction(new DbWriter.Transaction() {
            // Two entries for this transaction: slot 0 is the column matched against the member
            // uid in the update's where clause, slot 1 the message of the thrown
            // JMessageException.
            private static final String[] strings;

            // Decodes the XOR-masked string table.
            static {
                // Same unmasking scheme with its own five keys; the first pass stores slot 0 and
                // the second stores slot 1 and leaves the loop.
                String[] decoded = new String[2];
                String encoded = "";
                int state = -1;
                int index = 0;
                outer:
                while (true) {
                    char[] chars = encoded.toCharArray();
                    int length = chars.length;
                    int pos = 0;
                    int pending = length <= 1 ? 1 : 0;
                    while (true) {
                        if (pending != 0) {
                            int next = pos;
                            while (true) {
                                char c = chars[pos];
                                int key;
                                switch (next % 5) {
                                    case 0:
                                        key = 110;
                                        break;
                                    case 1:
                                        key = 101;
                                        break;
                                    case 2:
                                        key = 64;
                                        break;
                                    case 3:
                                        key = 4;
                                        break;
                                    default:
                                        key = 68;
                                        break;
                                }
                                chars[pos] = (char) (key ^ c);
                                next++;
                                if (length != 0) {
                                    break;
                                }
                                pos = length;
                            }
                            pos = next;
                            pending = 0;
                            continue;
                        }
                        if (length <= pos) {
                            String value = new String(chars).intern();
                            if (state != 0) {
                                decoded[index] = value;
                                state = 0;
                                index = 1;
                                encoded = "";
                                break;
                            }
                            decoded[index] = value;
                            break outer;
                        }
                        pending = 1;
                    }
                }
                strings = decoded;
            }

            @Override
            public final Object execInTransaction(DbSession dbSession) throws JMessageException {
                if (members == null) {
                    return null;
                }
                String tableName = GroupMemberDao.getTableName(groupId);
                // The table is created only when it is missing and at least one member will be
                // written, so saving an empty collection never creates an empty table.
                if (!GroupMemberDao.tableExists(tableName) && !members.isEmpty()) {
                    DbWriter.execSql(MemberQuery.forTable(tableName));
                }
                for (GroupMember groupMember : members) {
                    ContentValues contentValues = GroupMemberDao.toContentValues(groupMember);
                    // Each member is checked on its own, so a collection mixing new and stored
                    // uids inserts some rows and updates others; a uid appearing twice is inserted
                    // by its first copy and then updated by the later one.
                    if (!GroupMemberDao.memberExists(groupMember.getUid(), tableName)) {
                        // An insert result of 0 or less is treated as failure and thrown, which
                        // stops the loop so no later members are written by this call.
                        if (DbWriter.insert(tableName, contentValues, 4) <= 0L) {
                            throw new JMessageException(strings[1]);
                        }
                        continue;
                    }
                    // The update matches on uid alone, and a false result from DbWriter.update is
                    // thrown as failure just like a failed insert.
                    if (!DbWriter.update(tableName, contentValues, SqlUtils.whereClause(new String[]{strings[0]}), new String[]{String.valueOf(groupMember.getUid())})) {
                        throw new JMessageException(strings[1]);
                    }
                }
                return true;
            }
        });
        // A null result, as produced by a null member collection, is reported as false.
        if (saved == null) {
            return false;
        }
        return saved.booleanValue();
    }

    /**
     * Not gated by ApiGate; deletes the rows whose uid is in userIds through an IN clause and
     * returns DbWriter.delete's result. A missing table is logged at debug level and gives false.
     */
    public static boolean deleteMembers(long groupId, Collection<Long> userIds) {
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            return DbWriter.delete(tableName, SqlUtils.inClause(strings[0], userIds), null);
        }
        Logger.d(strings[4], strings[11]);
        return false;
    }

    /**
     * Passing a null where clause deletes every row but keeps the table, unlike dropTable, so
     * tableExists stays true and later reads return empty results instead of null.
     */
    public static boolean deleteAll(long groupId) {
        String tableName = getTableName(groupId);
        if (tableExists(tableName)) {
            return DbWriter.delete(tableName, null, null);
        }
        Logger.d(strings[4], strings[26]);
        return false;
    }

    /**
     * Moves the owner role inside one DbWriter transaction and returns false when the table is
     * missing, when either update fails or when the transaction yields null.
     */
    public static boolean changeOwner(final long groupId, final long oldOwnerId, final long newOwnerId) {
        Boolean changed = (Boolean) DbWriter.runInTransaction(new DbWriter.Transaction() {
            // Four entries: slot 0 is the first Logger.d argument, slot 1 the column that receives
            // the member type value, slot 2 the message logged for a missing table, and slot 3 the
            // selection used by both updates.
            private static final String[] strings;

            // Decodes the XOR-masked string table.
            static {
                // Same unmasking scheme with its own keys; it fills slots 0 to 3 in order and
                // leaves the loop after slot 3.
                String[] decoded = new String[4];
                String encoded = "";
                int state = -1;
                int index = 0;
                outer:
                while (true) {
                    char[] chars = encoded.toCharArray();
                    int length = chars.length;
                    int pos = 0;
                    int pending = length <= 1 ? 1 : 0;
                    while (true) {
                        if (pending != 0) {
                            int next = pos;
                            while (true) {
                                char c = chars[pos];
                                int key;
                                switch (next % 5) {
                                    case 0:
                                        key = 115;
                                        break;
                                    case 1:
                                        key = 49;
                                        break;
                                    case 2:
                                        key = 115;
                                        break;
                                    case 3:
                                        key = 37;
                                        break;
                                    default:
                                        key = 49;
                                        break;
                                }
                                chars[pos] = (char) (key ^ c);
                                next++;
                                if (length != 0) {
                                    break;
                                }
                                pos = length;
                            }
                            pos = next;
                            pending = 0;
                            continue;
                        }
                        if (length <= pos) {
                            String value = new String(chars).intern();
                            switch (state) {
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
                                    break outer;
                                default:
                                    decoded[index] = value;
                                    encoded = "";
                                    state = 0;
                                    index = 1;
                                    break;
                            }
                            break;
                        }
                        pending = 1;
                    }
                }
                strings = decoded;
            }

            @Override
            public final Object execInTransaction(DbSession dbSession) throws JMessageException {
                String tableName = GroupMemberDao.getTableName(groupId);
                boolean tableExists = GroupMemberDao.tableExists(tableName);
                boolean updated = false;
                if (tableExists) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(strings[1], Integer.valueOf(GroupMemberInfo.Type.group_owner.getValue()));
                    // Promotion runs first; the selection in slot 3 takes one bound argument, here
                    // the new owner's uid.
                    updated = DbWriter.update(tableName, contentValues, strings[3], new String[]{String.valueOf(newOwnerId)});
                    // The old owner is demoted only when promotion succeeded and oldOwnerId is
                    // positive: changeOwner(7, 0, 42) only sets member 42 to group_owner, while
                    // changeOwner(7, 5, 42) also sets member 5 back to group_member. If the
                    // demotion fails, updated becomes false although the promotion already ran.
                    if (updated && oldOwnerId > 0L) {
                        contentValues.clear();
                        contentValues.put(strings[1], Integer.valueOf(GroupMemberInfo.Type.group_member.getValue()));
                        updated = DbWriter.update(tableName, contentValues, strings[3], new String[]{String.valueOf(oldOwnerId)});
                    }
                } else {
                    Logger.d(strings[0], strings[2]);
                }
                // Stays false when the table is missing, because updated is only assigned on the
                // tableExists branch.
                return updated;
            }
        });
        // A null transaction result is reported as false, like a failed update.
        if (changed == null) {
            return false;
        }
        return changed.booleanValue();
    }

    /**
     * Every group has its own table named by appending the decimal group id to a fixed prefix, so
     * group 42 maps to that prefix followed by 42; all other methods find the table this way.
     */
    public static String getTableName(long groupId) {
        return strings[25] + groupId;
    }

    /**
     * Builds one row's values: uid, type value, keep-silence flag, nickname and join time, the
     * same five columns readMember reads back. The flag goes in as a Boolean and comes back as an
     * integer compared with 1.
     */
    public static ContentValues toContentValues(GroupMember groupMember) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(strings[0], Long.valueOf(groupMember.getUid()));
        contentValues.put(strings[13], Integer.valueOf(groupMember.getTypeValue()));
        contentValues.put(strings[14], Boolean.valueOf(groupMember.isKeepSilence()));
        contentValues.put(strings[15], groupMember.getNickName());
        contentValues.put(strings[12], Long.valueOf(groupMember.getJoinTime()));
        return contentValues;
    }

    /**
     * An empty name returns false without querying; otherwise the table counts as present when the
     * existence query returns any row, and the cursor is closed either way.
     */
    private static boolean tableExists(String tableName) {
        boolean exists = false;
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        Cursor cursor = DbWriter.rawQuery(strings[29] + tableName + "", null);
        if (cursor != null && cursor.getCount() > 0) {
            exists = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * Returns an empty map, never null, for a null or empty cursor. Rows are keyed by uid in a
     * LinkedHashMap, so order follows the cursor and a repeated uid keeps its first position but
     * holds the later row's values.
     */
    private static Map<Long, GroupMember> readMembers(long groupId, Cursor cursor) {
        Map<Long, GroupMember> members = new LinkedHashMap<>();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return members;
        }
        try {
            while (cursor.moveToNext()) {
                GroupMember groupMember = readMember(groupId, cursor);
                members.put(groupMember.getUid(), groupMember);
            }
            return members;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the uid column of every row into a LinkedHashSet, so cursor order is kept and a
     * repeated uid appears only once.
     */
    private static Set<Long> readUserIds(Cursor cursor) {
        Set<Long> userIds = new LinkedHashSet<>();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return userIds;
        }
        try {
            while (cursor.moveToNext()) {
                userIds.add(Long.valueOf(cursor.getLong(cursor.getColumnIndex(strings[0]))));
            }
            return userIds;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads only the first row's uid and returns 0 when the cursor is null or has no rows; the
     * cursor is closed on every path.
     */
    private static long readFirstUserId(Cursor cursor) {
        long userId = 0L;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return userId;
        }
        try {
            if (cursor.moveToNext()) {
                userId = cursor.getLong(cursor.getColumnIndex(strings[0]));
            }
        } finally {
            cursor.close();
        }
        return userId;
    }

    /**
     * Returns null for a null or empty cursor, otherwise the first row as a GroupMember; any
     * further rows are ignored.
     */
    private static GroupMember readFirstMember(long groupId, Cursor cursor) {
        GroupMember groupMember = null;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return groupMember;
        }
        try {
            if (cursor.moveToNext()) {
                groupMember = readMember(groupId, cursor);
            }
        } finally {
            cursor.close();
        }
        return groupMember;
    }

    /**
     * Reads the row at the cursor's current position without moving it, so the caller must already
     * have positioned it; uid and join time go to the constructor and the rest through setters,
     * with the group id supplied by the caller.
     */
    private static GroupMember readMember(long groupId, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        GroupMember groupMember = new GroupMember(cursor.getLong(cursor.getColumnIndex(strings[0])), cursor.getLong(cursor.getColumnIndex(strings[12])));
        int type = cursor.getInt(cursor.getColumnIndex(strings[13]));
        // Only a stored value of exactly 1 reads as true; any other integer reads as false.
        boolean keepSilence = cursor.getInt(cursor.getColumnIndex(strings[14])) == 1;
        String nickName = cursor.getString(cursor.getColumnIndex(strings[15]));
        groupMember.setTypeValue(type);
        groupMember.setKeepSilenceValue(keepSilence);
        groupMember.setNickNameValue(nickName);
        groupMember.setGroupId(groupId);
        return groupMember;
    }
}
