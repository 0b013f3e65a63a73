/*
 * Flattens a picture template tree into one bitmap. For each template, the user's picture is
 * rendered to a bitmap the size of its layer and pasted onto the loaded background at its bound,
 * scaled to bitmap pixels, and the result is rotated. Each child template is then merged the same
 * way, recursively, and pasted at its own scaled bound. Finally the template's stickers are drawn
 * over the result at the template's view size.
 */
package framework.picmerge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.jalnelix.android.lib.media.base.util.BitmapUtils;
import com.jalnelix.android.lib.media.image.gpuimage.GPUImageView;
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.PicTemplate;
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.UserPicLayer;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;

import framework.image.BitmapComposer;

import java.util.List;

/**
 * 模板图片渲染聚合入口<br/>
 * <p>
 *   总入口
 * </p>
 */

public class TemplateBitmapMerger {

    private static final String TAG = "BitmapMergeHelper";

    /**
     * Maps the user picture's bound from view units to background-bitmap pixels using the larger
     * of the two axis ratios. Example: a 2000x1000 bitmap in a 1000x400 frame gives ratios 2 and
     * 2.5, so the scale of 2.5 turns bound (100, 50, 300, 250) into (250, 125, 750, 625).
     */
    private static RectF computeDisplayRect(PicTemplate template) {
        Bitmap picExample = template.getBackgroundLayer().getLoadedBitmap();
        int frameWidth = template.getWidth();
        int frameHeight = template.getHeight();
        RectF parentRect = template.getUserPicLayerInParentBound();
        int srcWidth = picExample.getWidth();
        int srcHeight = picExample.getHeight();
        float widthScale = (float) srcWidth / (float) frameWidth;
        float heightScale = (float) srcHeight / (float) frameHeight;
        float scale = widthScale > heightScale ? widthScale : heightScale;
        return new RectF(parentRect.left * scale, parentRect.top * scale, parentRect.right * scale, parentRect.bottom * scale);
    }

    // 1. merge user bitmap to descBitmap
    // 2. map from canvas coordinates to desBitmap coordinates

    /**
     * 总入口
     */
    public static Bitmap mergeTemplate(PicTemplate template) {
        UserPicLayer userPicLayer = template.getUserPicLayer();
        Bitmap refBitmap = template.getBackgroundLayer().getLoadedBitmap();
        RuleLineElementContainerView materialLayer = template.getMaterialLayer();
        int width = template.getWidth();
        int height = template.getHeight();
        Bitmap backgroundBitmap = null;
        Bitmap outputBitmap;
        // When the user layer renders, it is pasted onto the background inside the scaled display
        // rect; otherwise the background alone is the base.
        if (userPicLayer != null) {
            Bitmap userBitmap = renderUserPic(userPicLayer);
            if (userBitmap != null) {
                RectF desRect = computeDisplayRect(template);
                Log.i(TAG, "getMergedPics bg width: " + refBitmap.getWidth() + " filter bmp width: " + userBitmap.getWidth() + " desRect: " + desRect);
                backgroundBitmap = BitmapUtils.mergeBitmap(refBitmap, userBitmap, desRect);
            }
        }
        if (backgroundBitmap == null) {
            backgroundBitmap = refBitmap;
        }
        // Rotation is rounded to whole degrees, so a value such as 0.4 rounds to zero and skips
        // rotating.
        int rotate = Math.round(template.getRotation());
        if (rotate != 0) {
            backgroundBitmap = BitmapUtils.rotateBitmap(rotate, backgroundBitmap);
        }

        // 图片框
        List<PicTemplate> templateList = template.getPicTemplateList();
        // recurse call mergeTemplate and merge bitmaps
        if (templateList.size() > 0) {
            // Children are pasted after rotation, so each child's rect is scaled against the
            // rotated composite's size. Each paste's result becomes the base for the next child.
            // The child list must be non-null.
            for (PicTemplate child : templateList) {
                Bitmap thisBitmap = mergeTemplate(child);
                Bitmap sourceBitmap = BitmapUtils.mergeBitmap(backgroundBitmap, thisBitmap, computeChildRect(child, backgroundBitmap, template));
                outputBitmap = sourceBitmap;
                backgroundBitmap = outputBitmap;
            }
        }
        // Stickers are composed last, at the template's view size, over the merged image; the
        // material layer must be non-null.
        outputBitmap = backgroundBitmap;

        // 贴纸渲染 包括 画笔 贴纸
        return BitmapComposer.composeStickers(width, height, outputBitmap, materialLayer.getElementList());
    }

