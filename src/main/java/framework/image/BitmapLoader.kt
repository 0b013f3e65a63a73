/*
 * Turns a photo file into a display-ready bitmap, and saves an edited bitmap back as a
 * size-limited file. decodeBitmap records the file's bounds on the asset, then decodes a
 * downsampled bitmap. It normalizes the config, applies EXIF rotation and caps both sides.
 * compressAsset then points the asset's rawPath at a saved copy.
 */
package framework.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.fenvolin.util.BitmapFactoryWrapper
import com.jalnelix.android.lib.media.base.MediaContext
import com.jalnelix.android.lib.media.base.util.BitmapUtils
import com.jalnelix.android.lib.media.base.util.MediaFiles
import com.jalnelix.android.lib.media.base.util.TempFileUtils
import com.jalnelix.android.lib.media.image.data.EditBitmapInfo
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset
import java.io.File
import melrelor.image2.ImageRotationUtils

object BitmapLoader {
    @JvmField val instance = this


    /**
     * Bounds are read only when the asset has no info or a zero side. The bounds-only decode fills
     * outWidth and outHeight without allocating pixels, so the stored size is the file's own,
     * before rotation or scaling.
     */
    fun decodeBitmap(asset: EditPhotoAsset, path: String, targetSize: Int): Bitmap? {
        val info = asset.editBitmapInfo
        if (info == null || info.width == 0 || info.height == 0) {
            val bitmapInfo = EditBitmapInfo().also { asset.editBitmapInfo = it }
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactoryWrapper.decodeFile(MediaContext.getContext(), path, opts)
            bitmapInfo.height = opts.outHeight
            bitmapInfo.width = opts.outWidth
        }

        var bitmap = BitmapUtils.decodeFile(path, 1048576, targetSize)
        // Also true when bitmap is null, and then the safe call keeps it null. A failed copy is
        // logged and the uncopied bitmap is kept.
        if (bitmap?.config == null) {
            try {
                bitmap = bitmap?.copy(Bitmap.Config.ARGB_8888, false)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        val rotation = ImageRotationUtils.getExifRotation(path)
        if (rotation != 0) {
            bitmap = BitmapUtils.rotate(rotation, bitmap)
        }

        // A failed decode ends here as a NullPointerException, not a null return.
        if (bitmap == null) {
            throw NullPointerException()
        }

        if (bitmap.height < 0 || bitmap.width < 0) {
            System.gc()
            return null
        }

        val maxSize = ImageSizeLimits.maxSize()
        // The smaller ratio keeps the aspect ratio. With maxSize 4096 and an 8000x3000 bitmap,
        // factor is min(0.512, 1.365) = 0.512, which gives about 4096x1536.
        if (bitmap.width > maxSize || bitmap.height > maxSize) {
            val scaleX = maxSize.toFloat() / bitmap.width.toFloat()
            val scaleY = maxSize.toFloat() / bitmap.height.toFloat()
            val factor = Math.min(scaleX, scaleY)
            bitmap = BitmapUtils.scale(factor, bitmap)
        }

        return bitmap
    }

    /**
     * Skipped only when the name has the WDCompressed_ prefix and the file is not valid. maxSize
     * is a byte count checked against the temp file's length.
     */
    fun compressAsset(context: Context, asset: EditPhotoAsset, bitmap: Bitmap, maxSize: Int) {
        val original = File(asset.rawPath)
        if (!original.name.startsWith("WDCompressed_") || MediaFiles.isValid(original)) {
            val compressedPath = BitmapUtils.saveToTempFile(bitmap)
            if (!TextUtils.isEmpty(compressedPath)) {
                if (File(compressedPath).length() > maxSize) {
                    val outputName = TempFileUtils.getTempName(original.name)
                    val finalPath = BitmapUtils.compressFile(context, File(compressedPath), outputName)
                    if (!TextUtils.isEmpty(finalPath)) {
                        asset.rawPath = finalPath
                    }
                } else {
                    asset.rawPath = compressedPath
                }
            }
        }
    }
}
