/*
 * Shows a bitmap with an outline effect as a sticker that takes no hits and shows no decoration,
 * drawn on a GL filter layout. The constructor adds an outline filter and then a crop filter to
 * the layout, adds an overlay view of the surface size and listens for outline-edge bitmaps. Each
 * setter stores its value, passes it to the filter and requests a render. When an edge bitmap
 * arrives, an OutlineDrawable is built from the stored color, width, crop rect and fill mode and
 * set as the layout background. Later setter calls update that drawable as well.
 */
package framework.sticker;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.base.MediaContext;
import com.jalnelix.android.lib.media.mediakit.filter.CropFilter;
import com.jalnelix.android.lib.media.mediakit.filter.GLFilterLayout;

import framework.outline.OutlineDrawable;
import framework.outline.OutlineFilter;

public class FilterSticker extends PreviewHost implements OutlineFilter.OutlineListener {

    private GLFilterLayout filterLayout;

    private OutlineFilter outlineFilter;

    private View overlayView;

    private OutlineDrawable outlineDrawable;

    /**
     * The crop filter.
     */
    private CropFilter cropFilter = new CropFilter();

    /**
     * The outline color, white by default.
     */
    private int colorValue = 0xffffffff;

    /**
     * The intensity of outline.
     */
    private float intensity;

    /**
     * Whether or not full image texture is filled.
     */
    private boolean fillMode;

    /**
     * The crop rect in normalized coordinates.
     */
    private RectF cropRect = new RectF(
            0.0F,
            0.0F,
            1.0F,
            1.0F
    );

    /**
     * The size of outline texture.
     */
    private int outlineSize;

    public FilterSticker(int surfaceWidth, int surfaceHeight) {
        // The outline texture size defaults to 30.
        this(surfaceWidth, surfaceHeight, 30);
    }

    public FilterSticker(int surfaceWidth, int surfaceHeight, int outlineSize) {
        super(new GLFilterLayout(MediaContext.getContext()));

        this.minWidth = this.minHeight = 10;

        this.outlineSize = outlineSize;

        this.filterLayout = (GLFilterLayout) getHostView();
        this.outlineFilter = new OutlineFilter(outlineSize);
        this.overlayView = new View(this.filterLayout.getContext());

        this.filterLayout.addView(this.overlayView, new FrameLayout.LayoutParams(
                surfaceWidth,
                surfaceHeight
        ));
        this.filterLayout.addFilter(this.outlineFilter);
        this.filterLayout.addFilter(this.cropFilter);

        // The outline starts in style 1 until setMode replaces it.
        this.outlineFilter.setOutlineStyle(1);

        this.outlineFilter.setOutlineListener(this::onOutlineEdge);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.outlineFilter.setOriginalBitmap(bitmap);
        this.filterLayout.requestRender();
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        this.outlineFilter.setMaskBitmap(bitmap);
        this.filterLayout.requestRender();
    }

    public void setColor(int color) {
        this.colorValue = color;
        this.outlineFilter.setOutlineColor(color);
        this.filterLayout.requestRender();
        if (outlineDrawable != null) {
            outlineDrawable.setOutlineColor(color);
        }
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        this.outlineFilter.setOutlineWidth(intensity);
        this.filterLayout.requestRender();
        if (outlineDrawable != null) {
            outlineDrawable.setOutlineWidth(intensity);
        }
    }

    public void setMode(int mode) {
        // Only mode 5 turns on fill mode for the drawable; every mode is still passed to the
        // filter as its style.
        this.fillMode = mode == 5;
        this.outlineFilter.setOutlineStyle(mode);
        if (outlineDrawable != null) {
            outlineDrawable.setFillMode(fillMode);
        }
        this.filterLayout.requestRender();
    }

    public void setCropRect(RectF rect) {
        cropRect.set(rect);
        if (outlineDrawable != null) {
            outlineDrawable.setCropRect(cropRect);
        }
        // Builds the four texture corners from the crop rect with a vertical flip (1 minus bottom
        // or top), which matches the bottom-up axis of GL texture coordinates. For left 0.1, top
        // 0.2, right 0.9 and bottom 0.8, the corners are (0.1,0.2), (0.9,0.2), (0.1,0.8) and
        // (0.9,0.8).
        float[] cropCords = new float[]{
                rect.left,
                1f - cropRect.bottom,
                rect.right,
                1f - cropRect.bottom,
                rect.left,
                1f - cropRect.top,
                rect.right,
                1f - cropRect.top
        };
        this.cropFilter.setTextureCoordinates(cropCords);
        this.filterLayout.requestRender();
    }

    @Override
    public void onOutlineEdge(Bitmap bitmap) {
        // The drawable is built inside a post so the background is set on the layout's own thread.
        // It copies the current color, width, crop rect and fill mode, so settings made before the
        // first edge still apply.
        filterLayout.post(new Runnable() {
            @Override
            public void run() {
                outlineDrawable = new OutlineDrawable(bitmap, outlineSize);
                outlineDrawable.setOutlineColor(colorValue);
                outlineDrawable.setOutlineWidth(intensity);
                outlineDrawable.setCropRect(cropRect);
                filterLayout.setBackground(outlineDrawable);
                outlineDrawable.setFillMode(fillMode);
            }
        });
    }

    /**
     * This sticker shows no decoration, and hitTest reports no hit for any point.
     */
    @Override
    protected boolean canShowDecoration() {
        return false;
    }

    @Override
    public boolean hitTest(float x, float y) {
        return false;
    }

}
