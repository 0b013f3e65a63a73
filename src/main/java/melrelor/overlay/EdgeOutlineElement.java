/*
 * Overlay that feeds bitmaps through a GL filter chain on a GLFilterLayout: OutlineFilter draws an
 * outline, and ImageFilter then crops to a normalized rectangle by texture coordinates. An empty
 * child view sized width by height fixes the layout's size. When OutlineFilter reports an edge
 * bitmap through onOutlineEdge, an OutlineDrawable is built from it on the view's thread and set
 * as the layout background. That drawable takes the color, width, inverted state and crop stored
 * so far, and later setter calls update both the filter and the drawable. The overlay is neither
 * selectable nor hit-testable.
 */
package melrelor.overlay;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.mediakit.filter.GLFilterLayout;
import com.jalnelix.android.lib.media.mediakit.filter.ImageFilter;
import melrelor.contour.OutlineDrawable;
import melrelor.contour.OutlineFilter;

/**
 * Renders an outline around a masked image and draws it as the layout background.
 */
public class EdgeOutlineElement extends ViewOverlay implements OutlineFilter.OutlineEdgeListener {
    /**
     * Passed to OutlineFilter and reused for each OutlineDrawable; the two-argument constructor
     * sets it to 30.
     */
    private int outlineRadius;
    /**
     * These three fields hold the last values sent to the filter, so a drawable created later in
     * onOutlineEdge starts with the same color, width and inverted state.
     */
    private int outlineColor = -1;
    private float intensity;
    private boolean inverted;

    private GLFilterLayout filterLayout;
    private ImageFilter glFilter;
    private OutlineFilter edgeFilter;

    private View anchorView;
    private RectF cropRect;
    private OutlineDrawable outlineDrawable;

    public EdgeOutlineElement(int width, int height) {
        this(width, height, 30);
    }

    public EdgeOutlineElement(int width, int height, int outlineRadius) {
        super(new GLFilterLayout(SdkContext.getContext()));
        // Covers the full texture, (0,0) to (1,1), until setCropRect narrows it.
        cropRect = new RectF(0, 0, 1, 1);
        glFilter = new ImageFilter();
        verticalPadding = 10;
        horizontalPadding = 10;

        this.outlineRadius = outlineRadius;

        filterLayout = (GLFilterLayout) getView();
        edgeFilter = new OutlineFilter(outlineRadius);

        anchorView = new View(filterLayout.getContext());
        filterLayout.addView(anchorView, new FrameLayout
                .LayoutParams(width, height));

        // Filter order: edge -> crop
        filterLayout.addFilter(edgeFilter);
        filterLayout.addFilter(glFilter);


        // Starts in style 1; setOutlineMode replaces it later.
        edgeFilter.setOutlineStyle(1);

        // OutlineFilter reports edge bitmaps here; onOutlineEdge turns each one into the layout
        // background.
        edgeFilter.setOutlineListener(this::onOutlineEdge);
    }

    @Override
    protected boolean isSelectable() {
        return false;
    }

    /**
     * Passes the bitmap to the filter's setOriginalBitmap and requests a redraw so the change
     * shows without another trigger. setSourceBitmap below goes to setMaskBitmap instead.
     */
    public void setMaskBitmap(Bitmap mask) {
        edgeFilter.setOriginalBitmap(mask);
        filterLayout.requestRender();
    }

    public void setSourceBitmap(Bitmap mask) {
        edgeFilter.setMaskBitmap(mask);
        filterLayout.requestRender();
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        edgeFilter.setOutlineColor(color);
        filterLayout.requestRender();
        if (outlineDrawable != null) {
            outlineDrawable.setStrokeColor(color);
        }
    }

    public void setOutlineWidth(float intensity) {
        this.intensity = intensity;
        edgeFilter.setOutlineWidth(intensity);
        filterLayout.requestRender();
        if (outlineDrawable != null) {
            outlineDrawable.setStrokeScale(intensity);
        }
    }

    public void setOutlineMode(int mode) {
        // Only mode 5 counts as inverted. The drawable receives that flag through setActive, while
        // the filter gets the raw mode.
        inverted = mode == 5;
        edgeFilter.setOutlineStyle(mode);

        if (outlineDrawable != null) {
            outlineDrawable.setActive(inverted);
        }
        filterLayout.requestRender();
    }

    public void setCropRect(RectF rectF) {
        // Copies into the shared cropRect, so the existing drawable and any later onOutlineEdge
        // use the same crop. rectF itself is not kept.
        cropRect.set(rectF);
        if (outlineDrawable != null) {
            outlineDrawable.setCropRect(cropRect);
        }
        // Builds four texture vertices with the vertical axis flipped (y becomes 1 - y), bottom
        // pair first. For example, left 0.1, right 0.9, top 0.2, bottom 0.6 gives (0.1,0.4),
        // (0.9,0.4), (0.1,0.8), (0.9,0.8).
        float[] textureCoord = new float[8];
        textureCoord[0] = rectF.left;
        textureCoord[1] = 1 - cropRect.bottom;
        textureCoord[2] = rectF.right;
        textureCoord[3] = 1 - cropRect.bottom;
        textureCoord[4] = rectF.left;
        textureCoord[5] = 1 - cropRect.top;
        textureCoord[6] = rectF.right;
        textureCoord[7] = 1 - cropRect.top;
        glFilter.setTextureCoords(textureCoord);
        filterLayout.requestRender();
    }

    @Override
    public void onOutlineEdge(Bitmap maskBitmap) {
        // Posting to the layout's message queue makes the background change on the view's thread,
        // whatever thread reports the edge. Each report replaces the previous drawable.
        filterLayout.post(new Runnable() {
            @Override
            public void run() {
                outlineDrawable = new OutlineDrawable(maskBitmap, outlineRadius);
                outlineDrawable.setStrokeColor(outlineColor);
                outlineDrawable.setStrokeScale(intensity);
                outlineDrawable.setCropRect(cropRect);
                filterLayout.setBackground(outlineDrawable);
                outlineDrawable.setActive(inverted);
            }
        });
    }

    @Override
    public boolean hitTest(float x, float y) {
        return false;
    }
}
