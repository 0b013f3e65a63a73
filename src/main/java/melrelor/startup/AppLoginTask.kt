/*
 * Startup task that sets up login. It initializes the login module and registers processors for
 * post-login, logout and account switch. It also adds a URL interceptor for the webview, fetches
 * basic user info when a session already exists, and gives the account library polygon collision
 * shapes with icons and a web jump processor. After that it submits StartupRunnable to the
 * computation executor, so IM setup continues on a pool thread. fetchUserBasicInfo is shared by
 * the post-login hook and the already-logged-in path, so both pick their callback the same way.
 */
package melrelor.startup

import android.content.Context
import com.fenvolin.qualator.buyer.AppInitializer
import com.fenvolin.qualator.buyer.R
import com.fenvolin.qualator.buyer.share.AppAuthManager
import com.jalnelix.android.lib.configmap.ConfigMap
import com.jalnelix.android.lib.executor.VExecutorManager
import com.jalnelix.android.lib.taskgraph.Task
import com.jalnelix.android.lib.taskgraph.TaskGraph
import com.jalnelix.android.lib.wdaccount.ACConfig
import com.jalnelix.android.lib.wdaccount.collision.CollisionBean
import com.jalnelix.login.WdLogin
import com.qualator.lib.webview.WDInterceptManager
import org.jbox2d.common.Vec2

/**
 * The task is named by the private companion constant, which outside code reads through
 * getLoginTaskName.
 */
class AppLoginTask : Task(LOGIN_TASK_NAME) {

    init {
        // Priority 98. How it ranks against other values, such as WebViewInitTask's 93, is up to
        // the task graph.
        setPriority(98)
    }

    override fun run() {
        val application = TaskGraph.getApplication()
        // With no application yet, account setup is skipped, but the IM startup below is still
        // submitted.
        if (application != null) {
            setupAccount(application)
        }

        // ImInitTask runs on the computation pool, not on the thread executing this task.
        VExecutorManager.INSTANCE.computation().execute(StartupRunnable())
    }

