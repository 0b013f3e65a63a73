/*
 * Serves as the single access point to the logged-in user's chat database. It opens one database
 * per user id through a cached open helper, runs batches of write requests inside transactions,
 * and runs batches of read queries outside them. A caller passes a SlowSqlTask; its RequestOptions
 * decide whether dispatch runs the task on one background thread or on the caller's thread, and
 * both paths go through the synchronized runTransaction. The exec methods wrap failures in typed
 * exceptions, which runTransaction logs and then answers with a rollback and, when the options
 * allow, another attempt.
 */
package melrelor.imdb;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMException;
import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.db.base.IMDBCommonException;
import com.fenvolin.lib.im.db.base.IMDBException;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteException;
import com.tencent.wcdb.database.SQLiteOpenHelper;
import com.tencent.wcdb.database.SQLiteTrace;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import melrelor.chatdb.ChatDbSchema;
import melrelor.chatdb.EncryptedDbHelper;
import melrelor.chatdb.ImDbHelper;
import melrelor.request.DbParams;
import melrelor.request.DeleteRequest;
import melrelor.request.InsertRequest;
import melrelor.request.QueryRequest;
import melrelor.request.ReplaceRequest;
import melrelor.request.TableQueryRequest;
import melrelor.request.UpdateRequest;
import melrelor.dbresult.Result;
import melrelor.dispatch.CursorParser;
import melrelor.dispatch.DbRequest;
import melrelor.dispatch.RequestOptions;
import melrelor.dispatch.SlowSqlTask;

public class ImDatabaseManager {
    /**
     * The open connection shared by every request. It stays null until open or ensureDatabase sets
     * it, and closeDatabase sets it back to null, so the next dispatch reopens it through the
     * cached helper.
     */
    private SQLiteDatabase database;
    /**
     * Open helpers keyed by user id. Once a helper is cached, later opens for the same uid reuse
     * it instead of building a new helper and key.
     */
    private Map<Long, SQLiteOpenHelper> helperCache;
    private static ImDatabaseManager instance;
    /**
     * The single worker thread runs asynchronous tasks one at a time, in the order they were
     * submitted. Because of this, background writes never overlap each other.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "IM-DB-SingleThreadEx");
        }
    });

    private ImDatabaseManager() {
        helperCache = new ConcurrentHashMap<>();
    }

    /**
     * Creates the instance lazily, under the class lock, so concurrent first calls still share one
     * manager.
     */
    public static synchronized ImDatabaseManager getInstance() {
        if (null == instance) {
            instance = new ImDatabaseManager();
        }
        return instance;
    }

    public long getCurrentUid2() {
        return IMSessionManager.getInstance().getCurrentUid();
    }

    public Context getContext() {
        return IMHelper.getInstance().getAppContext();
    }

