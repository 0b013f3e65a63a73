/*
 * Turns theme material data (segments, shader beans, keyframe beans and media entries) into render
 * objects: clips, frame sequences, and keyframes that carry transform, shader, filter or animation
 * parameters. selectKeyframes and groupKeyframesByType build ordered keyframe lists from a
 * segment's keyframe_ref. addFilterKeyframes, addFxKeyframes and addAnimationKeyframes route
 * through addMaterialClips, which either adds one static keyframe or hands the list to
 * addKeyframeTransitions. buildKeyframeNode is the switch that turns one keyframe bean into
 * RenderData for the given material-type key. Further helpers build clip and sequence layers from
 * files, and others recurse through a finished node tree to find end times or the fastest track,
 * or to set speeds; all members are static and keep no state besides the beans they are given.
 */
package melrelor.scene;

import android.graphics.Color;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.theme.EffectBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.KeyframesResBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.MaterialItem;
import com.jalnelix.android.lib.media.materialbox.model.theme.MaterialShaderBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.MediaBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.SegmentsBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.TransformBean;
import com.jalnelix.android.lib.media.mediakit.core.render.AnimationParams;
import com.jalnelix.android.lib.media.mediakit.core.render.CompositeNode;
import com.jalnelix.android.lib.media.mediakit.core.render.Keyframe2;
import com.jalnelix.android.lib.media.mediakit.core.render.MaterialParams;
import com.jalnelix.android.lib.media.mediakit.core.render.NodeTree;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderData;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderNode;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderParams;
import com.jalnelix.android.lib.media.mediakit.core.render.Sequence;
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip;
import com.jalnelix.android.lib.media.mediakit.core.render.FilterParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melrelor.media2.MediaFile;
import melrelor.media2.SizedMedia;
import melrelor.media2.SourceItem;
import melrelor.preload.MaterialPreloader;

/**
 * Holds only static conversion helpers and the string keys that route material types through them.
 */
public class SceneBuilder {

    /**
     * 层级类型定义
     */
    public static final int LAYER_TYPE_1 = 1;

    public static final int LAYER_TYPE_2 = 2;
    public static final int LAYER_TYPE_3 = 3;

    public static final int LAYER_TYPE_4 = 4;
    public static final int LAYER_TYPE_5 = 5;

    public static final int LAYER_TYPE_6 = 6;
    public static final int LAYER_TYPE_7 = 7;
    public static final int LAYER_TYPE_8 = 8;
    public static final int LAYER_TYPE_9 = 9;
    public static final int LAYER_TYPE_10 = 10;
    public static final int LAYER_TYPE_11 = 11;
    public static final int LAYER_TYPE_12 = 12;
    public static final int LAYER_TYPE_13 = 13;
    public static final int LAYER_TYPE_14 = 14;
    public static final int LAYER_TYPE_16 = 16;


    /**
     * Material-type keys switched on in addMaterialClips and buildKeyframeNode: VIDEO_KEY selects
     * transform data, FX_KEY shader data, FILTER_KEY filter material data and ANIMATION_KEY
     * animation data.
     */
    public static final String FX_KEY = "fxs";
    public static final String VIDEO_KEY = "videos";
    public static final String FILTER_KEY = "filter";
    public static final String ANIMATION_KEY = "animation";
    /**
     * Group key under which groupKeyframesByType files keyframes that carry a transform; keyframes
     * with an effect or filter are keyed by their material id instead.
     */
    public static final String TRANSFORM_KEY = "transform";
    public static final String EFFECT_KEY = "effect";

    public static final String FILTER_CATEGORY = "filter";

    /**
     * 构建变换（transform）
     */
    private static RenderParams buildTransform(TransformBean trans) {
        // Copies only the parts of the bean that are present; a missing scale, rotation,
        // translation, alpha or mirror type leaves the RenderParams default for that part. trans
        // must be non-null here, unlike applyTransform, which returns early on null.
        RenderParams transContainer = new RenderParams();
        if (trans.getScale() != null) {
            transContainer.setScaleX(trans.getScale().getX());
            transContainer.setScaleY(trans.getScale().getY());
            transContainer.setScaleZ(trans.getScale().getZ());
        }
        if (trans.getRotation() != null) {
            transContainer.setRotationX(trans.getRotation().getX());
            transContainer.setRotationY(trans.getRotation().getY());
            transContainer.setRotationZ(trans.getRotation().getZ());
        }
        if (trans.getTranslation() != null) {
            transContainer.setTranslationX(trans.getTranslation().getX());
            transContainer.setTranslationY(trans.getTranslation().getY());
            transContainer.setTranslationZ(trans.getTranslation().getZ());
        }

        if (trans.getAlpha() != null) {
            transContainer.setAlpha(trans.getAlpha().floatValue());
        }
        if (null != trans.getMirrorType()) {
            transContainer.setMirrorType(trans.getMirrorType().intValue());
        }

        return transContainer;
    }

