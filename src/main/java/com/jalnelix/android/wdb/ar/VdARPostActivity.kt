/*
 * Shows a captured AR image or video as a preview and lets the user save it to the device album or
 * send it on to the publish page. onCreate inflates the layout, binds the views and wires the
 * buttons. It then reads the media type, path and the tag, circle and AR fields from the launching
 * intent, and picks the image or video preview; if the type or path is missing, the activity
 * finishes. Saving passes a storage permission check that retries itself once permission is
 * granted. The hasSaved and confirmOnBack flags decide whether a save repeats and whether leaving
 * asks to save first.
 */
package com.jalnelix.android.wdb.ar

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.fenvolin.compat.permission.OnFloatTipPermissionCallback
import com.fenvolin.compat.permission.WDPermissionCompat
import com.fenvolin.nav.Nav
import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.lib.ut.IPageAlias
import com.jalnelix.android.lib.vdplayer.view.EmptyMediaPanel
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView
import com.jalnelix.android.lib.vicon.VIcon
import com.jalnelix.android.wdb.ar.ui.ArTracker
import com.jalnelix.android.wdb.ar.ui.ConfirmCancelDialog
import com.jalnelix.android.wdb.ar.util.ARLogger
import com.jalnelix.android.wdb.ar.util.MediaStoreHelper
import com.jalnelix.android.wdb.ar.util.SaveCallback
import com.vidan.android.navtomain.ActivityStore
import com.qualator.wdimage.imagelib.view.WdImageView
import java.io.File
import java.util.HashMap

class VdARPostActivity : BaseVRActivity(), IPageAlias {
    /**
     * Only "image" and "video" are told apart. Any other non-null value gets the video preview but
     * never starts playback, is saved through the video route and is published with mediaType "1".
     */
    private var mediaType: String? = null
    private var mediaPath: String? = null
    private var tagId: String? = null
    private var tagName: String? = null
    private var circleId: String? = null
    private var circleName: String? = null
    private var arId: String? = null
    private var arName: String? = null

