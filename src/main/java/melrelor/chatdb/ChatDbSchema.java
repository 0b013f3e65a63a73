/*
 * Builds and maintains the local SQLite schema for a chat store. It covers eight tables: messages,
 * contacts, recent conversations, configuration, shortcut messages, roaming points, group info and
 * group members, with single-column indexes on most of them. One shared instance, handed out as a
 * SchemaCallback, receives the create, upgrade, downgrade and open hooks. A fresh database gets
 * every table, then every index, then one seeded contact row. Upgrades either drop and rebuild
 * everything through recreate or apply the small column and index additions for starting versions
 * 29 and 30. The nested classes hold the table, column and index names that the DDL here
 * concatenates.
 */
package melrelor.chatdb;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.fenvolin.lib.im.util.ImLog;
import com.tencent.wcdb.database.SQLiteDatabase;

public final class ChatDbSchema implements SchemaCallback {
    /**
     * Target schema version reported by getVersion; onUpgrade has incremental paths only from 29
     * and 30 and rebuilds from anything older.
     */
    public static final int DB_VERSION = 31;
    /**
     * Created eagerly at class load, so every caller of getInstance shares this one stateless
     * object.
     */
    private static final ChatDbSchema INSTANCE = new ChatDbSchema();

    /**
     * This table and the next are never created here; recreate only drops them by these names so
     * they do not linger beside the current tables.
     */
    private static final String LEGACY_CHAT_GROUP_TABLE = "chatgroup";
    private static final String LEGACY_GROUP_MEMBER_TABLE = "group_member";
    /**
     * Starting versions that have incremental upgrade paths instead of a full rebuild.
     */
    private static final int VERSION_29 = 29;

    private static final int VERSION_30 = 30;

    /**
     * Private so INSTANCE stays the only object.
     */
    private ChatDbSchema() {
    }