    /**
     * 构建shader
     */
    private static FilterParams buildShaderFilter(String localFirPath, EffectBean effect, MaterialShaderBean materialShader) {
        // Shader file names are joined to the directory prefix by plain string concatenation with
        // no separator added; an empty or null name leaves that shader unset.
        FilterParams shader = new FilterParams();
        if (!TextUtils.isEmpty(materialShader.getFshPath())) {
            shader.setFragmentShader(localFirPath + materialShader.getFshPath());
        }
        if (!TextUtils.isEmpty(materialShader.getVshPath())) {
            shader.setVertexShader(localFirPath + materialShader.getVshPath());
        }

        //特效时
        if (effect != null && effect.getOrientation() != null) {
            shader.setOrientationX(effect.getOrientation().getX());
            shader.setOrientationY(effect.getOrientation().getY());
            shader.setOrientationZ(effect.getOrientation().getZ());
        } else {
            // With no effect, or an effect without an orientation, all three axes are set to zero
            // explicitly rather than left at their defaults.
            shader.setOrientationX(0);
            shader.setOrientationY(0);
            shader.setOrientationZ(0);
        }

        if (effect != null) {
            if (!TextUtils.isEmpty(materialShader.getFshPath())) {
                shader.setFragmentShader(localFirPath + materialShader.getFshPath());
            }
            if (!TextUtils.isEmpty(materialShader.getVshPath())) {
                shader.setVertexShader(localFirPath + materialShader.getVshPath());
            }
            // Intensity comes from the keyframe's effect; the static case in addMaterialClips
            // passes a null effect, so that shader runs at intensity 0.
            shader.setIntensity(effect.getIntensity());
        } else {
            shader.setIntensity(0);
        }
        return shader;
    }

    /**
     * 构建系统滤镜（与shader filter分开）
     *
     * @param materialShader 当前片段滤镜
     * @param shaderBean     素材数据中获取的滤镜
     */
    private static MaterialParams buildFilterMaterial(String localFirPath, MaterialShaderBean materialShader, MaterialShaderBean shaderBean) {
        // The segment's own filter wins over the material's filter for both path and intensity; if
        // both are null the path stays the empty string and intensity keeps its default. The
        // download check and cache lookup always use shaderBean's id, so shaderBean must be
        // non-null even when materialShader supplies the path.
        MaterialParams material = new MaterialParams();

        String path = "";
        if (materialShader != null) {
            path = materialShader.getPath();
            material.setIntensity(materialShader.getCurrentValue());
        } else if (shaderBean != null) {
            path = shaderBean.getPath();
            material.setIntensity(shaderBean.getCurrentValue());
        }

        // When the preloader says this filter needs download handling, the path comes from
        // MaterialBoxManager's local cache and is used as is, not joined to localFirPath; a cache
        // miss leaves the path unset.
        boolean isLogicOfDown = MaterialPreloader.needsDownload(shaderBean.getId(), path);
        if (isLogicOfDown) {
            FilterMaterial localCache = (FilterMaterial) MaterialBoxManager.getInstance().finerMaterialLocalCache(shaderBean.getId());
            if (localCache != null) {
                material.setPath(localCache.getPath());
            }
        } else {
            material.setPath(localFirPath + path);
        }
        return material;
    }

    /**
     * 构建滤镜分片整体叠加 （Merge）上去
     */
    public static Keyframe2 buildFilterSegment(SegmentsBean segment, MaterialShaderBean shader, String localPath) {
        // Produces one keyframe with start data only, timed with the segment's absolute target
        // start and end rather than from zero. The path is used as given and the intensity is the
        // shader's current value.
        Keyframe2 shaderKeyFrame = new Keyframe2();
        MaterialParams material = new MaterialParams();
        material.setPath(localPath);
        material.setIntensity(shader.getCurrentValue());

        shaderKeyFrame.setStartTime(segment.getTarget_timerange().getStart());
        shaderKeyFrame.setEndTime(segment.getTarget_timerange().getEnd());
        shaderKeyFrame.setStartData(material);

        return shaderKeyFrame;
    }

    /**
     * 构建左右分屏（左半颜色、右半透明通道）的视频层
     */
    public static TrimmableClip buildVideoLayer(String localPath, SegmentsBean segment, int canvasWidth, int canvasHeight) {
        MediaFile media = new MediaFile(localPath);
        // Each source frame holds colour in its left half and alpha in its right half, so the
        // visible track is half the file's width; a 1080x960 file gives a 540x960 track.
        int trackWidth = media.getWidth() / 2;
        int trackHeight = media.getHeight();

        TrimmableClip clip = new TrimmableClip(media);
        clip.setSource(media);
        clip.setMuted(false);
        clip.setForcedAnimated(true);
        clip.setStartTrim(segment.getTarget_timerange().getStart());
        clip.setEndTrim(segment.getTarget_timerange().getEnd());

        float mediaRatio = (float) trackWidth / trackHeight;
        float scaleX = 0;
        float scaleY = 0;
        // Uniform scale equal to the canvas ratio over the track ratio, or its inverse, whichever
        // is at least 1. Canvas 1920x1080 (ratio 1.78) with track ratio 0.5625 takes the first
        // branch: 1920 / (1080 * 0.5625) ≈ 3.16. Canvas 1080x1920 (ratio 0.5625) takes the else
        // branch: 1920 / (1080 / 0.5625) = 1.
        if ((float) canvasWidth / canvasHeight > mediaRatio) {
            scaleX = canvasWidth / (canvasHeight * mediaRatio);
            scaleY = scaleX;
        } else {
            scaleY = canvasHeight / (canvasWidth / mediaRatio);
            scaleX = scaleY;
        }
        clip.setScaleX(scaleX);
        clip.setScaleY(scaleY);
        clip.setAspectRatio(mediaRatio);
        clip.setMode(1);

        // The keyframe carries DEFAULT_SHADER_SOURCE, which recombines the two halves into one
        // RGBA image. It spans 0 to the segment duration, so its times are local to the clip,
        // while the trim above uses the segment's absolute start and end.
        FilterParams params3D = new FilterParams();
        params3D.setShaderSource(DEFAULT_SHADER_SOURCE);
        Keyframe2<FilterParams> keyframe = new Keyframe2<>();
        keyframe.setStartData(params3D);
        keyframe.setStartTime(0);
        keyframe.setEndTime(segment.getTarget_timerange().getDuration());

        clip.addKeyframe(keyframe);
        return clip;
    }


