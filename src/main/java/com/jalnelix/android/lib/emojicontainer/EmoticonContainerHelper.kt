/*
 * Loads emoticon keys and their image file paths from WdbEmoticonManager into one in-memory map
 * held by a lazily created singleton. It then uses that map to replace matched keys in a
 * SpannableString with image spans. fetchEmoticonMap must run before getEmoticonRes or any
 * dealSpan overload, because those only read the map and never fill it. The dealSpan overloads
 * differ only in which EmoticonDisplayUtil span builder they call.
 */
package com.jalnelix.android.lib.emojicontainer

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import com.jalnelix.android.lib.emojicontainer.util.EmoticonDisplayUtil
import com.jalnelix.lib.emojimanager.WdbEmoticonManager
import java.util.regex.Pattern

/**
 * 根据[WdbEmoticonManager]的对表情的管理
 * 建立map 加快表情的查找
 * 也算是代理类 补充方法
 * **/
class EmoticonContainerHelper private constructor (){
    /**
     * Maps the exact matched key text to "path/fileName"; a later entry with the same key
     * overwrites the earlier one.
     */
    private val emoticonMap = hashMapOf<String,String>()

    companion object {
        @JvmStatic
        val instance:EmoticonContainerHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            EmoticonContainerHelper()
        }
    }



    /**
     * 将表情的key 和 路径放入本地map
     * **/
    fun fetchEmoticonMap(context: Context){
        // The map is filled only while it is empty, so a null or entry-less result leaves it empty
        // and the next call tries again.
        if(emoticonMap.isEmpty()){
            WdbEmoticonManager.Manager.getAllEmoticon(context)?.let {
                it.emoji?.forEach fEmoji@{emoji ->
                    val path = emoji.path
                    emoji.emojiList?.forEach fEmojiList@{list ->
                        val key = list.value
                        val name = list.fileName
                        // Entries with an empty key or file name are skipped rather than stored.
                        if(key.isEmpty() || name.isEmpty()){
                            return@fEmojiList
                        }
                        emoticonMap[key] = "$path/$name"
                    }
                }

            }
        }
    }

    fun getEmoticonRes(name:String):String? = emoticonMap[name]


    fun dealSpan(context: Context, spannableString: SpannableString, pattern: Pattern, start:Int,
                 emojiSize: Int) {
        // Defaults scale to true, so the bitmap is shrunk to emojiSize, or to the dimension
        // resource when emojiSize is 0.
        dealSpan(context,spannableString,pattern,start,emojiSize, true)

    }

    fun dealSpan(context: Context, spannableString: SpannableString, pattern: Pattern, start:Int,
                 emojiSize: Int, scale:Boolean) {
        val matcher = pattern.matcher(spannableString)
        while (matcher.find()) {
            val key = matcher.group()
            // A match that starts before start is left as plain text even if it ends at or after
            // start.
            if (matcher.start() < start) {
                continue
            }

            val valueRef = getEmoticonRes(key)

            if (TextUtils.isEmpty(valueRef)) {
                continue
            }
            // This equals matcher.end(), so the span covers exactly the matched key.
            val end = matcher.start() + key.length
            EmoticonDisplayUtil.createEmoticonImageSpan(context, valueRef!!,
                    emojiSize,scale)?.let {
                spannableString.setSpan(it, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

    fun dealSpan(context: Context, spannableString: SpannableString, pattern: Pattern, start:Int,
                 limit:Boolean, emojiSize: Int) {
        val matcher = pattern.matcher(spannableString)
        while (matcher.find()) {
            val key = matcher.group()
            if (matcher.start() < start) {
                continue
            }

            val valueRef = getEmoticonRes(key)

            if (TextUtils.isEmpty(valueRef)) {
                continue
            }
            val end = matcher.start() + key.length
            // Sizes a square drawable instead of resizing the bitmap, following the limit rule in
            // EmoticonDisplayUtil.
            val imageSpan = EmoticonDisplayUtil.createEmoticonImageSpan(context, valueRef!!,limit,emojiSize)
            imageSpan?.let {
                spannableString.setSpan(it, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
    }

}
