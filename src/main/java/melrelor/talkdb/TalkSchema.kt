/*
 * Holds the DDL that TalkDBHelper runs to create and drop the message and config tables, with
 * column names from TalkContract. Neither table has a unique constraint beyond _id, so duplicate
 * rows are allowed.
 */
package melrelor.talkdb

object TalkSchema {

    /**
     * LONG is not a built-in SQLite type name; under SQLite's affinity rules it gets NUMERIC
     * affinity, which still stores whole numbers as integers.
     */
    const val CREATE_MESSAGE_TABLE = "CREATE TABLE ${TalkContract.MessageColumns.TABLE_NAME} (" +
            "_id INTEGER PRIMARY KEY," +
            "${TalkContract.MessageColumns.SENDER_ID} TEXT," +
            "${TalkContract.MessageColumns.GROUP_ID} TEXT," +
            "${TalkContract.MessageColumns.MSG_TYPE} INTEGER," +
            "${TalkContract.MessageColumns.MSG_TIME} LONG," +
            "${TalkContract.MessageColumns.CLIENT_MSG_ID} LONG," +
            "${TalkContract.MessageColumns.SERVER_MSG_ID} LONG," +
            "${TalkContract.MessageColumns.MSG_BODY} TEXT," +
            "${TalkContract.MessageColumns.MSG_DETAIL} TEXT," +
            "${TalkContract.MessageColumns.MSG_EXTRA} TEXT)"

    const val CREATE_CONFIG_TABLE = "CREATE TABLE ${TalkContract.ConfigColumns.TABLE_NAME} (" +
            "_id INTEGER PRIMARY KEY," +
            "${TalkContract.ConfigColumns.KEY} TEXT," +
            "${TalkContract.ConfigColumns.VALUE} TEXT)"

    /**
     * IF EXISTS lets onUpgrade run even when a table is absent.
     */
    const val DROP_MESSAGE_TABLE = "DROP TABLE IF EXISTS ${TalkContract.MessageColumns.TABLE_NAME}"
    const val DROP_CONFIG_TABLE = "DROP TABLE IF EXISTS ${TalkContract.ConfigColumns.TABLE_NAME}"

}