    /**
     * 构建动画特效
     */
    private static AnimationParams buildAnimationEffect(String localFirPath, EffectBean effect, MaterialShaderBean materialShader) {
        // Same shader path handling as buildShaderFilter, but with no orientation; a null effect,
        // which is what addMaterialClips passes, gives intensity 0.
        AnimationParams material = new AnimationParams();
        if (!TextUtils.isEmpty(materialShader.getFshPath())) {
            material.setFragmentShader(localFirPath + materialShader.getFshPath());
        }
        if (!TextUtils.isEmpty(materialShader.getVshPath())) {
            material.setVertexShader(localFirPath + materialShader.getVshPath());
        }

        if (effect != null) {
            if (!TextUtils.isEmpty(materialShader.getFshPath())) {
                material.setFragmentShader(localFirPath + materialShader.getFshPath());
            }
            if (!TextUtils.isEmpty(materialShader.getVshPath())) {
                material.setVertexShader(localFirPath + materialShader.getVshPath());
            }
            material.setIntensity(effect.getIntensity());
        } else {
            material.setIntensity(0);
        }
        return material;
    }


    /**
     * 对渲染节点应用transform。
     */

    public static void applyTransform(TransformBean trans, RenderNode renderNode) {

        // A null transform leaves the node untouched; otherwise only the parts present in the bean
        // overwrite the node's values, so what was set before survives for the missing parts.
        if (trans == null) return;
        if (trans.getScale() != null) {
            renderNode.setScaleX(trans.getScale().getX());
            renderNode.setScaleY(trans.getScale().getY());
            renderNode.setScaleZ(trans.getScale().getZ());
        }
        if (trans.getRotation() != null) {
            renderNode.setRotationX(trans.getRotation().getX());
            renderNode.setRotationY(trans.getRotation().getY());
            renderNode.setRotationZ(trans.getRotation().getZ());
        }
        if (trans.getTranslation() != null) {
            renderNode.setTranslationX(trans.getTranslation().getX());
            renderNode.setTranslationY(trans.getTranslation().getY());
            renderNode.setTranslationZ(trans.getTranslation().getZ());
        }

        if (trans.getAlpha() != null) {
            renderNode.setAlpha(trans.getAlpha().floatValue());
        }
        if (null != trans.getMirrorType()) {
            renderNode.setMirrorType(trans.getMirrorType().intValue());
        }
    }


    /**
     * 添加滤镜关键帧到对应的渲染节点
     */
    public static void addFilterKeyframes(String localPath, Long materialId, List<KeyframesResBean> keyframes, SegmentsBean segmentsBean, List<MaterialShaderBean> shader, RenderNode renderNode) {
        // Filters have no case in addMaterialClips's switch, so without keyframes the added
        // keyframe carries this fresh empty MaterialParams and gets no start or end time there;
        // with keyframes they go through addKeyframeTransitions as filter data.
        addMaterialClips(FILTER_KEY, localPath, materialId, keyframes, new MaterialParams(), segmentsBean, shader, renderNode);
    }

    //添加特效关键帧 （shaderFilter）
    public static TrimmableClip addFxKeyframes(String localPath, Long materialId, List<KeyframesResBean> keyframes, SegmentsBean segmentsBean, List<MaterialShaderBean> shader, RenderNode renderNode) {
        // Returns a separate clip layer only when a matching FX shader has its own media path and
        // no keyframes apply; every other route adds keyframes to renderNode and returns null.
        return addMaterialClips(FX_KEY, localPath, materialId, keyframes, new FilterParams(), segmentsBean, shader, renderNode);
    }

    /**
     * Passing null keyframes sends each matching shader to the single-keyframe branch, with timing
     * chosen by the animation category.
     */
    public static void addAnimationKeyframes(String localPath, Long materialId, SegmentsBean segmentsBean, List<MaterialShaderBean> shader, RenderNode renderNode) {
        //动画没有关键帧
        addMaterialClips(ANIMATION_KEY, localPath, materialId, null, new AnimationParams(), segmentsBean, shader, renderNode);
    }

