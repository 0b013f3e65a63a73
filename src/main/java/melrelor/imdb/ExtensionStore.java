/*
 * Key-value settings in the im_config table and per-conversation message markers in the
 * msg_roaming_point table are read and written here through static helpers. Each method builds a
 * SQL string or a request object, wraps it in a DbRequest or NoResultRequest, then in a
 * SlowSqlTask whose name starts with "extension_", and hands it to ImDatabaseManager. Reads go
 * through executeWrapped and then take the parsed value from the request's Result2. Writes go
 * through executeSync or submit and return nothing. No state is kept between calls apart from the
 * constant prefix.
 */
package melrelor.imdb;

import android.content.ContentValues;
import android.text.TextUtils;

import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melrelor.chatdb.RoamingCache.RoamingPoint;
import melrelor.dispatch.CursorParser;
import melrelor.dispatch.DbRequest;
import melrelor.dispatch.NoResultRequest;
import melrelor.dispatch.SlowSqlTask;
import melrelor.request.DeleteRequest;
import melrelor.request.InsertRequest;
import melrelor.request.TableQueryRequest;
import melrelor.result.Result2;

public class ExtensionStore {
    /**
     * Prepended to every task name in this class, so each task label begins with extension_
     * followed by the operation, for example extension_get_config.
     */
    private final static String PREFIX_EXTENSION = "extension_";

