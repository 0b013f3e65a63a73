/*
 * Collects two filter contexts, an output size and stickers through setters, then renders a bitmap
 * through a chain that is built fresh on each render call. Fields are read when render runs, so a
 * setter affects only later renders.
 */
package framework.picmerge;

import android.graphics.Bitmap;
import android.util.Pair;

import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;

import java.util.ArrayList;
import java.util.List;

public class PhotoFilterRenderer {

    private FilterContext firstContext;
    private FilterContext secondContext;
    private int width;
    private int height;
    private List<StickerElement> stickers;

    public void setFirstContext(FilterContext firstContext) {
        this.firstContext = firstContext;
    }

    public void setSecondContext(FilterContext secondContext) {
        this.secondContext = secondContext;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void setStickers(List<StickerElement> stickers) {
        this.stickers = stickers;
    }

    public List<StickerElement> getStickers() {
        // Never returns null: a missing list is replaced by an empty one, which is kept, so the
        // geometry stage sees an empty list and skips drawing.
        if (this.stickers == null) {
            this.stickers = new ArrayList<>();
        }
        return this.stickers;
    }

    /**
     * build a chain
     * gpuStage --> geoStage --> passthroughStage
     *
     */
    public Bitmap render(Bitmap bitmap) {
        FilterStage<MergeParams, Object> geoFilterStage = new GeometryFilterStage();
        MergeParams params = new MergeParams();
        params.setStickers(getStickers());
        params.setWidth(getWidth());
        params.setHeight(getHeight());

        // Here the payload is the passthrough's parameter, which the passthrough ignores.
        geoFilterStage.setNextAndPayload(new PassthroughFilterStage(), new Object());

        GpuFilterStage gpuFilterStage = new GpuFilterStage();
        // The GPU stage's payload becomes the geometry stage's parameter, which is how the sticker
        // params reach that stage.
        gpuFilterStage.setNextAndPayload(geoFilterStage, params);

        // Either context may be null; the GPU stage then skips just that one.
        return gpuFilterStage.apply(new Pair<>(firstContext, secondContext), bitmap);
    }
}
