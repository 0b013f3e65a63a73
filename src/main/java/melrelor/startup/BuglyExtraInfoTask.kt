/*
 * Startup task that attaches extra diagnostics to Bugly after the UT and Flutter tasks: CUID,
 * hotfix patch state, Flutter engine revision, UT patch version and the logged-in user id. All
 * reporting sits in one try block, so an exception at any step skips the steps after it and is
 * only printed.
 */
package melrelor.startup

import android.content.Context
import android.text.TextUtils
import com.tencent.bugly.library.Bugly
import com.tencent.tinker.lib.tinker.Tinker
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.flutter.WDBFlutter
import com.jalnelix.login.WdLogin

class BuglyExtraInfoTask : Task(TASK_NAME) {

    init {
        dependsOn(UtInitTask.taskName)
        // The report reads UT info and the Flutter engine revision, which these two tasks set up.
        dependsOn(FlutterTask.NAME)
    }

    override fun run() {
        val application = TaskGraph.getApplication()
        if (application != null) {
            reportBuglyUserData(application)
        }
    }

    private fun reportBuglyUserData(context:Context){
        try{
            // The CUID is written by CuidCallback whenever it fires, not as part of this sequence.
            WDUT.getCUID(CuidCallback(context))
            //hotfix信息
            if(Tinker.isTinkerInstalled()){
                val tinker = Tinker.with(context)
                var loaded = tinker.isTinkerLoaded()
                // Patch data is added only when Tinker is installed and has loaded a patch, so
                // patch_load is only ever reported as the string true.
                if(loaded){
                    Bugly.putUserData(context, "patch_load", "" + loaded)
                    var result = tinker.tinkerLoadResultIfPresent
                    if(result != null){
                        Bugly.putUserData(context, "patch_version", result.currentVersion)
                    }
                }
            }
            Bugly.putUserData(context, "flutter_revision", WDBFlutter.getFlutterEngineRevision())
            //patch ut信息
            var utInfo = WDUT.getUTInfo()
            var patch  = ""
            // A null UT info leaves patch empty, and an empty patch version is not reported.
            if(utInfo != null){
                patch = utInfo.patchVersion
            }
            if(!TextUtils.isEmpty(patch)){
                Bugly.putUserData(context, "patch", patch)
            }
            //用户Id
            var wdLogin = WdLogin.getInstance()
            if(wdLogin.isLogin){
                Bugly.updateUserId(context, wdLogin.userId)
            }


        }catch (e:Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        @JvmField
        val TASK_NAME = "addBuglyExtraInfo"
    }
}
