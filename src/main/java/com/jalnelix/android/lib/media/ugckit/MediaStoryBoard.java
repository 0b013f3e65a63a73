/*
 * Holds the edit state of one story as a process-wide singleton: effect models with one keyframe
 * per model, stickers, a filter, one music model and tasks. addModel keeps models and effectNodes
 * in the same order. popModel and popEffectNode are separate calls, so callers must use both to
 * keep the two lists aligned. Music choices are pushed into the VideoEditor2 singleton, and
 * overlay and output settings go to OverlayConfig. reset empties the board and drops the
 * singleton, so the next getInstance creates a fresh board.
 */
package com.jalnelix.android.lib.media.ugckit;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.media.base.BaseModel;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.mediakit.OverlayConfig;
import com.jalnelix.android.lib.media.mediakit.core.render.ValueParameter;
import com.jalnelix.android.lib.media.mediakit.core.render.Keyframe2;
import com.jalnelix.android.lib.media.mediakit.core.render.FilterParams;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSticker;
import com.jalnelix.android.lib.media.ugckit.model.EffectModel;
import com.jalnelix.android.lib.media.ugckit.model.FilterModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.model.StickerModel;
import melrelor.editor.VideoEditor2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaStoryBoard {

    private static final String TAG = "WDBMediaStoryBoard";

    /**
     * Holds one keyframe per entry in models, at the same index.
     */
    private final List<Keyframe2> effectNodes = new CopyOnWriteArrayList<>();

    private final List<BaseModel> models = new CopyOnWriteArrayList<>();

    private final List<StickerModel> stickers = new CopyOnWriteArrayList<>();

    private FilterModel filterModel;

    /**
     * Copy-on-write lists let callers iterate the live lists returned by the getters while other
     * threads add to them.
     */
    private final List<StoryTask> tasks = new CopyOnWriteArrayList<>();

    private VideoEditor2.ThumbnailCallback audioEngine = null;

    private MusicModel musicModel;

    final List<GpuSticker> gpuStickers = new ArrayList<>();

    /**
     * Volatile so the double-checked lock in getInstance never hands out a board that is only
     * partly built.
     */
    static volatile MediaStoryBoard instance;

    public static MediaStoryBoard getInstance() {
        // The first check skips locking once the board exists, and the second stops two threads
        // that both saw null from each creating one.
        if (instance == null) {
            synchronized (MediaStoryBoard.class) {
                if (instance == null) {
                    instance = new MediaStoryBoard();
                }
            }
        }
        return instance;
    }

    /**
     * A music model becomes the board's one music, which is saved apart from the effect models; any
     * other model must be an EffectModel, or the cast used to build its keyframe throws.
     */
    public void addModel(BaseModel model) {
        Log.i(TAG, " add model: " + model);
        if (model instanceof MusicModel) {
            musicModel = (MusicModel) model;
            return;
        }
        models.add(model);
        // The keyframe is appended right after its model, so both lists grow in step.
        effectNodes.add(buildEffectNode((EffectModel) model));
    }

    private Keyframe2 buildEffectNode(EffectModel model) {
        Keyframe2 node = new Keyframe2();
        // 动态滤镜
        FilterParams filterParams = new FilterParams();
        // Dynamic effects get shader paths only when they are non-empty, plus a resource folder
        // and parameters read from a file; other effects get just the shader path.
        if (model.isDynamicEffect()) {
            if (!TextUtils.isEmpty(model.getEffectShaderPath())) {
                filterParams.setShaderPath(model.getEffectShaderPath());
            }
            if (!TextUtils.isEmpty(model.getEffectVShaderPath())) {
                filterParams.setVertexShaderPath(model.getEffectVShaderPath());
            }
            filterParams.setResourcePath(model.getDownloadPath());
            String parameterFile = model.getParametersPath();
            try {
                // The parameter file is expected to hold a JSON array of ValueParameter objects.
                String strParams = FileUtils2.readFile(parameterFile);
                List<ValueParameter> parameterArray = JSON.parseArray(strParams, ValueParameter.class);
                filterParams.setParameters(parameterArray);
            } catch (Exception e) {
                // 参数解析失败时使用空参数列表
                filterParams.setParameters(new ArrayList<ValueParameter>());
                e.printStackTrace();
            }
        } else {
            filterParams.setShaderPath(model.getEffectShaderPath());
        }
        node.setFilterParams(filterParams);
        // The casts drop any fraction, so a start of 1500.9 becomes 1500.
        node.setStart((int) model.getStart());
        node.setEnd((int) model.getEnd());
        return node;
    }

    public void addSticker(StickerModel entity) {
        if (entity != null) {
            stickers.add(entity);
        }
    }

    public void addStickers(List<StickerModel> stickers) {
        if (stickers == null) {
            return;
        }
        this.stickers.addAll(stickers);
    }

    /**
     * Recycles the bitmaps of the current stickers before adding the new ones; a null list leaves
     * the current stickers untouched.
     */
    public void replaceStickers(List<StickerModel> newStickers) {
        if (newStickers == null) {
            return;
        }
        recycleStickers();
        stickers.addAll(newStickers);
    }

    public MusicModel getMusicModel() {
        return musicModel;
    }

    public void setMusicModel(MusicModel musicModel) {
        this.musicModel = musicModel;
    }

    /**
     * Stores the model even when it is null. With a non-empty path it replaces the editor's music
     * and sets its volume and start time, and the original-track volume is set whenever the model
     * is non-null.
     */
    public void applyMusic(MusicModel musicModel) {
        setMusicModel(musicModel);
        if (musicModel == null) {
            return;
        }
        if (!TextUtils.isEmpty(musicModel.getPath())) {
            VideoEditor2.getInstance().setMusic(musicModel);
            VideoEditor2.getInstance().setMusicVolume(musicModel.getVolume());
            VideoEditor2.getInstance().setMusicStartTime((int) musicModel.getStartTime());
        }
        VideoEditor2.getInstance().setOriginalVolume(musicModel.getOriginVolume());
    }

    /**
     * Same as applyMusic, except that the editor mixes the track in with mixMusic instead of
     * setting it as the music.
     */
    public void applyBackgroundMusic(MusicModel musicModel) {
        setMusicModel(musicModel);
        if (musicModel == null) {
            return;
        }
        if (!TextUtils.isEmpty(musicModel.getPath())) {
            VideoEditor2.getInstance().mixMusic(musicModel);
            VideoEditor2.getInstance().setMusicVolume(musicModel.getVolume());
            VideoEditor2.getInstance().setMusicStartTime((int) musicModel.getStartTime());
        }
        VideoEditor2.getInstance().setOriginalVolume(musicModel.getOriginVolume());
    }

    public void setFilterModel(FilterModel filterModel) {
        this.filterModel = filterModel;
    }

    public void setFilterIntensity(float intensity) {
        if (filterModel != null) {
            filterModel.setFilterIntensity(intensity);
        }
    }

    public FilterModel getFilterModel() {
        return filterModel;
    }

    /**
     * 返回所有贴纸
     */
    public List<StickerModel> getStickers() {
        // Returns a copy, so callers cannot change the board's stickers through it; getModels and
        // getEffectNodes return the live lists instead.
        return new ArrayList<>(stickers);
    }

    /**
     * 设置叠加图及其参数
     */
    public void configureOverlay(Bitmap overlay, float scale, Bitmap mask, float rotate, float advance) {
        OverlayConfig.getInstance().setOverlay(overlay);
        OverlayConfig.getInstance().setScale(scale);
        OverlayConfig.getInstance().setMask(mask);
        OverlayConfig.getInstance().setRotate(rotate);
        OverlayConfig.getInstance().setAdvance(advance);
    }

    /**
     * 释放所有的贴纸并且清空集合
     */
    public void recycleStickers() {
        for (StickerModel entity : stickers) {
            GpuSticker sticker = entity.getSticker();
            if (sticker != null) {
                Bitmap bitmap = sticker.getBitmap();
                // The recycled check means a bitmap shared by several stickers is recycled only
                // once.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        stickers.clear();
    }

    public void addTask(StoryTask task) {
        tasks.add(task);
    }

    /**
     * Removes only the last model; the matching keyframe stays until popEffectNode is called.
     */
    public BaseModel popModel() {
        int size = models.size();
        if (size > 0) {
            BaseModel remove = models.remove(size - 1);
            Log.i(TAG, " remove model: " + remove);
            return remove;
        }
        return null;
    }

    public Keyframe2 popEffectNode() {
        int size = effectNodes.size();
        if (size > 0) {
            return effectNodes.remove(size - 1);
        }
        return null;
    }

    public List<BaseModel> getModels() {
        return models;
    }

    public List<Keyframe2> getEffectNodes() {
        return effectNodes;
    }

    public List<StoryTask> getTasks() {
        return tasks;
    }

    public void clearModels() {
        // Clears models and keyframes only; stickers, filter, music and tasks are kept.
        if (models != null) {
            models.clear();
        }
        if (effectNodes != null) {
            effectNodes.clear();
        }
    }

    public void setOutputEnabled(boolean outputEnabled) {
        OverlayConfig.getInstance().setOutputEnabled(outputEnabled);
    }

    public void reset() {
        recycleStickers();
        models.clear();
        effectNodes.clear();
        tasks.clear();
        filterModel = null;
        musicModel = null;
        // Code that still holds the old reference keeps an emptied board, while the next
        // getInstance creates a new one.
        instance = null;
    }
}
