/*
 * Builds a new three-stage chain on each process call. GpuFilterStage applies the two filter
 * contexts, ParamFilterStage composes the stickers at width by height, and PassThroughFilterStage
 * returns the result. Settings are read when process runs, so they must be set before calling it.
 */
package melrelor.imagefilter;

import android.graphics.Bitmap;
import android.util.Pair;

import com.jalnelix.android.lib.media.image.data.FilterContext;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理合并贴纸、gpu 滤镜等的管道
 */

public class ImageFilterPipeline {
    private int width;
    private int height;
    private List<StickerElement> stickers;

    private FilterContext firstContext;
    private FilterContext secondContext;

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
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setStickers(List<StickerElement> stickers) {
        this.stickers = stickers;
    }

    public List<StickerElement> getStickers() {
        // Creates an empty list on demand so that stages never get null. An empty list makes
        // ParamFilterStage skip composing.
        if (stickers == null) {
            stickers = new ArrayList<>();
        }
        return stickers;
    }

    /**
     * 把 bitmap 放入管道处理：先做 gpu 滤镜，再合并贴纸
     */
    public Bitmap process(Bitmap bitmap) {
        FilterStage<FilterParams, Object> paramStage = new ParamFilterStage();
        FilterParams filterParams = new FilterParams();
        filterParams.setStickers(getStickers());
        filterParams.setWidth(getWidth());
        filterParams.setHeight(getHeight());
        // Each stage holds the parameter for the stage after it. The GPU stage gets the pair
        // directly, then forwards filterParams, and the sticker stage forwards a plain Object that
        // the pass-through stage ignores.
        paramStage.setNextAndParam(new PassThroughFilterStage(), new Object());

        GpuFilterStage gpuFilterStage = new GpuFilterStage();
        gpuFilterStage.setNextAndParam(paramStage, filterParams);
        return gpuFilterStage.apply(new Pair<>(firstContext, secondContext), bitmap);
    }
}
