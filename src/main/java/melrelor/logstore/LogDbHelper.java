/*
 * Creates and versions the SQLite table that holds log entries on the database route. Any version
 * change, up or down, drops the table and recreates it empty.
 */
package melrelor.logstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDbHelper extends SQLiteOpenHelper {

    /**
     * 数据库文件名
     */
    static final String DB_NAME = "UT.db";
    /**
     * 数据库出现变更需要自增
     */
    private static final int DB_VERSION = 1;
    /**
     * 表名
     */
    public static final String TABLE_NAME = "ut_log";
    /**
     * 数据表创建
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "event_id INTEGER NOT NULL, "
            + "timestamp LONG DEFAULT 0, "
            + "priority INTEGER DEFAULT 100, "
            + "log TEXT NOT NULL, "
            + "status INTEGER, "
            + "extra TEXT"
            + ")";


    /**
     * 数据销毁更新语句
     */
    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * Opens the database file with the default cursor factory; the table is built by onCreate when
     * the database is first opened.
     */
    public LogDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Errors are printed and swallowed, so a failed create leaves the database without the
        // table instead of failing the open.
        try {
            db.execSQL(CREATE_TABLE_SQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Dropping first discards every stored entry, so raising DB_VERSION loses logs that
            // were not yet sent.
            db.execSQL(DROP_TABLE_SQL);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Reusing the upgrade path replaces SQLiteOpenHelper's default downgrade, which
            // throws, with the same drop and recreate.
            onUpgrade(db, oldVersion, newVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据表的字段定义
     */
    public static final class LogColumns {

        /**
         * id字段
         */
        public static final String ID_COLUMN = "_id";

        /**
         * 事件编号字段
         */
        public static final String EVENT_ID_COLUMN = "event_id";

        /**
         * 时间戳字段
         */
        public static final String TIMESTAMP_COLUMN = "timestamp";

        /**
         * 优先级字段
         */
        public static final String PRIORITY_COLUMN = "priority";

        /**
         * 日志对象
         */
        public static final String LOG_COLUMN = "log";

        /**
         * 日志状态
         */
        public static final String STATUS_COLUMN = "status";

        /**
         * 扩展字段
         */
        public static final String EXTRA_COLUMN = "extra";
    }
}