    private fun setupAccount(context: Context) {
        // The login module is initialized before any processor is registered on WdLogin.
        AppInitializer.initLogin(context)
        // The post-processor ignores the response. After each successful login it updates the app
        // auth state and then refetches basic user info. The logout and switch handlers are
        // chained onto the values returned by each registration.
        WdLogin.getInstance().registerPostProcessor({ response ->
            AppAuthManager.onLogin(context)
            fetchUserBasicInfo()
        }).registerLogoutProcessor(LogoutHandler(context))
                .registerSwitchLoginProcessor(SwitchLoginHandler())

        // Login links marked as red-packet links are taken over by this interceptor before the
        // webview loads them.
        WDInterceptManager.getInstance().registerUrlInterceptorInFirst(RedPacketUrlInterceptor())

        val wdLogin = WdLogin.getInstance()
        // A session restored at startup gets no post-login callback, so its basic info is fetched
        // here directly.
        if (wdLogin.isLogin) {
            fetchUserBasicInfo()
        }

        // Each bean pairs an eight-point polygon outline with a drawable. All of them are
        // collected here and handed to ACConfig at the end.
        val beans = ArrayList<CollisionBean>()
        // Polygon outlines of the gravity icons, one list per icon
        val definitionPoints1 = ArrayList<Vec2>()
        definitionPoints1.add(Vec2(-0.77f, -0.67f))
        definitionPoints1.add(Vec2(-0.87f, 0.27f))
        definitionPoints1.add(Vec2(-0.41f, 0.65f))
        definitionPoints1.add(Vec2(-0.01f, 0.09f))
        definitionPoints1.add(Vec2(0.37f, 0.65f))
        definitionPoints1.add(Vec2(0.87f, 0.19f))
        definitionPoints1.add(Vec2(0.67f, -0.72f))
        definitionPoints1.add(Vec2(-0.02f, -0.32f))

        val definitionPoints2 = ArrayList<Vec2>()
        definitionPoints2.add(Vec2(0.61f, 0.71f))
        definitionPoints2.add(Vec2(0.92f, -0.72f))
        definitionPoints2.add(Vec2(0.20f, -0.81f))
        definitionPoints2.add(Vec2(-0.42f, -0.54f))
        definitionPoints2.add(Vec2(-0.86f, 0.03f))
        definitionPoints2.add(Vec2(-0.96f, 0.55f))
        definitionPoints2.add(Vec2(-0.96f, 0.71f))
        definitionPoints2.add(Vec2(-0.79f, 0.83f))

        val definitionPoints3 = ArrayList<Vec2>()
        definitionPoints3.add(Vec2(-0.74f, 0.85f))
        definitionPoints3.add(Vec2(0.35f, 1.01f))
        definitionPoints3.add(Vec2(0.91f, 0.69f))
        definitionPoints3.add(Vec2(1.03f, 0.20f))
        definitionPoints3.add(Vec2(1.01f, -0.60f))
        definitionPoints3.add(Vec2(-0.06f, -1.03f))
        definitionPoints3.add(Vec2(-0.70f, -0.85f))
        definitionPoints3.add(Vec2(-1.08f, -0.26f))

        val definitionPoints4 = ArrayList<Vec2>()
        definitionPoints4.add(Vec2(1.29f, 0.25f))
        definitionPoints4.add(Vec2(1.06f, -0.33f))
        definitionPoints4.add(Vec2(0.32f, -0.68f))
        definitionPoints4.add(Vec2(-0.10f, -0.09f))
        definitionPoints4.add(Vec2(-0.71f, 0.11f))
        definitionPoints4.add(Vec2(-1.26f, 0.22f))
        definitionPoints4.add(Vec2(-1.22f, 0.24f))
        definitionPoints4.add(Vec2(0.17f, 0.33f))

        val definitionPoints5 = ArrayList<Vec2>()
        definitionPoints5.add(Vec2(0.89f, -0.43f))
        definitionPoints5.add(Vec2(0.56f, -0.47f))
        definitionPoints5.add(Vec2(-0.66f, -0.46f))
        definitionPoints5.add(Vec2(-0.91f, -0.37f))
        definitionPoints5.add(Vec2(-0.91f, 0.42f))
        definitionPoints5.add(Vec2(-0.7f, 0.42f))
        definitionPoints5.add(Vec2(0.69f, 0.42f))
        definitionPoints5.add(Vec2(0.87f, 0.42f))

        val definitionPoints7 = ArrayList<Vec2>()
        definitionPoints7.add(Vec2(-0.99f, 0.26f))
        definitionPoints7.add(Vec2(0.15f, 0.43f))
        definitionPoints7.add(Vec2(1.04f, 1.17f))
        definitionPoints7.add(Vec2(0.45f, 0.14f))
        definitionPoints7.add(Vec2(0.46f, -0.70f))
        definitionPoints7.add(Vec2(-0.02f, -1.13f))
        definitionPoints7.add(Vec2(-0.59f, -1.16f))
        definitionPoints7.add(Vec2(-1.06f, -0.76f))

        val definitionPoints8 = ArrayList<Vec2>()
        definitionPoints8.add(Vec2(-0.30f, -1.14f))
        definitionPoints8.add(Vec2(-1.05f, -0.35f))
        definitionPoints8.add(Vec2(-0.92f, 0.21f))
        definitionPoints8.add(Vec2(-0.90f, 0.75f))
        definitionPoints8.add(Vec2(0.35f, 1.12f))
        definitionPoints8.add(Vec2(1.06f, 0.36f))
        definitionPoints8.add(Vec2(0.89f, -0.41f))
        definitionPoints8.add(Vec2(0.85f, -0.78f))

        val definitionPoints9 = ArrayList<Vec2>()
        definitionPoints9.add(Vec2(-0.71f, 1.54f))
        definitionPoints9.add(Vec2(-1.16f, 0.56f))
        definitionPoints9.add(Vec2(-1.27f, -0.60f))
        definitionPoints9.add(Vec2(-0.70f, -1.48f))
        definitionPoints9.add(Vec2(0.38f, -1.50f))
        definitionPoints9.add(Vec2(1.04f, -0.86f))
        definitionPoints9.add(Vec2(0.96f, 0.585f))
        definitionPoints9.add(Vec2(0.37f, 1.55f))


        beans.add(CollisionBean(CollisionBean.BodyType.POLYGON, definitionPoints1.toTypedArray(), R.drawable.wdb_gravity_icon_1))
        beans.add(CollisionBean(CollisionBean.BodyType.POLYGON, definitionPoints2.toTypedArray(), R.drawable.wdb_gravity_icon_2))
        // Only icons 3, 8 and 9 pass extra float arguments. The other beans use the shorter
        // constructor.
        beans.add(CollisionBean(CollisionBean.BodyType.POLYGON, definitionPoints3.toTypedArray(), R.drawable.wdb_gravity_icon_3, 1f, 0f))
        beans.add(CollisionBean(CollisionBean.BodyType.POLYGON, definitionPoints4.toTypedArray(), R.drawable.wdb_gravity_icon_4))
        beans.add(CollisionBean(CollisionBean.BodyType.POLYGON, definitionPoints5.toTypedArray(), R.drawable.wdb_gravity_icon_5))
        beans.add(CollisionBean(CollisionBean.BodyType.POLYGON, definitionPoints7.toTypedArray(), R.drawable.wdb_gravity_icon_7))
        beans.add(CollisionBean(CollisionBean.BodyType.POLYGON, definitionPoints8.toTypedArray(), R.drawable.wdb_gravity_icon_8, 0.5f))
        beans.add(CollisionBean(CollisionBean.BodyType.POLYGON, definitionPoints9.toTypedArray(), R.drawable.wdb_gravity_icon_9, 0.5f, 0f))



        // The finished list and the web jump processor are stored on the ACConfig instance for the
        // account library to read.
        ACConfig.getInstance().collisionBeanList = beans
        ACConfig.getInstance().webJumpProcessor = NavWebJumpProcessor()
    }

    /**
     * Chooses the callback by app type. Fast-app builds call getUserBasicInfo with
     * FastAppUserInfoCallback and an extra false argument; other builds use UserBasicInfoCallback.
     * Either callback then triggers fetchUserInfo.
     */
    private fun fetchUserBasicInfo() {
        val configMap = ConfigMap.getDefault()

        if (configMap.isFastApp()) {
            WdLogin.getInstance().getUserBasicInfo(FastAppUserInfoCallback(), false)
        } else {
            WdLogin.getInstance().getUserBasicInfo(UserBasicInfoCallback())
        }
    }

    companion object {
        /**
         * Private, so code outside reads it through getLoginTaskName.
         */
        private val LOGIN_TASK_NAME = "app_login"

        fun getLoginTaskName(): String {
            return LOGIN_TASK_NAME
        }
    }
}