    /**
     * Exposed as the interface type, so callers reach only the callback methods and the public
     * recreate is hidden unless they cast.
     */
    public static SchemaCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public  void onCreate(SQLiteDatabase db) {
        // Runs the same path recreate ends with, so a new database and a rebuilt one have
        // identical tables, indexes and seed row.
        createSchema(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any exception from the branches is logged and not rethrown, so the caller sees the
        // upgrade as finished even when a statement failed partway.
        try {
            // Trace: old 29 to new 31 adds columns then indexes; old 30 adds indexes only; old 12
            // drops and rebuilds; old 31 to new 31 matches no branch and changes nothing.
            if (newVersion < oldVersion) {
                this.recreate(db);
            } else if (oldVersion < VERSION_29){
                // Rebuilding discards all stored chats, contacts and groups rather than migrating
                // them.
                this.recreate(db);
            } else if (oldVersion == VERSION_29) {
                // Must run before createAllIndexes; if an ALTER fails, for example because the
                // column already exists, the catch skips the index step too.
                this.addSourceColumns(db);
                // Index creation uses "if not exists", so indexes already present from earlier
                // versions are left alone.
                this.createAllIndexes(db);
            } else if (oldVersion == VERSION_30) {
                this.createAllIndexes(db);
            }
        } catch (Exception e) {
            ImLog.warn("update sqlite fail:" + e.getMessage());
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Ignores both version numbers and always wipes and rebuilds, losing all stored rows.
        this.recreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }

    private void createSchema(SQLiteDatabase db) {
        // Tables must exist before the seed insert below, which targets the contact table.
        createTables(db);
        ContentValues values = new ContentValues();
        // Uid is the contact table's primary key, so this fixed row can exist only once; on a
        // fresh or just-dropped database no such row exists yet.
        values.put(ContactTable.COLUMN_UID, 100);
        values.put(ContactTable.COLUMN_USER_NAME, "系统通知");
        db.insert(ContactTable.TABLE_NAME, null, values);
    }

    /**
     * Every table is created before any index, so each createIndex call finds its table; the "if
     * not exists" clauses let this run on a partly built database.
     */
    private void createTables(SQLiteDatabase db) {
        createContactTable(db);
        createRecentContactTable(db);
        createChatTable(db);
        createConfigTable(db);
        createShortcutMessageTable(db);
        createRoamingPointTable(db);
        createGroupMemberTable(db);
        createGroupInfoTable(db);
        createContactIndex(db);
        createRecentContactIndexes(db);
        createChatIndexes(db);
        createConfigIndex(db);
        createRoamingPointIndex(db);
        createGroupMemberIndexes(db);
        createGroupInfoIndexes(db);
    }


    /**
     * The _ID column, from BaseColumns, is an integer primary key and so aliases the SQLite rowid;
     * message ids are stored separately in msg_id and server_msg_id, neither constrained unique.
     */
    private void createChatTable(SQLiteDatabase db) {
        String sql = "create table if not exists " +
                ChatTable.TABLE_NAME +
                "(" +
                ChatTable._ID + " integer primary key," +
                ChatTable.COLUMN_MSG_ID + " integer," +
                ChatTable.COLUMN_MSG_STATUS + " integer," +
                ChatTable.COLUMN_MSG_TIME + " integer," +
                ChatTable.COLUMN_MSG_DIR + " integer," +
                ChatTable.COLUMN_IS_ACKED + " integer," +
                ChatTable.COLUMN_MSG_MEDIA_TYPE + " integer," +
                ChatTable.COLUMN_IS_DELIVERYED + " integer," +
                ChatTable.COLUMN_IS_LOCAL_MSG + " integer," +
                ChatTable.COLUMN_PARTICIPANT + " integer," +
                ChatTable.COLUMN_FROM_UID + " integer," +
                ChatTable.COLUMN_IS_HISTORY_MSG + " integer," +
                ChatTable.COLUMN_SECOND_KEY + " text," +
                ChatTable.COLUMN_MSG_BODY + " text," +
                ChatTable.COLUMN_MSG_ATTRIBUTE + " text," +
                ChatTable.COLUMN_MSG_DETAIL + " text," +
                ChatTable.COLUMN_GROUP_ID + " integer," +
                ChatTable.COLUMN_ALL_FLAG + " integer," +
                ChatTable.COLUMN_SERVER_MSG_ID + " integer," +
                ChatTable.COLUMN_OFFICIAL_ID + " integer," +
                ChatTable.COLUMN_INNER_UID + " integer," +
                ChatTable.COLUMN_MSG_TYPE + " integer," +
                ChatTable.COLUMN_MSG_SOURCE + " integer," +
                ChatTable.COLUMN_USER_DATA + " text" +
                ")";
        db.execSQL(sql);
    }

    /**
     * Each index covers a single column; lookups by msg_id, participant, group_id or server_msg_id
     * are served by these.
     */
    private void createChatIndexes(SQLiteDatabase db) {
        createIndex(db, ChatTable.TABLE_NAME, ChatTable.INDEX_MSG_ID, ChatTable.COLUMN_MSG_ID);
        createIndex(db, ChatTable.TABLE_NAME, ChatTable.INDEX_PARTICIPANT, ChatTable.COLUMN_PARTICIPANT);
        createIndex(db, ChatTable.TABLE_NAME, ChatTable.INDEX_GROUP_ID, ChatTable.COLUMN_GROUP_ID);
        createIndex(db, ChatTable.TABLE_NAME, ChatTable.INDEX_SERVER_MSG_ID, ChatTable.COLUMN_SERVER_MSG_ID);
    }

    /**
     * Contacts are keyed by uid, so inserting a second row with the same uid conflicts.
     */
    private void createContactTable(SQLiteDatabase db) {

        String sql = "create table if not exists " +
                ContactTable.TABLE_NAME +
                "(" +
                ContactTable.COLUMN_UID + " integer primary key," +
                ContactTable.COLUMN_USER_ID + " text," +
                ContactTable.COLUMN_REAL_UID + " integer," +
                ContactTable.COLUMN_FIRST_SHOP_NAME + " text," +
                ContactTable.COLUMN_FIRST_UID + " integer," +
                ContactTable.COLUMN_CONSULT_SOURCE_FROM + " integer," +
                ContactTable.COLUMN_USER_SOURCE_TYPE + " integer," +
                ContactTable.COLUMN_HEAD_URL + " text," +
                ContactTable.COLUMN_CONFIG + " text," +
                ContactTable.COLUMN_MEMO + " text," +
                ContactTable.COLUMN_BUYER_ID + " text," +
                ContactTable.COLUMN_SID + " text," +
                ContactTable.COLUMN_USER_NAME + " text," +
                ContactTable.COLUMN_EX_INFO + " text," +
                ContactTable.COLUMN_USER_SHOP_NAME + " text," +
                ContactTable.COLUMN_USER_DEAL_COUNT + " integer," +
                ContactTable.COLUMN_USER_UDC_NAME + " text," +
                ContactTable.COLUMN_RC_CONTACT_TYPE + " integer," +
                ContactTable.COLUMN_SUB_ACCOUNT_NAME + " text" +
                ")";
        db.execSQL(sql);
    }

    private void createContactIndex(SQLiteDatabase db) {
        // Indexes the uid column even though it is already the primary key.
        createIndex(db, ContactTable.TABLE_NAME, ContactTable.INDEX_UID, ContactTable.COLUMN_UID);
    }

    /**
     * Concatenates unquoted names, so each must be a plain SQL identifier. Example: ("chat",
     * "idx_msg_id", "msg_id") yields "create index if not exists idx_msg_id on chat ( msg_id);",
     * which is logged at debug level and then executed.
     */
    private void createIndex(SQLiteDatabase db, String tableName, String indexName, String columnName) {
        StringBuilder builder = new StringBuilder();
        builder.append("create index if not exists ");
        builder.append(indexName);
        builder.append(" on ");
        builder.append(tableName);
        builder.append(" ( ");
        builder.append(columnName);
        builder.append(");");
        ImLog.debug("[db]" + builder.toString());
        db.execSQL(builder.toString());
    }

    /**
     * One row per contact, keyed by rc_contact_uid; rc_last_msg_id and rc_user_read_msg_id hold
     * message ids, and the last two columns default to 0 for rows that omit them.
     */
    private void createRecentContactTable(SQLiteDatabase db) {
        String sql = "create table if not exists " +
                RecentContactTable.TABLE_NAME +
                "(" +
                RecentContactTable.COLUMN_CONTACT_UID + " integer primary key," +
                RecentContactTable.COLUMN_LAST_MSG_ID + " integer," +
                RecentContactTable.COLUMN_MESSAGE_SOURCE + " text," +
                RecentContactTable.COLUMN_TOP_STATUS + " integer," +
                RecentContactTable.COLUMN_UNREAD_COUNT + " integer," +
                RecentContactTable.COLUMN_CHAT_TYPE + " integer," +
                RecentContactTable.COLUMN_CONSULT_SOURCE_FROM + " integer," +
                RecentContactTable.COLUMN_USER_SOURCE_TYPE + " integer," +
                RecentContactTable.COLUMN_USER_FRIEND_RELATION + " integer," +
                RecentContactTable.COLUMN_USER_READ_MSG_ID + " integer," +
                RecentContactTable.COLUMN_USER_GROUP_AT_TYPE + " integer default 0," +
                RecentContactTable.COLUMN_TAG_UNREAD + " integer default 0" +
                ")";
        db.execSQL(sql);

    }
    /**
     * The contact-uid index repeats the primary key column; the other three serve ordering and
     * filtering by last message, chat type and top status.
     */
    private void createRecentContactIndexes(SQLiteDatabase db) {
        createIndex(db, RecentContactTable.TABLE_NAME, RecentContactTable.INDEX_LAST_MSG_ID, RecentContactTable.COLUMN_LAST_MSG_ID);
        createIndex(db, RecentContactTable.TABLE_NAME, RecentContactTable.INDEX_CONTACT_UID, RecentContactTable.COLUMN_CONTACT_UID);
        createIndex(db, RecentContactTable.TABLE_NAME, RecentContactTable.INDEX_CHAT_TYPE, RecentContactTable.COLUMN_CHAT_TYPE);
        createIndex(db, RecentContactTable.TABLE_NAME, RecentContactTable.INDEX_TOP_STATUS, RecentContactTable.COLUMN_TOP_STATUS);
    }

    /**
     * One row per group, keyed by im_group_id; flags such as disturb, notice_top and status are
     * stored as integers.
     */
    private void createGroupInfoTable(SQLiteDatabase db) {
        String sql = "create table if not exists " +
                GroupInfoTable.TABLE_NAME +
                "(" +
                GroupInfoTable.COLUMN_GROUP_ID + " integer primary key," +
                GroupInfoTable.COLUMN_GROUP_NAME + " text," +
                GroupInfoTable.COLUMN_HEAD_URL + " text, " +
                GroupInfoTable.COLUMN_MEMO + " text," +
                GroupInfoTable.COLUMN_NICKNAME + " text," +
                GroupInfoTable.COLUMN_NOTICE + " text," +
                GroupInfoTable.COLUMN_NOTICE_TOP + " integer," +
                GroupInfoTable.COLUMN_EXTENSION + " text," +
                GroupInfoTable.COLUMN_DISTURB + " integer, " +
                GroupInfoTable.COLUMN_LAST_MSG_USER + " text, " +
                GroupInfoTable.COLUMN_LAST_READ_MSG + " integer, " +
                GroupInfoTable.COLUMN_IDENTITY + " integer, " +
                GroupInfoTable.COLUMN_MEMBER_STATUS + " integer, " +
                GroupInfoTable.COLUMN_STATUS + " integer, " +
                GroupInfoTable.COLUMN_TYPE + " integer, " +
                GroupInfoTable.COLUMN_AT_MSG + " text, " +
                GroupInfoTable.COLUMN_MEMBER_COUNT + " integer, " +
                GroupInfoTable.COLUMN_PORTRAIT + " text, " +
                GroupInfoTable.COLUMN_OWNER_SHOP_ID + " text" +
                ")";
        db.execSQL(sql);
    }

    /**
     * The disturb index lets groups be filtered by their do-not-disturb value without a full scan.
     */
    private void createGroupInfoIndexes(SQLiteDatabase db) {
        createIndex(db, GroupInfoTable.TABLE_NAME, GroupInfoTable.INDEX_GROUP_ID, GroupInfoTable.COLUMN_GROUP_ID);
        createIndex(db, GroupInfoTable.TABLE_NAME, GroupInfoTable.INDEX_GROUP_DISTURB, GroupInfoTable.COLUMN_DISTURB);
    }

    /**
     * The composite primary key on (gid, uid) allows a user once per group but in any number of
     * groups; with no integer primary key column, rows keep a hidden rowid.
     */
    private void createGroupMemberTable(SQLiteDatabase db) {
        String sql = "create table if not exists " +
                GroupMemberTable.TABLE_NAME +
                "(" +
                GroupMemberTable.COLUMN_GID + " integer," +
                GroupMemberTable.COLUMN_UID + " integer," +
                GroupMemberTable.COLUMN_SID + " text," +
                GroupMemberTable.COLUMN_IDENTITY + " integer," +
                GroupMemberTable.COLUMN_NICKNAME + " text," +
                GroupMemberTable.COLUMN_NAME + " text," +
                GroupMemberTable.COLUMN_URL + " text," +
                GroupMemberTable.COLUMN_IS_EXIST + " integer, " +
                GroupMemberTable.COLUMN_WD_OFFICIAL + " integer, " +
                GroupMemberTable.COLUMN_SHOP_ID + " text, primary key(" + GroupMemberTable.COLUMN_GID + "," +
                GroupMemberTable.COLUMN_UID + "))";
        db.execSQL(sql);
    }

    /**
     * The gid index repeats the leading primary-key column; the identity index serves filtering
     * members by role.
     */
    private void createGroupMemberIndexes(SQLiteDatabase db) {
        createIndex(db, GroupMemberTable.TABLE_NAME, GroupMemberTable.INDEX_GROUP_MEMBER_GID, GroupMemberTable.COLUMN_GID);
        createIndex(db, GroupMemberTable.TABLE_NAME, GroupMemberTable.INDEX_GROUP_MEMBER_IDENTITY, GroupMemberTable.COLUMN_IDENTITY);
    }

    /**
     * config_key is not unique, so duplicate keys can coexist; its index only speeds lookups.
     */
    private void createConfigTable(SQLiteDatabase db) {
        String sql = "create table if not exists " +
                ConfigTable.TABLE_NAME +
                "(" +
                ConfigTable._ID + " integer primary key," +
                ConfigTable.COLUMN_CONFIG_KEY + " text," +
                ConfigTable.COLUMN_CONFIG_VALUE + " text)";
        db.execSQL(sql);
    }

    private void createConfigIndex(SQLiteDatabase db) {
        createIndex(db, ConfigTable.TABLE_NAME, ConfigTable.INDEX_CONFIG_KEY, ConfigTable.COLUMN_CONFIG_KEY);
    }

    /**
     * The only table without an index of its own; rows are reached by _ID or a full scan.
     */
    private void createShortcutMessageTable(SQLiteDatabase db) {
        String sql = "create table if not exists " +
                ShortcutMessageTable.TABLE_NAME +
                "(" +
                ShortcutMessageTable._ID + " integer primary key," +
                ShortcutMessageTable.COLUMN_MESSAGE_ID + " integer," +
                ShortcutMessageTable.COLUMN_MESSAGE + " text," +
                ShortcutMessageTable.COLUMN_IS_DEFAULT + " integer)";
        db.execSQL(sql);
    }

    /**
     * Stores one integer point per conversation id; the conversation id is not unique, only
     * indexed.
     */
    private void createRoamingPointTable(SQLiteDatabase db) {
        String sql = "create table if not exists " +
                RoamingPointTable.TABLE_NAME +
                "(" +
                RoamingPointTable._ID + " integer primary key," +
                RoamingPointTable.COLUMN_CONVERSATION_ID + " integer," +
                RoamingPointTable.COLUMN_POINT + " integer)";
        db.execSQL(sql);
    }

    private void createRoamingPointIndex(SQLiteDatabase db) {
        createIndex(db, RoamingPointTable.TABLE_NAME, RoamingPointTable.INDEX_CONVERSATION_ID, RoamingPointTable.COLUMN_CONVERSATION_ID);
    }

    /**
     * Public so callers holding the concrete type can force a reset. SQLite drops indexes along
     * with their tables, and createSchema then rebuilds everything and re-seeds the uid 100
     * contact.
     */
    public void recreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + ChatTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ContactTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + GroupInfoTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + GroupMemberTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ConfigTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ShortcutMessageTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + RoamingPointTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + RecentContactTable.TABLE_NAME);
        // These two legacy names appear only here and are dropped even though nothing in this
        // class creates them.
        db.execSQL("DROP TABLE IF EXISTS " + LEGACY_CHAT_GROUP_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + LEGACY_GROUP_MEMBER_TABLE);
        this.createSchema(db);
    }

