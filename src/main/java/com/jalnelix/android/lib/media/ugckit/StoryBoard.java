/*
 * Singleton that collects the editing state of a video story: effect models turned into timed
 * effect segments, stickers, a music choice, a filter and queued tasks. addModel fills the models
 * and effects lists in step, so popModel and popEffect each remove from the tail and stay aligned
 * when called together. Music and overlay calls are forwarded to the VideoEditor and
 * OverlaySettings singletons. reset clears the state and drops the shared instance, so the next
 * getInstance call builds a fresh board.
 */
package com.jalnelix.android.lib.media.ugckit;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.media.base.BaseModel;
import com.jalnelix.android.lib.media.base.util.EncodeUtil;
import com.jalnelix.android.lib.media.mediakit.OverlaySettings;
import com.jalnelix.android.lib.media.mediakit.core.render.EffectConfig;
import com.jalnelix.android.lib.media.mediakit.core.render.EffectSegment;
import com.jalnelix.android.lib.media.mediakit.core.render.ValueParameter;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSticker;
import com.jalnelix.android.lib.media.ugckit.model.EffectModel;
import com.jalnelix.android.lib.media.ugckit.model.FilterModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.model.StickerModel;

import framework.editor.VideoEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 特效脚本类，控制加载的特效和顺序
 */

public class StoryBoard {

    private static final String TAG = "WDBMediaStoryBoard";

    /**
     * volatile makes a fully constructed board visible to other threads under the double-checked
     * locking in getInstance.
     */
    static volatile StoryBoard instance;

    /**
     * Holds one segment per entry in models, in the same order, built by toEffect in addModel.
     */
    private final List<EffectSegment> effects = new CopyOnWriteArrayList<>();
    private final List<BaseModel> models = new CopyOnWriteArrayList<>();
    private final List<StickerModel> stickers = new CopyOnWriteArrayList<>();
    private final List<StoryTask> tasks = new CopyOnWriteArrayList<>();
    private MusicModel music;
    private FilterModel filter;
    private VideoEditor.SourceLoadListener musicPlayer = null;
    final List<GpuSticker> gpuStickers = new ArrayList<>();



    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a board.
     */
    public static StoryBoard getInstance() {
        if (instance == null){
            synchronized (StoryBoard.class){
                if (instance == null){
                    instance = new StoryBoard();
                }
            }
        }
        return instance;
    }

    public void addModel(BaseModel model){
        Log.i(TAG, " add model: " + model);
        models.add(model);
        // The model must be an EffectModel, otherwise the cast throws ClassCastException after the
        // model has already been appended to models.
        effects.add(toEffect((EffectModel)model));
    }

    /**
     * Art-word models copy the path and JSON only when non-empty, set the effect type and decode
     * per-segment parameters. Other models get just the resource path. Both kinds then take the
     * model's start and end times.
     */
    private EffectSegment toEffect(EffectModel model) {
        EffectSegment travelEffect = new EffectSegment<>();
        EffectConfig effect = new EffectConfig();
        if (model.isArtWord()){
            String artWordPath = model.getArtWordPath();
            if (!TextUtils.isEmpty(artWordPath)){
                effect.setResourcePath(model.getArtWordPath());
            }
            String artWordJson = model.getArtWordJson();
            if (!TextUtils.isEmpty(artWordJson)){
                effect.setResourceJson(model.getArtWordJson());
            }
            effect.setEffectType(model.getEffectType());
            // 多段参数
            try {
                // The encoded parameters are decoded and parsed as a JSON array. Any failure
                // leaves an empty parameter list, so a segment is still produced.
                List<ValueParameter> modifyValues = JSON.parseArray(EncodeUtil.decode(model.getEncodedParameters()), ValueParameter.class);
                effect.setValueParameters(modifyValues);
            } catch (Exception e) {
                effect.setValueParameters(new ArrayList<ValueParameter>());
                e.printStackTrace();
            }
        }else{
            // 普通模式
            effect.setResourcePath(model.getArtWordPath());
        }
        travelEffect.setConfig(effect);
        // Start and end times are narrowed to int by cast before being stored on the segment.
        travelEffect.setStartTime((int)model.getStartTime()); //starttime
        travelEffect.setEndTime((int) model.getEndTime());
        return travelEffect;
    }


    public void addSticker(StickerModel model){

        if (model == null) return;

        stickers.add(model);

    }

