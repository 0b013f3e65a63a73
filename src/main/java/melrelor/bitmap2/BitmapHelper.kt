/*
 * Turns a photo file into an editable bitmap, and writes an edited bitmap back as a JPEG.
 * decodeScaledBitmap records the asset's original size once, decodes a sampled copy, fixes its
 * config, applies the EXIF rotation and caps the longer side at the GL depth size. compressAsset
 * saves a bitmap as a JPEG, compresses it again when it is over a byte limit, and changes the
 * given asset's rawPath to point at the result.
 */
package melrelor.bitmap2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.fenvolin.util.BitmapFactoryWrapper
import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.base.data.ImageFormat
import com.jalnelix.android.lib.media.base.util.BitmapUtil2
import com.jalnelix.android.lib.media.base.util.CacheFileManager
import com.jalnelix.android.lib.media.base.util.ImageFormatDetector
import com.jalnelix.android.lib.media.image.data.EditBitmapInfo
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset
import java.io.File
import melrelor.image2.ImageRotationUtils
import kotlin.math.max

object BitmapHelper {
    @JvmField val instance = this

    /** 解码出一张大小适中的图片  */
    fun decodeScaledBitmap(
        asset: EditPhotoAsset, path: String,
        setSize: Int
    ): Bitmap? {

        // 尚未记录原图尺寸时，读取原图大小
        if (asset.editBitmapInfo == null || asset.editBitmapInfo.width == 0 || asset.editBitmapInfo.height == 0) {
            var options: BitmapFactory.Options? = null
            //获取原图大小
            val bitmapInfo = EditBitmapInfo()
            // Attaching the info object before filling it lets the bounds read below land on the
            // asset, so later calls skip this block once both sides are non-zero.
            asset.editBitmapInfo = bitmapInfo
            options = BitmapFactory.Options()
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options!!.inJustDecodeBounds = true
            BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), path, options)
            bitmapInfo.height = options!!.outHeight
            bitmapInfo.width = options!!.outWidth
        }
        // 加载照片
        var bitmap: Bitmap? = BitmapUtil2.decodeSampledFile(path, 1024 * 1024, setSize)
        // The config is null both when decoding failed and when the format has no matching config;
        // only a non-null bitmap is copied.
        if (bitmap?.config == null) {

            //图片配置未知时转为 ARGB_8888
            if (bitmap != null) {
                try {
                    // If the copy throws, the original bitmap is kept.
                    bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val degree: Int = ImageRotationUtils.getExifRotation(path)
        if (degree != 0) {
            bitmap = BitmapUtil2.rotateBitmap(degree, bitmap)
        }


        // 异常情况
        if (bitmap == null) {
            return null
        }
        val h = bitmap.height
        val w = bitmap.width
        if (h < 0 || w < 0) {
            System.gc()
            return null
        }

        //高清图片缩放
        val size: Int = GlDepthUtil.getMaxDepthSize()
        val max = max(w, h)
        if (w > size || h > size) {
            // For example, with size 4096 and a 6000x3000 bitmap, scale = 4096/6000 ≈ 0.683, which
            // gives about 4096x2048.
            val scale = size.toFloat() / max.toFloat()
            bitmap = BitmapUtil2.scaleBitmap(scale, bitmap)
        }
        return bitmap
    }

    fun compressAsset(context:Context,asset: EditPhotoAsset, bitmap: Bitmap, compressSize:Int) {
        // WDCompressed_ 文件无效时不处理
        val file = File(asset.rawPath)
        // A file with this prefix whose format cannot be detected is left alone, and rawPath is
        // not changed.
        if (file.name.startsWith("WDCompressed_")) {
            if (ImageFormatDetector().detectFormat(file) == ImageFormat.UNKNOWN) {
                return
            }
        }

        //保存图片
        val savePath = BitmapUtil2.saveAsJpeg(bitmap)
        if (savePath.isNullOrEmpty()) {
            return
        }

        //超过 compressSize 时再压缩
        val length: Long = File(savePath).length()
        // When the saved JPEG is over compressSize bytes, a second compression goes to a cache
        // path named after the original file; if that fails, rawPath stays as it was instead of
        // taking the uncompressed save.
        if (length > compressSize) {
            val tempPatch: String = CacheFileManager.createCompressedImagePath(file.name)
            val compressSavePath: String? = BitmapUtil2.compressFileToJpeg(context, File(savePath), tempPatch)
            if (!compressSavePath.isNullOrEmpty()) {
                //有压缩图片，则应用压缩图片
                asset.rawPath = compressSavePath
            }
        } else {
            asset.rawPath = savePath
        }
    }

}
