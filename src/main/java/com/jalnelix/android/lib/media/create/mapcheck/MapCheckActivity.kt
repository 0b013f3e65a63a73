/*
 * Hosts MapCheckFragment in one container and hands it the launching Intent's extras as arguments.
 * The window is marked secure. Each start of another activity through the overridden methods, and
 * finish, is reported to ActivityStore. The companion holds the extra and result key names shared
 * with callers.
 */
package com.jalnelix.android.lib.media.create.mapcheck

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity
import com.jalnelix.android.lib.media.create.R
import com.vidan.android.navtomain.ActivityStore

class MapCheckActivity : CreateBaseActivity() {

    private var fragment: MapCheckFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window content out of screenshots and screen recordings on
        // non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.wd_create_activity_single_camera)
        ensureFragment()
    }

    private fun ensureFragment() {
        // After recreation the fragment manager has already restored the fragment, so look it up
        // first; adding another would stack two instances in the panel.
        fragment = supportFragmentManager.findFragmentById(R.id.media_choose_fragment_panel) as? MapCheckFragment
        if (fragment == null) {
            fragment = MapCheckFragment()
            val bundle = Bundle()
            intent?.extras?.let {
                bundle.putAll(it)
            }
            fragment?.arguments = bundle
            // commitAllowingStateLoss does not throw if state was already saved, but the add may
            // then be lost.
            supportFragmentManager.beginTransaction()
                .add(R.id.media_choose_fragment_panel, fragment!!)
                .commitAllowingStateLoss()
        }
    }

    override fun finish() {
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun isTransparentStatusBar(): Boolean = true

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    /**
     * Activity.startActivity routes through this method with requestCode -1, so plain starts are
     * recorded here too.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    /**
     * Recorded before the super call because super's result is returned directly.
     */
    override fun startActivityIfNeeded(intent: Intent, requestCode: Int, options: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }

    companion object {
        const val RESULT_CODE = "code"
        const val RESULT_ERROR_DESC = "errorDesc"
        const val RESULT_URL = "url"
        const val RESULT_TEXT = "text"

        const val EXTRA_AUTH = "auth"
        const val EXTRA_AUTH_NAME = "authName"
        const val EXTRA_THEME_COLOR = "themeColor"
        const val EXTRA_POI_ID = "poiId"
        const val EXTRA_ADDRESS_NAME = "addressName"
    }
}
