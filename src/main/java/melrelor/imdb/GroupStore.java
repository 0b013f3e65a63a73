/*
 * Group records of type IMChatGroupInfo are kept in the im_group_info table, one row per group
 * keyed by im_group_id. Writes turn groups into ContentValues or where clauses and go out as
 * replace, update or delete requests, each wrapped in a NoResultRequest and a SlowSqlTask
 * submitted to ImDatabaseManager. The single read, getGroupById, selects the columns named by
 * getColumnNames and copies them back field by field into a new IMChatGroupInfo. toContentValues,
 * getColumnNames and that parser name the same nineteen columns, so adding a stored field means
 * changing all three. Task names start with group_.
 */
package melrelor.imdb;

import android.content.ContentValues;

import com.fenvolin.lib.im.group.IMChatGroupInfo;
import com.tencent.wcdb.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.dispatch.CursorParser;
import melrelor.dispatch.DbRequest;
import melrelor.dispatch.NoResultRequest;
import melrelor.dispatch.SlowSqlTask;
import melrelor.request.DeleteRequest;
import melrelor.request.ReplaceRequest;
import melrelor.request.TableQueryRequest;
import melrelor.request.UpdateRequest;
import melrelor.result.Result2;

public class GroupStore {
    private final static String PREFIX_GROUP = "group_";
    /**
     * A null list gives an empty list, so replaceGroups never receives null from here.
     */
    private static List<ContentValues> toContentValuesList(List<IMChatGroupInfo> groups) {
        List<ContentValues> valueList = new ArrayList<>();
        if (groups == null) {
            return valueList;
        }
        for (IMChatGroupInfo group: groups) {
            valueList.add(toContentValues(group));
        }
        return valueList;
    }
    /**
     * Maps each group field to its column; group.mChatConfig is dereferenced and must be set. The
     * portrait is stored as the JSON text from groupPoraitToJson and read back with
     * parseGroupPortrait.
     */
    private static ContentValues toContentValues(IMChatGroupInfo group) {
        ContentValues value = new ContentValues();
        value.put("im_group_id", group.mId);
        value.put("im_group_name", group.mName);
        value.put("im_group_head_url", group.mHeadUrl);
        value.put("im_group_memo", group.mDescription);
        value.put("im_group_nickname", group.mGroupNickName);
        value.put("im_group_notice", group.mGroupNotice);
        value.put("im_group_notice_top", group.mGroupNoticeTop);
        value.put("im_group_extension", group.mGroupExtension);
        // The boolean is stored as 1 or 0; the parser treats only 1 as true.
        value.put("im_group_disturb", group.mChatConfig.isDisturb ? 1: 0);
        value.put("im_group_last_msg_user", group.lastMessageSenderUserName);
        value.put("im_group_last_read_msg", group.lastReadMessageId);
        value.put("im_group_identity", group.identity);
        value.put("im_group_member_status", group.memberStatus);
        value.put("im_group_status", group.groupStatus);
        value.put("im_group_type", group.groupType);
        value.put("im_group_at_msg", group.atMessage);
        value.put("im_group_member_count", group.memberCount);
        value.put("im_group_portrait", group.groupPoraitToJson());
        value.put("im_group_owner_shopid", group.ownerShopId);
        return value;
    }

    /**
     * Column list in the same order as toContentValues writes them; getGroupById turns it into its
     * select projection.
     */
    public static List<String> getColumnNames() {
        List<String> columns = new ArrayList<>();
        columns.add("im_group_id");
        columns.add("im_group_name");
        columns.add("im_group_head_url");
        columns.add("im_group_memo");
        columns.add("im_group_nickname");
        columns.add("im_group_notice");
        columns.add("im_group_notice_top");
        columns.add("im_group_extension");
        columns.add("im_group_disturb");
        columns.add("im_group_last_msg_user");
        columns.add("im_group_last_read_msg");
        columns.add("im_group_identity");
        columns.add("im_group_member_status");
        columns.add("im_group_status");
        columns.add("im_group_type");
        columns.add("im_group_at_msg");
        columns.add("im_group_member_count");
        columns.add("im_group_portrait");
        columns.add("im_group_owner_shopid");
        return columns;
    }