    /**
     * The literal column names equal the CONSULT_SOURCE_FROM and USER_SOURCE_TYPE constants of
     * RecentContactTable and ContactTable; ALTER TABLE ADD appends nullable columns, so existing
     * rows read null there.
     */
    private void addSourceColumns(SQLiteDatabase db) {
        db.execSQL("alter table recentcontact add rc_consult_source_from integer");
        db.execSQL("alter table recentcontact add rc_user_source_type integer");
        db.execSQL("alter table contact add consult_source_from integer");
        db.execSQL("alter table contact add user_source_type integer");
    }

    /**
     * Same index list and order as the second half of createTables, letting an upgrade add any
     * missing indexes without touching tables.
     */
    private void createAllIndexes(SQLiteDatabase db) {
        createContactIndex(db);
        createRecentContactIndexes(db);
        createChatIndexes(db);
        createConfigIndex(db);
        createRoamingPointIndex(db);
        createGroupMemberIndexes(db);
        createGroupInfoIndexes(db);
    }

    @Override
    public int getVersion() {
        return DB_VERSION;
    }


    /**
     * Implements BaseColumns only to inherit the _ID name used as this table's rowid alias.
     */
    public static final class ChatTable implements BaseColumns {
        public static final String TABLE_NAME = "chat";
        public static final String INDEX_MSG_ID = "idx_msg_id";
        public static final String INDEX_PARTICIPANT = "idx_participant";
        public static final String INDEX_GROUP_ID = "idx_group_id";
        public static final String INDEX_SERVER_MSG_ID = "idx_server_msg_id";
        public static final String COLUMN_MSG_ID = "msg_id";
        public static final String COLUMN_MSG_TIME = "msg_time";
        public static final String COLUMN_MSG_DIR = "msg_dir";
        public static final String COLUMN_MSG_STATUS = "msg_status";
        public static final String COLUMN_IS_ACKED = "is_acked";
        public static final String COLUMN_IS_DELIVERYED = "is_deliveryed";
        public static final String COLUMN_IS_LOCAL_MSG = "is_local_msg";
        public static final String COLUMN_PARTICIPANT = "participant";
        public static final String COLUMN_MSG_BODY = "msg_body";
        public static final String COLUMN_MSG_DETAIL = "msg_detail";
        public static final String COLUMN_MSG_ATTRIBUTE = "msg_attribute";
        public static final String COLUMN_MSG_MEDIA_TYPE = "msg_media_type";
        public static final String COLUMN_GROUP_ID = "group_id";
        public static final String COLUMN_SECOND_KEY = "second_key";
        public static final String COLUMN_IS_HISTORY_MSG = "is_history_msg";
        public static final String COLUMN_ALL_FLAG = "all_flag";

