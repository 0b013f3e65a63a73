/*
 * Manages the text tags placed on an image editor's DecorationElementContainerView. It creates
 * tags from ImageTagEditActivity results, restores saved ones and collects them back as TagData.
 * Three activity-result launchers, registered at construction, send the editor's result to
 * addTagFromIntent, addTagAtPosition or updateSelectedTag. A cancelled result drops any PicElement
 * not yet confirmed. onTouchAddTag must run before its launcher's result arrives, because it
 * stores the tap point and editor rect that the callback reads. The container's element list is
 * the only tag state, and tagCount and tagElements are rebuilt from it on each read.
 */
package com.jalnelix.android.lib.media.image.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.jalnelix.android.lib.media.base.tag.TagData
import com.jalnelix.android.lib.media.base.tag.TagPosition
import com.jalnelix.android.lib.media.base.tag.TextTag
import com.jalnelix.android.lib.media.image.ui.widget.EditTagViewFactory
import com.jalnelix.android.lib.media.image.ui.widget.EditTextTagView
import com.jalnelix.android.lib.media.image.ui.widget.PicElement
import com.jalnelix.android.lib.media.image.ui.widget.TagParamsPosition
import com.jalnelix.android.lib.media.imagebox.R
import com.jalnelix.android.lib.media.ugckit.sticker.DecorationElementContainerView
import com.jalnelix.android.lib.media.ugckit.utils.ToastUtils2
import kotlin.properties.Delegates
import melrelor.bitmap2.EditTracker
import melrelor.bitmap2.TagHistory
import melrelor.tag2.TagView2

/**
 * Owns the three launchers for one fragment, so one instance must be built per fragment during its
 * setup.
 */
class TagPasterManager(private val fragment: ImageEditFragment, container: DecorationElementContainerView) {
    /**
     * Tap position relative to the editor rect's top-left corner, written by onTouchAddTag and
     * read by the position callback; the notNull delegate throws if it is read before any tap.
     */
    private var mClickEventX: Float by Delegates.notNull()
    private var mClickEventY: Float by Delegates.notNull()
    var tagContainer: DecorationElementContainerView = container;

    /**
     * Editor rect captured at tap time, so the position callback uses the rect the tap was
     * measured against.
     */
    private lateinit var mLimitRect: RectF


    private lateinit var addTagLauncher: ActivityResultLauncher<Intent>

    private lateinit var positionTagLauncher: ActivityResultLauncher<Intent>

    private lateinit var editTagLauncher: ActivityResultLauncher<Intent>

    companion object {
        const val TAG = "TagPasterManager"

        const val MAX_TAG_COUNT = 10

        const val MIN_ASPECT_RATIO = 0.45f
    }

    /**
     * Removes only the first unconfirmed PicElement found, and the break also stops iteration
     * right after the list is modified.
     */
    private fun removeEmptyTag() {
        // 如果没有填写内容，移除标签
        for (element in tagContainer.elementList) {
            if (element is PicElement && !element.isConfirmed()) {
                tagContainer.removeElement(element)
                break
            }
        }
    }

