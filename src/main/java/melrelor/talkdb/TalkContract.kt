/*
 * Table and column names shared by TalkSchema's DDL and by TalkDataStore's SQL and ContentValues.
 * Both objects implement BaseColumns, whose _id name matches the primary key that TalkSchema
 * declares.
 */
package melrelor.talkdb

import android.provider.BaseColumns

object TalkContract {
    object ConfigColumns : BaseColumns {
        const val TABLE_NAME = "config"
        const val KEY = "key"
        const val VALUE = "value"
    }

    object MessageColumns : BaseColumns {
        const val TABLE_NAME = "message"
        const val SENDER_ID = "senderId"
        const val GROUP_ID = "groupId"
        const val MSG_TYPE = "msgType" //消息类型
        const val MSG_TIME = "msgTime"
        const val CLIENT_MSG_ID = "clientMsgId"
        const val SERVER_MSG_ID = "serverMsgId"
        const val MSG_BODY = "msgBody"
        const val MSG_DETAIL = "msgDetail"
        const val MSG_EXTRA = "msgExtra"
    }
}
