/*
 * Handles the reply to the user-group config request. A non-null config goes to
 * UserGroupManager.syncUserGroupConfig and a null one is ignored. A failure clears the stored
 * group jump URL instead.
 */
package com.jalnelix.android.wdb.business.common.usergroup

import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.business.common.usergroup.bean.NewUserGroupConfig

class UserGroupCallback : ThorCallback<NewUserGroupConfig>() {
    override fun onSuccess(status: ThorStatus, result: NewUserGroupConfig?) {
        // onSuccess does nothing beyond handleSuccess, so both paths behave the same.
        handleSuccess(status, result)
    }

    fun handleSuccess(status: ThorStatus, result: NewUserGroupConfig?) {
        result?.let {
            UserGroupManager.Manager.syncUserGroupConfig(it)
        }
    }

    override fun onFailure(e: ThorException) {
        UserGroupManager.Manager.clearGroupJumpUrl()
    }
}