    // 子模板在当前合成图中的位置，按合成图与根模板尺寸的较大比例缩放
    private static RectF computeChildRect(PicTemplate template, Bitmap bitmap, PicTemplate root) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int rootWidth = root.getWidth();
        int rootHeight = root.getHeight();
        float widthScale = (float) bitmapWidth / (float) rootWidth;
        float heightScale = (float) bitmapHeight / (float) rootHeight;
        // Example: a 1500x1500 composite for a 500x600 root gives ratios 3 and 2.5, so the scale
        // of 3 maps bound (10, 20, 110, 220) to (30, 60, 330, 660).
        float scale = widthScale > heightScale ? widthScale : heightScale;
        RectF parentRect = template.getTemplateInParentBound();
        return new RectF(parentRect.left * scale, parentRect.top * scale, parentRect.right * scale, parentRect.bottom * scale);
    }

    // 用户图片处理：1) 裁切 2) 缩放 3) 旋转，贴纸在之后渲染
    public static Bitmap renderUserPic(UserPicLayer picLayer) {
        // A captured bitmap, when present, is used with only rotation and rounding applied; the
        // GPU view path below runs only when capture returns null.
        Bitmap backupBitmap = picLayer.captureBitmap();
        if (backupBitmap != null) {
            int rotaion = Math.round(picLayer.getRotation());
            if (rotaion != 0) {
                backupBitmap = BitmapUtils.rotateBitmap(rotaion, backupBitmap);
            }
            // Rounding depends only on whether the radius is positive; the radius passed on is
            // always half the bitmap width.
            return picLayer.getRadius() > 0 ? BitmapUtils.roundBitmap(backupBitmap, backupBitmap.getWidth() / 2) : backupBitmap;
        }

        GPUImageView ivPic = picLayer.getGPUImageView();
        RectF gRect = picLayer.getImageViewBounds();
        RectF cRect = new RectF(0, 0, picLayer.getWidth(), picLayer.getHeight());
        Log.i(TAG, "getMergedPic gpu image rect:  " + gRect + " image parent rect:  " + cRect);

        // Narrows the layer rect to the part the image view covers; RectF.intersect leaves the
        // rect unchanged when the two do not overlap.
        cRect.intersect(gRect);
        Bitmap bitmap = null;
        Canvas canvas;
        Bitmap recBitmap;
        try {
            bitmap = picLayer.getUserPicBitmap();
            if (ivPic.getScaleX() != 1) {
                bitmap = BitmapUtils.scaleBitmap(ivPic.getScaleX(), bitmap);
            }
            int rotaion = Math.round(ivPic.getRotation());
            if (rotaion != 0) {
                bitmap = BitmapUtils.rotateBitmap(rotaion, bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return null;
        }

        // The output always has the layer's size and starts fully transparent.
        recBitmap = Bitmap.createBitmap(picLayer.getWidth(), picLayer.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(recBitmap);
        canvas.drawColor(Color.TRANSPARENT);
        Paint bmpPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        // sRect is the visible window shifted into the image's own coordinates. Example: a 400x300
        // layer with image bounds (-50, -20, 450, 320) gives cRect (0, 0, 400, 300) and sRect (50,
        // 20, 450, 320).
        Rect sRect = new Rect((int) (cRect.left - gRect.left), (int) (cRect.top - gRect.top), (int) (cRect.right - gRect.left),
                (int) (cRect.bottom - gRect.top));
        canvas.drawBitmap(bitmap, sRect, cRect, bmpPaint);
        int rotaion = Math.round(picLayer.getRotation());
        if (rotaion != 0) {
            recBitmap = BitmapUtils.rotateBitmap(rotaion, recBitmap);
        }
        if (picLayer.getRadius() > 0) {
            recBitmap = BitmapUtils.roundBitmap(recBitmap, recBitmap.getWidth() / 2);
        }
        Log.i(TAG, "getMergedPic image parent rect: " + cRect + " gpu image rect: " + gRect + " src: " + sRect +
                " dest: " + cRect + " view parent bmp width: " + recBitmap.getWidth());
        return recBitmap;
    }
}