    /**
     * Set only after a successful album insert. Once it is true, saveMediaToAlbum skips the write,
     * so pressing save twice stores the file once.
     */
    private var hasSaved: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar_post)
        // bindViews must come before setupListeners and setBlackStatusBar, because both touch the
        // lateinit views it assigns.
        bindViews()
        setupListeners()
        setBlackStatusBar()
        // Runs after the intent extras are read, since the page type depends on mediaType. It
        // still runs when setBlackStatusBar has called finish for a missing type, and then reports
        // pageType "1".
        reportPageProps()
    }

    private fun setupListeners() {
        backIcon.setOnClickListener(BackClickListener(this@VdARPostActivity))
        saveBtn.setOnClickListener {
            // Clearing this means a later back press leaves without the save dialog, even if this
            // save fails or is still waiting for permission.
            confirmOnBack = false
            reportSaveAction(arId ?: "", arName ?: "")
            // The callback is null, so the activity stays open after saving.
            saveMediaToAlbum(true, null)
        }
        posterBtn.setOnClickListener {
            confirmOnBack = false
            // Publishing only passes the file path on and does not write it to the album.
            ArTracker.trackPublish(arId, arName)
            openPublishPage()
        }
    }

    private fun bindViews() {
        backIcon = findViewById<VIcon>(R.id.back_vicon)
        backIcon.setIconData("&#xe72e;")
        backIcon.setColor(Color.WHITE)
        saveBtn = findViewById(R.id.btn_save)
        posterBtn = findViewById(R.id.btn_poster_save)

        posterContentImg = findViewById(R.id.img_content_view)
        videoView = findViewById(R.id.video_view)
        videoView.setMediaPanel(EmptyMediaPanel(this))
        videoView.setVideoBackground(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onStart() {
        super.onStart()
        // Playback follows the visible lifecycle: it starts here and pauses in onStop. Player
        // exceptions are printed and swallowed.
        if (isVideoType) {
            try {
                videoView.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onStop() {
        super.onStop()
        if (isVideoType) {
            try {
                videoView.pause()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Offers to save the captured media before leaving, unless the user already saved or published it.
    class BackClickListener(private val activity: VdARPostActivity) : View.OnClickListener {
        /**
         * Both dialog buttons end in finishWithReset. The confirm button does so only after a
         * successful save, because saveMediaToAlbum does not run its callback on error or denial,
         * so in those cases the activity stays open.
         */
        override fun onClick(v: View?) {
            if (activity.confirmOnBack) {
                ConfirmCancelDialog(activity)
                        .setCancelText("确认返回")
                        .setConfirmText("保存到相册")
                        .setConfirmListener(View.OnClickListener {
                            activity.saveMediaToAlbum(true) {
                                activity.finishWithReset()
                            }
                        })
                        .setCancelListener(View.OnClickListener {
                            activity.finishWithReset()
                        })
                        .setContentText("返回后拍摄内容将不会保留哦~")
                        .show()
            } else {
                activity.finishWithReset()
            }
        }

    }

    /**
     * The back icon, system back and both dialog buttons all leave through here. The caller gets
     * RESULT_OK with the extra "reset" set to "1".
     */
    internal fun finishWithReset() {
        val intent = Intent()
        intent.putExtra("reset", "1")
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The saved check comes before the permission check, so an already saved file never triggers a
     * permission prompt again. callBack runs on success or when the file is already saved, never
     * on error or denial.
     */
    private fun saveMediaToAlbum(showSavedToast: Boolean, callBack: (()-> Unit)?) {
        if(hasSaved) {
            if(showSavedToast) ToastManager.appDefaultToast(this, "已经保存啦～")
            callBack?.invoke()
            return
        }
        // Retries the save once the storage permission has been granted.
        if(!checkStoragePermission { saveMediaToAlbum(showSavedToast, callBack) }) return
        // Images and videos go through different MediaStore inserts, and any type other than
        // "image" takes the video route.
        if(isImageType) {
            MediaStoreHelper.insertImageToAlbum(this, File(mediaPath), object: SaveCallback {
                override fun onSuccess(path: String) {
                    if(showSavedToast) showCustomToast("已保存到相册")
                    ARLogger.printer.logInfo("已保存到相册")
                    // The callback runs before hasSaved is set, so code it triggers still sees
                    // hasSaved as false.
                    callBack?.invoke()
                    hasSaved = true
                }

                override fun onError(e: Throwable) {
                    // Only a toast is shown here. hasSaved stays false, so the user can retry.
                    ToastManager.appDefaultToast(this@VdARPostActivity, "出问题啦！一会儿再试试")
                }
            })
        } else {
            MediaStoreHelper.saveVideoToAlbum(this, File(mediaPath), object: SaveCallback {
                override fun onSuccess(path: String) {
                    if(showSavedToast) showCustomToast("已保存到相册")
                    ARLogger.printer.logInfo("已保存视频到相册")
                    callBack?.invoke()
                    hasSaved = true
                }

                override fun onError(e: Throwable) {
                    ToastManager.appDefaultToast(this@VdARPostActivity, "出问题啦！一会儿再试试")
                }
            })
        }
    }

    private val isImageType: Boolean get() {
        return mediaType == "image"
    }

    private val isVideoType: Boolean get() {
        return mediaType == "video"
    }

    private fun openPublishPage() {
        val uriBuilder = Uri.parse("weidianbuyer://wdb/new_dynamic_publish").buildUpon()
        // Each parameter is appended only when its field is non-null, so absent tag or circle
        // values are left out rather than sent empty.
        if (tagId != null) {
            uriBuilder.appendQueryParameter("tagId", tagId)
        }
        if (tagName != null) {
            uriBuilder.appendQueryParameter("tagName", tagName)
        }
        if (circleId != null) {
            uriBuilder.appendQueryParameter("circleId", circleId)
        }
        if (circleName != null) {
            uriBuilder.appendQueryParameter("circleName", circleName)
        }
        val jsonObject = JSONObject()
        jsonObject.put("filePath", mediaPath)
        // The publish page's media code is "0" for an image and "1" for everything else.
        jsonObject.put("mediaType", if (isImageType) "0" else "1")
        val jsonArray = JSONArray()
        jsonArray.add(jsonObject)
        // The media list travels as a JSON array string inside one query parameter. For an image
        // at path p, the array holds a single object with filePath p and mediaType "0".
        uriBuilder.appendQueryParameter("addMediaList", jsonArray.toJSONString())
        Nav.from(this).toUri(uriBuilder.build())
    }

    private fun showImagePreview(path: String) {
        saveBtn.text = "保存图片"
        // Each preview hides the other view, so only one of the image and the player is visible.
        videoView.visibility = View.GONE
        posterContentImg.load(Uri.fromFile(File(path)))
    }

    private fun showVideoPreview(uri: Uri) {
        saveBtn.text = "保存视频"
        posterContentImg.visibility = View.GONE
        // Unlike the image preview, which builds a file Uri, this receives Uri.parse of the raw
        // path, so a plain path gives a Uri without a scheme.
        videoView.setDataSource(uri)
    }

    private fun showCustomToast(message: String) {
        val context: Context = this@VdARPostActivity
        val customToastLayout = LayoutInflater.from(context).inflate(R.layout.ar_toast_layout, null)
        val wording: TextView = customToastLayout.findViewById(R.id.wording)
        wording.text = message
        val icon: VIcon = customToastLayout.findViewById(R.id.icon)
        icon.setIconData("&#xe745;")
        icon.setSize(48f)
        icon.setColor(Color.WHITE)
        // Shown for 3500 ms, centred, with no offset.
        ToastManager.showCustomView(context, customToastLayout, 3500, Gravity.CENTER, 0, 0)
    }

    private fun setBlackStatusBar() {
        // Reads every launch extra into the fields and chooses the preview from the type.
        mediaType = intent.getStringExtra("type")
        mediaPath = intent.getStringExtra("path")
        tagId = intent.getStringExtra("tagId")
        tagName = intent.getStringExtra("tagName")
        arId = intent.getStringExtra("arId")
        arName = intent.getStringExtra("arName")
        circleId = intent.getStringExtra("circleId")
        circleName = intent.getStringExtra("circleName")
        val type = mediaType
        val path = mediaPath
        // The local copies allow smart casts to non-null. finish() here does not stop onCreate, so
        // reportPageProps still runs afterwards.
        if (type == null || path == null) {
            ARLogger.printer.logInfo("type or path is null")
            finish()
            return
        }
        if(type == "image") {
            showImagePreview(path)
        } else {
            showVideoPreview(Uri.parse(path))
        }
    }

    /**
     * Returns true at once below API 23 or when permission is already granted. Otherwise it starts
     * the request and returns false, and callBack runs only from onGranted. Denial shows a toast
     * and drops the pending action.
     */
    private fun checkStoragePermission(callBack: (() -> Unit)?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                WDPermissionCompat.requestFloatTipPermissions(this, this.resources.getString(R.string.wd_ar_request_file_storage_tip), object : OnFloatTipPermissionCallback {
                    override fun onGranted(firstGrant: Boolean, permissions: List<String?>) {
                        callBack?.invoke()
                    }

                    override fun onDenied(permissions: List<String?>) {
                        ToastManager.appDefaultToast(this@VdARPostActivity, "获取存储权限失败")
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                return false
            }
        }
        return true
    }

    lateinit var backIcon: VIcon
    lateinit var saveBtn: TextView
    lateinit var posterBtn: TextView
    lateinit var posterContentImg: WdImageView
    lateinit var videoView: VDPlayerView
    /**
     * Starts as true, so a back press right after capture offers the save dialog. Either action
     * button clears it.
     */
    var confirmOnBack: Boolean = true

    override fun onBackPressed() {
        // System back behaves exactly like the back icon, including the save prompt.
        backIcon.callOnClick()
    }

    private fun reportPageProps() {
        val pageProps = HashMap<String, String>()
        pageProps["arId"] = arId ?: ""
        pageProps["arName"] = arName ?: ""
        if(isImageType) {
            // The page type is "2" for an image and "1" for any other type, including a missing
            // one.
            pageProps["pageType"] = "2"
            com.jalnelix.android.lib.ut.WDUT.appendPageProperty(this, pageProps)
        } else {
            pageProps["pageType"] = "1"
            com.jalnelix.android.lib.ut.WDUT.appendPageProperty(this, pageProps)
        }
    }

    override fun spm(): String = "ARPreView"

    private fun reportSaveAction(arId: String, arName: String) {
        if(isImageType) {
            // The click listener turns null AR id and name into empty strings before they reach
            // these tracker calls.
            ArTracker.trackSavePicture(arId, arName)
        } else {
            ArTracker.trackSaveVideo(arId, arName)
        }
    }

    override fun isConfigBlackStatusBar(): Boolean {
        return true
    }

    override fun isTransparentStatusBar(): Boolean {
        return false
    }

    override fun finish() {
        // detectAppTask is called before super.finish, on every finish path, including the early
        // one for missing extras.
        ActivityStore.detectAppTask(this)
        super.finish()
    }

    override fun startActivities(intents: Array<out Intent>?, bundle: Bundle?) {
        super.startActivities(intents, bundle)
        // The start is recorded after the launch here. In startActivityIfNeeded it is recorded
        // before the call, so it is recorded even when that method returns false.
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, bundle: Bundle?) {
        super.startActivityForResult(intent, requestCode, bundle)
        ActivityStore.recordStartNext(this)
    }

    override fun startActivityIfNeeded(intent: Intent, requestCode: Int, bundle: Bundle?): Boolean {
        ActivityStore.recordStartNext(this)
        return super.startActivityIfNeeded(intent, requestCode, bundle)
    }

}
