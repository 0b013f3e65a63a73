/*
 * Turns text containing bracketed emoticon keys into SpannableStrings in which each key known to
 * EmoticonContainerHelper is drawn as an image decoded from its file path. Keys are matched by a
 * regex for "[", U+2006, one or more characters other than "]", U+2006, then "]". hasEmojiContent
 * loads the key map and reports whether any match resolves. The getEmoticonContent overloads copy
 * the text and pass it to the matching dealSpan overload, which calls back into
 * createEmoticonImageSpan. There are two sizing paths: rescaling the bitmap to a width, or setting
 * square drawable bounds.
 */
package com.jalnelix.android.lib.emojicontainer.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import com.jalnelix.android.lib.emojicontainer.EmoticonContainerHelper
import com.jalnelix.android.lib.emojicontainer.view.EmoticonImageSpan
import com.jalnelix.lib.emojicontainer.R
import java.util.regex.Pattern

/*
 *表情相关
 */
class EmoticonDisplayUtil {

    companion object {
        private const val patternString = "\\[\\u2006[^\\]]+\\u2006\\]"

        /**
         * Also loads the key map, so calling this before getEmoticonContent lets later lookups
         * succeed. It returns true at the first match with a non-empty path, and false when no
         * match resolves.
         */
        fun hasEmojiContent(context: Context, content: CharSequence): Boolean {
            //加载表情key与路径的映射
            EmoticonContainerHelper.instance.fetchEmoticonMap(context)

            val emojiRegex = "\\[\\u2006[^\\]]+\\u2006\\]"
            val pattern = Pattern.compile(emojiRegex, Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(content)

            while (matcher.find()) {
                val key = matcher.group()
                val res = EmoticonContainerHelper.instance.getEmoticonRes(key)

                if (!TextUtils.isEmpty(res)) {
                    return true
                }
            }

            return false
        }


        /**
         * Passes emojiSize 0, which through the default scale path uses the wd_emoji_with
         * dimension as the target width.
         */
        fun getEmoticonContent(context: Context,content: CharSequence,start:Int): SpannableString {
            val spannableString = SpannableString(content)
            val pattern = Pattern.compile("\\[\\u2006[^\\]]+\\u2006\\]", Pattern.CASE_INSENSITIVE)
            //将content中的表情符号decode 成图片资源
            EmoticonContainerHelper.instance.dealSpan(context,spannableString,pattern,start,0)
            return spannableString
        }

        fun getEmoticonContent(context: Context, content: CharSequence, start:Int, emojiSize: Int): SpannableString {
            val spannableString = SpannableString(content)
            val pattern = Pattern.compile("\\[\\u2006[^\\]]+\\u2006\\]", Pattern.CASE_INSENSITIVE)
            //将content中的表情符号decode 成图片资源
            EmoticonContainerHelper.instance.dealSpan(context,spannableString,pattern,start,emojiSize)

            return spannableString
        }

        fun getEmoticonContent(context: Context, content: CharSequence, start:Int, emojiSize: Int,
                               scale:Boolean): SpannableString {
            val spannableString = SpannableString(content)
            val pattern = Pattern.compile("\\[\\u2006[^\\]]+\\u2006\\]", Pattern.CASE_INSENSITIVE)
            //将content中的表情符号decode 成图片资源
            EmoticonContainerHelper.instance.dealSpan(context,spannableString,pattern,start,emojiSize,scale)
            return spannableString
        }

        /**
         * The limit flag here selects the square-bounds path rather than bitmap scaling; an
         * emojiSize of 0 gives zero-sized bounds.
         */
        fun getEmoticonContent(context: Context, content: CharSequence, start:Int, limit:Boolean,
                               emojiSize: Int): SpannableString {
            val spannableString = SpannableString(content)
            val pattern = Pattern.compile("\\[\\u2006[^\\]]+\\u2006\\]", Pattern.CASE_INSENSITIVE)
            //将content中的表情符号decode 成图片资源
            EmoticonContainerHelper.instance.dealSpan(context,spannableString,pattern,start,limit,emojiSize)
            return spannableString
        }


        /**
         * 从path路径里面创建一个表情 span
         *
         * @param imgPath
         */
        fun createEmoticonImageSpan(context: Context, imgPath: String, emojiSize: Int, scale:Boolean): ImageSpan? {
            // This is null when the file cannot be decoded. scaleBitmapByWidth then returns null,
            // and with scale false temp is null, so no span is made either way.
            val bitmap = BitmapFactory.decodeFile(imgPath)

            //判断是否需要缩放
            val temp = if (scale) {
                // A zero emojiSize means the dimension resource, in pixels, is used as the maximum
                // width.
                scaleBitmapByWidth(bitmap, if(emojiSize == 0){
                    context.resources.getDimensionPixelOffset(R.dimen.wd_emoji_with)
                }else{
                    emojiSize
                })
            } else bitmap

            return if (temp != null) {
                EmoticonImageSpan(context, temp)
            } else null

        }

        /**
         * 从path路径里面创建一个表情 span
         *
         * @param imgPath
         */
        fun createEmoticonImageSpan(context: Context, imgPath: String,emojiSize: Int): ImageSpan? {

            return createEmoticonImageSpan(context, imgPath,emojiSize, true)
        }

        /**
         * 从path路径里面创建一个表情 span
         *
         * @param imgPath
         */
        fun createEmoticonImageSpan(context: Context, imgPath: String, limit: Boolean, emojiSize: Int):
                ImageSpan? {
            val bitmap = BitmapFactory.decodeFile(imgPath)
            val drawable = BitmapDrawable(context.resources, bitmap)

            var returnSpan: ImageSpan? = null
            if (bitmap != null) {
                // With limit, a narrower bitmap keeps its own width: width 32 and emojiSize 48
                // give 32x32 bounds, while without limit they become 48x48. The bounds are always
                // square, whatever the bitmap's aspect.
                val size = if(limit && bitmap.width < emojiSize) bitmap.width else emojiSize
                drawable.setBounds(0, 0, size, size)
                returnSpan = EmoticonImageSpan(drawable)
            }

            return returnSpan

        }

        /**
         * 按宽度等比缩放bitmap,宽度不超过dstWidth
         *
         * @param target
         * @param dstWidth
         * @return
         */
        private fun scaleBitmapByWidth(target: Bitmap?, dstWidth: Int): Bitmap? {
            if (target == null) {
                return null
            }

            val matrix = Matrix()
            // Only shrinks: a bitmap no wider than dstWidth gets an identity matrix and keeps its
            // size.
            if (target.width > dstWidth) {
                // This reduces to dstWidth / width, the same as the x factor, so the aspect ratio
                // is kept. For example, 96x64 with dstWidth 48 gives 0.5 on both axes and a 48x32
                // result.
                val ratio = dstWidth.toFloat() * target.height.toFloat() / target.width / target.height.toFloat()
                matrix.postScale(dstWidth.toFloat() / target.width, ratio)
            }

            return Bitmap.createBitmap(target, 0, 0, target.width, target.height, matrix, true)
        }
    }
}
