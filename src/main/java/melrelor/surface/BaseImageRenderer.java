/*
 * Holds what both renderers share: the target Surface, an optional image reference, the image and
 * view sizes, and the BoxFit.cover crop arithmetic. Subclasses set imageWidth and imageHeight,
 * draw to the surface and free it in release. Cover cropping only applies after setViewSize has
 * supplied a valid size.
 */
package melrelor.surface;

import android.graphics.Rect;
import android.view.Surface;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * 资源绘制抽象类
 */
public abstract class BaseImageRenderer {
    //用于绘制资源的surface
    protected Surface surface;
    //图片资源引用
    protected CloseableReference<CloseableImage> imageReference;
    //图片尺寸
    protected int imageWidth, imageHeight;
    //视图尺寸
    protected int viewWidth, viewHeight;

    public BaseImageRenderer(Surface surface) {
        this.surface = surface;
    }

    public BaseImageRenderer(CloseableReference<CloseableImage> reference, Surface surface) {
        this.imageReference = reference;
        this.surface = surface;
    }

    protected int getImageWidth() {
        return imageWidth;
    }

    protected int getImageHeight() {
        return imageHeight;
    }

    /**
     * 设置视图尺寸
     */
    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * 根据BoxFit.cover，计算图片显示区域
     */
    protected Rect computeFitRect(int imageWidth, int imageHeight, int viewWidth, int viewHeight) {
        // Picks the largest centered region of the image that has the view's aspect ratio. A
        // 200x100 image in a 100x100 view is wider, so the width becomes 100*100/100 = 100 and x =
        // (200-100)/2 = 50, giving Rect(50, 0, 150, 100). A 100x200 image gives Rect(0, 50, 100,
        // 150). Integer division truncates the cropped side.
        int destinationWidth = imageWidth;
        int destinationHeight = imageHeight;
        double outputAspect = (double) imageWidth / imageHeight;
        double viewAspect = (double) viewWidth / viewHeight;
        if (outputAspect > viewAspect) {
            destinationWidth = viewWidth * imageHeight / viewHeight;
            destinationHeight = imageHeight;
        } else {
            destinationHeight = viewHeight * imageWidth / viewWidth;
            destinationWidth = imageWidth;
        }
        int x = 0;
        int y = 0;
        if (imageWidth > destinationWidth) {
            x = (imageWidth - destinationWidth) / 2;
        }
        if (imageHeight > destinationHeight) {
            y = (imageHeight - destinationHeight) / 2;
        }
        return new Rect(x, y, destinationWidth + x, destinationHeight + y);
    }

    /**
     * 是否为有效的视图尺寸
     */
    protected boolean hasValidViewSize() {
        // Only 0 and -1 are rejected for either side. computeFitRect divides by both view sizes,
        // so callers check this first.
        if (viewHeight != -1 && viewHeight != 0 && viewWidth != -1 && viewWidth != 0) {
            return true;
        }
        return false;
    }

    /**
     * 绘制资源
     * @param fit 指定图片在目标control区域显示的方式
     */
    protected abstract void draw(String fit);

    /**
     * 销毁资源
     */
    protected abstract void release();
}
