package com.jalnelix.android.lib.sybeza

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenvolin.Globals
import com.jalnelix.android.lib.sybeza.delegate.WDTrickDelegate
import com.jalnelix.android.lib.sybeza.delegate.base.ITrickDelegate
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout
import com.jalnelix.android.lib.sybeza.view.TrickImageView
import com.jalnelix.android.lib.sybeza.view.TrickWebView
import com.jalnelix.android.lib.ut.WDUT
import com.jalnelix.android.wdb.business.tool.examine.AppExamineUtil
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Entry of the trick (popup and floating layer) views: gives each started AppCompatActivity a
 * TrickFrameLayout over its content and hands the activity lifecycle to the delegate, which
 * decides from its configs what each page shows.
 */
object SybeZa {

    private var trickDelegate: ITrickDelegate? = null

    private val ignoreActivities = HashSet<Class<*>>()

    /**
     * One layout for each activity that has one; the activity key is weak, so a leaked entry
     * never keeps a finished activity.
     */
    val trickFrameLayoutMap: MutableMap<Activity, WeakReference<TrickFrameLayout>> = WeakHashMap()

    /**
     * The delegate that init made; a call before init makes one for the application without
     * extra params.
     */
    val delegate: ITrickDelegate
        get() {
            if (trickDelegate == null) {
                init(Globals.getApplication(), null)
            }
            return trickDelegate!!
        }

    /**
     * Only the first call counts. extraParams (marketName, referrer) go with the remote config
     * request.
     */
    @Synchronized
    fun init(application: Application, extraParams: Map<String, String>?) {
        if (trickDelegate != null) {
            return
        }
        trickDelegate = WDTrickDelegate(application, extraParams)
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    fun hasInit(): Boolean = trickDelegate != null

    /**
     * Activities of these classes get no trick layout.
     */
    fun addIgnoreActivity(clazz: Class<out Activity>) {
        ignoreActivities.add(clazz)
    }

    /**
     * While the app is under store review no trick is shown.
     */
    fun isAppExamine(): Boolean = AppExamineUtil.instance.isAppExamine()

    /**
     * The layout of the activity that the page (Activity, Fragment or View) belongs to; an
     * activity without one gets it here once its window has a decor view.
     */
    fun getTrickFrameLayout(page: Any?): TrickFrameLayout? {
        val activity = findActivity(page) ?: return null
        trickFrameLayoutMap[activity]?.get()?.let { return it }
        if (activity is AppCompatActivity && activity.window?.peekDecorView() != null) {
            return inject(activity)
        }
        return null
    }

    fun updateTrickViewByView(trickFrameLayout: TrickFrameLayout) {
        delegate.updateTrickViewByConfig(trickFrameLayout, false)
    }

    fun showTrickUrl(activity: Activity, url: String?) {
        showTrickUrl(activity, url, true)
    }

    /**
     * immediately: the page shows url now; else it is queued as the page's next action and shown
     * when its turn comes.
     */
    fun showTrickUrl(activity: Activity, url: String?, immediately: Boolean) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        if (immediately) {
            delegate.load(activity, url)
        } else {
            delegate.addDynamicNextAction(pageName(activity), url)
        }
    }

    /**
     * Shows url now as the activity with the id, so that clearViewAndData can take it away.
     */
    fun showTrickUrl(activity: Activity, url: String?, id: String?) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        delegate.load(activity, url, toActId(id))
    }

    /**
     * A picture that opens jumpUrl when tapped; location is "right-bottom" or "center".
     */
    fun showPicUrl(activity: Activity, picUrl: String?, jumpUrl: String?, id: String?, location: String?) {
        if (TextUtils.isEmpty(picUrl) || getTrickFrameLayout(activity) == null) {
            return
        }
        delegate.loadImg(activity, picUrl, jumpUrl, toActId(id), location)
    }

    /**
     * Removes the activity's trick views shown for the id, and the id from its shown list.
     */
    fun clearViewAndData(id: String?, activity: Activity) {
        val actId = toActId(id)
        if (actId <= 0) {
            return
        }
        val trickFrameLayout = getTrickFrameLayout(activity) ?: return
        val tags = ArrayList<String>()
        for ((tag, viewContact) in trickFrameLayout.getViewCache()) {
            val child = viewContact.childView
            if ((child is TrickWebView && child.actId == actId) || (child is TrickImageView && child.actId == actId)) {
                tags.add(tag)
            }
        }
        for (tag in tags) {
            trickFrameLayout.removeTrickView(tag)
        }
        trickFrameLayout.removeShowId(actId)
    }

    private fun toActId(id: String?): Long = id?.trim()?.toLongOrNull() ?: 0L

    /**
     * The page name the delegate keys its configs with: the last part of the UT page name.
     */
    private fun pageName(activity: Activity): String {
        val name = WDUT.getPageName(activity) ?: activity.javaClass.simpleName
        return name.substringAfterLast('.')
    }

    private fun findActivity(page: Any?): Activity? {
        var context: Context? = when (page) {
            is Activity -> return page
            is Fragment -> return page.activity
            is View -> page.context
            is Context -> page
            else -> null
        }
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    private fun isIgnored(activity: Activity): Boolean = ignoreActivities.contains(activity.javaClass)

    private fun inject(activity: AppCompatActivity): TrickFrameLayout? {
        if (isIgnored(activity)) {
            return null
        }
        val trickFrameLayout = delegate.injectTrickView(activity) ?: return null
        trickFrameLayoutMap[activity] = WeakReference(trickFrameLayout)
        return trickFrameLayout
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            if (activity !is AppCompatActivity || isIgnored(activity)) {
                return
            }
            if (trickFrameLayoutMap[activity]?.get() == null) {
                inject(activity)
            }
            delegate.onActivityStarted(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            if (activity is AppCompatActivity && !isIgnored(activity)) {
                delegate.onActivityResumed(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity is AppCompatActivity && !isIgnored(activity)) {
                delegate.onActivityPaused(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            if (activity is AppCompatActivity && !isIgnored(activity)) {
                delegate.onActivityStopped(activity)
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            if (activity is AppCompatActivity && !isIgnored(activity)) {
                delegate.onActivitySaveInstanceState(activity, outState)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            val trickFrameLayout = trickFrameLayoutMap.remove(activity)?.get() ?: return
            if (activity is AppCompatActivity) {
                delegate.destroyTrickView(activity)
            }
            trickFrameLayout.destroy()
        }
    }
}
