/*
 * Static helpers that read, write, delete and search contacts and groups. Each builds SQL, a where
 * string or ContentValues, wraps it in a DbRequest subclass (reads carry an inline CursorParser),
 * and puts that request in a SlowSqlTask tagged with the "contact_" prefix. The task goes to
 * ImDatabaseManager through executeWrapped for reads, executeSync for replace and delete, or
 * submit for updates. Reads then inspect the request's Result2 and fall back to an empty list when
 * it does not report success. Update methods return nothing.
 */
package melrelor.imdb;

import android.content.ContentValues;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMChatContact;
import com.fenvolin.lib.im.IMContact;
import com.fenvolin.lib.im.ui.search.IMSearchGroupDBBean;
import com.fenvolin.lib.im.ui.search.IMSearchSingleDBBean;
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

class ContactStore {

    /**
     * Example: searchContacts and searchGroups both use the tag "contact_contact_query".
     */
    private static final String KEY_PREFIX = "contact_";

    /**
     * Select list for getContactsByUids, built fresh on each call. Order only sets the select
     * order, because the parser there looks every column up by name.
     */
    public static List<String> getContactColumns() {
        List<String> columns = new ArrayList<>();
        columns.add("rc_contact_type");
        columns.add("user_name");
        columns.add("head_url");
        columns.add("user_id");
        columns.add("real_uid");
        columns.add("first_shop_name");
        columns.add("first_uid");
        columns.add("consult_source_from");
        columns.add("user_source_type");
        columns.add("config");
        columns.add("buyer_id");
        columns.add("");
        columns.add("memo");
        columns.add("ex_info");
        columns.add("user_shop_name");
        columns.add("user_deal_count");
        columns.add("user_udc_name");
        columns.add("uid");
        columns.add("sub_account_name");
        return columns;
    }

