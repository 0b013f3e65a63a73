/*
 * Opens a SQLite database with two tables, one for log rows with a type and text, and one for
 * named event records with a value and info, each keyed by a time integer. Any version change, up
 * or down, drops both tables and recreates them through onCreate, so stored rows are discarded
 * rather than migrated. The public name and column constants let other code query the same schema.
 */
package melrelor.report;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ReportDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "WeReportLog.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which wipes both tables.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TAG = "DBHelper";

    public static final String LOG_TABLE = "t_report_log";
    public static final String EVENT_TABLE = "t_report_event";
    public static final String TIME_COLUMN = "time";
    public static final String DEFINED_NAME_COLUMN = "defined_name";
    public static final String DEFINED_VALUE_COLUMN = "defined_value";
    public static final String DEFINED_INFO_COLUMN = "defined_info";

    /**
     * In SQLite an INTEGER PRIMARY KEY column is the rowid, so two rows inserted with the same
     * time value conflict.
     */
    public static final String CREATE_EVENT_TABLE = "create table "
            + EVENT_TABLE + " (" + TIME_COLUMN + " INTEGER PRIMARY KEY , " +
            DEFINED_NAME_COLUMN +" TEXT, " + DEFINED_VALUE_COLUMN +" TEXT," + DEFINED_INFO_COLUMN + " TEXT)";
    public static final String CREATE_LOG_TABLE = "create table "
            + LOG_TABLE + " (" + TIME_COLUMN + " INTEGER PRIMARY KEY , " +
            "type INTEGER, " +
            "logs TEXT)";

    public ReportDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LOG_TABLE);
        db.execSQL(CREATE_EVENT_TABLE);
        Log.d(TAG, "Create succeeded");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade,oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        // The drops and creates share one transaction. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back to the old tables,
        // while the exception is only printed.
        db.beginTransaction();
        try {
            db.execSQL("drop table if exists " + LOG_TABLE);
            db.execSQL("drop table if exists " + EVENT_TABLE);
            // Reusing onCreate keeps the rebuilt schema identical to a fresh install.
            onCreate(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onDowngrade,oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        db.beginTransaction();
        try {
            db.execSQL("drop table if exists " + LOG_TABLE);
            db.execSQL("drop table if exists " + EVENT_TABLE);
            onCreate(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
