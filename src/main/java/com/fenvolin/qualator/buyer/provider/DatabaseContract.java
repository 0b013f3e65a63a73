package com.fenvolin.qualator.buyer.provider;

import android.net.Uri;

/**
 * The buyer database behind {@link WDBuyerProvider}: its authority, the URI that tells of a change to
 * any of its tables, and the tables that version 11 dropped.
 */
public final class DatabaseContract {

    public static final String AUTHORITY = "com.fenvolin.qualator.buyer.provider";

    /** Observers of the whole database listen here; batch changes are reported on it. */
    public static final Uri SQLITE_NOTIFY_DB_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Tables of earlier versions that version 11 no longer keeps. No table of an earlier version is
     * named in this code base, so the upgrade to 11 drops none by name.
     */
    public static final String[] DROPPED_TABLES = {};

    private DatabaseContract() {
    }
}