    /**
     * A null key becomes the text "null" through String.valueOf and is looked up like any other
     * key. The result is the first matching row's value, or an empty string when no row matches,
     * the stored value is null or the query fails, so callers cannot tell these cases apart.
     */
    public static String getConfig(String key) {
        // single quotes are doubled so the key stays one SQL string literal
        String whereStr = "config_key='" + String.valueOf(key).replace("'", "''") + "'";
        String sql = ImStorage.buildSelectSql("im_config", new String[]{"config_value"}, whereStr, null);
        TableQueryRequest query = new TableQueryRequest(sql);
        DbRequest<String> request = new DbRequest<String>(query) {
            @Override
            public CursorParser getParser() {
                return cursor -> parseString(cursor);
            }
            // Only the first row is read; column 0 is config_value because the projection holds
            // that single column.
            private String parseString(Cursor cursor) {
                if (cursor.moveToNext()) {
                    return cursor.getString(0);
                }
                return null;
            }
        };
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(request,
                PREFIX_EXTENSION + "get_config"));
        Result2 result = request.getResult();
        // data stays null when the parser found no row, which falls through to the empty-string
        // return.
        if (result.success && result.data != null) {
            return (String) result.data;
        }
        return "";
    }

    /**
     * The value for a key is replaced by a delete followed by an insert, both carried by one task.
     * Null or empty keys return before any request is built, so they can never be stored.
     */
    public static void setConfig(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        List<DbRequest> optList = new ArrayList<>();
        // single quotes are doubled so the key stays one SQL string literal
        String whereCls = "config_key='" + key.replace("'", "''") + "'";
        DeleteRequest deleteRequest = new DeleteRequest("im_config", whereCls);
        NoResultRequest deleteOpt = new NoResultRequest(deleteRequest);

        List<ContentValues> values = new ArrayList<>();
        ContentValues cv = new ContentValues();
        cv.put("config_key", key);
        cv.put("config_value", value);
        values.add(cv);
        InsertRequest insertRequest = new InsertRequest("im_config", values);
        NoResultRequest technology = new NoResultRequest(insertRequest);

        // The delete is listed before the insert so the old row for the key is removed before the
        // new one is added; swapping them would let the delete remove the row just inserted.
        optList.add(deleteOpt);
        optList.add(technology);
        ImDatabaseManager.getInstance().submit(new SlowSqlTask(optList,
                PREFIX_EXTENSION + "update_config"));
    }

    /**
     * Adds one (conversation, message) pair as a single-row insert; no check for an identical
     * existing pair is made here.
     */
    public static void addRoamingPoint(long conversationId, long messageId) {
        List<ContentValues> cvs = new ArrayList<>();
        ContentValues cv = new ContentValues();
        cv.put("conversation_id", conversationId);
        cv.put("msg_point", messageId);
        cvs.add(cv);
        InsertRequest insertRequest = new InsertRequest("msg_roaming_point", cvs);
        NoResultRequest req = new NoResultRequest(insertRequest);
        ImDatabaseManager.getInstance().executeSync(new SlowSqlTask(req,
                PREFIX_EXTENSION + "add_roam_pt"));

    }

    /**
     * All points go into one InsertRequest and one task rather than one task per point. A null or
     * empty list returns before any database work.
     */
    public static void addRoamingPoints(List<RoamingPoint> points) {
        if (points == null || points.isEmpty()) {
            return;
        }

        List<ContentValues> cvs = new ArrayList<>();
        for (RoamingPoint point: points) {
            ContentValues cv = new ContentValues();
            cv.put("conversation_id", point.conversationId);
            cv.put("msg_point", point.messageId);
            cvs.add(cv);
        }
        InsertRequest insertRequest = new InsertRequest("msg_roaming_point", cvs);
        NoResultRequest req = new NoResultRequest(insertRequest);
        ImDatabaseManager.getInstance().executeSync(new SlowSqlTask(req,
                PREFIX_EXTENSION + "add_roam_pt_much"));
    }

    /**
     * The where clause for conversation 3 and message 17 reads "conversation_id = 3 and msg_point
     * = 17", and the task name becomes extension_remove_point17.
     */
    public static void removeRoamingPoint(long conversationId, long messageId) {
        String where = "conversation_id = " +
                conversationId + " and " + "msg_point = "
                + messageId;
        DeleteRequest request = new DeleteRequest("msg_roaming_point",
                where);
        NoResultRequest req = new NoResultRequest(request);
        ImDatabaseManager.getInstance().executeSync(new SlowSqlTask(req,
                PREFIX_EXTENSION + "remove_point" + messageId));
    }

    /**
     * Deletes several markers of one conversation with a single IN clause; a null or empty list
     * returns early, so the clause always holds at least one id.
     */
    public static void removeRoamingPoints(long conversationId, List<Long> points) {
        if (points == null || points.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("conversation_id = " + conversationId + " and ");

        builder.append("msg_point in (");
        // Each id is followed by a comma, except the last, which closes the list: ids [4, 9] yield
        // "conversation_id = 2 and msg_point in (4,9)" for conversation 2.
        for (int index = 0; index < points.size(); index++) {
            builder.append(points.get(index));

            if (index == points.size() - 1) {
                builder.append(")");
            } else {
                builder.append(",");
            }
        }
        String where = builder.toString();

        DeleteRequest request = new DeleteRequest("msg_roaming_point",
                where);
        NoResultRequest req = new NoResultRequest(request);
        ImDatabaseManager.getInstance().executeSync(new SlowSqlTask(req,
                PREFIX_EXTENSION + "remove_point_much"));
    }

    /**
     * Returns every msg_point stored for the conversation, as read by ImStorage.listLongQuery from
     * the single-column select.
     */
    public static List<Long> getRoamingPoints(long conversationId) {
        String where = "conversation_id = " + conversationId;
        String sql = ImStorage.buildSelectSql("msg_roaming_point",
                new String[]{"msg_point"}, where, null);
        return ImStorage.listLongQuery(sql, PREFIX_EXTENSION + "query_point");
    }

    /**
     * Loads the whole table and groups the markers by conversation id.
     */
    public static Map<Long, List<Long>> getAllRoamingPoints() {
        Map<Long, List<Long>> map = new ConcurrentHashMap<>();
        String sql = ImStorage.buildSelectSql("msg_roaming_point",
                new String[]{"conversation_id",
                        "msg_point"}, null, null);
        TableQueryRequest tableQueryRequest = new TableQueryRequest(sql);
        DbRequest<Map<Long, List<Long>>> request = new DbRequest<Map<Long, List<Long>>>(tableQueryRequest) {
            @Override
            public CursorParser getParser() {
                return cursor -> parseConversationPoints(cursor);
            }
            // Rows (5,10), (5,11), (7,3) become {5: [10, 11], 7: [3]}; each conversation's list
            // keeps the cursor's row order.
            private Map<Long, List<Long>> parseConversationPoints(Cursor cursor) {
                Map<Long, List<Long>> map = new ConcurrentHashMap<>();
                List<Long> points;
                while (cursor.moveToNext()) {
                    long convId = cursor.getLong(0);
                    long pt = cursor.getLong(1);
                    points = map.get(convId);
                    if (points == null) {
                        points = new ArrayList<>();
                        map.put(convId, points);
                    }
                    points.add(pt);
                }
                return map;
            }
        };
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(request,
                PREFIX_EXTENSION + "query_point_all"));
        Result2 result2 = request.getResult();
        // A missing or failed result yields the empty map built above rather than null.
        if (result2 == null || !result2.success)
            return map;
        return (Map<Long, List<Long>>)result2.data;
    }

    /**
     * Deletes every marker of the given conversations in one statement; the early return keeps the
     * IN list from being empty.
     */
    public static void clearRoamingPoints(List<Long> conversationIds) {
        if (conversationIds == null || conversationIds.isEmpty())
            return;
        StringBuilder builder = new StringBuilder();
        builder.append(" in (");
        for (Long conversationId: conversationIds) {
            builder.append(conversationId);
            builder.append(",");
        }
        // Drops the trailing comma after the last id: [4, 6] builds " in (4,6," then " in (4,6)",
        // giving "conversation_id in (4,6)".
        builder.deleteCharAt(builder.length() - 1);
        builder.append(")");
        String where = "conversation_id" + builder.toString();

        DeleteRequest deleteRequest = new DeleteRequest("msg_roaming_point",
                where);
        NoResultRequest req = new NoResultRequest(deleteRequest);
        ImDatabaseManager.getInstance().submit(new SlowSqlTask(req,
                PREFIX_EXTENSION + "clear_roaming"));
    }

}