    /**
     * Each shader matching materialId is handled in list order, so several matches add several
     * keyframes to the same node. A non-empty keyframe list turns into transitions for every type
     * but animation; otherwise one keyframe is built whose data and times depend on materialType.
     * A null shader list adds nothing and returns null.
     */
    private static TrimmableClip addMaterialClips(String materialType, String localPath, Long materialId, List<KeyframesResBean> keyframes, RenderData baseData, SegmentsBean segmentsBean, List<MaterialShaderBean> shader, RenderNode renderNode) {
        if (shader == null) {
            return null;
        }

        for (MaterialShaderBean shaderSource : shader) {
            if (shaderSource.getId() == materialId) { //素材组的所有基础信息
                if (keyframes != null && keyframes.size() > 0 && materialType != ANIMATION_KEY) {
                    addKeyframeTransitions(localPath, materialType, keyframes, segmentsBean, shaderSource, renderNode);
                } else {
                    Keyframe2 keyframe = new Keyframe2();

                    switch (materialType) {
                        case VIDEO_KEY:
                            // Video keyframes take the segment's transform and run from 0 to the
                            // segment duration, local to the node.
                            baseData = buildTransform(segmentsBean.getTransform());
                            keyframe.setStartTime(0);
                            keyframe.setEndTime(segmentsBean.getTarget_timerange().getDuration());
                            break;
                        case FX_KEY:
                            // An FX material with its own media file becomes a clip layer instead.
                            // Returning here ends the loop, so later matching shaders are not
                            // processed and renderNode gets no keyframe.
                            if (!TextUtils.isEmpty(shaderSource.getPath())) {
                                return buildMaterialLayer(localPath, segmentsBean, shaderSource);
                            }
                            baseData = buildShaderFilter(localPath, null, shaderSource);
                            keyframe.setStartTime(0);
                            keyframe.setEndTime(segmentsBean.getTarget_timerange().getDuration());
                            break;
                        case ANIMATION_KEY:
                            baseData = buildAnimationEffect(localPath, null, shaderSource);

                            // Timing by category: null or "in" runs from 0 for the animation's own
                            // duration; "out" ends at the segment's end, e.g. segment 3000 and
                            // animation 500 give 2500 to 3000, while an animation of 4000 clamps
                            // the start to 0 and runs 0 to 4000; "group" spans the whole segment.
                            // Any other category sets no times.
                            if (shaderSource.getCategory() != null && !TextUtils.equals(shaderSource.getCategory(), "in")) {
                                if (TextUtils.equals(shaderSource.getCategory(), "out")) {
                                    int time = segmentsBean.getTarget_timerange().getDuration() - shaderSource.getDuration();
                                    time = time >= 0 ? time : 0;
                                    keyframe.setStartTime(time);
                                    keyframe.setEndTime(time + shaderSource.getDuration());
                                } else if (TextUtils.equals(shaderSource.getCategory(), "group")) { //和视频等长的一个具体动画效果
                                    keyframe.setStartTime(0);
                                    keyframe.setEndTime(segmentsBean.getTarget_timerange().getDuration());
                                }
                            } else {
                                keyframe.setStartTime(0);
                                keyframe.setEndTime(shaderSource.getDuration());
                            }
                            break;
                    }

                    // Each matching shader gets its own Keyframe2, added to renderNode after any
                    // keyframes already on it.
                    keyframe.setStartData(baseData);
                    renderNode.addKeyframe(keyframe);
                }
            }
        }
        return null;
    }

    //构造color 或者blur背景层级
    public static void applyMediaColorOrBlur(Long materialId, SegmentsBean segmentsBean, List<MediaBean> mediaList, RenderNode renderNode) {
        // Only entries matching materialId are applied, each by priority: a positive blur turns
        // blur on with that radius, else a colour string sets the colour, else a file path is set.
        // A null list changes nothing.
        if (mediaList == null) {
            return;
        }
        for (MediaBean media : mediaList) {
            if (media.getId() == materialId) { //素材组的所有基础信息
                if (media.getBlur() > 0) {
                    renderNode.setBlurEnabled(true);
                    renderNode.setBlurVisible(true);
                    renderNode.setBlurRadius(media.getBlur());
                } else if (!TextUtils.isEmpty(media.getColor())) {
                    // Colours may carry a 0x prefix in any case: "0xFF00FF00" becomes "#ff00ff00",
                    // which Color.parseColor reads as #AARRGGBB; a string it cannot parse makes it
                    // throw IllegalArgumentException.
                    renderNode.setColor(Color.parseColor(media.getColor().toLowerCase().replace("0x", "#")));
                } else if (!TextUtils.isEmpty(media.getPath())) {
                    renderNode.setPath(media.getPath());
                }
            }
        }
    }

    //从所有关键中筛选所需要使用的关键帧
    public static List<KeyframesResBean> selectKeyframes(List<KeyframesResBean> allKeyframes, SegmentsBean segmentsBean) {
        // Output order follows keyframe_ref, not allKeyframes; a ref that matches several
        // keyframes, or is listed twice, adds each match each time. Returns null when either list
        // is null and an empty list when nothing matches.
        List<KeyframesResBean> selectedKeyframes = new ArrayList<>();
        boolean hasNormKeyframe = false;//第一个关键帧
        List<Long> refKeyframes = segmentsBean.getKeyframe_ref();
        if (refKeyframes != null && allKeyframes != null) {
            for (Long refKeyframe : refKeyframes) {
                for (KeyframesResBean keyframesResBean : allKeyframes) {
                    if (keyframesResBean.getId() == refKeyframe) {
                        if (!hasNormKeyframe) {
                            hasNormKeyframe = true;
                            // If the first match is not at time 0, a copy placed at 0 goes in
                            // front so the list starts at 0; the copy shares the original's
                            // transform, effect and filter objects. Refs [4, 9] with keyframe 4 at
                            // 300 give [copy at 0, keyframe 4, keyframe 9].
                            if (keyframesResBean.getTime() != 0) {
                                KeyframesResBean resBean = new KeyframesResBean();
                                resBean.setTransform(keyframesResBean.getTransform());
                                resBean.setEffect(keyframesResBean.getEffect());
                                resBean.setFilter(keyframesResBean.getFilter());
                                resBean.setTime(0);
                                selectedKeyframes.add(resBean);
                            }
                        }
                        selectedKeyframes.add(keyframesResBean);
                    }
                }
            }
        } else {
            return null;
        }
        return selectedKeyframes;
    }