        public static final String COLUMN_SERVER_MSG_ID = "server_msg_id";
        /**
         * Still created as a column in the chat table despite the deprecation marker.
         */
        @Deprecated
        public static final String COLUMN_OFFICIAL_ID = "official_id";
        public static final String COLUMN_FROM_UID = "from_uid";
        public static final String COLUMN_INNER_UID = "inner_uid";

        public static final String COLUMN_MSG_TYPE = "msg_type";
        /**
         * SQLite matches column names case-insensitively, so this upper-case name still matches
         * queries written in lower case.
         */
        public static final String COLUMN_MSG_SOURCE = "MSG_SOURCE";
        public static final String COLUMN_USER_DATA = "user_data";

    }

    /**
     * Keyed by uid rather than an _ID column, which is why it does not implement BaseColumns.
     */
    public static final class ContactTable {
        public static final String TABLE_NAME = "contact";

        public static final String INDEX_UID = "idx_uid";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_REAL_UID = "real_uid";
        public static final String COLUMN_FIRST_SHOP_NAME = "first_shop_name";
        public static final String COLUMN_FIRST_UID = "first_uid";
        public static final String COLUMN_CONSULT_SOURCE_FROM = "consult_source_from";
        public static final String COLUMN_USER_SOURCE_TYPE = "user_source_type";
        public static final String COLUMN_USER_NAME = "user_name";
        public static final String COLUMN_HEAD_URL = "head_url";
        public static final String COLUMN_MEMO = "memo";
        public static final String COLUMN_CONFIG = "config";
        public static final String COLUMN_BUYER_ID = "buyer_id";
        public static final String COLUMN_SID = "sid";
        public static final String COLUMN_EX_INFO = "ex_info";
        public static final String COLUMN_USER_SHOP_NAME = "user_shop_name";
        public static final String COLUMN_USER_DEAL_COUNT = "user_deal_count";
        public static final String COLUMN_USER_UDC_NAME = "user_udc_name";
        public static final String COLUMN_RC_CONTACT_TYPE = "rc_contact_type";
        public static final String COLUMN_SUB_ACCOUNT_NAME = "sub_account_name";
    }

