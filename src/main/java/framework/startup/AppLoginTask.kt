/*
 * Wires the login SDK into the app during startup, but only when an Application was supplied.
 * onReady hands the Application to registerLoginSdk, which initializes login, chains post-login,
 * logout and switch-login handlers, and puts the red-packet interceptor at the front of the web
 * view chain. It then requests user info if a session already exists, and pushes eight collision
 * polygons and a web jump processor into ACConfig. requestUserBasicInfo is shared by the startup
 * path and the post-login handler.
 */
package framework.startup

import android.app.Application
import android.content.Context
import com.fenvolin.qualator.buyer.AppBootstrap
import com.fenvolin.qualator.buyer.R
import com.fenvolin.qualator.buyer.share.AppAuthManager
import com.jalnelix.android.lib.configmap.ConfigMap
import com.jalnelix.android.lib.startup.annotation.StartUpTask
import com.jalnelix.android.lib.startup.common.task.BaseTask
import com.jalnelix.android.lib.wdaccount.ACConfig
import com.jalnelix.android.lib.wdaccount.collision.CollisionBean
import com.jalnelix.login.WdLogin
import com.jalnelix.login.processor.PostProcessor
import com.qualator.lib.webview.WDInterceptManager
import org.jbox2d.common.Vec2

/**
 * The taskName "app_login" is the string that EmergencyTipTask and EmoticonManagerTask list in
 * their getDependencyNames.
 */
