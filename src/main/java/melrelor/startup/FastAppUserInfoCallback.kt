/*
 * User-info callback for fast-app builds. On success it serializes the response to JSON, passes
 * that to the response's postResolve, then asks WdLogin to fetch user info. Failures are ignored.
 */
package melrelor.startup

import com.alibaba.fastjson.JSON
import com.jalnelix.android.lib.wdaccount.core.model.ACException
import com.jalnelix.android.lib.wdaccount.core.response.ACUserInfoResponse
import com.jalnelix.login.WdLogin

class FastAppUserInfoCallback : WdLogin.UserInfoCallback {
    override fun onUserInfoFail(e: ACException) {
    }

    override fun onUserInfoLoaded(response: ACUserInfoResponse) {
        response.postResolve(JSON.toJSONString(response))
        WdLogin.getInstance().fetchUserInfo()
    }
}