    //按类型（transform或素材id）对关键帧分组
    public static HashMap<String, List<KeyframesResBean>> groupKeyframesByType(List<KeyframesResBean> allKeyframes, SegmentsBean segmentsBean) {
        // Each referenced keyframe, in ref order, is filed under "transform" if it has a transform
        // and under its material id as a decimal string if it has an effect or filter, so one
        // keyframe can land in two groups. A keyframe with both an effect and a filter is added to
        // its material group twice. Null inputs give an empty map.
        HashMap<String, List<KeyframesResBean>> groupKeyframes = new HashMap<>();
        List<Long> refKeyframes = segmentsBean.getKeyframe_ref();
        if (refKeyframes != null && allKeyframes != null) {
            for (Long refKeyframe : refKeyframes) {
                for (KeyframesResBean keyframesResBean : allKeyframes) {
                    if (keyframesResBean.getId() == refKeyframe) {
                        groupKeyframe(keyframesResBean, groupKeyframes, segmentsBean);
                    }
                }
            }
        } else {
            return new HashMap<>();
        }
        return groupKeyframes;
    }

    private static void groupKeyframe(KeyframesResBean keyframesResBean, HashMap<String, List<KeyframesResBean>> groupKeyframes, SegmentsBean segmentsBean) {
        if (keyframesResBean.getTransform() != null) {
            addKeyframeToGroup(keyframesResBean, groupKeyframes, TRANSFORM_KEY, segmentsBean);
        }
        if (keyframesResBean.getEffect() != null) { //shader特效
            addKeyframeToGroup(keyframesResBean, groupKeyframes, keyframesResBean.getMaterial_id() + "", segmentsBean);
        }
        if (keyframesResBean.getFilter() != null) {
            addKeyframeToGroup(keyframesResBean, groupKeyframes, keyframesResBean.getMaterial_id() + "", segmentsBean);
        }
    }

    private static void addKeyframeToGroup(KeyframesResBean keyframesResBean, HashMap<String, List<KeyframesResBean>> groupKeyframes, String materialId, SegmentsBean segmentsBean) {
        List<KeyframesResBean> groupKeyframe = groupKeyframes.get(materialId);
        if (groupKeyframe == null) {
            groupKeyframe = new ArrayList<>();
        }
        // This writes the segment's mirror type into the keyframe's own transform object, so the
        // shared bean is changed. A segment without a transform leaves the keyframe's as it is.
        if (keyframesResBean.getTransform() != null && segmentsBean.getTransform() != null) {
            keyframesResBean.getTransform().setMirrorType(segmentsBean.getTransform().getMirrorType());
        }

        // When a group's first entry is not at time 0, a time-0 copy sharing the same beans is put
        // in front, so every group starts at 0; a first transform keyframe at 200 gives [copy at
        // 0, keyframe at 200]. Later entries are appended in arrival order, without sorting.
        if (groupKeyframe.size() == 0 && keyframesResBean.getTime() != 0) {
            KeyframesResBean resBean = new KeyframesResBean();
            resBean.setTransform(keyframesResBean.getTransform());
            resBean.setEffect(keyframesResBean.getEffect());
            resBean.setFilter(keyframesResBean.getFilter());
            resBean.setTime(0);
            groupKeyframe.add(resBean);
            groupKeyframes.put(materialId, groupKeyframe);
        }
        groupKeyframe.add(keyframesResBean);
        groupKeyframes.put(materialId, groupKeyframe);
    }

    public static List<KeyframesResBean> getKeyframeGroup(HashMap<String, List<KeyframesResBean>> groupKeyframes, String materialId) {
        // Falls back to the group stored under "0", which holds effect or filter keyframes whose
        // material id is 0; the result is null when neither key is present.
        List<KeyframesResBean> groupKeyframe = groupKeyframes.get(materialId);
        return groupKeyframe == null ? groupKeyframes.get("0") : groupKeyframe;
    }
    /** 内部转化相关 */

    /**
     * 构建关键帧
     * <p>
     * local：分片的本地地址
     * materialType：当前分片所选的素材类型（滤镜，特效等）
     * keyframes：当前素材类型的所有类型关键帧
     * segmentBean：分片信息
     * shaderBean：当前分片的某种特效
     */
    public static void addKeyframeTransitions(String local, String materialType, List<KeyframesResBean> keyframes, SegmentsBean segmentBean, MaterialShaderBean shaderBean, RenderNode shaderTree) {
        // On a NodeTree the times are shifted by the segment's target start; on any other node
        // they stay as the beans give them. Segment start 1000 and a keyframe at 200 give 1200 on
        // a NodeTree and 200 elsewhere.
        int start = 0;
        if (shaderTree instanceof NodeTree) {
            start = segmentBean.getTarget_timerange().getStart();
        }

        // Each adjacent pair becomes one interpolating keyframe, so n beans give n - 1 transitions
        // and a single bean gives none here. Data is rebuilt for each use, so a bean shared by two
        // pairs yields two separate RenderData objects.
        for (int i = 0; i < keyframes.size() - 1; i++) {
            KeyframesResBean startKeyFrameBean = keyframes.get(i);
            KeyframesResBean endKeyFrameBean = keyframes.get(i + 1);

            RenderData startRenderData = buildKeyframeNode(local, materialType, startKeyFrameBean, shaderBean);
            RenderData endRenderData = buildKeyframeNode(local, materialType, endKeyFrameBean, shaderBean);

            Keyframe2 keyframe = new Keyframe2();
            keyframe.setStartData(startRenderData);
            keyframe.setEndData(endRenderData);
            keyframe.setStartTime(startKeyFrameBean.getTime() + start);
            keyframe.setEndTime(endKeyFrameBean.getTime() + start);
            shaderTree.addKeyframe(keyframe);
        }

        //补帧：最后一个关键帧保持到节点结束
        if (keyframes.size() > 0) {
            KeyframesResBean keyframe = keyframes.get(keyframes.size() - 1);
            // If the node lasts longer (end minus start) than the last bean's time, that bean is
            // held unchanged until the node's end; beans at 0, 500 and 1000 on a node of length
            // 2000 give 0-500, 500-1000 and a hold 1000-2000. The check uses the unshifted time,
            // then both ends get the start offset.
            if (shaderTree.getEnd() - shaderTree.getStart() > keyframe.getTime()) {
                RenderData startRenderData = buildKeyframeNode(local, materialType, keyframe, shaderBean);
                RenderData endRenderData = buildKeyframeNode(local, materialType, keyframe, shaderBean);

                Keyframe2 pause = new Keyframe2();
                pause.setStartData(startRenderData);
                pause.setEndData(endRenderData);
                pause.setStartTime(keyframe.getTime() + start);
                pause.setEndTime(shaderTree.getEnd() - shaderTree.getStart() + start);
                shaderTree.addKeyframe(pause);
            }
        }
    }