@StartUpTask(taskName = "app_login")
class AppLoginTask @JvmOverloads constructor(
    val name: String,
    val application: Application? = null
) : BaseTask(name) {

    /**
     * With a null application nothing is registered, and the task finishes without touching the
     * login SDK.
     */
    override fun onReady() {
        application?.let { registerLoginSdk(it) }
    }

    override fun getDependencyNames(): MutableList<String> {
        return mutableListOf("thor", "appConfig")
    }

    private fun registerLoginSdk(context: Context) {
        // Called first, so WdLogin is initialized before any of the registrations below are made
        // on it.
        AppBootstrap.initLogin(context)
        // The registrations are chained, and each call returns the object that the next
        // registration is made on.
        WdLogin.getInstance().registerPostProcessor(PostProcessor {
            // After a login, auth state is updated through AppAuthManager before the user-info
            // request is sent.
            AppAuthManager.onLogin(context)
            requestUserBasicInfo()
        }).registerLogoutProcessor(AppLogoutProcessor(context))
            .registerSwitchLoginProcessor(SwitchLoginProcessor())

        //红包登录链接拦截
        WDInterceptManager.getInstance().registerUrlInterceptorInFirst(RedPacketUrlInterceptor())

        val wdLogin = WdLogin.getInstance()
        // Covers a session that already exists when the task runs, so user info is requested even
        // though no login event has gone through the post-processor.
        if (wdLogin.isLogin()) {
            requestUserBasicInfo()
        }

        // Eight polygon bodies, each with eight vertices and a drawable, are collected here and
        // handed to ACConfig in one call at the end. Some entries pass extra float arguments,
        // which go to CollisionBean's longer constructors exactly as given.
        val list = ArrayList<CollisionBean>()
        list.add(
            CollisionBean(
                CollisionBean.BodyType.POLYGON, arrayOf(
                    Vec2(-0.77f, -0.67f),
                    Vec2(-0.87f, 0.27f),
                    Vec2(-0.41f, 0.65f),
                    Vec2(-0.01f, 0.09f),
                    Vec2(0.37f, 0.65f),
                    Vec2(0.87f, 0.19f),
                    Vec2(0.67f, -0.72f),
                    Vec2(-0.02f, -0.32f)
                ),
                R.drawable.wdb_gravity_icon_1
            )
        )

        list.add(
            CollisionBean(
                CollisionBean.BodyType.POLYGON, arrayOf(
                    Vec2(0.61f, 0.71f),
                    Vec2(0.92f, -0.72f),
                    Vec2(0.2f, -0.81f),
                    Vec2(-0.42f, -0.54f),
                    Vec2(-0.86f, 0.03f),
                    Vec2(-0.96f, 0.55f),
                    Vec2(-0.96f, 0.71f),
                    Vec2(-0.79f, 0.83f)
                ),
                R.drawable.wdb_gravity_icon_2
            )
        )

        list.add(
            CollisionBean(
                CollisionBean.BodyType.POLYGON, arrayOf(
                    Vec2(-0.74f, 0.85f),
                    Vec2(0.35f, 1.01f),
                    Vec2(0.91f, 0.69f),
                    Vec2(1.03f, 0.2f),
                    Vec2(1.01f, -0.6f),
                    Vec2(-0.06f, -1.03f),
                    Vec2(-0.7f, -0.85f),
                    Vec2(-1.08f, -0.26f)
                ),
                R.drawable.wdb_gravity_icon_3,
                1f, 0f
            )
        )

        list.add(
            CollisionBean(
                CollisionBean.BodyType.POLYGON, arrayOf(
                    Vec2(1.29f, 0.25f),
                    Vec2(1.06f, -0.33f),
                    Vec2(0.32f, -0.68f),
                    Vec2(-0.1f, -0.09f),
                    Vec2(-0.71f, 0.11f),
                    Vec2(-1.26f, 0.22f),
                    Vec2(-1.22f, 0.24f),
                    Vec2(0.17f, 0.33f)
                ),
                R.drawable.wdb_gravity_icon_4
            )
        )

        list.add(
            CollisionBean(
                CollisionBean.BodyType.POLYGON, arrayOf(
                    Vec2(0.89f, -0.43f),
                    Vec2(0.56f, -0.47f),
                    Vec2(-0.66f, -0.46f),
                    Vec2(-0.91f, -0.37f),
                    Vec2(-0.91f, 0.42f),
                    Vec2(-0.7f, 0.42f),
                    Vec2(0.69f, 0.42f),
                    Vec2(0.87f, 0.42f)
                ),
                R.drawable.wdb_gravity_icon_5
            )
        )

        list.add(
            CollisionBean(
                CollisionBean.BodyType.POLYGON, arrayOf(
                    Vec2(-0.99f, 0.26f),
                    Vec2(0.15f, 0.43f),
                    Vec2(1.04f, 1.17f),
                    Vec2(0.45f, 0.14f),
                    Vec2(0.46f, -0.7f),
                    Vec2(-0.02f, -1.13f),
                    Vec2(-0.59f, -1.16f),
                    Vec2(-1.06f, -0.76f)
                ),
                R.drawable.wdb_gravity_icon_7
            )
        )

        list.add(
            CollisionBean(
                CollisionBean.BodyType.POLYGON, arrayOf(
                    Vec2(-0.3f, -1.14f),
                    Vec2(-1.05f, -0.35f),
                    Vec2(-0.92f, 0.21f),
                    Vec2(-0.9f, 0.75f),
                    Vec2(0.35f, 1.12f),
                    Vec2(1.06f, 0.36f),
                    Vec2(0.89f, -0.41f),
                    Vec2(0.85f, -0.78f)
                ),
                R.drawable.wdb_gravity_icon_8, 0.5f
            )
        )

        list.add(
            CollisionBean(
                CollisionBean.BodyType.POLYGON, arrayOf(
                    Vec2(-0.71f, 1.54f),
                    Vec2(-1.16f, 0.56f),
                    Vec2(-1.27f, -0.6f),
                    Vec2(-0.7f, -1.48f),
                    Vec2(0.38f, -1.50f),
                    Vec2(1.04f, -0.86f),
                    Vec2(0.96f, 0.585f),
                    Vec2(0.37f, 1.55f)
                ),
                R.drawable.wdb_gravity_icon_9, 0.5f, 0f
            )
        )
        // Called only after every entry has been added, so ACConfig receives the complete list.
        ACConfig.getInstance().setCollisionBeanList(list)

        /*
         * 登录模块内的页面跳转交由 Nav 路由处理
         */
        ACConfig.getInstance().setWebJumpProcessor(NavWebJumpProcessor())
    }

    /**
     * Both branches ask WdLogin for the same basic info. They differ only in the callback class
     * and in the fast-app branch passing false as a second argument.
     */
    private fun requestUserBasicInfo() {
        val configMap = ConfigMap.getDefault()
        // The branch is chosen from the default ConfigMap on every call, including calls made from
        // the post-login processor.
        if (configMap.isFastApp) {
            WdLogin.getInstance().getUserBasicInfo(FastAppUserInfoCallback(), false)
        } else {
            WdLogin.getInstance().getUserBasicInfo(UserInfoCallback())
        }
    }
}
