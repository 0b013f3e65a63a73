/*
 * Callback for the fast-app path. On success it passes the response's own fastjson serialization
 * to response.postResolve, then asks WdLogin to fetch user info; failures are ignored.
 */
package framework.startup

import com.alibaba.fastjson.JSON
import com.jalnelix.android.lib.wdaccount.core.model.ACException
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse
import com.jalnelix.login.WdLogin

class FastAppUserInfoCallback : WdLogin.UserBasicInfoCallback {

    override fun onSuccess(response: ACUserInfoResponse) {
        response.postResolve(JSON.toJSONString(response))
        WdLogin.getInstance().fetchUserInfo()
    }

    override fun onFailure(e: ACException) {}
}
