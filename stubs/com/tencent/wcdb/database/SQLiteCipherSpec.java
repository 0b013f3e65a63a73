// Stand-in for WCDB (com.tencent.wcdb): cipher settings, not applied (the stand-in's files are plain SQLite).
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
}