    /**
     * Every column name carries an rc_ prefix, so the consult and source-type names stay distinct
     * from the similar contact columns.
     */
    public static final class RecentContactTable {

        public static final String TABLE_NAME = "recentcontact";
        public static final String INDEX_LAST_MSG_ID = "idx_rc_last_msg_id";
        public static final String INDEX_CONTACT_UID = "idx_rc_contact_uid";
        public static final String INDEX_CHAT_TYPE = "idx_rc_chat_type";
        public static final String INDEX_TOP_STATUS = "idx_rc_top_status";
        public static final String COLUMN_LAST_MSG_ID = "rc_last_msg_id";
        public static final String COLUMN_CONTACT_UID = "rc_contact_uid";
        public static final String COLUMN_USER_READ_MSG_ID = "rc_user_read_msg_id";
        public static final String COLUMN_MESSAGE_SOURCE = "rc_message_source";
        public static final String COLUMN_UNREAD_COUNT = "rc_unread_count";
        public static final String COLUMN_TOP_STATUS = "rc_top_status";
        public static final String COLUMN_CHAT_TYPE = "rc_chat_type";
        public static final String COLUMN_CONSULT_SOURCE_FROM = "rc_consult_source_from";
        public static final String COLUMN_USER_SOURCE_TYPE = "rc_user_source_type";
        public static final String COLUMN_USER_FRIEND_RELATION = "rc_user_friend_relation";
        // 是否被@
        public static String COLUMN_USER_GROUP_AT_TYPE = "rc_user_group_at_type";
        // Unread tag flag
        public static String COLUMN_TAG_UNREAD = "rc_tag_unread";
    }

