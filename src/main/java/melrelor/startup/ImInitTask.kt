/*
 * Initialises the IM adapter with the application and, if the user is already logged in, starts
 * the IM login right away; if TaskRuntime returns no application, both steps are skipped.
 */
package melrelor.startup

import android.app.Application
import android.content.Context
import com.fenvolin.qualator.buyer.login.AuthorityManager
import com.fenvolin.qualator.buyer.share.AppAuthManager
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskRuntime
import com.jalnelix.android.wdb.im.IMAdapter4Jalnelix

/**
 * 即时通讯工具
 *
 */
class ImInitTask : Task(taskName) {

    init {
        setPriority(100)
    }

    override fun run() {
        TaskRuntime.getApplication()?.also {
            initIm(it)
        }
    }

    private fun initIm(application: Application) {
        IMAdapter4Jalnelix.initIM(application)

        val context = application as Context
        // IM login is only attempted when AuthorityManager reports an existing login for this
        // context; otherwise the task ends after initIM.
        if (AuthorityManager.isLogin(context)) {
            AppAuthManager.imLogin(true)
        }
    }

    companion object {
        @JvmField
        public val taskName = "im"
    }
}
