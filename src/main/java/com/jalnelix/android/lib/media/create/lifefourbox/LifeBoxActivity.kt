/*
 * Hosts one full-screen capture fragment and passes it an activity id. The id comes from the
 * launching intent's extra or, failing that, from query parameters of the intent's data URI.
 * Screenshots are blocked and back presses are ignored, while finish and the start overrides
 * report to ActivityStore. Parameters are parsed in onCreate before the fragment is built.
 * onNewIntent parses them again but only refreshes urlParams and does not rebuild the fragment.
 */
package com.jalnelix.android.lib.media.create.lifefourbox

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.collection.ArrayMap
import com.fenvolin.util.Urls
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity
import com.jalnelix.android.lib.media.create.R
import com.jalnelix.android.lib.media.create.lifefourbox.fragment.LifeFourBoxTakePhotoFragment
import com.vidan.android.navtomain.ActivityStore

/**
 * 生活四宫格拍摄页
 */
class LifeBoxActivity : CreateBaseActivity() {

    // 拍摄Fragment
    private var takePhotoFragment: LifeFourBoxTakePhotoFragment? = null

    // 当前Intent Url中的参数
    private var urlParams: ArrayMap<String, String> = ArrayMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //1.解析参数
        parseIntentParams(intent)

        // 2.禁止截屏录屏
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // 3.设置Layout并加载拍摄Fragment
        setContentView(R.layout.wd_create_activity_single_camera)
        // After recreation the fragment manager restores the fragment into the container, so it is
        // reused. A new one is added only when none is found, which avoids stacking duplicates.
        takePhotoFragment = supportFragmentManager
            .findFragmentById(R.id.media_choose_fragment_panel) as? LifeFourBoxTakePhotoFragment
        if (takePhotoFragment == null) {
            addTakePhotoFragment()
        }

        // 4.关闭fitsSystemWindows
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val contentView = this.window.decorView
                .findViewById<View>(android.R.id.content)
            // Clearing fitsSystemWindows on the content view stops it from being padded for the
            // system bars, so the layout can extend beneath them.
            contentView.fitsSystemWindows = false
        }
    }

    /**
     * 将拍摄Fragment加入到页面中.
     */
    private fun addTakePhotoFragment() {
        val arguments = Bundle()

        //  解析参数
        try {
            val intent = intent
            val activityId = intent?.getStringExtra(ACTIVITY_ID)
            // A non-empty intent extra takes priority, and the URL parameter is read only
            // otherwise. If both are missing or empty, the fragment receives no activityId.
            if (intent != null && (null != activityId) && activityId.length > 0) {
                arguments.putString(ACTIVITY_ID, intent.getStringExtra(ACTIVITY_ID))
            } else if (urlParams.containsKey(ACTIVITY_ID)) {
                val itemId = urlParams[ACTIVITY_ID]
                if (itemId != null && itemId.length > 0) {
                    arguments.putString(ACTIVITY_ID, urlParams[ACTIVITY_ID])
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        takePhotoFragment =  LifeFourBoxTakePhotoFragment().apply {
            this.arguments = arguments
        }

        // 添加Fragment到容器中
        val fragmentManager = supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        // The fragment was constructed just above, so isAdded is false at this point and the add
        // branch runs.
        if (!takePhotoFragment!!.isAdded) {
            ft.add(R.id.media_choose_fragment_panel, takePhotoFragment!!)
        } else {
            ft.show(takePhotoFragment!!)
        }
        // This commits even if the activity state has already been saved, at the risk of the
        // transaction being lost on restore.
        ft.commitAllowingStateLoss()
    }

    /**
     * 已存在的Activity收到新Intent时调用
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        //1.重新解析参数
        parseIntentParams(intent)
    }

    //获取Url
    private fun getDataUrl(intent: Intent?): String? = intent?.data?.toString()

    // 解析Intent携带的参数
    private fun parseIntentParams(intent: Intent?) {
        val url = getDataUrl(intent)
        // A null or empty data URI leaves the previous urlParams in place rather than clearing
        // them.
        if (!TextUtils.isEmpty(url)) {
            urlParams = Urls.getEncodeParams(url, true)
        }
    }

    /**
     * Left empty, so the back key never closes this activity.
     */
    override fun onBackPressed() {
        // 屏蔽返回键
    }

    //结束Activity
    override fun finish() {
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun startActivities(intents: Array<Intent?>?, options: Bundle?) {
        super.startActivities(intents, options)
        ActivityStore.recordStartNext(this)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent?, requestCode: Int, options: Bundle?): Boolean {
        // Unlike the other two start overrides, this one records before calling super.
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)

    }

    override fun isTransparentStatusBar(): Boolean = true

    /****************** 常量 ************************/
    companion object {
        /**
         * 活动id
         */
        const val ACTIVITY_ID = "activityId"

        /**
         * 宝贝id
         */
        const val ITEM_ID = "itemId"

    }
}