    /**
     * Builds the helper for the current uid. If isWcdbEnabled returns true, it uses ImDbHelper.
     * Otherwise it uses EncryptedDbHelper, passing a key derived from the uid's MD5 hex string. A
     * LinkageError leaves the result null. Any other exception, including the IMException thrown
     * for an empty digest, falls back to ImDbHelper.
     */
    private SQLiteOpenHelper createOpenHelper() {
        long uid = getCurrentUid2();
        Context context = getContext();

        SQLiteOpenHelper helper = null;
        if (context == null) {
            //致命错误
            logOpenError("dbopen", "create sqliteOpenHelper error,with context is null");
            return null;
        }

        try {
            if (isWcdbEnabled()) {
                helper = new ImDbHelper(context, String.valueOf(uid));
            } else {
                String str = md5Hex(String.valueOf(uid));

                // the middle 16 hex chars of the uid's MD5 are used as the database key
                if (!TextUtils.isEmpty(str)) {
                    str = str.substring(8, 24);
                } else {
                    throw new IMException("encryt uid error");
                }
                helper = new EncryptedDbHelper(context, String.valueOf(uid), str, str);
            }
        } catch (LinkageError e) {
            logOpenError("dbopen", "load wcdb so fail,");
        } catch (Exception e) {
            logOpenError("dbopen", "create helper error,md5 error");
            helper = new ImDbHelper(context, String.valueOf(uid));
        }

        // Write-ahead logging is turned on only for helpers built on the not-isWcdbEnabled path,
        // including the ImDbHelper fallback from the catch block.
        if (null != helper && !isWcdbEnabled()) {
            helper.setWriteAheadLoggingEnabled(true);
        }

        return helper;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's default-charset bytes. It returns
     * an empty string if MD5 is unavailable, and createOpenHelper turns that empty string into an
     * exception.
     */
    private String md5Hex(String tips) {
        try {
            StringBuffer sbInfo = new StringBuffer();
            String text = tips;
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] digest = md.digest();
            for (int offset = 0; offset < digest.length; offset++) {
                // Java bytes are signed, so the value is shifted into 0..255. For example, byte -1
                // becomes 255 and is written as "ff".
                int i = digest[offset];
                if (i < 0)
                    i += 256;
                // Pads single-digit values so that each byte takes exactly two characters. For
                // example, 10 is written as "0a", not "a", which keeps the result at 32
                // characters.
                if (i < 16)
                    sbInfo.append("0");
                sbInfo.append(Integer.toHexString(i));
            }
            // 小写 32位
            ImLog.logDB("uid md5 success~");
            return sbInfo.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private boolean isLoggedIn() {
        // A uid of zero or below counts as logged out. In that case dispatch drops the task
        // without touching the database.
        return getCurrentUid2() > 0;
    }

    /**
     * Gate used by dispatch. It requires a login, then opens the shared database on first use. It
     * returns false when either step fails, so the task is skipped rather than queued.
     */
    private boolean ensureDatabase() {
        if (!isLoggedIn()) {
            ImLog.logDB("user is not login");
            return false;
        }

        if (null == database) {
            database = openDatabase();
            if (null == database) {
                return false;
            }
        }

        return true;
    }

    /**
     * A null helper is not cached, so a later call tries to create it again instead of failing
     * permanently.
     */
    private SQLiteOpenHelper getOpenHelper(long uid) {
        SQLiteOpenHelper openHelper = helperCache.get(uid);
        if (openHelper == null) {
            openHelper = createOpenHelper();
            if (openHelper != null) {
                helperCache.put(uid, openHelper);
            }
        }
        return openHelper;
    }

    /**
     * Returns the writable database from the current uid's helper, or null when no helper could be
     * built. The caller decides whether to store the result.
     */
    private synchronized SQLiteDatabase openDatabase() {
        SQLiteOpenHelper helper = getOpenHelper(getCurrentUid2());
        if (helper == null) {
            logCommonError("onConnect", "get sqlite open helper fail is null");
            return null;
        }
        SQLiteDatabase database = helper.getWritableDatabase();
        ImLog.logDB("db:get SQLiteDatabase is:" + database.toString());
        return database;
    }


    /**
     * Opens the shared database if it is not open yet. It installs the trace callback on every
     * call, including when the database was already open. If opening fails, it returns without
     * installing anything.
     */
    public synchronized void open() {
        if (null == database) {
            SQLiteDatabase rawDatabase = openDatabase();
            if (null == rawDatabase) {
                return;
            }
            database = rawDatabase;
        }
        setTraceListener();
    }

    /**
     * Passes the open database to ChatDbSchema's onOpen. It does nothing while the database is
     * closed.
     */
    public synchronized void release() {
        if (null != database) {
            ChatDbSchema.getInstance().onOpen(database);
        }
    }

    /**
     * Only corruption is acted on. It logs an error and sends an internal report, adding the user
     * id only when one is set; the other trace events are ignored.
     */
    private void setTraceListener() {
        if (null != database) {
            database.setTraceCallback(new SQLiteTrace() {
                @Override
                public void onSQLExecuted(SQLiteDatabase db, String sql, int execTimeMicros, long sequence) {
                }

                @Override
                public void onConnectionObtained(SQLiteDatabase db, String name, long obtainTimeMillis, boolean isPrimary) {
                }

                @Override
                public void onConnectionPoolBusy(SQLiteDatabase db, String name, List<String> title, String waitTime) {
                }

                @Override
                public void onDatabaseCorrupted(SQLiteDatabase db) {
                    // Database corrupted
                    ImLog.error("trace: db is corrupted!");
                    String uid = IMSessionManager.getInstance().getCurrentUserId();
                    Map<String, String> map = new HashMap<>();
                    if (!TextUtils.isEmpty(uid)) {
                        map.put("uid", String.valueOf(uid));
                    }
                    IMReportManager.getInstance().sendIMInnerReport("wd_im_db_error_open_au2a3g", "encrypt db corrupted when use", map);
                }
            });
        }
    }

    /**
     * Reads the shared field directly, with no login or open check. The database must already have
     * been opened through open or a dispatch.
     */
    public Cursor rawQuery(String sql) {
        return database.rawQuery(sql, null);
    }

    /**
     * Dispatch runs the task on the executor or on the caller's thread, depending on
     * options.isEnabled(), which comes from this one-argument RequestOptions constructor.
     */
    public void submit(SlowSqlTask task) {
        RequestOptions options = new RequestOptions(task);
        dispatch(options);
    }

    /**
     * Goes through the same login and open checks as submit, but passes false to RequestOptions.
     */
    public void executeSync(SlowSqlTask task) {
        RequestOptions options = new RequestOptions(task, false);
        dispatch(options);
    }

    /**
     * Runs the task's requests as read queries on the caller's thread. It skips both
     * ensureDatabase and runTransaction, so no transaction or retry applies.
     */
    public void executeWrapped(final SlowSqlTask task) {
        final RequestOptions options = new RequestOptions(task, false);
        options.setCacheable(false);
        task.start();
        runQueries(options);
        task.finish();
    }

    /**
     * Logs a warning when the recall-message task is dropped, so that dropping a recall update can
     * be traced. Tasks with other tags are dropped silently.
     */
    private void dispatch(RequestOptions options) {
        if (!ensureDatabase()) {
            if (options != null && options.getTask() != null
                    && "msg_update_recall_msg".equals(options.getTask().getTag())) {
                ImLog.warn("[RecallTrace] dbSkipped reason=notLoggedIn tag=msg_update_recall_msg");
            }
            return;
        }

        if (options != null && options.getTask() != null) {
            final SlowSqlTask task = options.getTask();
            if (options.isEnabled()) {
                // Both branches call start, then runTransaction, then finish, on the worker thread
                // or the calling thread. Either way, runTransaction's lock keeps transactions from
                // interleaving.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.start();
                        ImLog.logDB("-lz- execDBRequest db async -1- " + Thread.currentThread() + options.getTask().getTag());
                        runTransaction(options, options.isSkipCache());
                        task.finish();
                    }
                });
            } else {
                task.start();
                ImLog.logDB("-lz- execDBRequest db sync -1- " + Thread.currentThread() + options.getTask().getTag());
                runTransaction(options, options.isSkipCache());
                task.finish();
            }
        }
    }

    /**
     * The first failing query stops the rest of the batch. The failure is logged and not rethrown,
     * so requests after it get no result.
     */
    private void runQueries(RequestOptions options) {
        if (options == null) {
            return;
        }

        List<DbRequest> requests = options.getTask().getRequests();
        if (requests == null || requests.size() <= 0) {
            return;
        }
        try {
            for (DbRequest request : requests) {
                ImLog.logDB("-lz- execDbQueryRequest db -1- " + Thread.currentThread() + options.getTask().getTag());
                execQuery(request);
            }
        } catch (IMDBException e) {
            logSqliteError(options.getTask().getTag(), e.getType(), e.getMessage());
        } catch (Exception e) {
            logCommonError(options.getTask().getTag(), e.getMessage());
        }
    }

    /**
     * Runs all requests of a task in one transaction. Each attempt, including each recursive retry
     * at the end, uses up one retry before it begins, so recursion stops once hasRetriesLeft
     * returns false.
     */
    private synchronized void runTransaction(RequestOptions options, boolean ignore) {
        final boolean recallMonitor = "msg_update_recall_msg".equals(options.getTask().getTag());

        // Main-thread use is only logged as an error; the transaction still runs.
        if (AppUtils2.isMainThread()) {
            ImLog.logDBError("execDbRequestList");
        }

        List<DbRequest> requests = options.getTask().getRequests();
        if (requests == null || requests.size() <= 0) {
            return;
        }

        if (!options.hasRetriesLeft()) {
            if (recallMonitor) {
                ImLog.warn("[RecallTrace] transactionSkipped reason=retryExhausted");
            }
            ImLog.logDB("exec request retry count is 0,so return");
            return;
        }
        options.consumeRetry();

        try {
            // A NullPointerException here means the shared database is unset. The method returns
            // before any request runs, and no retry is tried.
            database.beginTransaction();
        } catch (NullPointerException e) {
            if (recallMonitor) {
                ImLog.warn("[RecallTrace] transactionBeginFailed error=" + e.getClass().getSimpleName());
            }
            logCommonError("dbcommon", "exec db beginTransaction,but db is null");
            return;
        } catch (Exception e) {
            if (recallMonitor) {
                ImLog.warn("[RecallTrace] transactionBeginFailed error=" + e.getClass().getSimpleName());
            }
            logCommonError("dbcommon", "exec db beginTransaction fail");
            return;
        }

        try {
            for (DbRequest request : requests) {
                request.start();
                // Each operation type code selects one exec method. Any code not listed, such as
                // 4, still gets start and finish but writes nothing.
                switch (request.getOperation().type) {
                    case 1: // insert
                        execInsert(request, options.getTask().getTag());
                        break;
                    case 2: // update
                        execUpdate(request, options.getTask().getTag());
                        break;
                    case 3: // delete
                        execDelete(request);
                        break;
                    case 5: // replace
                        execReplace(request, options.getTask().getTag());
                        break;
                    case 6: // raw sql
                        execRawSql(request);
                        break;
                    default:
                        break;
                }

                request.finish();
            }

            // This is reached only if every request succeeded. The paused flag then marks the
            // attempt as successful, and both the end log and the retry check read it.
            database.setTransactionSuccessful();
            options.setPaused(true);
        } catch (IMDBException e) {
            if (recallMonitor) {
                ImLog.warn("[RecallTrace] transactionFailed error=" + e.getClass().getSimpleName());
            }
            logSqliteError(options.getTask().getTag(), e.getType(), e.getMessage());
        } catch (Exception e) {
            if (recallMonitor) {
                ImLog.warn("[RecallTrace] transactionFailed error=" + e.getClass().getSimpleName());
            }
            logCommonError(options.getTask().getTag(), e.getMessage());
        } finally {
            try {
                if (null != database) {
                    // This commits when the transaction was marked successful and rolls back
                    // otherwise. Failures while ending are swallowed, so they never reach the
                    // caller.
                    database.endTransaction();
                    if (recallMonitor) {
                        ImLog.info("[RecallTrace] transactionEnded successful=" + options.isPaused());
                    }
                } else if (recallMonitor) {
                    ImLog.warn("[RecallTrace] transactionEndFailed reason=nullDatabase");
                }
            } catch (Exception e) {
                if (recallMonitor) {
                    ImLog.warn("[RecallTrace] transactionEndFailed error=" + e.getClass().getSimpleName());
                }
            }
        }

        // A cacheable task that did not succeed runs again in a new transaction. For example, with
        // two retries allowed and every attempt failing, there are two attempts, and then
        // hasRetriesLeft stops the third.
        if (options.isCacheable() && !options.isPaused()) {
            ImLog.logDB("[monitor]:" + options.getTask().getTag() + ": rollback begin");
            runTransaction(options, ignore);
        }

    }

    /**
     * Applies the same test as the retry condition at the end of runTransaction, and logs before
     * returning true.
     */
    private boolean shouldRetry(RequestOptions options) {
        if (options.isCacheable() && !options.isPaused()) {
            ImLog.logDB("[monitor]:" + options.getTask().getTag() + ": begin to retry");
            return true;
        }
        return false;
    }

    /**
     * The type is the numeric code carried by IMDBException: 1 insert, 2 update, 3 delete, 4
     * query, 5 replace, 6 other, as thrown by the exec methods.
     */
    private void logSqliteError(String tag, int type, String message) {
        ImLog.logDBError("[monitor]:" + tag + ":" + type + ": exec fail with SQLiteException,message:" + message);
    }

    private void logCommonError(String tag, String message) {
        ImLog.logDBError("[monitor]:" + tag + ": exec fail with common exception,message:" + message);
    }

    private void logOpenError(String tag, String message) {
        ImLog.logDBError("[monitor]:" + tag + ": open db fail:" + message);
    }

    /**
     * Accepts only a QueryRequest and runs its SQL with execSQL, which returns no rows. On success
     * the result carries only the success flag.
     */
    private void execRawSql(DbRequest request) throws IMDBException, IMDBCommonException {
        DbParams params = request.getOperation();
        if (params == null || !(params instanceof QueryRequest)) {
            return;
        }

        QueryRequest replaceRequest = (QueryRequest) params;

        Result<Object> result = new Result<>();
        try {
            database.execSQL(replaceRequest.sql);
            result.success = true;
            request.setResult(result);
        } catch (SQLiteException e) {
            throw new IMDBException(6, "other_error", e.getMessage());
        } catch (Exception e) {
            throw new IMDBCommonException("IMDB:" + e.getMessage());
        }
    }

    private void execReplace(DbRequest request, String tag) throws IMDBException, IMDBCommonException {
        DbParams params = request.getOperation();
        // Any other parameter type, or an empty value list, returns without setting a result on
        // the request.
        if (params == null || !(params instanceof ReplaceRequest)) {
            return;
        }

        ReplaceRequest replaceRequest = (ReplaceRequest) params;
        if (replaceRequest.values.size() <= 0) {
            return;
        }

        Result<Object> result = new Result<>();

        try {
            // Each ContentValues is replaced as its own row in the same table. A SQLiteException
            // on any row abandons the rest of the rows, and the transaction rolls back the earlier
            // ones.
            for (int i = 0; i < replaceRequest.values.size(); i++) {
                ContentValues values = replaceRequest.values.get(i);
                database.replace(replaceRequest.table, null, values);
            }
            result.success = true;
            request.setResult(result);
        } catch (SQLiteException e) {
            throw new IMDBException(5, "replace_error", e.getMessage());
        } catch (Exception e) {
            throw new IMDBCommonException("IMDB:" + e.getMessage());
        }
    }

    private void execInsert(DbRequest request, String tag) throws IMDBException, IMDBCommonException {
        DbParams params = request.getOperation();
        if (params == null || !(params instanceof InsertRequest)) {
            return;
        }

        InsertRequest insertRequest = (InsertRequest) params;
        if (insertRequest.values.size() <= 0) {
            return;
        }

        Result<Object> result = new Result<>();
        int effectCount = 0;

        try {
            ContentValues values;
            for (int i = 0; i < insertRequest.values.size(); i++) {
                values = insertRequest.values.get(i);
                // insert returns the new row id, or -1 on failure, without throwing. Only rows
                // with a non-negative id are counted. For example, three values where one insert
                // returns -1 give a data value of 2.
                if (0 <= database.insert(insertRequest.table, null, values)) effectCount++;
            }

            result.success = true;
            result.data = effectCount;
            request.setResult(result);
        } catch (SQLiteException e) {
            throw new IMDBException(1, "insert_error", e.getMessage());
        } catch (Exception e) {
            throw new IMDBCommonException("IMDB:" + e.getMessage());
        }
    }

    private void execUpdate(DbRequest request, String tag) throws IMDBException, IMDBCommonException {
        DbParams params = request.getOperation();
        if (params == null || !(params instanceof UpdateRequest)) {
            return;
        }
        UpdateRequest updateRequest = (UpdateRequest) params;
        // An empty map makes no calls but still reports success. The result carries no count of
        // affected rows.
        Map<String, ContentValues> valueMap = updateRequest.valuesByKey;
        Result<Object> result = new Result<>();

        try {
            // each key is the where clause for its values
            for (String key : valueMap.keySet()) {
                ContentValues values = valueMap.get(key);
                // Every key uses the same whereArgs array, so each key's clause must take the same
                // placeholders.
                database.update(updateRequest.table, valueMap.get(key), key, updateRequest.whereArgs);
            }
            result.success = true;
            request.setResult(result);
        } catch (SQLiteException e) {
            throw new IMDBException(2, "update_error", e.getMessage());
        } catch (Exception e) {
            throw new IMDBCommonException("IMDB:" + e.getMessage());
        }
    }

    private void execDelete(DbRequest request) throws IMDBException, IMDBCommonException {
        DbParams params = request.getOperation();
        if (params == null || !(params instanceof DeleteRequest)) {
            return;
        }

        DeleteRequest deleteRequest = (DeleteRequest) params;
        Result<Object> result = new Result<>();

        try {
            // Deletes every row matching the clause in a single call, and records only success,
            // not how many rows were removed.
            database.delete(deleteRequest.table, deleteRequest.whereClause, deleteRequest.whereArgs);
            result.success = true;
            request.setResult(result);
        } catch (SQLiteException e) {
            throw new IMDBException(3, "delete_error", e.getMessage());
        } catch (Exception e) {
            throw new IMDBCommonException("IMDB:" + e.getMessage());
        }
    }

    /**
     * Unlike the write methods, this method brackets the request with start and finish itself.
     * finish is called even on the early return and on failure.
     */
    private void execQuery(DbRequest request) throws IMDBException, IMDBCommonException {
        if (AppUtils2.isMainThread()) {
            ImLog.logDBError("execDbQueryRequest");
        }
        request.start();

        DbParams params = request.getOperation();
        if (params == null || !(params instanceof TableQueryRequest)) {
            request.finish();
            return;
        }
        TableQueryRequest queryRequest = (TableQueryRequest) params;
        String sql = queryRequest.sql;
        ImLog.logDB("[monitor]-query-" + request.describe() + " exec query sql[" + sql + "]");
        Result<Object> result = new Result<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, queryRequest.whereArgs);
            // A null cursor leaves the request without a result. A missing parser still sets a
            // result, but with success false and no data.
            if (null != cursor) {
                CursorParser parser = request.getParser();
                if (null != parser) {
                    // The parser must copy out what it needs here, because the finally block
                    // closes the cursor once parsing ends.
                    result.data = parser.parseDataWithCursor(cursor);
                    result.success = true;
                }
                request.setResult(result);
            }
        } catch (SQLiteException e) {
            throw new IMDBException(4, "query_error", e.getMessage());
        } catch (Exception e) {
            throw new IMDBCommonException("IMDB:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            request.finish();
        }
    }

    /**
     * Any error from close is ignored, and the field is cleared in every case, so later calls
     * always see a closed state and reopen.
     */
    public synchronized void closeDatabase() {
        try {
            if (null != database) {
                database.close();
            }
        } catch (Throwable ignored) {
        }
        database = null;
    }

    private boolean isWcdbEnabled() {
        // The helper choice in createOpenHelper depends only on this static connect type being
        // non-zero.
        return HttpRequestFactory.mConnectType != 0;
    }
}