    public void addStickers(List<StickerModel> list){
        if ( list == null )return;
        this.stickers.addAll(list);
    }

    /**
     * Unlike addStickers, this recycles the bitmaps of the current stickers before adding the new
     * list.
     */
    public void replaceStickers(List<StickerModel> list){
        if ( list == null )return;
        clearStickers();
        this.stickers.addAll(list);
    }

    public MusicModel getMusic() {
        return music;
    }

    public void setMusic(MusicModel music) {
        this.music = music;
    }

    /**
     * The model is stored even when null, but the editor is only touched for a non-null one. An
     * empty path skips music, cover and output and only applies the muted flag.
     */
    public void applyMusic(MusicModel music) {
        setMusic(music);
        if ( music == null ){
            return;
        }

        if (!TextUtils.isEmpty(music.getPath())){
            VideoEditor.getInstance().applyMusic(music);
            VideoEditor.getInstance().setCoverPath(music.getCoverPath());
            VideoEditor.getInstance().setOutputPath(music.getOutputPath());
        }
        VideoEditor.getInstance().setMuted(music.isMuted());

    }

    /**
     * Same flow as applyMusic but calls updateMusic, for replacing music that is already applied.
     */
    public void replaceMusic(MusicModel music) {
        setMusic(music);
        if ( music == null ){
            return;
        }
        if (!TextUtils.isEmpty(music.getPath())){
            VideoEditor.getInstance().updateMusic(music);
            VideoEditor.getInstance().setCoverPath(music.getCoverPath());
            VideoEditor.getInstance().setOutputPath(music.getOutputPath());
        }
        VideoEditor.getInstance().setMuted(music.isMuted());
    }



    public void setFilter(FilterModel filter) {
        this.filter = filter;
    }

    /**
     * With no filter set, the intensity is dropped rather than kept for a later filter.
     */
    public void setFilterIntensity(float intensity){
        if (this.filter != null)
            this.filter.setIntensity(intensity);
    }

    public FilterModel getFilter() {
        return filter;
    }

    public List<StickerModel> getStickers() {
        // Returns a copy, so callers cannot change the sticker list through it.
        return new ArrayList<>(stickers);
    }

    public void setOverlayParams(Bitmap image, float offsetImageX, Bitmap watermark, float offsetWatermarkX, float wh) {
        OverlaySettings.getInstance().setImage(image);
        OverlaySettings.getInstance().setImageOffsetX(offsetImageX);
        OverlaySettings.getInstance().setWatermark(watermark);
        OverlaySettings.getInstance().setWatermarkOffsetX(offsetWatermarkX);
        OverlaySettings.getInstance().setWatermarkRatio(wh);
    }

    /**
     * Each sticker's GPU bitmap is recycled before the list is cleared. Recycled bitmaps cannot be
     * drawn again, so cleared sticker models must not be reused.
     */
    public void clearStickers() {
        for (StickerModel model : stickers) {
            GpuSticker gpuSticker = model.getGpuSticker();

            if (gpuSticker != null) {
                Bitmap bitmap = gpuSticker.getBitmap();

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }


        stickers.clear();
    }

    public void addTask(StoryTask task){
        this.tasks.add(task);
    }

    /**
     * Removes and returns the most recent model, or null when the list is empty.
     */
    public BaseModel popModel() {
        int size = models.size();
        if (size > 0){
            BaseModel model = models.remove(size - 1);
            Log.i(TAG, " remove model: " + model);
            return model;
        }
        return null;
    }

    public EffectSegment popEffect() {
        int size = effects.size();
        if (size > 0){
            return effects.remove(size - 1);
        }
        return null;
    }

    /**
     * Unlike getStickers, this returns the live list, so changes by the caller affect the board.
     */
    public List<BaseModel> getModels() {
        return models;
    }

    public List<EffectSegment> getEffects(){
        return effects;
    }

    public List<StoryTask> getTasks(){
        return this.tasks;
    }

    /**
     * 清理编辑列表
     */
    public void clearModels() {
        if (models != null) {
            models.clear();
        }
        if (effects != null){
            effects.clear();
        }
    }

    public void setStoryEnabled(boolean enabled) {
        OverlaySettings.getInstance().setStoryEnabled(enabled);
    }
    public void reset(){
        clearStickers();

        models.clear();
        effects.clear();
        tasks.clear();
        filter = null;
        music = null;
        // Only later getInstance calls see a new board; references already held still point at
        // this cleared object.
        instance = null;

    }
}