    /**
     * Holds key and value text pairs under an _ID rowid alias; the key column is indexed but not
     * unique.
     */
    public static final class ConfigTable implements BaseColumns {
        public static final String TABLE_NAME = "im_config";
        public static final String INDEX_CONFIG_KEY = "idx_config_key";
        public static final String COLUMN_CONFIG_KEY = "config_key";
        public static final String COLUMN_CONFIG_VALUE = "config_value";
    }

    /**
     * Shortcut rows are keyed by _ID; message_id is a separate integer column with no index.
     */
    public static final class ShortcutMessageTable implements BaseColumns {
        public static final String TABLE_NAME = "shortcut_message";
        public static final String COLUMN_MESSAGE_ID = "message_id";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_IS_DEFAULT = "message_is_default";
    }

    /**
     * Maps a conversation id to an integer point; only the conversation column is indexed.
     */
    public static final class RoamingPointTable implements BaseColumns {
        public static final String TABLE_NAME = "msg_roaming_point";
        public static final String INDEX_CONVERSATION_ID = "idx_msgroaming_conversation_id";
        public static final String COLUMN_CONVERSATION_ID = "conversation_id";
        public static final String COLUMN_POINT = "msg_point";
    }

    /**
     * The im_group_ prefix keeps these names distinct from the group member columns, so both
     * tables can be joined without aliasing.
     */
    public static final class GroupInfoTable {
        public static final String TABLE_NAME = "im_group_info";
        public static final String INDEX_GROUP_ID = "idx_im_group_id";
        public static final String INDEX_GROUP_DISTURB = "idx_im_group_disturb";
        public static final String COLUMN_GROUP_ID = "im_group_id";// 群ID
        public static final String COLUMN_GROUP_NAME = "im_group_name";// 群名字
        public static final String COLUMN_HEAD_URL = "im_group_head_url";// 头像地址
        public static final String COLUMN_MEMO = "im_group_memo";// 群备注
        public static final String COLUMN_NICKNAME = "im_group_nickname";
        public static final String COLUMN_NOTICE = "im_group_notice";// 群公告
        public static final String COLUMN_NOTICE_TOP = "im_group_notice_top";
        public static final String COLUMN_EXTENSION = "im_group_extension";// 扩展字段
        public static final String COLUMN_DISTURB = "im_group_disturb";// 免打扰
        public static final String COLUMN_LAST_MSG_USER = "im_group_last_msg_user";
        public static final String COLUMN_LAST_READ_MSG = "im_group_last_read_msg";
        public static final String COLUMN_IDENTITY = "im_group_identity";// 本人身份
        public static final String COLUMN_MEMBER_STATUS = "im_group_member_status";// 成员状态
        public static final String COLUMN_STATUS = "im_group_status";

