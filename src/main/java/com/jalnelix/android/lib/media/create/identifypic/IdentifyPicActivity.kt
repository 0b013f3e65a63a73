/*
 * Hosts the photo identification screen: it reads a "source" value from the launching intent or
 * from the query of its data URL and passes it to the camera preview fragment. It marks the window
 * as secure, which blocks screenshots. Back handling depends on the view model's state: while a
 * result is shown, back returns to IDLE instead of leaving. Finishing and starting other
 * activities are reported to ActivityStore.
 */
package com.jalnelix.android.lib.media.create.identifypic

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.fenvolin.util.Urls
import com.jalnelix.android.lib.media.base.ui.CreateBaseActivity
import com.jalnelix.android.lib.media.create.R
import com.jalnelix.android.lib.media.create.identifypic.fragment.IdentifyTakePhotoFragment
import com.jalnelix.android.lib.media.create.identifypic.viewmodel.IdentifyPicViewModel
import com.jalnelix.android.lib.media.create.identifypic.viewmodel.IdentifyState
import com.jalnelix.android.wdb.business.common.util.ToastUtil
import com.vidan.android.navtomain.ActivityStore
import com.qualator.android.lib.navcpt.NavAuth

@NavAuth
class IdentifyPicActivity : CreateBaseActivity() {

    companion object {
        const val SOURCE = "source"
    }

    /**
     * Created in onCreate; null before that, so every use goes through safe calls.
     */
    private var viewModel: IdentifyPicViewModel? = null
    private var takePhotoFragment: IdentifyTakePhotoFragment? = null
    /**
     * Parsed from the intent data URL by parseUrlParams and replaced as a whole map. It stays
     * empty when the intent carries no data URL.
     */
    private var sourceParams = ArrayMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(IdentifyPicViewModel::class.java)
        // Must run before showCameraFragment so that the URL fallback for SOURCE is already
        // filled.
        parseUrlParams(intent)
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.wd_create_activity_identify_pic)
        // Adds the camera fragment on each onCreate.
        showCameraFragment()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.findViewById<View>(android.R.id.content).fitsSystemWindows = false
        }
        // The centered hint toast appears only when camera permission is already granted at
        // creation.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            ToastUtil.showTextCenterToast("对准物品点击自动识别", this)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    private fun showCameraFragment() {
        val arguments = Bundle()
        try {
            // An explicit non-empty "source" extra wins over the URL query value. If neither
            // exists, the fragment gets an empty Bundle.
            if(intent != null && intent.getStringExtra(SOURCE) != null && intent.getStringExtra(SOURCE)?.isNotEmpty() == true) {
                arguments.putString(SOURCE,intent.getStringExtra(SOURCE))
            } else if(sourceParams.containsKey(SOURCE) && sourceParams[SOURCE] != null && sourceParams[SOURCE]?.isNotEmpty() == true){
                arguments.putString(SOURCE,sourceParams[SOURCE])
            }
        } catch (e : Exception){
            e.printStackTrace()
        }
        takePhotoFragment = IdentifyTakePhotoFragment()
        takePhotoFragment?.arguments = arguments
        // A freshly constructed fragment is not yet added, so it is placed into
        // R.id.identify_camera. commitAllowingStateLoss avoids a crash if state was already saved,
        // but the transaction may then be lost.
        supportFragmentManager.beginTransaction()
                .apply {
                    takePhotoFragment?.apply {
                        if (!isAdded) {
                            add(R.id.identify_camera, this)
                        } else {
                            show(this)
                        }
                    }
                }
                .commitAllowingStateLoss()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only sourceParams is refreshed here. The fragment built in onCreate keeps its original
        // arguments.
        parseUrlParams(intent)
    }

    private fun getDataUrl(intent: Intent?): String? {
        val url = intent?.data
        return url?.toString()
    }

    private fun parseUrlParams(intent: Intent?) {
        val url: String? = getDataUrl(intent)
        // A null or empty URL leaves the previous sourceParams untouched.
        if (!TextUtils.isEmpty(url)) {
            sourceParams = Urls.getEncodeParams(url, true)
        }
    }

    override fun onBackPressed() {
        // In SHOW_RESULT, back resets the state to IDLE and consumes the press. The fragment's
        // state observer then restores the live preview. Any other state falls through to the
        // normal back behaviour.
        if (viewModel?.stateLiveData?.value == IdentifyState.SHOW_RESULT) {
            viewModel?.stateLiveData?.setValue(IdentifyState.IDLE)
            return
        }
        super.onBackPressed()

    }

    override fun finish() {
        // ActivityStore is notified before the activity actually finishes.
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun isTransparentStatusBar() = true

    override fun startActivities(intents: Array<out Intent>?, options: Bundle?) {
        super.startActivities(intents, options)
        // Recorded after the launch, as in startActivityForResult. startActivityIfNeeded below
        // records before calling super.
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent?, requestCode: Int, options: Bundle?): Boolean {
        // Recorded before super runs, so it happens even when super returns false.
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, options)
    }
}