    /**
     * Returns -1 when the cursor lacks the column, as Android's Cursor.getColumnIndex does.
     */
    private static int getColumnIndex(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    /**
     * Returns the stored group with this id, or null when no row matches or the query fails.
     */
    public static IMChatGroupInfo getGroupById(long groupId) {
        String where = "im_group_id = " + groupId;
        StringBuilder sql = new StringBuilder();
        StringBuilder projectionStr = new StringBuilder();
        for (String column: getColumnNames()) {
            projectionStr.append(column);
            projectionStr.append(",");
        }
        // Removes the comma after the last column, giving "select
        // im_group_id,...,im_group_owner_shopid from im_group_info where im_group_id = 42" for id
        // 42.
        if (projectionStr.length() > 0) {
            projectionStr.deleteCharAt(projectionStr.toString().length() - 1);
        }
        sql.append("select ").append(projectionStr.toString()).append(" from ")
                .append("im_group_info").append(" where ").append(where);
        TableQueryRequest tableQueryRequest = new TableQueryRequest(sql.toString());
        DbRequest<IMChatGroupInfo> groupRequest = new DbRequest<IMChatGroupInfo>(tableQueryRequest) {
            @SuppressWarnings("unchecked")
            @Override
            public CursorParser getParser() {
                return new CursorParser() {
                    @Override
                    public Object parseDataWithCursor(Cursor cursor) {
                        return parseGroup(cursor);
                    }

                    // Only the first row is read. Columns are found by name, so their order in the
                    // projection does not matter. The id comes from the method argument rather
                    // than from the im_group_id column.
                    public IMChatGroupInfo parseGroup(Cursor cursor) {
                        IMChatGroupInfo group = null;
                        if (cursor.moveToNext()) {
                            group = new IMChatGroupInfo(groupId);
                            group.mName = cursor.getString(getColumnIndex(cursor,
                                    "im_group_name"));
                            group.mHeadUrl = cursor.getString(getColumnIndex(cursor,
                                    "im_group_head_url"));
                            group.mDescription = cursor.getString(getColumnIndex(cursor,
                                    "im_group_memo"));
                            group.mGroupNickName = cursor.getString(getColumnIndex(cursor, "im_group_nickname"));
                            group.mGroupNotice = cursor.getString(getColumnIndex(cursor, "im_group_notice"));
                            group.mGroupNoticeTop = cursor.getInt(getColumnIndex(cursor, "im_group_notice_top"));
                            group.mGroupExtension = cursor.getString(getColumnIndex(cursor, "im_group_extension"));
                            int disturb = cursor.getInt(getColumnIndex(cursor, "im_group_disturb"));
                            group.mChatConfig.isDisturb = disturb == 1;
                            group.lastMessageSenderUserName = cursor.getString(getColumnIndex(cursor, "im_group_last_msg_user"));
                            group.lastReadMessageId = cursor.getLong(getColumnIndex(cursor, "im_group_last_read_msg"));
                            group.identity = cursor.getInt(getColumnIndex(cursor, "im_group_identity"));
                            group.memberStatus = cursor.getInt(getColumnIndex(cursor, "im_group_member_status"));
                            group.groupStatus = cursor.getInt(getColumnIndex(cursor, "im_group_status"));
                            group.groupType = cursor.getInt(getColumnIndex(cursor, "im_group_type"));
                            group.atMessage = cursor.getString(getColumnIndex(cursor, "im_group_at_msg"));
                            group.memberCount = cursor.getInt(getColumnIndex(cursor, "im_group_member_count"));
                            // The portrait text is read into a local and parsed into the group
                            // once the other fields are set.
                            String portrait = cursor.getString(getColumnIndex(cursor, "im_group_portrait"));
                            group.ownerShopId = cursor.getString(getColumnIndex(cursor,"im_group_owner_shopid"));
                            group.parseGroupPortrait(portrait);
                        }
                        return group;
                    }
                };
            }
        };
        ImDatabaseManager.getInstance().executeWrapped(new SlowSqlTask(groupRequest,
                PREFIX_GROUP + "get_group"));
        Result2 result = groupRequest.getResult();
        if (result != null && result.success && result.data != null)
            return (IMChatGroupInfo) result.data;
        return null;
    }

    /**
     * The map key is the where clause for the row and the value holds the columns to change; a
     * null ContentValues returns before any request is built.
     */
    public static void updateGroupValues(long groupId, ContentValues values) {
        if (values == null) {
            return;
        }
        Map<String, ContentValues> map = new HashMap<>();
        map.put("im_group_id=" + groupId, values);
        UpdateRequest updateRequest = new UpdateRequest("im_group_info",
                map);
        NoResultRequest req = new NoResultRequest(updateRequest);
        ImDatabaseManager.getInstance().submit(new SlowSqlTask(req, PREFIX_GROUP + "update_group_values"));
    }

    /**
     * Wraps the single group in a list so it takes the same replace path and result as
     * replaceGroups.
     */
    public static boolean replaceGroup(IMChatGroupInfo group) {
        List<IMChatGroupInfo> groups = new ArrayList<>();
        groups.add(group);
        return replaceGroups(groups);
    }

    /**
     * A null or empty list returns true without touching the database; otherwise the result
     * reports the request's success flag, or false when no Result2 is present.
     */
    public static boolean replaceGroups(List<IMChatGroupInfo> groups) {
        if (groups != null && groups.size() > 0) {
            ReplaceRequest req = new ReplaceRequest("im_group_info",
                    toContentValuesList(groups));
            NoResultRequest dbRequest = new NoResultRequest(req);
            ImDatabaseManager.getInstance().submit(new SlowSqlTask(dbRequest,
                    PREFIX_GROUP + "replace_group_list"));
            Result2 result2 = dbRequest.getResult();
            if (result2 != null)
                return result2.success;
        } else {
            return true;
        }
        return false;
    }

    /**
     * Builds one where clause per group, for example "im_group_id = 8", each mapped to that
     * group's values, and sends them all as one UpdateRequest in one task.
     */
    public static void updateGroupValuesMap(Map<Long, ContentValues> map) {
        if (map != null && map.size() > 0) {
            Map<String, ContentValues> temp = new HashMap<>();
            for (Long groupId: map.keySet()) {
                long id = groupId;
                // The unboxed id is boxed again for map.get, so the lookup uses the same Long key
                // that was iterated.
                temp.put("im_group_id = " + id, map.get(id));
            }
            UpdateRequest req = new UpdateRequest("im_group_info",
                    temp);
            NoResultRequest updateRequest = new NoResultRequest(req);
            ImDatabaseManager.getInstance().submit(new SlowSqlTask(updateRequest,
                    PREFIX_GROUP + "update_values"));
        }
    }

    public static void deleteGroup(long groupId) {
        String where = "im_group_id = " + groupId;
        DeleteRequest deleteRequest = new DeleteRequest("im_group_info",
                where);
        NoResultRequest req = new NoResultRequest(deleteRequest);
        ImDatabaseManager.getInstance().submit(new SlowSqlTask(req,
                PREFIX_GROUP + "delete_group"));
    }

    /**
     * Deletes several groups with one IN clause; the early return keeps the list non-empty.
     */
    public static void deleteGroups(List<Long> groupIds) {
        if (groupIds == null || groupIds.isEmpty())
            return;
        StringBuilder builder = new StringBuilder();
        builder.append(" in (");
        for (Long groupId: groupIds) {
            builder.append(groupId);
            builder.append(",");
        }
        // Removes the trailing comma: ids [3, 8] give "im_group_id in (3,8)".
        builder.deleteCharAt(builder.length() - 1);
        builder.append(")");
        String where = "im_group_id" + builder.toString();
        DeleteRequest deleteRequest = new DeleteRequest("im_group_info",
                where);
        NoResultRequest req = new NoResultRequest(deleteRequest);
        ImDatabaseManager.getInstance().submit(new SlowSqlTask(req,
                PREFIX_GROUP + "delete_group"));
    }

    /**
     * The recent-contact side is queued first, as it finds the groups of that type through the
     * group rows that are deleted next.
     */
    public static void deleteGroupsByType(int groupType) {
        RecentContactDao.deleteGroupsByType(groupType);
        // Every group row of this type is removed, whatever its id.
        String where = "im_group_type = " + groupType;
        DeleteRequest deleteRequest = new DeleteRequest("im_group_info",
                where);
        NoResultRequest req = new NoResultRequest(deleteRequest);
        ImDatabaseManager.getInstance().submit(new SlowSqlTask(req,
                PREFIX_GROUP + "delete_by_type"));
    }

}