    private static int getColumnIndex(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName);
    }

    /**
     * Builds one select on the contact table with an "uid in(...)" filter and runs it through
     * executeWrapped. It returns the parsed contacts, or an empty list when the result is
     * unsuccessful or its data is null. userUids must be non-empty: with no ids the trailing-comma
     * strip calls substring(0, -1) and throws. Rows are not reordered to match userUids.
     */
    public static List<IMChatContact> getContactsByUids(long[] userUids) {
        List<IMChatContact> resultList = new ArrayList<IMChatContact>();

        String EXEC_TAG = KEY_PREFIX + "get_info";
        StringBuilder builder = new StringBuilder();
        List<String> columns = getContactColumns();

        StringBuilder columnsBuilder = new StringBuilder();
        for (String column : columns) {
            columnsBuilder.append(column).append(",");
        }
        // Drops the trailing comma the loop leaves after the last column.
        columnsBuilder.deleteCharAt(columnsBuilder.length() - 1);

        StringBuilder uidsBuilder = new StringBuilder();
        int uidLength = userUids.length;
        for (int i = 0; i < uidLength; i++) {
            uidsBuilder.append(userUids[i]).append(",");
        }
        String uidsStr = uidsBuilder.toString();
        // Example: uids {7, 9} build "7,9," and then "uid in(7,9)".
        uidsStr = "uid in(" + uidsStr.substring(0, uidsStr.length() - 1) + ")";

        String sql = builder.append(" select ").append(columnsBuilder.toString())
                .append(" from ").append("contact")
                .append(" where ").append(uidsStr)
                .toString();
        TableQueryRequest queryRequest = new TableQueryRequest(sql);
        // The parser turns every cursor row into an IMChatContact whose id is the uid column. The
        // rest of the columns are copied field by field.
        DbRequest<List<IMChatContact>> query = new DbRequest<List<IMChatContact>>(queryRequest) {

            @Override
            public CursorParser getParser() {
                return (CursorParser<List<IMChatContact>>) cursor -> {
                    List<IMChatContact> list = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        IMChatContact contact = new IMChatContact(cursor.getLong(getColumnIndex(cursor, "uid")));
                        contact.mName = cursor.getString(getColumnIndex(cursor, "user_name"));
                        contact.mHeadUrl = cursor.getString(getColumnIndex(cursor, "head_url"));
                        contact.mUserID = cursor.getString(getColumnIndex(cursor, "user_id"));
                        contact.mRealUid = cursor.getLong(getColumnIndex(cursor, "real_uid"));
                        contact.mFirstShopName = cursor.getString(getColumnIndex(cursor, "first_shop_name"));
                        contact.mFirstUid = cursor.getLong(getColumnIndex(cursor, "first_uid"));
                        contact.mConsultSourceFrom = cursor.getInt(getColumnIndex(cursor, "consult_source_from"));
                        contact.mUserSourceType = cursor.getInt(getColumnIndex(cursor, "user_source_type"));
                        // config holds the string ChatConfig.toJsonStr writes in saveContacts,
                        // turned back into an object by parse.
                        contact.mChatConfig = IMContact.ChatConfig.parse(cursor.getString(getColumnIndex(cursor, "config")));
                        contact.mBuyerId = cursor.getString(getColumnIndex(cursor, "buyer_id"));
                        contact.mSid = cursor.getString(getColumnIndex(cursor, ""));
                        contact.mMemo = cursor.getString(getColumnIndex(cursor, "memo"));
                        // ex_info goes through pressExInfo, and saveContacts writes it back from
                        // mExInfo.mJsonString.
                        contact.pressExInfo(cursor.getString(getColumnIndex(cursor, "ex_info")));
                        contact.mShopName = cursor.getString(getColumnIndex(cursor, "user_shop_name"));
                        contact.mDealCount = cursor.getInt(getColumnIndex(cursor, "user_deal_count"));
                        contact.mUdcName = cursor.getString(getColumnIndex(cursor, "user_udc_name"));
                        contact.mSubAccountName = cursor.getString(getColumnIndex(cursor, "sub_account_name"));
                        // The contact type is set through setContactType, not a field, and read
                        // back with getContactType in saveContacts.
                        contact.setContactType(cursor.getInt(getColumnIndex(cursor, "rc_contact_type")));
                        list.add(contact);
                    }
                    return list;
                };
            }
        };

        SlowSqlTask task = new SlowSqlTask(query, EXEC_TAG);
        ImDatabaseManager.getInstance().executeWrapped(task);
        Result2 result = query.getResult();
        if (result.success && result.data != null) {
            resultList = (List<IMChatContact>) result.data;
        }
        return resultList;
    }

    /**
     * Single-uid case of getContactsByUids: the first row, or null when no row has that uid.
     */
    public static IMChatContact getContactByUid(long userUid) {
        List<IMChatContact> list = getContactsByUids(new long[]{userUid});
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * A null contact counts as success and writes nothing.
     */
    public static boolean saveContact(IMChatContact contact) {
        if (contact == null) {
            return true;
        }
        List<IMChatContact> list = new ArrayList<>();
        list.add(contact);
        return saveContacts(list);
    }

    /**
     * Turns each contact into one ContentValues row, sends all rows in a single ReplaceRequest on
     * the contact table through executeSync, and returns the result's success flag. It returns
     * false if the result is null. An empty list still sends a ReplaceRequest with no rows.
     */
    public static boolean saveContacts(List<IMChatContact> list) {
        List<ContentValues> values = new ArrayList<>();
        ContentValues contentValues;
        for (IMChatContact contact : list) {
            contentValues = new ContentValues();
            // uid is always written. Other strings are put only when non-empty and numbers only
            // when non-zero, so blank or zero fields are left out of the row's values.
            contentValues.put("uid", contact.mId);
            if (!TextUtils.isEmpty(contact.mName)) {
                contentValues.put("user_name", contact.mName);
            }
            if (!TextUtils.isEmpty(contact.mHeadUrl)) {
                contentValues.put("head_url", contact.mHeadUrl);
            }
            if (!TextUtils.isEmpty(contact.mUserID)) {
                contentValues.put("user_id", contact.mUserID);
            }
            if (contact.mRealUid != 0) {
                contentValues.put("real_uid", contact.mRealUid);
            }
            if (!TextUtils.isEmpty(contact.mFirstShopName)) {
                contentValues.put("first_shop_name", contact.mFirstShopName);
            }
            if (contact.mFirstUid != 0) {
                contentValues.put("first_uid", contact.mFirstUid);
            }
            if (contact.mConsultSourceFrom != 0) {
                contentValues.put("consult_source_from", contact.mConsultSourceFrom);
            }
            if (contact.mUserSourceType != 0) {
                contentValues.put("user_source_type", contact.mUserSourceType);
            }
            if (!TextUtils.isEmpty(contact.mMemo)) {
                contentValues.put("memo", contact.mMemo);
            }
            if (!TextUtils.isEmpty(contact.mBuyerId)) {
                contentValues.put("buyer_id", contact.mBuyerId);
            }
            if (!TextUtils.isEmpty(contact.mSid)) {
                contentValues.put("", contact.mSid);
            }
            if (contact.mChatConfig != null) {
                contentValues.put("config", contact.mChatConfig.toJsonStr());
            }
            // Only null is checked here, so an empty sub-account name is still written.
            if (contact.mSubAccountName != null) {
                contentValues.put("sub_account_name", contact.mSubAccountName);
            }
            // These five are written on every save, null shop or udc names included. mExInfo must
            // be non-null, or reading mJsonString throws.
            contentValues.put("user_deal_count", contact.mDealCount);
            contentValues.put("user_shop_name", contact.mShopName);
            contentValues.put("user_udc_name", contact.mUdcName);
            contentValues.put("rc_contact_type", contact.getContactType());
            contentValues.put("ex_info", contact.mExInfo.mJsonString);
            values.add(contentValues);
        }
        ReplaceRequest request = new ReplaceRequest("contact", values);
        // A replace produces no rows, so its parser is null.
        DbRequest dbRequest = new DbRequest(request) {
            @Override
            public CursorParser getParser() {
                return null;
            }
        };

        SlowSqlTask task = new SlowSqlTask(dbRequest, KEY_PREFIX + "add_update_info");
        ImDatabaseManager.getInstance().executeSync(task);
        Result2 result = dbRequest.getResult();
        return result != null ? result.success : false;
    }

    /**
     * Sends one UpdateRequest for the contact row keyed "uid=<uid>" through submit. Null values
     * are ignored, and no outcome reaches the caller. Example: uid 42 gives the key "uid=42".
     */
    public static void updateContactValues(long uid, ContentValues values) {
        if (values == null) {
            return;
        }

        Map<String, ContentValues> valuesByKey = new HashMap<>();
        valuesByKey.put("uid=" + uid, values);
        UpdateRequest request = new UpdateRequest("contact", valuesByKey);
        DbRequest req = new NoResultRequest(request);
        SlowSqlTask task = new SlowSqlTask(req, KEY_PREFIX + "update_contact_values");
        ImDatabaseManager.getInstance().submit(task);
    }

    /**
     * type 0 targets the contact table on uid, and type 1 targets im_group_info on im_group_id.
     * Any other type leaves table and where empty and returns without a request. The ids are
     * joined with commas, the last comma is dropped and ")" is appended before the column name is
     * prefixed. The delete runs through executeSync, and null or empty lists return at once.
     */
    public static void deleteContacts(List<Long> list, int type) {
        if (list == null || list.isEmpty()) {
            return;
        }
        String table = "";
        String where = "";
        StringBuilder builder = new StringBuilder();
        builder.append("");
        for (Long id : list) {
            builder.append(id).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        builder.append(")");
        String str = builder.toString();
        // 0: single contacts, 1: groups
        if (type == 0) {
            table = "contact";
            where = "uid" + str;
        } else if (type == 1) {
            table = "im_group_info";
            where = "im_group_id" + str;
        }
        if (TextUtils.isEmpty(where) || TextUtils.isEmpty(table)) {
            return;
        }

        DeleteRequest request = new DeleteRequest(table, where);
        DbRequest req = new NoResultRequest(request);
        SlowSqlTask task = new SlowSqlTask(req, KEY_PREFIX + "delete_contact");
        ImDatabaseManager.getInstance().executeSync(task);
    }

    /**
     * key is placed unchanged inside parentheses in the where clause, so it must already be an SQL
     * condition over the joined columns, not a plain search term. An empty key returns an empty
     * list without querying. limit is appended as is.
     */
    public static List<IMSearchSingleDBBean> searchContacts(String key, int limit) {
        List<IMSearchSingleDBBean> resultList = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            return resultList;
        }

        // The inner select takes each single chat's participant (group_id = 0) with its highest
        // server_msg_id. Joining it to contact and keeping rc_contact_type 0 orders contacts by
        // their newest message, newest first, capped at limit.
        String sql = "select uid,real_uid,user_name,user_udc_name,memo,user_shop_name,head_url,consult_source_from,user_source_type,server_msg_id from (select participant,max(server_msg_id) as server_msg_id from chat where group_id = 0 group by participant) as A,contact where A.participant = contact.uid and contact.rc_contact_type=0 and (" + key + ") order by A.server_msg_id DESC limit " + limit;

        TableQueryRequest queryRequest = new TableQueryRequest(sql);
        DbRequest<List<IMSearchSingleDBBean>> query = new DbRequest<List<IMSearchSingleDBBean>>(queryRequest) {

            @Override
            public CursorParser getParser() {
                return new CursorParser<List<IMSearchSingleDBBean>>() {

                    @Override
                    public List<IMSearchSingleDBBean> parseDataWithCursor(Cursor cursor) {
                        return parseSingles(cursor);
                    }

                    private List<IMSearchSingleDBBean> parseSingles(Cursor cursor) {
                        List<IMSearchSingleDBBean> list = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            IMSearchSingleDBBean data = new IMSearchSingleDBBean();
                            // Columns are read by position, so this must follow the select list
                            // above: uid at 0 through server_msg_id at 9.
                            IMChatContact contact = new IMChatContact(cursor.getLong(0));
                            contact.mRealUid = cursor.getLong(1);
                            contact.mName = cursor.getString(2);
                            contact.mUdcName = cursor.getString(3);
                            contact.mMemo = cursor.getString(4);
                            contact.mShopName = cursor.getString(5);
                            contact.mHeadUrl = cursor.getString(6);
                            contact.mConsultSourceFrom = cursor.getInt(7);
                            contact.mUserSourceType = cursor.getInt(8);
                            data.contact = contact;
                            data.maxServerMsgId = cursor.getLong(9);
                            list.add(data);
                        }
                        return list;
                    }
                };
            }
        };

        SlowSqlTask task = new SlowSqlTask(query, KEY_PREFIX + "contact_query");
        ImDatabaseManager.getInstance().executeWrapped(task);
        Result2 result = query.getResult();
        // On success the data is returned as is, so success with null data yields null rather than
        // an empty list.
        if (result != null && result.success) {
            resultList = (List<IMSearchSingleDBBean>) result.data;
        }
        return resultList;
    }

    /**
     * Finds groups whose name, or some member's name or nickname, matches key through lower() and
     * LIKE. An empty key returns an empty list without querying. Single quotes in key are doubled
     * so the value stays inside its SQL literal.
     */
    public static List<IMSearchGroupDBBean> searchGroups(String key, int limit) {
        List<IMSearchGroupDBBean> resultList = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            return resultList;
        }
        // Example: key O'Neil becomes " like '%O''Neil%' ESCAPE '/' ".
        String like_key = " like '%" + key.replace("'", "''") + "%' ESCAPE '/' ";
        // The subquery keeps one matching member row per group through group by. The left join
        // keeps groups with no matching member, so a group-name match alone still returns the
        // group.
        String sql = "select im_group_id,im_group_name,im_group_head_url,im_group_memb_name,im_group_memb_nickname,im_group_member_count,im_group_type,im_group_extension from im_group_info left join (select * from (select rowid, * from im_group_memb_info WHERE lower(im_group_memb_name) " + like_key + "or lower(im_group_memb_nickname) " + like_key + "order by rowid desc ) group by im_group_memb_gid) on im_group_id=im_group_memb_gid where (lower(im_group_name) " + like_key + "or lower(im_group_memb_name) " + like_key + "or lower(im_group_memb_nickname) " + like_key + ")";

        TableQueryRequest queryRequest = new TableQueryRequest(sql);
        DbRequest<List<IMSearchGroupDBBean>> query = new DbRequest<List<IMSearchGroupDBBean>>(queryRequest) {

            @Override
            public CursorParser getParser() {
                return new CursorParser<List<IMSearchGroupDBBean>>() {

                    @Override
                    public List<IMSearchGroupDBBean> parseDataWithCursor(Cursor cursor) {
                        return parseGroups(cursor);
                    }

                    private List<IMSearchGroupDBBean> parseGroups(Cursor cursor) {
                        List<IMSearchGroupDBBean> list = new ArrayList<>();
                        while (cursor.moveToNext()) {
                            IMSearchGroupDBBean data = new IMSearchGroupDBBean();
                            // Read by position, following the select list: im_group_id at 0
                            // through im_group_extension at 7.
                            data.gid = cursor.getLong(0);
                            data.groupName = cursor.getString(1);
                            data.headUrl = cursor.getString(2);
                            data.groupMemberName = cursor.getString(3);
                            data.groupMemberMemo = cursor.getString(4);
                            data.groupMemberCount = cursor.getInt(5);
                            data.groupType = cursor.getInt(6);
                            data.groupExtension = cursor.getString(7);
                            list.add(data);
                        }
                        return list;
                    }
                };
            }
        };
        SlowSqlTask task = new SlowSqlTask(query, KEY_PREFIX + "contact_query");
        ImDatabaseManager.getInstance().executeWrapped(task);
        Result2 result = query.getResult();
        // As in searchContacts, success with null data returns null.
        if (result != null && result.success) {
            resultList = (List<IMSearchGroupDBBean>) result.data;
        }
        return resultList;
    }

    /**
     * Batch form of updateContactValues: every uid becomes a "uid=<uid>" key in one UpdateRequest
     * sent through submit. Keys must be non-null because the loop unboxes them to long. A null map
     * is ignored.
     */
    public static void batchUpdateContactValues(Map<Long, ContentValues> params) {
        if (params == null) {
            return;
        }

        Map<String, ContentValues> valuesByKey = new HashMap<>();
        for (long uid : params.keySet()) {
            valuesByKey.put("uid=" + uid, params.get(uid));
        }
        UpdateRequest request = new UpdateRequest("contact", valuesByKey);
        DbRequest req = new NoResultRequest(request);
        SlowSqlTask task = new SlowSqlTask(req, KEY_PREFIX + "batch_update_contact_fields");
        ImDatabaseManager.getInstance().submit(task);
    }
}
