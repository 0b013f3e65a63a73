package com.jalnelix.android.wdb.talk

import android.app.Application

import com.jalnelix.android.wdb.talk.link.LinkManager
import com.jalnelix.android.wdb.talk.notify.TalkFaceExchangeReceiver
import com.jalnelix.android.wdb.talk.notify.TalkNotifier
import com.jalnelix.android.wdb.talk.ui.view.GroupNoticeManager
import com.jalnelix.android.wdb.talk.util.BackgroundMonitor
import com.jalnelix.android.wdb.talk.util.ChatStatusUtil
import com.jalnelix.android.wdb.talk.util.UserSession
import com.jalnelix.login.WdLogin

object TalkInitializer {

    var applicationContext: Application? = null

    fun init(context: Application) {
        TalkFaceExchangeReceiver.register(context)
        LinkManager.getInstance().init(context)
        if (WdLogin.getInstance().isLogin) {
            // Binds the link only when a user is already logged in, keyed by that user's id as a
            // string.
            LinkManager.getInstance().bind(UserSession.getUserId())
        }
        // Assigned after the receiver and LinkManager setup, so code run during those calls still
        // sees null here.
        applicationContext = context
        context.registerActivityLifecycleCallbacks(BackgroundMonitor.INSTANCE)

        TalkNotifier.getInstance().register(context)
        initConfig()

        onLogin(context)
    }

    fun initConfig(){
        TalkConfigHolder.loadConfig()
        val managerCallback: TalkConfigHolder.TalkCallback = GroupNoticeManager()
        // The GroupNoticeManager callback is attached only after loadConfig has been called.
        TalkConfigHolder.callback = managerCallback
    }

    fun onLogin(context: Application) {
        ChatStatusUtil.getInstance().notifyAppStatus(context)
    }

}