        public static final String COLUMN_TYPE = "im_group_type";
        public static final String COLUMN_AT_MSG = "im_group_at_msg";
        public static final String COLUMN_MEMBER_COUNT = "im_group_member_count";
        public static final String COLUMN_PORTRAIT = "im_group_portrait";
        public static final String COLUMN_OWNER_SHOP_ID = "im_group_owner_shopid";
    }

    /**
     * Columns share the im_group_memb_ prefix; gid and uid together form the primary key in
     * createGroupMemberTable.
     */
    public static final class GroupMemberTable {
        public static final String TABLE_NAME = "im_group_memb_info";
        public static final String INDEX_GROUP_MEMBER_GID = "idx_im_group_memb_gid";
        public static final String INDEX_GROUP_MEMBER_IDENTITY = "idx_im_group_memb_identity";
        public static final String COLUMN_GID = "im_group_memb_gid";// 群id
        public static final String COLUMN_UID = "im_group_memb_uid";// 用户id
        public static final String COLUMN_SID = "im_group_memb_sid";  //sellerid
        public static final String COLUMN_URL = "im_group_memb_url";// 头像
        public static final String COLUMN_NICKNAME = "im_group_memb_nickname";// 群昵称
        public static final String COLUMN_NAME = "im_group_memb_name";// 用户昵称
        public static final String COLUMN_IDENTITY = "im_group_memb_identity";// 群成员的身份
        public static final String COLUMN_IS_EXIST = "im_group_memb_isexist";// 用户状态
        public static final String COLUMN_WD_OFFICIAL = "im_group_memb_wdoffical";// 是否是官方号
        public static final String COLUMN_SHOP_ID = "im_group_memb_shopid";// 店铺ID
    }


}