    /**
     * 根据分片引用的关键帧构建关键帧过渡
     */
    public static void addKeyframeTransitionsByRef(String local, String materialType, SegmentsBean segmentBean, MaterialShaderBean shaderBean, List<KeyframesResBean> allKeyframes, RenderNode renderNode) {
        // Does the selection of selectKeyframes and the pairing of addKeyframeTransitions in one
        // pass, but adds no hold after the last keyframe, so nothing covers the node past the last
        // referenced time. keyframe_ref and allKeyframes must be non-null, since both are iterated
        // directly.
        List<KeyframesResBean> keyframes = new ArrayList<>();
        boolean firstKeyFrame = false;
        for (Long id : segmentBean.getKeyframe_ref()) {
            for (KeyframesResBean keyframe : allKeyframes) {
                if (keyframe.getId() == id) {
                    if (!firstKeyFrame) {
                        firstKeyFrame = true;
                        if (keyframe.getTime() != 0) {
                            KeyframesResBean lead = new KeyframesResBean();
                            lead.setTransform(keyframe.getTransform());
                            lead.setEffect(keyframe.getEffect());
                            lead.setFilter(keyframe.getFilter());
                            lead.setTime(0);
                            keyframes.add(lead);
                        }
                    }
                    keyframes.add(keyframe);
                }
            }
        }
        int start = 0;
        if (renderNode instanceof NodeTree) {
            start = segmentBean.getTarget_timerange().getStart();
        }

        for (int i = 0; i < keyframes.size() - 1; i++) {
            RenderData startRenderData = buildKeyframeNode(local, materialType, keyframes.get(i), shaderBean);
            RenderData endRenderData = buildKeyframeNode(local, materialType, keyframes.get(i + 1), shaderBean);

            Keyframe2 keyframe = new Keyframe2();
            keyframe.setStartData(startRenderData);
            keyframe.setEndData(endRenderData);

            keyframe.setStartTime(keyframes.get(i).getTime() + start);
            keyframe.setEndTime(keyframes.get(i + 1).getTime() + start);
            renderNode.addKeyframe(keyframe);
        }
    }

    /**
     * 构建不同类型的keyframe节点
     */
    private static RenderData buildKeyframeNode(String local, String materialType, KeyframesResBean keyframeBeans, MaterialShaderBean shaderBean) {
        // Returns null for ANIMATION_KEY and any other key, so a transition built for those types
        // carries null data. For filters, the keyframe's own filter takes precedence over
        // shaderBean inside buildFilterMaterial.
        switch (materialType) {
            case VIDEO_KEY:
                return buildTransform(keyframeBeans.getTransform());
            case FX_KEY:
                return buildShaderFilter(local, keyframeBeans.getEffect(), shaderBean);
            case FILTER_KEY:
                return buildFilterMaterial(local, keyframeBeans.getFilter(), shaderBean);
            default:
                break;
        }
        return null;
    }

    /**
     * 构建主要素材层（剪切的素材文件）
     */
    public static TrimmableClip buildMaterialLayer(String local, SegmentsBean segmentsBean, MaterialShaderBean shaderBean) {
        // Unlike buildVideoLayer, the keyframe here uses the segment's absolute start and end, the
        // same as the trim range. Aspect ratio is the shader bean's width over height, divided in
        // float after the cast, so 720 and 1280 give 0.5625. The segment transform is applied
        // last, on top of what is set here.
        TrimmableClip clip = new TrimmableClip();
        clip.setSource(new MediaFile(local + shaderBean.getPath()));
        int startTime = segmentsBean.getTarget_timerange().getStart();
        int endTime = segmentsBean.getTarget_timerange().getEnd();

        Keyframe2 keyframe = new Keyframe2();
        FilterParams shader = new FilterParams();
        if (!TextUtils.isEmpty(shaderBean.getFshPath())) {
            shader.setFragmentShader(local + shaderBean.getFshPath());
        }
        if (!TextUtils.isEmpty(shaderBean.getVshPath())) {
            shader.setVertexShader(local + shaderBean.getVshPath());
        }
        keyframe.setStartData(shader);
        keyframe.setStartTime(startTime);
        keyframe.setEndTime(endTime);

        clip.setAspectRatio((float) shaderBean.getWidth() / shaderBean.getHeight());
        clip.setMode(shaderBean.getMode());
        clip.setStartTrim(startTime);
        clip.setEndTrim(endTime);
        clip.addKeyframe(keyframe);
        clip.setBlendMode(shaderBean.getBlendMode());
        applyTransform(segmentsBean.getTransform(), clip);
        return clip;
    }

