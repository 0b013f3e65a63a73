/*
 * Shows text with emoticons rendered into it. Each setText call goes through toSpannable, which
 * turns null into an empty string and passes the text to renderEmoticons. When EmoticonDisplayUtil
 * reports emoji content, renderEmoticons uses that utility's result, sized to the view's current
 * text size. Each constructor also calls fetchEmoticonMap on the shared EmoticonContainerHelper
 * instance. A separate map, created on first use, caches views found by id until clearCache
 * empties it.
 */
package com.jalnelix.android.lib.emojicontainer.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.jalnelix.android.lib.emojicontainer.EmoticonContainerHelper
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil
import java.util.HashMap

/**
 * 文字追加了表情的View
 */
class EmoticonTextView : AppCompatTextView {

    /**
     * Created by findCachedView on first use and keyed by view id.
     */
    private var viewCache: HashMap<Int, View>? = null

    constructor(context: Context) : super(context) {
        EmoticonContainerHelper.instance.fetchEmoticonMap(getContext())
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        EmoticonContainerHelper.instance.fetchEmoticonMap(getContext())
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        EmoticonContainerHelper.instance.fetchEmoticonMap(getContext())
    }


    override fun setText(text: CharSequence?, type: BufferType?) {
        // The text is always replaced by a Spannable before the superclass stores it, whatever
        // BufferType is requested.
        super.setText(toSpannable(text), type)
    }

    private fun toSpannable(sequence: CharSequence?): Spannable {
        val spannable = sequence ?: ""
        return renderEmoticons(SpannableString(spannable))
    }

    private fun renderEmoticons(sequence: CharSequence?): Spannable {
        // Empty text goes straight to an empty SpannableString, so the emoji check runs only on
        // non-empty text.
        val targetSpannable: Spannable = if(TextUtils.isEmpty(sequence)) {
            SpannableString("")
        } else if(EmoticonDisplayUtil.hasEmojiContent(context, sequence!!)) {
            val result = sequence?.let {
                // The size argument is the text size truncated to whole pixels, for example 42.5f
                // becomes 42.
                EmoticonDisplayUtil.getEmoticonContent(context,
                    it, 0, textSize.toInt())
            }
            result as Spannable
        } else {
            SpannableString(sequence)
        }
        return targetSpannable
    }

    /**
     * 从缓存中获取View，若无则通过findViewById查找并添加到缓存中
     * @return View
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A null result is not cached, so an id that findViewById cannot resolve is looked up
        // again on every call.
        viewCache?.get(id)?.let { return it }
        val found: View? = findViewById(id)
        if (found != null) {
            viewCache?.put(id, found)
        }
        return found
    }

    /**
     * Empties the map but keeps it, so the next lookup reuses the same map.
     */
    fun clearCache() {
        viewCache?.clear()
    }
}
