/*
 * Startup task that initialises the share SDK with the task graph's application.
 */
package melrelor.startup

import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import com.jalnelix.android.wdb.share.ShareInitializer

class ShareSdkTask : Task(TASK_NAME){

    override fun run(){
        val application = TaskGraph.getApplication()
        ShareInitializer.init(application)
    }

    companion object{
        const val TASK_NAME = "ShareSdk"
    }
}
