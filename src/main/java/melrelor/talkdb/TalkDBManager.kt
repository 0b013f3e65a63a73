/*
 * Serialises access to the talk database. A single helper is created lazily under a lock. Writes
 * are queued on a single-thread executor, so they run in the order submitted. Queries run either
 * on the caller's thread or through AppUtils.asynExecute. Reads do not go through the write
 * executor, so a query is not ordered after writes still waiting in the queue.
 */
package melrelor.talkdb

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.fenvolin.lib.log.Logger
import com.fenvolin.lib.utils.AppUtils
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors
import com.jalnelix.android.wdb.talk.util.UserSession
import java.util.concurrent.ExecutorService

object TalkDBManager {

    private var dbHelper: TalkDBHelper? = null
    private val executor: ExecutorService = ShadowExecutors.newSingleThreadExecutor("\u200bcom.jalnelix.android.wdb.talk.db.TalkDBManager")

    private val LOG: Logger = UserSession.logger


    /**
     * Synchronized so that concurrent first calls create only one helper; only the context from
     * the first call is kept.
     */
    @Synchronized
    private fun openDatabase(context: Context): SQLiteDatabase? {
        if (dbHelper == null) {
            dbHelper = TalkDBHelper(context)
        }
        return dbHelper!!.writableDatabase
    }

    private fun insertRow(context: Context, values: ContentValues, tableName: String) {
        LOG.i("insert --> $values")
        try {
            val db = openDatabase(context)
            db?.insert(tableName, null, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun execSql(context: Context, deleteSql: String) {
        LOG.i("delete sql --> $deleteSql")
        try {
            val db = openDatabase(context)
            db?.execSQL(deleteSql)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when opening or querying fails; otherwise the caller owns the cursor and must
     * close it.
     */
    private fun rawQuery(context: Context, formattedString: String): Cursor? {
        var cursor: Cursor? = null
        LOG.i("query sql --> $formattedString")
        try {
            val db = openDatabase(context)
            db?.let {
                cursor = db.rawQuery(formattedString, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cursor
    }

    fun insertAsync(context: Context, values: ContentValues, tableName: String) {
        executor.execute(Runnable { insertRow(context, values, tableName) })
    }

    //异步执行sql
    fun execSqlAsync(context: Context, deleteSql: String) {
        executor.execute(Runnable { execSql(context, deleteSql) })
    }

    fun query(context: Context, query: String, callback: CursorCallback? = null): Cursor? {
        // With a callback this returns null at once, and the callback runs on another thread only
        // when the cursor is non-null, so a failed query never calls back.
        if (callback != null) {
            AppUtils.asynExecute(Runnable {
                val cursor = rawQuery(context, query)
                if (cursor != null) {
                    callback.onCursorLoaded(cursor)
                }
            })
            return null
        } else {
            return rawQuery(context, query)
        }
    }
}
