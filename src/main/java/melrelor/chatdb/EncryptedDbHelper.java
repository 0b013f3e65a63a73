/*
 * Opens the password-protected chat database, passing the password bytes and the shared schema
 * version to the SQLite open helper. Create, upgrade and downgrade are forwarded to the same
 * schema callback that ImDbHelper uses. On first creation it deletes the file named by
 * encryptedDbName from the app's database directory before building the tables.
 */
package melrelor.chatdb;

import android.content.Context;

import com.fenvolin.lib.im.util.ImLog;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.io.File;

public class EncryptedDbHelper extends SQLiteOpenHelper {

    /**
     * Static, so every instance shares one schema callback and its version number.
     */
    private static SchemaCallback dbConfig = ChatDbSchema.getInstance();

    private String dbName;
    private Context context;
    private String dbFileName;

    public EncryptedDbHelper(Context context, String encryptedDbName, String dbName, String password) {
        // password.getBytes() uses the platform default charset; a null password throws here.
        super(context, dbName, password.getBytes(), null, null, dbConfig.getVersion(), null);
        this.context = context;
        this.dbFileName = encryptedDbName;
        this.dbName = dbName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        File file = context.getDatabasePath(dbFileName);
        if (file.exists()) {
            ImLog.info("encrypt-migrate: old db is exist,begin to delete old db file");
            file.delete();
        }
        ImLog.info("encrypt: create encrypted database table");
        dbConfig.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ImLog.info("encrypt: need to upgrate db");
        dbConfig.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ImLog.info("encrypt: need to downgrade db");
        dbConfig.onDowngrade(db, oldVersion, newVersion);
    }

}
