/*
 * Reads and writes user rows in a local SQLite table. The table name, column names, gate keys and
 * log messages all come from the `strings` table, which is decoded when the class loads. Read
 * paths run a query, then turn cursor rows into `LocalUserInfo` objects through `readUser`. Write
 * paths build `ContentValues` with `buildValues`, update or insert, and after a successful write
 * call `syncUserCache`, which pushes titles, avatars and user fields into `ConversationCache` and
 * notifies `UserInfoFetcher`. Most public operations first call `ApiGate.check` with a key and
 * return a default result when it refuses. Blocking and `AsyncResult`-based variants share the
 * same helpers.
 */
package cn.zensaro.biz.groupmember;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.zensaro.biz.ConversationRefresher;
import cn.zensaro.biz.cache.ConversationCache;
import cn.zensaro.biz.cache.UserCache;
import cn.zensaro.biz.conversation.LocalUserInfo;
import cn.zensaro.biz.util.ApiGate;
import cn.zensaro.biz.util.SqlUtils;
import cn.zensaro.biz.util.UserInfoFetcher;
import cn.zensaro.core.async.AsyncContinuation;
import cn.zensaro.core.async.AsyncResult;
import cn.zensaro.core.log.Logger;
import cn.zensaro.data.db.DbSession;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used only through static methods; they share the `strings` and `transactionStrings` tables
 * filled in the static initializer, so every column and table reference is an index into those
 * arrays.
 */
public final class UserDao {
    /**
     * Finds the row whose `strings[0]` column equals `id` and returns its `strings[1]` integer,
     * which `buildValues` writes as 1 when `isFriend()` is true and 0 otherwise. Also returns 0
     * when no row matches.
     */
    public static int isFriend(long id) {
        return queryIntWhere(strings[0], new String[] { String.valueOf(id) }, strings[1]);
    }

    /**
     * Returns the `strings[6]` text of the row keyed by `id`, or the empty default from
     * `getStringColumn` when no row matches.
     */
    public static String getNoteText(long id) {
        return queryStringWhere(strings[0], new String[] { String.valueOf(id) }, strings[6]);
    }

    /**
     * Returns the `strings[20]` text of the row keyed by `id`, the same column `syncUserCache`
     * checks before letting a nickname become the conversation title.
     */
    public static String getNoteName(long id) {
        return queryStringWhere(strings[0], new String[] { String.valueOf(id) }, strings[20]);
    }

    /**
     * Returns the `strings[12]` integer for `id`, or 0 when no row exists; `syncUserCache` treats
     * a change to this column as needing a conversation refresh.
     */
    public static int getNoDisturb(long id) {
        return queryIntWhere(strings[0], new String[] { String.valueOf(id) }, strings[12]);
    }

    /**
     * Returns the `strings[13]` integer for `id`, defaulting to 0 for a missing row.
     */
    public static int getBlacklist(long id) {
        return queryIntWhere(strings[0], new String[] { String.valueOf(id) }, strings[13]);
    }

    /**
     * Unlike the other lookups, this runs against the caller's database rather than `DbWriter`. It
     * returns 0 both when the gate refuses and when no row has the given `strings[4]` value; with
     * several matches, only the first row's ID is read.
     */
    public static long getUserIdByName(SQLiteDatabase db, String userName) {
        if (!ApiGate.check(strings[5])) {
            return 0L;
        } else {
            String[] fields = new String[] { strings[0] };
            String clause = SqlUtils.buildWhere(new String[] { strings[4] });
            String[] args = new String[] { userName };
            Cursor cursor = db.query(strings[2], fields, clause, args, null, null, null);

            long result = 0L;
            // Closes the cursor on both branches, so an empty result does not leave the cursor
            // open.
            if (cursor != null && cursor.getCount() > 0) {
                try {
                    if (cursor.moveToNext()) {
                        int idx = cursor.getColumnIndex(strings[0]);
                        result = cursor.getLong(idx);
                    }
                } finally {
                    cursor.close();
                }
            } else if (cursor != null) {
                cursor.close();
            }
            return result;
        }
    }