    /**
     * Walks the tree depth first and returns the largest getEnd() among clips whose MediaFile
     * source is animated or an image; other leaves are ignored. The value passed in is the floor,
     * so a call with 0 on a tree without such clips returns 0.
     */
    public static int findMaxEndTime(RenderNode node, int maxEndTime) {
        if (node instanceof TrimmableClip) {
            SourceItem source = ((TrimmableClip) node).getSource();
            if (source != null && source instanceof MediaFile) {
                MediaFile materialSource = (MediaFile) source;
                //只统计动图和图片素材的结束时间
                if (materialSource.isAnimated() || materialSource.isImage()) {
                    maxEndTime = Math.max(node.getEnd(), maxEndTime);
                }
            }
        } else if (node instanceof CompositeNode) {
            CompositeNode nodeTree = ((CompositeNode) node);
            for (int j = 0; j < nodeTree.size(); j++) {
                RenderNode node1 = nodeTree.getChild(j);
                maxEndTime = Math.max(findMaxEndTime(node1, maxEndTime), maxEndTime);
            }
        }
        return maxEndTime;
    }

    /**
     * 寻找倍数最大的音轨
     */
    public static TrimmableClip findLongestTrack(String mediaTypeStr, RenderNode node, TrimmableClip trimmableClip, List<RenderNode> muteTrimmableClips) {
        // Returns the clip with the largest getSpeed() among those not in muteTrimmableClips that
        // match mediaTypeStr: "audio" means audio without video, "video" means both. The strict
        // comparison keeps the first clip found on ties; the current best is threaded through the
        // recursion, so pass null to start a fresh search, and any other type string returns it
        // unchanged.
        if (node instanceof TrimmableClip && !muteTrimmableClips.contains(node)) {
            TrimmableClip trimmableClipBean = (TrimmableClip) node;
            SourceItem source = trimmableClipBean.getSource();
            if (source != null && source instanceof MediaFile) {
                MediaFile materialSource = (MediaFile) source;

                switch (mediaTypeStr) {
                    case "audio":
                        if (materialSource.hasAudio() && !materialSource.hasVideo()) {
                            trimmableClip = trimmableClip == null || trimmableClip.getSpeed() < trimmableClipBean.getSpeed() ? trimmableClipBean : trimmableClip;
                        }
                        break;
                    case "video":
                        if (materialSource.hasVideo() && materialSource.hasAudio()) {
                            trimmableClip = trimmableClip == null || trimmableClip.getSpeed() < trimmableClipBean.getSpeed() ? trimmableClipBean : trimmableClip;
                        }
                        break;
                }
            }
        } else if (node instanceof CompositeNode) {
            CompositeNode selector = (CompositeNode) node;
            for (int j = 0; j < selector.size(); j++) {
                RenderNode node1 = selector.getChild(j);
                trimmableClip = findLongestTrack(mediaTypeStr, node1, trimmableClip, muteTrimmableClips);
            }
        }
        return trimmableClip;
    }

    /**
     * 设置音轨的音量速度
     */
    public static void setTrackVolume(String mediaTypeStr, RenderNode node, float volume, List<RenderNode> muteTrimmableClips) {
        // Writes volume through setSpeed on each matching clip in the tree, skipping those in
        // muteTrimmableClips. Here "audio" matches any clip with audio, video with sound included,
        // which is wider than the "audio" rule in findLongestTrack.
        if (node instanceof TrimmableClip && !muteTrimmableClips.contains(node)) {
            TrimmableClip trimmableClipBean = (TrimmableClip) node;
            SourceItem source = trimmableClipBean.getSource();
            if (source != null && source instanceof MediaFile) {
                MediaFile materialSource = (MediaFile) source;
                switch (mediaTypeStr) {
                    case "audio":
                        if (materialSource.hasAudio()) {
                            trimmableClipBean.setSpeed(volume);
                        }
                        break;
                    case "video":
                        if (materialSource.hasVideo() && materialSource.hasAudio()) {
                            trimmableClipBean.setSpeed(volume);
                        }
                        break;
                }
            }
        } else if (node instanceof CompositeNode) {
            CompositeNode selector = (CompositeNode) node;
            for (int j = 0; j < selector.size(); j++) {
                RenderNode node1 = selector.getChild(j);
                setTrackVolume(mediaTypeStr, node1, volume, muteTrimmableClips);
            }
        }
    }

