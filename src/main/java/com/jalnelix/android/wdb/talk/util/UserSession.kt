/*
 * Reads the logged-in user's id, nickname and avatar URL from WdLogin and holds the shared "talk"
 * logger, returning empty strings when no user is logged in.
 */
package com.jalnelix.android.wdb.talk.util

import com.fenvolin.lib.log.Logger
import com.fenvolin.lib.log.LoggerFactory
import com.jalnelix.login.WdLogin

object UserSession {

    @JvmField
    val instance: UserSession = this

    /**
     * Renamed on the JVM because the default getter getLogger would clash with the explicit
     * getLogger function below; userId is renamed for the same reason.
     */
    @get:JvmName("talkLogger")
    val logger: Logger = LoggerFactory.getLogger("talk")

    @get:JvmName("currentUserId")
    val userId: String
        get() = getUserId()

    fun getLogger(): Logger {
        return logger
    }

    fun getUserId(): String {
        // Both checks must pass, and a null user id also becomes an empty string.
        return if (WdLogin.getInstance().isLogin && WdLogin.getInstance().userInfo != null) {
            WdLogin.getInstance().userInfo.userId ?: ""
        } else {
            ""
        }
    }

    fun getNickName(): String {
        return if (WdLogin.getInstance().isLogin && WdLogin.getInstance().userInfo != null) {
            WdLogin.getInstance().userInfo.info.nickName ?: ""
        } else {
            ""
        }
    }

    fun getHeadImgUrl(): String {
        return if (WdLogin.getInstance().isLogin && WdLogin.getInstance().userInfo != null) {
            WdLogin.getInstance().userInfo.info.headImgUrl ?: ""
        } else {
            ""
        }
    }
}
