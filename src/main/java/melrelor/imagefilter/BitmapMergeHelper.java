/*
 * Flattens a picture-template view into one bitmap. mergeTemplate starts from the background
 * layer's loaded bitmap and overlays the user picture built by mergeUserPicLayer, placed in the
 * rect from scaleUserPicBounds. It then applies rotation, recursively merges and overlays each
 * sub-template, and finally draws the template's stickers through BitmapComposer. Layout rects are
 * in view coordinates, so before drawing they are scaled by the larger of the bitmap-to-view width
 * and height ratios.
 */
package melrelor.imagefilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.jalnelix.android.lib.media.base.util.BitmapUtil2;
import com.jalnelix.android.lib.media.image.gpuimage.GPUImageView;
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.PicTemplate;
import com.jalnelix.android.lib.media.image.ui.widget.pic_template.UserPicLayer;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;
import melrelor.bitmap2.BitmapComposer;

import java.util.List;

/**
 * 和 Bitmap 合并有关的
 */

public class BitmapMergeHelper {
    private static final String TAG = "BitmapMergeHelper";

    /**
     * 按背景图与模板尺寸的比例（取较大者）缩放 userPicBounds
     */
    private static RectF scaleUserPicBounds(PicTemplate picTemplate) {
        Bitmap bgBitmap = picTemplate.getBackgroundLayer().getLoadedBitmap();
        int parentWidth = picTemplate.getWidth();
        int parentHeight = picTemplate.getHeight();
        RectF userPicBounds = picTemplate.getUserPicLayerInParentBound();
        int bgBitmapWidth = bgBitmap.getWidth();
        int bgBitmapHeight = bgBitmap.getHeight();

        // This maps view coordinates to background pixels. For example, a 2000x1000 bitmap in a
        // 500x400 view gives ratios 4.0 and 2.5, so every edge of the rect is multiplied by 4.0.
        float scale = (float) bgBitmapWidth / parentWidth;
        float tempHeightScale = (float) bgBitmapHeight / parentHeight;
        scale = scale > tempHeightScale ? scale : tempHeightScale;

        return new RectF(userPicBounds.left * scale, userPicBounds.top * scale,
                userPicBounds.right * scale, userPicBounds.bottom * scale);
    }

    /**
     * Flattens a template into one bitmap. The order is: user picture onto background, rotation,
     * each sub-template (recursively), then this template's stickers. The background layer must
     * already have a loaded bitmap.
     */
    public static Bitmap mergeTemplate(PicTemplate picTemplate) {
        UserPicLayer userPicLayer = picTemplate.getUserPicLayer();
        Bitmap bgBitmap = picTemplate.getBackgroundLayer().getLoadedBitmap();
        RuleLineElementContainerView materialLayer = picTemplate.getMaterialLayer();
        int parentWidth = picTemplate.getWidth();
        int parentHeight = picTemplate.getHeight();
        Bitmap mergeUserBitmap = null;
        // If there is no user picture layer, or it yields no bitmap, the background bitmap is used
        // as is.
        if (userPicLayer != null) {
            Bitmap filteredBitmap = mergeUserPicLayer(userPicLayer);
            if (filteredBitmap != null) {
                RectF desRect = scaleUserPicBounds(picTemplate);
                Log.i(TAG, "getMergedPics bg width: " + bgBitmap.getWidth() + " filter bmp width: "
                        + filteredBitmap.getWidth() + " desRect: " + desRect);
                mergeUserBitmap = BitmapUtil2.overlayBitmapInRect(bgBitmap, filteredBitmap, desRect);
            }
        }
        if (mergeUserBitmap != null) {
            bgBitmap = mergeUserBitmap;
        }

        //给模板添加旋转
        int rotation = Math.round(picTemplate.getRotation());
        // Rotation is rounded to whole degrees, so 0.4 rounds to 0 and the rotate call is skipped.
        if (rotation != 0) {
            bgBitmap = BitmapUtil2.rotateBitmap(rotation, bgBitmap);
        }

        //循环合入子模板（递归调用）
        List<PicTemplate> subPicTemplateList = picTemplate.getPicTemplateList();
        if (subPicTemplateList.size() > 0) {
            for (PicTemplate template : subPicTemplateList) {
                Bitmap subBgBitmap = mergeTemplate(template);
                // The scale is recomputed for each sub-template from the current, possibly
                // rotated, background bitmap. The merged sub-template is then drawn into its
                // bounds relative to the parent, scaled the same way as the user picture rect.
                float scale = (float) bgBitmap.getWidth() / picTemplate.getWidth();
                float tempHeightScale = (float) bgBitmap.getHeight() / picTemplate.getHeight();
                scale = scale > tempHeightScale ? scale : tempHeightScale;
                RectF templateInParentBound = template.getTemplateInParentBound();
                RectF desRectf = new RectF(templateInParentBound.left * scale, templateInParentBound.top * scale,
                        templateInParentBound.right * scale, templateInParentBound.bottom * scale);
                bgBitmap = BitmapUtil2.overlayBitmapInRect(bgBitmap, subBgBitmap, desRectf);
            }
        }

        //合并模板贴纸
        return BitmapComposer.composeStickers(parentWidth, parentHeight, bgBitmap,
                materialLayer.getElementList());
    }

