/*
 * A ConstraintLayout that runs a four-shot capture flow: four thumbnail slots, a large preview, a
 * countdown, a record button, and next and retake buttons. Each slot is a SelectedPicture that
 * holds its thumbnail, its selection overlay, a mask path and the captured picture and video
 * paths. selectedIndex names the slot being worked on. Control runs from the record button
 * (countdown and onStart) to setCurrentPicture, which stores the files and shows the preview. The
 * next button then moves to an empty slot, or, once all four are filled, confirms in a dialog
 * before passing every path to onResult. setStrikes supplies the masks that clearing a slot
 * reloads.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalnelix.android.lib.components.dialog.WDBCommonDialog
import com.jalnelix.android.lib.media.create.R
import com.jalnelix.android.lib.media.create.lifefourbox.models.SelectedPicture
import com.jalnelix.android.lib.media.image.take.view.ShotPhotoButton
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.business.ui.WDImageView
import com.qualator.wdimage.imagelib.view.WdImageView
import melrelor.analytics.LifeFourCutsTracker
import melrelor.listener.MediaListener
import melrelor.listener.SimpleListener
import melrelor.mediapick.DimensUtil
import java.io.File
import java.io.IOException
import android.widget.TextView

class FourPictureView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    /**
     * One rounded drawable instance is set as the background of all four thumbnails.
     */
    private val normalBackground = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = DimensUtil.dp(context, 6f).toFloat()
        setColor(Color.parseColor("#FF333333"))
    }
    /**
     * Stroke-only border that setSelectedPictureIndex places on the selected slot's overlay, after
     * clearing the other overlays, so one overlay shows it at a time.
     */
    private val selectedBorder = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = DimensUtil.dp(context, 6f).toFloat()
        setStroke(DimensUtil.dp(context, 2f), Color.parseColor("#FF80FFED"))
    }
    /**
     * Filled by pictureSetup in init in pictureIds order; entries are null before that, so every
     * access goes through ?.
     */
    private var pictureItems: Array<SelectedPicture?> = arrayOfNulls(4)
    var lifeBoxActionCallback: MediaListener? = null
    private lateinit var previewImage: WDImageView
    private lateinit var countDownView: CountDownView
    private lateinit var todoLayout: View
    private lateinit var recordButton: ShotPhotoButton
    private lateinit var takeNextText: TextView
    /**
     * Slot index that setCurrentPicture and clearCurrentPicture act on; only findEmptySlot and
     * setSelectedPictureIndex change it.
     */
    private var selectedIndex = 0
    private lateinit var takeRestText: TextView
    private var pictureSize = 0

    fun notifyPicturesChanged() {
        dispatchPictureLists()
    }

    /**
     * Builds two parallel four-entry lists in slot order, with null for a missing path, and passes
     * them to onResult; does nothing while no callback is set.
     */
    fun dispatchPictureLists() {
       lifeBoxActionCallback?.apply {
            val imagePaths = pictureItems.map {
                it?.picturePath
            }
            val videoPath = pictureItems.map {
                it?.videoPath
            }
            onResult(imagePaths, videoPath)
        }
    }

    fun showPreviewIfCountDownDone():Boolean{
        return countDownView.stop().also {
            if(it){
                todoLayout.visibility = GONE
                recordButton.visibility = VISIBLE
            }
        }
    }

    /**
     * Removes the picture and video files of every slot from disk but leaves their paths stored in
     * the slots.
     */
    fun deletePictureFiles() {
        pictureItems.forEach {
            it?.apply {
                val picturePath = this.picturePath
                if (picturePath.isNullOrEmpty().not()) {
                    File(picturePath).let {
                        if (it.exists()) {
                            it.delete()
                        }
                    }
                }
                val videoPath = this.videoPath
                if(videoPath.isNullOrEmpty().not()){
                    File(videoPath).let {
                        if (it.exists()) {
                            it.delete()
                        }
                    }
                }
            }
        }
    }

    /**
     * The selected slot's old picture and video files are deleted before the new paths are stored.
     * The view updates are posted to the main looper, so this may be called from another thread.
     */
    fun setCurrentPicture(imgPath: String, videoPath: String) {
        pictureItems[selectedIndex]?.apply {
            val currentPath = pictureItems[selectedIndex]?.picturePath
            if (currentPath.isNullOrEmpty().not()) {
                File(currentPath).delete()
            }
        }
        pictureItems[selectedIndex]?.picturePath = imgPath
        pictureItems[selectedIndex]?.apply {
            val currentPath = this.videoPath
            if (currentPath.isNullOrEmpty().not()) {
                File(currentPath).delete()
            }
        }
        pictureItems[selectedIndex]?.videoPath = videoPath

        // The posted block uses the slot captured when it was posted, so a selection change in
        // between still loads into the slot that stored the picture.
        val slot = selectedIndex
        Handler(Looper.getMainLooper()).post {
            pictureItems[slot]?.pictureView?.load(Uri.fromFile(File(imgPath)))
            previewImage.load(Uri.fromFile(File(imgPath)))
            previewImage.visibility = VISIBLE
            todoLayout.visibility = VISIBLE

            // When all four slots hold a picture path, the next button takes the compose label;
            // otherwise it takes the next-shot label.
            val pictureRealSize =
                pictureItems.filterNotNull().filter { it.picturePath.isNullOrEmpty().not() }
            takeNextText.text = if (pictureRealSize.size == 4) "合成人生四格" else "下一张"
            countDownView.visibility = GONE
        }

        // Reads selectedIndex at call time and reports it one-based, so slot index 2 is reported
        // as 3.
        LifeFourCutsTracker.getInstance().reportRecord(selectedIndex + 1, videoPath)
    }

    /**
     * Clears whichever slot is selected when the posted block runs, not when this is called.
     */
    fun clearCurrentPictureLater() {
        Handler(Looper.getMainLooper()).post {
            clearCurrentPicture()
        }
    }

    fun hasAnyPicture(): Boolean {
        return pictureItems.filterNotNull().filter {
            it.picturePath.isNullOrEmpty().not()
        }.size.let {
            it >= 1
        }
    }

    /**
     * Each path becomes the mask of the slot at the same position and is shown in that thumbnail;
     * slot 0 is selected 200 ms later through postDelayed.
     */
    fun setStrikes(paths: List<String>) {
        visibility = View.VISIBLE
        paths.forEachIndexed { index, s ->
            pictureItems[index]?.maskPath = s
            pictureItems[index]?.pictureView?.load(Uri.fromFile(File(s)))
        }
        postDelayed({ setSelectedPictureIndex(0) }, 200)
    }

    /**
     * Searches forward from selectedIndex to 3 for a slot without a picture, then wraps from 0; on
     * success stores that index and returns true. Example: selectedIndex 2, slots 2 and 3 filled,
     * slot 0 empty, so the wrap pass picks 0. Returns false when no slot is empty.
     */
    private fun findEmptySlot(): Boolean {
        for (i in selectedIndex..3) {
            if (pictureItems[i]?.picturePath
                    .isNullOrEmpty()
            ) {
                selectedIndex = i
                return true
            }
        }
        if (selectedIndex >= 0) {
            for (i in 0..3) {
                if (pictureItems[i]?.picturePath
                        .isNullOrEmpty()
                ) {
                    selectedIndex = i
                    return true
                }
                // Reaching the current index in the wrap pass means every slot from it to 3 and
                // from 0 up to it holds a picture.
                if (i == selectedIndex) {
                    return false
                }
            }
        }
        return false
    }

    /**
     * Deletes the selected slot's files and nulls their paths, puts the mask back in the thumbnail
     * and returns the controls to capture state; the mask reload uses !!, so setStrikes must have
     * set that slot's mask.
     */
    private fun clearCurrentPicture() {
        pictureItems[selectedIndex]?.apply {
            val currentPath = picturePath
            if (currentPath.isNullOrEmpty().not()) {
                File(currentPath).let {
                    if (it.exists()) {
                        it.delete()
                    }
                }
                picturePath = null
            }
        }
        pictureItems[selectedIndex]?.apply {
            val videoPath = this.videoPath
            if (videoPath.isNullOrEmpty().not()) {
                File(videoPath).let {
                    if (it.exists()) {
                        it.delete()
                    }
                }
                this.videoPath = null
            }
        }
        pictureItems[selectedIndex]?.pictureView?.apply {
            load(Uri.fromFile(File(pictureItems[selectedIndex]?.maskPath!!)))
        }

        todoLayout.visibility = GONE
        previewImage.visibility = GONE
        takeNextText.text = "下一张"
        recordButton.visibility = VISIBLE
        lifeBoxActionCallback?.onToggle(false)
    }

    private fun setSelectedPictureIndex(index: Int) {
        selectedIndex = index
        pictureItems.forEach { item ->
            item?.selectView?.also {
                it.background = null
            }
        }
        pictureItems[selectedIndex]?.selectView?.apply {
            background = selectedBorder
        }

        val picturePath = pictureItems[selectedIndex]?.picturePath
        if (picturePath.isNullOrEmpty()) {
            previewImage.visibility = GONE
            todoLayout.visibility = GONE
            recordButton.visibility = VISIBLE
            lifeBoxActionCallback?.onToggle(false)
        } else {
            todoLayout.visibility = VISIBLE
            recordButton.visibility = GONE
            lifeBoxActionCallback?.onToggle(true)
            previewImage.load(Uri.fromFile(File(picturePath)))
            previewImage.visibility = VISIBLE
        }
        try {
            if (pictureItems[index]?.maskPath
                    .isNullOrEmpty()
                    .not()
            ) {
               lifeBoxActionCallback?.onError(pictureItems[index]?.maskPath!!)
            }
        } catch (e: IOException) {
        }
    }


    companion object {
        /**
         * Layout ids of the slot views; the position in this array is the slot index.
         */
        private val pictureIds = arrayOf(
            R.id.iv_picture_1,
            R.id.iv_picture_2,
            R.id.iv_picture_3,
            R.id.iv_picture_4
        )
    }

    init {
        inflate(context, R.layout.wd_creative_layout_four_pictures, this)
        previewImage = this.findViewById(R.id.iv_photo_preview)
        // After layout, the preview height is set to three quarters of the screen width, e.g. 1080
        // px wide gives 810 px.
        previewImage.post {
            previewImage.layoutParams = previewImage.layoutParams.apply {
                height = (resources.displayMetrics.widthPixels * 0.75f).toInt()
            }
        }

        countDownView = findViewById(R.id.countdown_view)
        countDownView.visibility = GONE
        // When the countdown completes, the callback receives onStop and then onPause, in that
        // order.
        countDownView.countDownCallback = object : SimpleListener {
            override fun onComplete() {
                lifeBoxActionCallback?.onStop()
                lifeBoxActionCallback?.onPause()
            }
        }
        todoLayout = this.findViewById(R.id.layout_picture_todo)
        todoLayout.visibility = GONE
        AppUtil.getWDTypeface(Typeface.BOLD)

        takeNextText = findViewById(R.id.tv_take_next)

        // With an empty slot left, it is selected for the next shot; with all four filled, a
        // confirm dialog opens, and a click that reports index -2 hands the paths to
        // dispatchPictureLists.
        takeNextText.setOnClickListener {
            val dispatchAndRest = findEmptySlot()
            if (dispatchAndRest) {
                //调整循环后之后触发下一个拍摄动作
                setSelectedPictureIndex(selectedIndex)
            } else {
                //出现合成弹窗的兜底：
                //当前所有的item都有真实数据
                val builder = WDBCommonDialog.Builder(takeNextText.context)
                builder.title("确认合成吗")
                    .content("合成后， 将无法重新拍摄")
                    .onClickListener(object : WDBCommonDialog.OnDialogItemClickListener {
                        override fun onClick(index: Int): Boolean {
                            if (index == -2) {
                                dispatchPictureLists()
                            }
                            return true
                        }
                    })
                    .leftButtonText("取消")
                    .rightButtonText("确定")
                    .rightButtonTextColorBlue()

                val dialog = builder.build()
                dialog.show()
            }

        }
        takeNextText.background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(
                Color.parseColor("#FF79FDEA"), Color.parseColor("#FFE1E5FF"),
                Color.parseColor("#FFFFC9FE")
            )
        ).apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = DimensUtil.dp(takeNextText.context, 15f).toFloat()
        }

        takeRestText = findViewById(R.id.tv_take_rest)
        // Retake clears the selected slot at once on the UI thread, without asking first.
        takeRestText.setOnClickListener {
            clearCurrentPicture()
        }
        takeRestText.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = DimensUtil.dp(takeRestText.context, 15f).toFloat()
            setColor(Color.parseColor("#33FFFFFF"))
        }

        recordButton = findViewById(R.id.compose_record_btn)
        recordButton.setRecordMode(1)
        // Pressing record calls onStart, starts the countdown and hides the button until the slot
        // is cleared or reselected.
        recordButton.setOnRecordButtonListener {
            lifeBoxActionCallback?.onStart()
            countDownView.visibility = VISIBLE
            countDownView.start()
            recordButton.visibility = GONE
        }

        // Example: a 1080 px screen at density 3 has 100dp = 300 px, so (1080 - 300) / 4 = 195 px
        // per thumbnail.
        pictureSize = (resources.displayMetrics.widthPixels - DimensUtil.dp(
            context,
            100f
        )) / 4

        // Wires one slot. A tap selects the slot unless the countdown is running. The thumbnail is
        // sized pictureSize by pictureSize * 0.75, and the overlay is 4dp larger in each
        // direction. Example: 195 gives 195×146, and the overlay is 207×158 at density 3.
        val pictureSetup = { resId: Int, index: Int ->
            val view = rootView.findViewById<View>(resId)
            val imageView = view.findViewById<WdImageView>(R.id.iv_picture)
            val selectedView: View = view.findViewById(R.id.view_image_cover)
            imageView.setOnClickListener {
                if (countDownView.isRunning()) {
                    return@setOnClickListener
                }
                setSelectedPictureIndex(index)
            }

            pictureItems[index] = SelectedPicture(imageView, selectedView)

            imageView.layoutParams = imageView.layoutParams.apply {
                width = pictureSize
                height = (pictureSize * 0.75f).toInt()
            }
            imageView.background = normalBackground
            selectedView.layoutParams = selectedView.layoutParams.apply {
                width = pictureSize + DimensUtil.dp(selectedView.context, 4f)
                height = (pictureSize * 0.75f).toInt() + DimensUtil.dp(selectedView.context, 4f)
            }
        }

        pictureIds.forEachIndexed { index, resId -> pictureSetup(resId, index) }
        // Selects slot 0 at start; no masks are set yet, so onError is not called.
        setSelectedPictureIndex(selectedIndex)
    }

}
