// Stand-in for ExoPlayer 2.11's DatabaseProvider (com.google.android.exoplayer2.database): the two getters a provider answers; the maker's fork is not served.
package com.google.android.exoplayer2.database;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {
    SQLiteDatabase getWritableDatabase();

    SQLiteDatabase getReadableDatabase();
}
