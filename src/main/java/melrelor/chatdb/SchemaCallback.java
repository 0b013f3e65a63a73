/*
 * Lifecycle hooks for building and migrating a database schema, plus the schema version it
 * expects.
 */
package melrelor.chatdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public interface SchemaCallback {

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    int getVersion();

    void onOpen(SQLiteDatabase db);

    void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