    /**
     * Fragment launchers must be registered before the fragment is created, so this manager has to
     * be constructed early in the fragment's setup. In each callback only RESULT_OK with non-null
     * data or RESULT_CANCELED acts; other result codes are ignored.
     */
    init {
        // 初始化编辑标签功能
        editTagLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // 编辑标签
                result.data?.let { updateSelectedTag(it) }
            }else if (result.resultCode == Activity.RESULT_CANCELED) {
                removeEmptyTag()
            }
        }
        // 初始化新建标签功能
        positionTagLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    // 在指定位置添加标签
                    addTagAtPosition(it, mLimitRect, mClickEventX, mClickEventY)
                }
            } else if (result.resultCode == Activity.RESULT_CANCELED) {
                removeEmptyTag()
            }
        }

        addTagLauncher = fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    // 新建标签
                    addTagFromIntent(it)
                }
            }else if (result.resultCode == Activity.RESULT_CANCELED) {
                removeEmptyTag()
            }
        }
    }

    /**
     * Refuses once MAX_TAG_COUNT PicElements exist, including any unconfirmed one; type 0 marks a
     * tag with no tapped position.
     */
    fun addTag() {
        if (tagCount >= MAX_TAG_COUNT) {
            ToastUtils2.showToast(fragment.context, fragment.getString(R.string.take_image_tag_count_limit_tips, MAX_TAG_COUNT), 1)
            return
        }
        val intent = Intent(fragment.context, ImageTagEditActivity::class.java).apply {
            putExtra("addTagType", 0)
        }
        addTagLauncher.launch(intent)
        reportTagClick(0)

    }

    /**
     * The same type value sent as addTagType is tracked: 0 from addTag, 1 from onTouchAddTag.
     */
    private fun reportTagClick(type: Int) {
        val params: MutableMap<String, Any> = HashMap()
        params["type"] = type
        EditTracker.trackEvent("clickTag", "photo_edit", params)
    }

    /**
     * Places a new tag with no tapped position at a free vertical offset from the editor centre,
     * stepping by one tag height.
     */
    private fun addTagFromIntent(data: Intent) {
        val tag = data.getStringExtra("com.jalnelix.android.lib.media.image.take.ui.ImageTagEditActivity_tag")
        if (TextUtils.isEmpty(tag)) return


        val editTagView = EditTagViewFactory.createEditTextTagView(fragment.context)
        editTagView.setAlignment(0)
        editTagView.setTagData(TextTag(tag))
        val e = PicElement(editTagView)
        //获得所有element的Center索引, 确保后续加的不会覆盖原来的
        val centers: MutableList<Float> = ArrayList()
        var height = 0
        for (element in tagContainer.elementList) {
            if (element is PicElement) {
                val center = element.getMoveY()
                centers.add(center)
                // Only the last PicElement's height is kept and used as the step for every slot.
                height = element.getElementRect().height().toInt()
            }
        }

        // Half the editor height minus one tag height bounds the offset, so a tag placed there
        // still fits.
        val containHeight = tagContainer.editorRect.height() / 2 - height

        var tagCenter: Float = 0f
        // Example: editor 1000 high and tags 100 high give a limit of 400. With centers 0 through
        // 400 taken, the upward search reaches 500, which exceeds the limit, so the search
        // restarts downward and settles on -100. Matching is by exact float equality.
        while (centers.contains(tagCenter)){
            tagCenter += height.toFloat()
        }
        if (containHeight < tagCenter){
            tagCenter = 0f
            while (centers.contains(tagCenter)) {
                tagCenter -= height.toFloat()
            }
        }

        // If the downward search also overruns the limit, the tag falls back to the centre and may
        // overlap an existing one.
        if (containHeight < tagCenter || -containHeight > tagCenter) {
            e.setMoveY(0f);
        }else{
            e.setMoveY(tagCenter);
        }
        tagContainer.addElement(e)
    }
    /**
     * x and y are relative to limitRect, and moves are offsets from its centre. Example: width 800
     * and x 600 give right alignment (1) and moveX 200.
     */
    private fun addTagAtPosition(data: Intent, limitRect: RectF, x: Float, y: Float) {
        val tag = data.getStringExtra("com.jalnelix.android.lib.media.image.take.ui.ImageTagEditActivity_tag")
        if (TextUtils.isEmpty(tag)) return
        val editTagView = EditTagViewFactory.createEditTextTagView(fragment.context)
        if (x > limitRect.width() / 2){
            editTagView.setAlignment(1)
        }else{
            editTagView.setAlignment(0)
        }

        editTagView.setTagData(TextTag(tag))
        val e = PicElement(editTagView, true)
        val halfWidth = limitRect.width() / 2;
        val halfHeight = limitRect.height() / 2;
        e.setMoveX(x - halfWidth)
        e.setMoveY(y - halfHeight)
        // A high z-order keeps the new tag above other decorations.
        e.setZOrder(999)
        tagContainer!!.addElement(e)
    }

    /**
     * Converts each confirmed, non-editing tag into TagData, writing the position, edit rect and
     * moves onto the data object taken from its view.
     */
    fun collectTagData(): List<TagData<*>> {
        val elementRect = tagContainer.editorRect
        val tags: MutableList<TagData<*>> = ArrayList()
        if (elementRect == null) {
            return tags
        }
        for (element in tagElements) {
            val tagView = element.editTextTagView
            // 如果正在编辑标签，不保存
            if (tagView.isEditing() || !element.isConfirmed()){
                continue
            }
            val xCenter = element.getMoveX();
            val yCenter = element.getMoveY();
            // 标签矩形
            val tagRect = element.getElementRect();
            val d = tagView.tagData
            // The ratio is the tag's anchor point as a fraction of the editor size. Example:
            // editor left 50 and width 1000, tag left 300 and anchor distance 20 give
            // (300-50+20)/1000 = 0.27.
            var xRatio = (tagRect.left - elementRect!!.left + tagView.tagPointCenterToLeftEdgeDistance) / elementRect!!.width()
            var yRatio = (tagRect.top - elementRect!!.top + tagView.tagPointCenterToTopEdgeDistance) / elementRect!!.height()
            // NaN comes from an editor of zero width or height; it and negative ratios are clamped
            // to 0.
            if (xRatio <= 0 || xRatio.isNaN()) {
                xRatio = 0f
            }
            if (yRatio <= 0 || yRatio.isNaN()) {
                yRatio = 0f
            }
            val position = TagParamsPosition(
                tagView.getAlignment(), xRatio, yRatio
            )
            d!!.position = position as TagPosition
            //编辑区域
            d.editRect = element.getEditRect()
            d.movex = xCenter
            d.movey = yCenter
            tags.add(d)
        }
        return tags
    }

    /**
     * Writes the edited text into the container's current selection, so that selection must still
     * be the tag handed to editTag; a null extra is ignored.
     */
    private fun updateSelectedTag(intent: Intent) {
        val tagContent = intent.getStringExtra("com.jalnelix.android.lib.media.image.take.ui.ImageTagEditActivity_tag")
        if (tagContent != null) {
            val selected = tagContainer!!.selectElement
            if (selected != null && selected is PicElement) {
                val textTag = TextTag(tagContent)
                selected.setTextTag(textTag)
                tagContainer!!.updateElement(selected)
            }
        }
    }

    /**
     * Bounds are inclusive, so a tap exactly on an edge still adds a tag.
     */
    fun onTouchAddTag(event: MotionEvent) {
        mLimitRect = tagContainer.editorRect
        if (event.x < mLimitRect.left ||
                event.x > mLimitRect.right ||
                event.y < mLimitRect.top ||
                event.y > mLimitRect.bottom) {
            Log.i(TAG, "out of line ")
            return
        }
        // Checked before removing a pending unconfirmed tag, so that tag still counts toward the
        // limit here.
        if (tagCount >= MAX_TAG_COUNT) {
            ToastUtils2.showToast(fragment.context, fragment.getString(R.string.take_image_tag_count_limit_tips, MAX_TAG_COUNT), 1)
            Log.i(TAG, "out of move count ")
            return
        }
        //如果存在还没编辑的标签，直接移除
        for (element in tagContainer.elementList) {
            if (element is PicElement && !element.isConfirmed()) {
                tagContainer.removeElement(element)
                break
            }
        }
        mClickEventX = event.x - mLimitRect.left
        mClickEventY = event.y - mLimitRect.top

        reportTagClick(1)
        val intent = Intent(fragment.context, ImageTagEditActivity::class.java).apply {
            putExtra("addTagType", 1)
        }
        positionTagLauncher.launch(intent)
    }

    /**
     * 获取标签个数
     */
    val tagCount: Int
        get() {
            // Counts every PicElement, confirmed or not.
            return tagElements.size
        }

    /**
     * A null bitmap or a zero dimension returns false. Example: 450x1000 gives 0.45, which is at
     * or below MIN_ASPECT_RATIO, so it returns true after the toast.
     */
    fun isBitmapTooNarrow(bitmap: Bitmap?): Boolean {
        val bmpWidth = bitmap?.width ?: 0
        val bmpHeight = bitmap?.height ?: 0
        if (bmpHeight != 0 && bmpWidth != 0 && bmpWidth / bmpHeight.toFloat() <= MIN_ASPECT_RATIO) {
            ToastUtils2.showToast(fragment.context, fragment.getString(R.string.take_image_tag_can_not_add), 1)
            return true
        }
        return false
    }

    private fun addDefaultTag() {
        if (!fragment.isResumed) {
            return
        }
        if (!TagHistory.isNewDay()) {
            return
        }
        if(tagCount >= MAX_TAG_COUNT){
            return
        }
        val editTagView = EditTagViewFactory.createEditTextTagView(fragment.context)
        editTagView.setAlignment(0)
        editTagView.setTagData(TextTag(fragment.getString(R.string.take_image_tag_default_tips)))
        val e = PicElement(editTagView, false, true)
        e.setZOrder(999)
        tagContainer.setCallbackEnable(false)
        tagContainer.addElement(e)
        tagContainer.setCallbackEnable(true)

        TagHistory.saveTodayKey()
    }

    /**
     * Rebuilds a saved tag; t must be a TextTag with a non-null position, or the cast or the !!
     * throws.
     */
    fun restoreTag(t: TagData<*>, editorRect: RectF) {
        val tagData = t as TextTag
        val editTagView = EditTagViewFactory.createEditTextTagView(fragment.context)
        val params = t.position

        editTagView.setAlignment(params!!.alignment)
        editTagView.setTagData(tagData)
        val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        )
        val xRatio = params.offsetX
        val yRatio = params.offsetY


        val width = editorRect.width();
        val height = editorRect.height();

        lp.leftMargin = (xRatio * width + editorRect.left).toInt()
        lp.topMargin = (yRatio * height + editorRect.top).toInt()


        val e = PicElement(editTagView)
        e.setScale(1f)
        e.setRotation(0f)
        e.setEditRect(tagData.editRect)
        e.setZOrder(999)
        // The element is added before its transform is reset and the saved moves are applied.
        tagContainer!!.addElement(e)

        e.resetTransform()
        e.setMoveX(tagData.movex)
        e.setMoveY(tagData.movey)
        e.applyTransform()
    }

    /**
     * Attaches an invisible sample tag and removes it on the next message-loop pass, after layout.
     */
    fun addWatermarkTag(editorRect: RectF) {
        val editTagView: EditTextTagView =
                EditTagViewFactory.createEditTextTagView(fragment.context)
        editTagView.setAlignment(0)
        editTagView.setTagData(TextTag("示例示例示例示例示例示例示例强"))
        if (editTagView is View) {
            val lp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            )
            tagContainer.addView((editTagView as View), lp)
            (editTagView as View).setVisibility(View.INVISIBLE)
            (editTagView as View).post {
                (editTagView as View).getMeasuredWidth()
                // Removal is guarded because the view may already have been detached by then.
                try {
                    tagContainer.removeView((editTagView as View))
                } catch (e: Exception) {
                    Log.d("TAG", "child已被其他代码移除")
                }
            }
        }

    }


    /**
     * A zero height gives Infinity or NaN, so no toast is shown, while a zero width with a nonzero
     * height does show one.
     */
    fun showCanNotShowTip(bmpWidth: Int, bmpHeight: Int) {
        if (bmpWidth / bmpHeight.toFloat() <= MIN_ASPECT_RATIO) {
            ToastUtils2.showToast(fragment.context, fragment.getString(R.string.take_image_tag_can_not_show), 1)
        }
    }

    /**
     * Sends the current data as a Parcelable under the same key the results use; the cast throws
     * if the data is not Parcelable.
     */
    fun editTag(tagView: TagView2<*>) {
        val intent = Intent(fragment.context, ImageTagEditActivity::class.java);
        intent.putExtra("addTagType", 2);
        var tagData = tagView.tagData as TagData<*>
        intent.putExtra("com.jalnelix.android.lib.media.image.take.ui.ImageTagEditActivity_tag", (tagData as Parcelable))
        editTagLauncher.launch(intent)
    }


    val tagElements: List<PicElement>
        /**
         * 获取所有的标签元素
         */
        get() {
            // A new list on each read, so callers get a snapshot that later container changes do
            // not alter.
            val result: MutableList<PicElement> = ArrayList()
            for (element in tagContainer.elementList) {
                if (element is PicElement) {
                    result.add(element)
                }
            }
            return result
        }
}