    /**
     * Propagates a successful write into the in-memory caches. The `ContentValues` that were
     * written decide the conversation title. A null user, for example one that `UserCache` does
     * not hold, makes the whole sync a no-op.
     */
    private static void syncUserCache(LocalUserInfo user, ContentValues values) {
        if (user == null) {
            return;
        }
        String userName = user.getUserName();
        String appKey = user.getAppKey();
        long id = user.getUserID();
        String newNickname = values.getAsString(strings[24]);
        String newNoteName = values.getAsString(strings[20]);

        boolean shouldApplyNickname = false;
        String nicknameToApply = null;

        // Worked cases: note name "Ann" gives title "Ann". Note name null with nickname "Bo" gives
        // "Bo" only if the stored note name is empty. An empty, non-null note name with an empty
        // nickname falls back to the stored nickname. A null note name with an empty nickname
        // leaves the title alone.
        if (TextUtils.isEmpty(newNoteName)) {
            if (!TextUtils.isEmpty(newNickname)) {
                // see whether there's already a noteName
                String[] args = new String[] { String.valueOf(id) };
                // A stored note name outranks a new nickname, so the title only changes when no
                // note name is already saved.
                String existingNoteName = queryStringWhere(strings[0], args, strings[20]);
                if (TextUtils.isEmpty(existingNoteName)) {
                    shouldApplyNickname = true;
                    nicknameToApply = newNickname;
                    Logger.debug(strings[7], strings[42]);
                }
            } else if (newNoteName != null) {
                // note name was cleared; fall back to the stored nickname
                String[] selectionArgs = new String[] { String.valueOf(id) };
                String existingNickname = queryStringWhere(strings[0], selectionArgs, strings[24]);
                if (!TextUtils.isEmpty(existingNickname)) {
                    shouldApplyNickname = true;
                    nicknameToApply = existingNickname;
                    Logger.debug(strings[7], strings[41]);
                }
            }
        } else {
            // newNoteName present
            shouldApplyNickname = true;
            nicknameToApply = newNoteName;
            Logger.debug(strings[7], strings[40]);
        }

        // The title update runs once, after the branches above, so a single update applies at most
        // one title.
        if (shouldApplyNickname) {
            Logger.debug(strings[7], strings[38] + nicknameToApply);
            ConversationCache.getInstance().updateTitle(ConversationType.single, userName, appKey, nicknameToApply);
        }

        // The avatar path comes from the user object rather than from `values`, so it is pushed
        // whenever a file is set, even if this write did not touch the avatar column.
        if (user.getAvatarFile() != null) {
            Logger.debug(strings[7], strings[39] + user.getAvatarFile());
            ConversationCache.getInstance().updateAvatar(ConversationType.single, userName, appKey, user.getAvatarFile().getAbsolutePath());
        }

        // The full set of written values also goes to the conversation cache, independent of the
        // title and avatar decisions above.
        ConversationCache.getInstance().updateUserInfo(userName, appKey, values);

        // the no-disturb flag was part of this update
        if (values.containsKey(strings[12])) {
            ConversationRefresher.refresh();
        }

        // Listeners are notified last, after both caches hold the new data.
        UserInfoFetcher.notifyUpdated(userName, appKey, id);
    }

