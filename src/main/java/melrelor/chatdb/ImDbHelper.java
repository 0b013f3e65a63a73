/*
 * Opens the unencrypted chat database under the given name. It uses the shared schema version and
 * hands create, upgrade and downgrade to the same schema callback as EncryptedDbHelper. The
 * readable and writable getters only call the superclass.
 */
package melrelor.chatdb;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

public class ImDbHelper extends SQLiteOpenHelper {

    private static SchemaCallback config = ChatDbSchema.getInstance();

    public ImDbHelper(Context context, String name) {
        // No password or cursor factory is passed, so this database is opened without encryption.
        super(context, name, null, config.getVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        config.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        config.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        config.onDowngrade(db, oldVersion, newVersion);
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }
}
