/*
 * Keeps the single SQLite database "analysis.db" that stores analysis, apm, crash and basic
 * records. It creates all four tables when the file is new and brings older files up to the
 * current version in onUpgrade. getInstance hands out one shared helper, so every caller works
 * through the same object. Upgrade blocks are cumulative: a database at version 2 runs every block
 * whose condition matches, in order.
 */
package com.fenvolin.lib.analysis.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AppContextHolder;

public class AnalysisDatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files at the next
     * open, so onUpgrade needs a block for the old numbers.
     */
    public static final int DATABASE_VERSION = 5;

    /**
     * Created lazily in getInstance and kept for the rest of the process; only the Context from
     * the first call is used to build it.
     */
    private static AnalysisDatabaseOpenHelper analysisDatabaseOpenHelper;

    private AnalysisDatabaseOpenHelper(Context context) {
        super(context, "analysis.db", null, DATABASE_VERSION);
    }

    /**
     * synchronized so two threads calling at once cannot build two helpers; once the helper
     * exists, the context argument is ignored.
     */
    public static synchronized AnalysisDatabaseOpenHelper getInstance(Context context) {
        if (analysisDatabaseOpenHelper == null) {
            analysisDatabaseOpenHelper = new AnalysisDatabaseOpenHelper(context);
        }
        return analysisDatabaseOpenHelper;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only for a brand-new file; existing files reach the current schema through
        // onUpgrade instead.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS analysis(_id integer primary key,data_content text,report_policy integer,report_status integer,enent_id text,date integer,cur_process text)");
        //apm表，字段比analysis多了一个priority
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS apm(_id integer primary key,data_content text,report_policy integer,report_status integer,enent_id text,date integer,priority integer,cur_process text)");
        // Unlike the other three tables, crash has no report_policy or priority column.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS crash(_id integer primary key,device_info text,date integer,report_status integer,crash text)");
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS basic(_id integer primary key,content text,report_policy integer,report_status integer,date integer,log_type integer,priority integer,cur_process text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Databases older than version 3 had neither crash nor apm; IF NOT EXISTS makes the
        // statement harmless when a table is already there.
        if (oldVersion < 3) {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS crash(_id integer primary key,device_info text,date integer,report_status integer,crash text)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS apm(_id integer primary key,data_content text,report_policy integer,report_status integer,enent_id text,date integer,priority integer,cur_process text)");
        }
        // A version 1 or 2 database passes through this block as well as the one above.
        if (oldVersion <= 3) {
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS basic(_id integer primary key,content text,report_policy integer,report_status integer,date integer,log_type integer,priority integer,cur_process text)");
        }
        /*
        * 用于解决4->5的过程中cur_process字段不存在的问题
        * */
        if (oldVersion <= 4) {
            // Databases up to version 4 may lack cur_process. Existing rows receive the current process
            // name as the default. Any exception skips the remaining ALTERs and is only logged, so
            // the version still moves to 5.
            try {
                // onUpgrade receives no Context, so the process name is read through
                // AppContextHolder.context.
                String process = CommonUtil.getCurProcessName(AppContextHolder.context);
                if (TextUtils.isEmpty(process)) {
                    process = "unKnown process";
                }
                // The name is placed into the SQL text as the column default, so every old row
                // takes the name of the process that ran the upgrade.
                sqLiteDatabase.execSQL("ALTER TABLE analysis ADD cur_process text DEFAULT '" + process + "'");
                sqLiteDatabase.execSQL("ALTER TABLE apm ADD cur_process text DEFAULT '" + process + "'");
                sqLiteDatabase.execSQL("ALTER TABLE crash ADD cur_process text DEFAULT '" + process + "'");
                sqLiteDatabase.execSQL("ALTER TABLE basic ADD cur_process text DEFAULT '" + process + "'");
            } catch (Exception e) {
                CommonUtil.getDefaultLogger().e("database onUpgrade error" + e);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The base class throws SQLiteException, so a file whose version is higher than
        // DATABASE_VERSION cannot be opened.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