    /**
     * Synchronous upsert keyed by user name plus app key. It counts matching rows, then either
     * updates them with only the optional columns the flags select, or inserts a row with all
     * columns. Returns true only when the database write reports success; a null user or a refused
     * gate gives false.
     */
    public static boolean saveUserBlocking(LocalUserInfo user, boolean syncCache,
                                           boolean hasBlacklist, boolean hasNoDisturb, boolean includeMemberFlag) {
        if (user == null) {
            Logger.errorAlways(strings[7], strings[16]);
            return false;
        }

        // Brings the gender enum in line with the gender text before the values are built.
        fillGender(user);

        boolean updated = false;
        String userName = user.getUserName();
        String appKey = user.getAppKey();
        boolean exists;
        // When this gate refuses, the existence check is skipped and the method falls through to
        // an insert.
        if (!ApiGate.check(strings[14])) {
            exists = false;
        } else {
            // check whether user exists
            String sql = strings[15] + SqlUtils.buildWhere(new String[] { strings[4], strings[17] });
            String[] args = new String[] { userName, appKey };
            Cursor cursor = DbWriter.rawQuery(sql, args);

            // The raw count query's `strings[31]` column decides existence; any count above zero
            // means an update.
            exists = isCountPositive(cursor);
        }

        if (exists) {
            if (!ApiGate.check(strings[3])) {
                return false;
            }
            if (user != null) {
                ContentValues values = buildValues(user, hasBlacklist, hasNoDisturb, includeMemberFlag);

                String whereClause = SqlUtils.buildWhere(new String[] { strings[4], strings[17] });
                String[] whereArgs = new String[] { user.getUserName(), user.getAppKey() };
                boolean ok = DbWriter.update(strings[2], values, whereClause, whereArgs);
                if (!ok) {
                    return false;
                }
                // The update path syncs caches only when the caller asks for it.
                if (syncCache) {
                    syncUserCache(user, values);
                }
                updated = true;
            }
        } else {
            // INSERT
            ContentValues values = buildValues(user, true, true, true);
            long insertResult = DbWriter.insert(strings[2], values, 4);

            // The insert path syncs caches on every successful insert, ignoring `syncCache`. Any
            // positive insert result counts as success.
            if (insertResult > 0) {
                syncUserCache(user, values);
            }
            updated = insertResult > 0;
        }

        return updated;
    }

    /**
     * Maps a user onto column values. Identity and profile columns are always set. The three flags
     * add the blacklist column, the no-disturb column, and the group of friend flag, note name and
     * note text. Leaving a flag off keeps those columns out of an update, so the stored values
     * stay unchanged.
     */
    static ContentValues buildValues(LocalUserInfo user,
                                     boolean hasBlacklist, boolean hasNoDisturb, boolean includeMemberFlag) {
        ContentValues values = new ContentValues();
        values.put(strings[0], user.getUserID());
        values.put(strings[4], user.getUserName());
        values.put(strings[24], user.getNickname());
        values.put(strings[28], user.getSignature());
        values.put(strings[18], user.getGenderText());
        values.put(strings[29], user.getInfoText());
        values.put(strings[23], user.getRegion());
        values.put(strings[21], user.getAvatar());
        values.put(strings[17], user.getAppKey());
        values.put(strings[27], user.getStar());
        values.put(strings[30], user.getAddress());
        values.put(strings[26], user.getmTime());
        values.put(strings[25], user.getExtraText());

        if (hasBlacklist) {
            values.put(strings[13], user.getBlacklist());
        }
        if (hasNoDisturb) {
            values.put(strings[12], user.getNoDisturb());
        }
        if (includeMemberFlag) {
            // The friend flag is stored as an integer, 1 or 0, which is what `readUser` compares
            // against 1 when reading it back.
            values.put(strings[1], Integer.valueOf(user.isFriend() ? 1 : 0));
            values.put(strings[20], user.getNotename());
            values.put(strings[6], user.getNoteText());
        }
        return values;
    }

    /**
     * The where clause is `whereColumn` followed by the fixed suffix in `strings[33]`, with
     * `whereArgs` bound to it. Only `outputColumn` is fetched, and the cursor is handed on to be
     * read and closed.
     */
    private static String queryStringWhere(String whereColumn, String[] whereArgs, String outputColumn) {
        Cursor cursor = DbWriter.query(strings[2], new String[] { outputColumn }, whereColumn + strings[33], whereArgs, null, null);
        return getStringColumn(cursor, outputColumn);
    }

    private static int queryIntWhere(String whereColumn, String[] whereArgs, String outputColumn) {
        Cursor cursor = DbWriter.query(strings[2], new String[] { outputColumn }, whereColumn + strings[33], whereArgs, null, null);
        return queryIntColumn(cursor, outputColumn);
    }
    