    /**
     * 构建基础的素材节点
     */
    public static RenderNode buildMaterialNode(MaterialItem materialFilesBean, SegmentsBean segmentsBean) {
        RenderNode renderNode;
        // Type 2 materials are a directory of frames played as a Sequence; any other type becomes
        // a single clip through buildBasicLayer. A type 2 path that is not a directory returns
        // null.
        if (materialFilesBean.getType() == 2) {
            renderNode = new Sequence();
            File baseMaterialFile = new File(materialFilesBean.getPath());
            int total = 0;
            if (baseMaterialFile.isDirectory()) {
                // Each regular file becomes one item in listFiles order, which File does not
                // promise to be sorted; subdirectories are skipped and a null result counts as an
                // empty directory.
                File[] files = baseMaterialFile.listFiles();
                if (files == null) {
                    files = new File[0];
                }
                for (File file : files) {
                    if (!file.isDirectory()) {
                        total++;
                        MediaFile mediaFile = new MediaFile(file.getAbsolutePath());
                        ((Sequence) renderNode).addItem((SizedMedia) mediaFile);
                    }
                }
            } else {
                return null;
            }

            // Each frame gets an equal share of the material duration, e.g. 2000 over 40 files
            // gives 50; a directory with no files leaves the duration unset.
            if (total > 0) {
                ((Sequence) renderNode).setDuration(materialFilesBean.getDuration() / total);
            }
            ((Sequence) renderNode).setBlendMode(materialFilesBean.getBlendMode());
            ((Sequence) renderNode).setMode(materialFilesBean.getMode());
            // Set only when both sizes are positive, which also keeps the height divisor from
            // being zero.
            if (materialFilesBean.getWidth() > 0 && materialFilesBean.getHeight() > 0) {
                ((Sequence) renderNode).setAspectRatio((float) materialFilesBean.getWidth() / materialFilesBean.getHeight());
            }

        } else {
            renderNode = buildBasicLayer(materialFilesBean, segmentsBean);
        }
        return renderNode;
    }

    /**
     * 构建主要素材层
     */
    public static RenderNode buildBasicLayer(MaterialItem materialFilesBean, final SegmentsBean segmentsBean) {
        TrimmableClip baseMaterialLayer = new TrimmableClip();
        baseMaterialLayer.setSource(new MediaFile(materialFilesBean.getPath()));
        // Blend mode, mode and aspect ratio are set only for video, image and paster media; audio
        // and any other type keep the clip's defaults.
        if (!TextUtils.isEmpty(materialFilesBean.getMediaType())
                && (materialFilesBean.getMediaType().equals("video") ||
                materialFilesBean.getMediaType().equals("image") ||
                materialFilesBean.getMediaType().equals("paster"))) {
            switch (materialFilesBean.getMediaType()) {
                case "video":
                case "image":
                case "paster":
                    baseMaterialLayer.setBlendMode(materialFilesBean.getBlendMode());
                    baseMaterialLayer.setMode(materialFilesBean.getMode());
                    break;
            }
            if (materialFilesBean.getWidth() > 0 && materialFilesBean.getHeight() > 0) {
                baseMaterialLayer.setAspectRatio((float) materialFilesBean.getWidth() / materialFilesBean.getHeight());
            }
        }

        // A segment volume, when present, goes through setSpeed: a positive value is set along
        // with setMuted(true), zero or less gives setMuted(false) and speed 0. Without one, audio
        // and video default to setMuted(true) with speed 1, every other type to setMuted(false)
        // with speed 0.
        Float volume = segmentsBean.getVolume();
        if (volume != null) {
            if (volume > 0) {
                baseMaterialLayer.setSpeed(volume);
                baseMaterialLayer.setMuted(true);
            } else {
                baseMaterialLayer.setMuted(false);
                baseMaterialLayer.setSpeed(0);
            }
        } else {
            if (TextUtils.equals(materialFilesBean.getMediaType(), "audio") || TextUtils.equals(materialFilesBean.getMediaType(), "video")) {
                baseMaterialLayer.setMuted(true);
                baseMaterialLayer.setSpeed(1);
            } else {
                baseMaterialLayer.setMuted(false);
                baseMaterialLayer.setSpeed(0);
            }
        }
        return baseMaterialLayer;
    }


    /**
     * Fragment shader for buildVideoLayer: each output pixel takes its colour from the left half
     * at x / 2 and its alpha from the blue channel of the right half at x / 2 + 0.5. At x = 0.6 it
     * reads colour at 0.3 and alpha at 0.8.
     */
    private static final String DEFAULT_SHADER_SOURCE =
            "\n" +
                    "\n" +
                    "precision mediump float;\n" +
                    "varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "\n" +
                    "\n" +
                    "uniform vec2 iResolution;\n" +
                    "uniform float iIntensity;\n" +
                    "uniform vec3 iOrientations;\n" +
                    " \n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    vec4 leftColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0, textureCoordinate.y));\n" +
                    "    vec4 rightColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0 + 0.5, textureCoordinate.y));\n" +
                    "    gl_FragColor = vec4(leftColor.rgb, rightColor.b);\n" +
                    "}\n" +
                    "\n";

    /**
     * 复制数据，顺序添加
     */
    public static ArrayList<String> padList(List<String> list, int needSize) {
        // Returns a new list that starts with all of list, then appends its elements again from
        // the start until needSize is reached; [a, b, c] with needSize 7 gives [a, b, c, a, b, c,
        // a]. When needSize does not exceed the size the result is a plain copy, and the input
        // list is left unchanged.
        ArrayList<String> result = new ArrayList<>();
        result.addAll(list);
        int size = list.size();
        if (size < needSize) {
            int distance = needSize - size;
            for (int i = 0; i < distance; i++) {
                // Once i passes the original size the modulo wraps back to the start, so padding
                // longer than one extra round keeps cycling through the list.
                if (i >= size) {
                    result.add(list.get(i % size));
                    continue;
                }
                result.add(list.get(i));
            }
        }
        return result;
    }
}