    /**
     * 将用户添加的图片内容合并成一张 bitmap（处理裁剪、缩放、旋转和圆角）
     */
    public static Bitmap mergeUserPicLayer(final UserPicLayer userPicLayer) {
        // The plain view's capture only gets layer rotation and rounding. It skips the crop and
        // view scale of the path below.
        Bitmap filterImageBitmap = userPicLayer.captureView();
        // A non-null capture bypasses the GPU path completely.
        if (filterImageBitmap != null) {
            //处理旋转
            int rotation = Math.round(userPicLayer.getRotation());
            if (rotation != 0) {
                filterImageBitmap = BitmapUtil2.rotateBitmap(rotation, filterImageBitmap);
            }

            //处理圆角
            if (userPicLayer.getRadius() > 0) {
                // The corner radius passed is half the bitmap width whatever getRadius returns.
                // Only whether getRadius is positive matters here.
                filterImageBitmap = BitmapUtil2.roundCorners(filterImageBitmap, filterImageBitmap.getWidth() / 2);
            }
            return filterImageBitmap;
        } else {
            // Otherwise the picture is rebuilt from the GPU image view: the view's bounds are
            // clipped to the layer's own 0..width by 0..height rect, and only that visible part is
            // drawn.
            final GPUImageView gpuImageView = userPicLayer.getGPUImageView();
            Bitmap bmp = null;
            RectF gpuRect = userPicLayer.getImageViewBounds();
            RectF userLayerRect = new RectF(0, 0, userPicLayer.getWidth(), userPicLayer.getHeight());
            Log.i(TAG, "getMergedPic gpu image rect:  " + gpuRect + " image parent rect:  " + userLayerRect);
            // The return value of intersect is ignored. When the rects do not overlap, RectF
            // leaves userLayerRect unchanged, so destF stays the full layer rect.
            userLayerRect.intersect(gpuRect);
            RectF destF = userLayerRect;
            // Failures while loading, scaling or rotating are only printed. bmp keeps the last
            // value it was assigned, and a null result makes the method return null.
            try {
                bmp = userPicLayer.getUserPicBitmap();
                //处理缩放
                if (gpuImageView.getScaleX() != 1.0f) {
                    bmp = BitmapUtil2.scaleBitmap(gpuImageView.getScaleX(), bmp);
                }
                //处理旋转
                int rotation = Math.round(gpuImageView.getRotation());
                if (rotation != 0) {
                    bmp = BitmapUtil2.rotateBitmap(rotation, bmp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bmp == null) {
                return null;
            }
            // The canvas matches the layer size. Pixels outside destF stay transparent.
            Bitmap viewBitmap = Bitmap.createBitmap(userPicLayer.getWidth(), userPicLayer.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(viewBitmap);
            canvas.drawColor(Color.TRANSPARENT);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

            // src is destF shifted into the GPU view's own origin. For example, gpuRect.left -50
            // and destF.left 0 give src.left 50, which crops the part that lies outside the layer.
            Rect src = new Rect((int) (destF.left - gpuRect.left), (int) (destF.top - gpuRect.top),
                    (int) (destF.right - gpuRect.left), (int) (destF.bottom - gpuRect.top));
            canvas.drawBitmap(bmp, src, destF, paint);
            //处理旋转
            int rotation = Math.round(userPicLayer.getRotation());
            Bitmap rotateBitmap = viewBitmap;
            if (rotation != 0) {
                rotateBitmap = BitmapUtil2.rotateBitmap(rotation, viewBitmap);
            }

            //处理圆角
            Bitmap radiusBitmap = rotateBitmap;
            // The same half-width radius rule as the capture path applies here.
            if (userPicLayer.getRadius() > 0) {
                radiusBitmap = BitmapUtil2.roundCorners(rotateBitmap, rotateBitmap.getWidth() / 2);
            }
            Log.i(TAG, "getMergedPic image parent rect: " + destF + " gpu image rect: " + gpuRect + " src: " + src
                    + " dest: " + destF + " view parent bmp width: " + radiusBitmap.getWidth());
            return radiusBitmap;
        }
    }

}