    /**
     * Returns the first row's value for `outputColumn`, or the initial empty string when the
     * cursor is null or has no rows.
     */
    private static String getStringColumn(Cursor cursor, String outputColumn) {
        String result = "";
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    int idx = cursor.getColumnIndex(outputColumn);
                    result = cursor.getString(idx);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Integer counterpart of `getStringColumn`; null or empty cursors give 0, so callers cannot
     * tell a missing row from a stored 0.
     */
    private static int queryIntColumn(Cursor cursor, String outputColumn) {
        int result = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    int idx = cursor.getColumnIndex(outputColumn);
                    result = cursor.getInt(idx);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Loads the full row for `id`. Returns null when the gate refuses or no row matches.
     */
    public static LocalUserInfo getUser(long id) {
        String selection = SqlUtils.buildWhere(new String[] { strings[0] });
        String[] args = new String[] { String.valueOf(id) };

        if (!ApiGate.check(strings[14])) {
            return null;
        } else {
            Cursor cursor = DbWriter.query(strings[2], null, selection, args, null, null);
            return readFirstUser(cursor);
        }
    }

    /**
     * Fills `userMap` in place. Its key set becomes an IN clause on `strings[0]`, and every
     * returned row replaces the entry under that row's ID. Keys with no row keep whatever value
     * they had. An empty clause logs and runs no query.
     */
    public static void loadUsers(Map<Long, LocalUserInfo> userMap) {
        if (!ApiGate.check(strings[9])) {
            return;
        }
        Set<Long> ids = userMap.keySet();
        String inClause = SqlUtils.buildInClause(strings[0], ids);

        String sql;
        if (TextUtils.isEmpty(inClause)) {
            sql = null;
            Logger.debug(strings[7], strings[11]);
        } else {
            sql = strings[8] + inClause;
        }

        if (sql == null) {
            Logger.warn(strings[7], strings[10]);
        } else {
            // No bind arguments are passed because the IDs are already written into the IN clause.
            Cursor cursor = DbWriter.rawQuery(sql, null);
            readUsersInto(cursor, userMap);
        }
    }

    /**
     * Puts each row into `target` under its user ID. When two rows share an ID, the later row
     * wins.
     */
    private static void readUsersInto(Cursor cursor, Map<Long, LocalUserInfo> target) {
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    LocalUserInfo u = readUser(cursor);
                    target.put(u.getUserID(), u);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        target.values();
    }

    /**
     * Builds a `LocalUserInfo` from the cursor's current row without moving or closing the cursor.
     * The caller must have positioned it on a row and still owns it.
     */
    private static LocalUserInfo readUser(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        LocalUserInfo user = new LocalUserInfo();

        user.setUserID(cursor.getLong(cursor.getColumnIndex(strings[0])));
        user.setUserName(cursor.getString(cursor.getColumnIndex(strings[4])));
        user.setNickname(cursor.getString(cursor.getColumnIndex(strings[24])));
        user.setNotename(cursor.getString(cursor.getColumnIndex(strings[20])));
        user.setNoteText(cursor.getString(cursor.getColumnIndex(strings[6])));
        user.setSignature(cursor.getString(cursor.getColumnIndex(strings[28])));
        user.setInfoText(cursor.getString(cursor.getColumnIndex(strings[29])));
        user.setRegion(cursor.getString(cursor.getColumnIndex(strings[23])));
        user.setAddress(cursor.getString(cursor.getColumnIndex(strings[30])));
        user.setStar(cursor.getInt(cursor.getColumnIndex(strings[27])));
        user.setBlacklist(cursor.getInt(cursor.getColumnIndex(strings[13])));
        user.setNoDisturb(cursor.getInt(cursor.getColumnIndex(strings[12])));
        // The gender text is read first and assigned just before `fillGender`, which derives the
        // enum from it.
        String genderStr = cursor.getString(cursor.getColumnIndex(strings[18]));
        user.setFriend(cursor.getInt(cursor.getColumnIndex(strings[1])) == 1);
        user.setExtraText(cursor.getString(cursor.getColumnIndex(strings[25])));

        user.setGenderText(genderStr);
        fillGender(user);

        user.setAvatar(cursor.getString(cursor.getColumnIndex(strings[21])));
        user.setmTime(cursor.getInt(cursor.getColumnIndex(strings[26])));

        // A row with no app key gets the key from `JCoreInterface` in memory. A write of that key
        // back to every row with the same user name is also scheduled.
        String appKey = cursor.getString(cursor.getColumnIndex(strings[17]));
        if (TextUtils.isEmpty(appKey)) {
            appKey = JCoreInterface.getAppKey();
            user.setAppKey(appKey);
            // try update DB
            String userName = user.getUserName();
            // The results built in these branches are discarded; in every case the returned user
            // still carries the fallback app key.
            if (!ApiGate.check(strings[19])) {
                AsyncResult.forResult(Boolean.valueOf(false));
            } else {
                if (userName == null) {
                    Logger.warnAlways(strings[7], strings[22]);
                    AsyncResult.forResult(Boolean.valueOf(false));
                } else {
                    ContentValues values = new ContentValues();
                    values.put(strings[17], JCoreInterface.getAppKey());

                    String sql = strings[2];
                    String where = SqlUtils.buildWhere(new String[] { strings[4] });
                    String[] args = new String[] { userName };
                    // The write is asynchronous and not awaited, so `readUser` returns before the
                    // row is updated; a read in the meantime may still see the empty key.
                    DbWriter.updateAsync(sql, values, where, args);
                }
            }
        } else {
            user.setAppKey(appKey);
        }

        return user;
    }

    /**
     * Reads every row and keeps the last one, so with several matches the result comes from the
     * final row; no rows give null.
     */
    private static LocalUserInfo readFirstUser(Cursor cursor) {
        LocalUserInfo user = null;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    user = readUser(cursor);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return user;
    }

    /**
     * Returns a list holding one entry per row, in cursor order. A null or empty cursor gives an
     * empty list, never null.
     */
    private static List<UserInfo> readUserList(Cursor cursor) {
        List<UserInfo> list = new ArrayList<UserInfo>();
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    LocalUserInfo u = readUser(cursor);
                    list.add(u);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns a two-element array of user name then app key from the first row; both entries stay
     * null when no row exists.
     */
    private static String[] readUserKeys(Cursor cursor) {
        String[] result = new String[2];
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    result[0] = cursor.getString(cursor.getColumnIndex(strings[4]));
                    result[1] = cursor.getString(cursor.getColumnIndex(strings[17]));
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the first row's `strings[0]` value as a long, or 0 when there is no row.
     */
    private static long readUserId(Cursor cursor) {
        long id = 0L;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                if (cursor.moveToNext()) {
                    int idx = cursor.getColumnIndex(strings[0]);
                    id = cursor.getLong(idx);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * Looks up the ID by the same user name and app key pair that the upsert methods match on.
     * Returns 0 when the gate refuses or nothing matches.
     */
    public static long getUserIdByNameAndAppKey(String userName, String appKey) {
        if (!ApiGate.check(strings[32])) {
            return 0L;
        } else {
            Cursor cursor = DbWriter.query(strings[2], new String[] { strings[0] },
                    SqlUtils.buildWhere(new String[] { strings[4], strings[17] }),
                    new String[] { userName, appKey }, null, null);
            return readUserId(cursor);
        }
    }

    /**
     * Reads the `strings[31]` column of each row and keeps the last value. It returns true only
     * when that value is above zero, so a null or empty cursor gives false.
     */
    private static boolean isCountPositive(Cursor cursor) {
        int count = 0;
        if (cursor != null && cursor.getCount() > 0) {
            try {
                while (cursor.moveToNext()) {
                    int idx = cursor.getColumnIndex(strings[31]);
                    count = cursor.getInt(idx);
                }
            } finally {
                cursor.close();
            }
        } else if (cursor != null) {
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Sets the gender enum from the gender text. Text that matches none of the compared values
     * leaves the current enum unchanged.
     */
    private static void fillGender(LocalUserInfo user) {
        String genderStr = user.getGenderText();
        if (genderStr.equals("")) {
            user.setGender(UserInfo.Gender.unknown);
        } else if (genderStr.equals("")) {
            user.setGender(UserInfo.Gender.male);
        } else if (genderStr.equals("")) {
            user.setGender(UserInfo.Gender.female);
        }
    }

    /**
     * Returns null when the gate refuses. Otherwise it returns the `readUserKeys` array, whose
     * entries are null when `id` has no row.
     */
    public static String[] getUserNameAndAppKey(long id) {
        if (!ApiGate.check(strings[37])) {
            return null;
        } else {
            String[] fields = new String[] { strings[4], strings[17] };
            String clause = SqlUtils.buildWhere(new String[] { strings[0] });
            String[] args = new String[] { String.valueOf(id) };

            Cursor cursor = DbWriter.query(strings[2], fields, clause, args, null, null);
            return readUserKeys(cursor);
        }
    }

    /**
     * Asynchronous form of the upsert. The existence check runs as an async count query, or
     * resolves to false when the gate refuses. The boolean is then passed to `SaveUserCallback`,
     * built with this user, which decides the follow-up work.
     */
    public static AsyncResult<Boolean> saveUser(LocalUserInfo user) {
        if (user == null) {
            Logger.errorAlways(strings[7], strings[36]);
            return AsyncResult.forResult(Boolean.valueOf(false));
        }

        fillGender(user);
        String userName = user.getUserName();
        String appKey = user.getAppKey();

        AsyncResult<Boolean> existsResult;
        if (!ApiGate.check(strings[14])) {
            existsResult = AsyncResult.forResult(Boolean.valueOf(false));
        } else {
            String sql = strings[15] + SqlUtils.buildWhere(new String[] { strings[4], strings[17] });
            String[] args = new String[] { userName, appKey };

            // The cursor is handed to `isCountPositive`, which also closes it.
            existsResult = DbWriter.rawQueryAsync(sql, args)
                    .continueWith(new AsyncContinuation<Cursor, Boolean>() {
                        @Override
                        public Boolean then(AsyncResult<Cursor> result) throws Exception {
                            return isCountPositive(result.getResult());
                        }
                    });
        }

        AsyncResult<Boolean> result = existsResult.continueWithTask(new SaveUserCallback(user));
        return result;
    }

    /**
     * Async insert with every optional column included; caches are synced only when the insert
     * reports a positive result. The insert result is returned unchanged.
     */
    static AsyncResult insertUserAsync(final LocalUserInfo user) {
        final ContentValues values = buildValues(user, true, true, true);
        return DbWriter.insertAsync(strings[2], values)
                .continueWithTask(new AsyncContinuation<Long, AsyncResult<Long>>() {
                    @Override
                    public AsyncResult<Long> then(AsyncResult<Long> result) throws Exception {
                        if (result.getResult() > 0L) {
                            syncUserCache(user, values);
                        }
                        return result;
                    }
                });
    }

    /**
     * Async update matching on user name and app key. When the gate refuses or the user is null,
     * it resolves to false without a database call. After a successful update, caches are synced
     * only when `syncCache` is set.
     */
    static AsyncResult updateUserAsync(final LocalUserInfo user, final boolean syncCache,
                                       boolean hasBlacklist, boolean hasNoDisturb, boolean includeMemberFlag) {
        if (ApiGate.check(strings[3]) && user != null) {
            final ContentValues values = buildValues(user, hasBlacklist, hasNoDisturb, includeMemberFlag);
            return DbWriter.updateAsync(strings[2], values, SqlUtils.buildWhere(new String[] { strings[4], strings[17] }),
                    new String[] { user.getUserName(), user.getAppKey() })
                    .continueWith(new AsyncContinuation<Boolean, Boolean>() {
                        @Override
                        public Boolean then(AsyncResult<Boolean> result) throws Exception {
                            boolean ok = result.getResult();
                            if (ok && syncCache) {
                                syncUserCache(user, values);
                            }
                            return ok;
                        }
                    });
        }
        return AsyncResult.forResult(Boolean.valueOf(false));
    }

    /**
     * Writes arbitrary `values` to the row keyed by `id`. After success, the cache sync uses the
     * user held in `UserCache`.
     */
    public static AsyncResult<Boolean> updateUser(final ContentValues values, final long id) {
        if (!ApiGate.check(strings[3])) {
            return AsyncResult.forResult(Boolean.valueOf(false));
        } else {
            AsyncResult<Boolean> result = DbWriter.updateAsync(strings[2], values, SqlUtils.buildWhere(new String[] { strings[0] }), new String[] { String.valueOf(id) });
            AsyncResult<Boolean> ret = result.continueWith(new AsyncContinuation<Boolean, Boolean>() {
                @Override
                public Boolean then(AsyncResult<Boolean> result) throws Exception {
                    boolean res = result.getResult();
                    if (res) {
                        // If `UserCache` has no entry for `id`, `syncUserCache` receives null and
                        // does nothing, although the database row was changed.
                        syncUserCache(UserCache.getInstance().getUser(id), values);
                    }
                    return res;
                }
            });
            return ret;
        }
    }

    /**
     * Applies one set of values to many IDs in a single update. A null or empty collection
     * resolves to false without touching the database.
     */
    public static AsyncResult<Boolean> updateUsers(final Collection<Long> ids, final ContentValues values) {
        if (!ApiGate.check(strings[3])) {
            return AsyncResult.forResult(Boolean.valueOf(false));
        } else if (ids == null || ids.isEmpty()) {
            return AsyncResult.forResult(Boolean.valueOf(false));
        } else {
            // The IN clause carries the IDs inline, which is why no bind arguments follow.
            String whereClause = SqlUtils.buildInClause(strings[0], ids);
            AsyncResult<Boolean> result = DbWriter.updateAsync(strings[2], values, whereClause, null);
            return result
                    .continueWith(new AsyncContinuation<Boolean, Boolean>() {
                        @Override
                        public Boolean then(AsyncResult<Boolean> result) throws Exception {
                            if (result.getResult()) {
                                // One overall success flag drives the sync for every ID, so each
                                // cached user is refreshed with the same values.
                                for (Long id : ids) {
                                    syncUserCache(UserCache.getInstance().getUser(id), values);
                                }
                            }
                            return result.getResult();
                        }
                    });
        }
    }

    /**
     * Runs `saveUserBlocking` for each user inside one `DbWriter` transaction, passing the
     * caller's flags through unchanged. The async result carries no value.
     */
    public static AsyncResult<Void> saveUsers(final List<LocalUserInfo> users, final boolean syncCache,
                                              final boolean hasBlacklist, final boolean hasNoDisturb,
                                              final boolean includeMemberFlag) {
        return DbWriter.runInTransaction(new DbWriter.Transaction() {
            @Override
            public Object execInTransaction(DbSession session) throws JMessageException {
                Logger.debug(transactionStrings[0], transactionStrings[2]);
                for (LocalUserInfo user : users) {
                    // Individual results are ignored, so one failed save does not stop the rest of
                    // the list or change the outcome.
                    saveUserBlocking(user, syncCache, hasBlacklist, hasNoDisturb, includeMemberFlag);
                }
                Logger.debug(transactionStrings[0], transactionStrings[1]);
                return null;
            }
        });
    }

    /**
     * Returns null when the gate refuses. Otherwise it returns a possibly empty list of every row
     * matching the `strings[34]` selection.
     */
    public static List<UserInfo> getAllUsers() {
        String sql = strings[35];
        if (!ApiGate.check(sql)) {
            return null;
        }
        Cursor cursor = DbWriter.query(strings[2], null, strings[34], null, null, null);
        return readUserList(cursor);
    }

    /**
     * Shared by every method; each index names a fixed column, table, gate key or log text.
     * Reordering the array breaks every query.
     */
    static final String[] strings;
    /**
     * Log tag and messages used only by the transaction in `saveUsers`.
     */
    private static final String[] transactionStrings;

    static {
        // Decoded once at class load with a five-entry key. Its output order matches the input
        // order, so the indexes used above depend on this order.
        strings = decodeStrings(new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", ""
        }, new int[] { 39, 39, 27, 92, 28 });
        // Uses its own key, so these three entries decode independently of the main table.
        transactionStrings = decodeStrings(new String[] { "", "", "" }, new int[] { 25, 117, 91, 108, 7 });
    }

    // each character is XOR-ed with the key entry at its position modulo five
    private static String[] decodeStrings(String[] encoded, int[] key) {
        // The output array has the same length and order as `encoded`, one decoded string per
        // input.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
                pos++;
            } while (pos < chars.length);
            // Interned, so equal decoded names share one instance across the process.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }
}
