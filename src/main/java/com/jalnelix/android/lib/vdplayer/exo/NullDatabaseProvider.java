/*
 * Satisfies the DatabaseProvider interface without a database: both getters return null, so
 * callers get no SQLiteDatabase.
 */
package com.jalnelix.android.lib.vdplayer.exo;

import android.database.sqlite.SQLiteDatabase;

public class NullDatabaseProvider implements com.google.android.exoplayer2.database.DatabaseProvider {
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return null;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return null;
    }
}
