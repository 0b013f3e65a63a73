/*
 * Opens talk.db at version 1 and creates the message and config tables on first open. Raising the
 * version runs onUpgrade, which drops both tables and recreates them empty, so all stored messages
 * and config are lost.
 */
package melrelor.talkdb

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

internal class TalkDBHelper constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    private companion object {
        @Deprecated("") const val DATABASE_VERSION = 1
        @Deprecated("") const val DATABASE_NAME = "talk.db"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(TalkSchema.CREATE_MESSAGE_TABLE)
        db.execSQL(TalkSchema.CREATE_CONFIG_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL(TalkSchema.DROP_MESSAGE_TABLE)
        db.execSQL(TalkSchema.DROP_CONFIG_TABLE)
        onCreate(db)
    }
}
