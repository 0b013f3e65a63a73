/*
 * Receives the result of a leave-group request and writes it to the session logger at info level:
 * the response on success, or the error code and message on failure, with no other effect.
 */
package com.jalnelix.android.wdb.talk.recent

import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.talk.thor.bean.BaseStatusRes
import com.jalnelix.android.wdb.talk.util.UserSession

class LeaveGroupCallback : ThorCallback<BaseStatusRes>() {
    override fun onSuccess(status: ThorStatus, res: BaseStatusRes?) {
        UserSession.logger.i("退群成功 $res")
    }

    override fun onFailure(e: ThorException) {
        UserSession.logger.i("退群失败 ${e.code} ${e.message}")
    }
}
