// Stand-in for WCDB (com.tencent.wcdb): its cursor is Android's cursor.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
