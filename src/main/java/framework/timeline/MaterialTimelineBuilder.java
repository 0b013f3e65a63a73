/*
 * Builds the render tree for a themed timeline from parsed theme beans: segments, shader
 * materials, media, keyframes and theme resources become render objects, effect parameters and
 * timed render tracks. Static helpers turn a shader bean or keyframe into a RenderEffect
 * (ShapeParams, RenderParams, PreviewHost or ShaderRenderObject). The keyframe-track methods find
 * the shader whose id matches the segment's material and then attach either interpolating tracks
 * between consecutive keyframes or a single whole-span track to the target RenderObject. The
 * grouping and copy helpers pick a segment's keyframes by its keyframe_ref ids and put a time-0
 * copy in front when the first keyframe starts later. Recursive walkers over RenderGroup trees
 * read durations, choose a source and set volumes.
 */
package framework.timeline;

import android.graphics.Color;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.theme.EffectBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.KeyframesResBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.MaterialShaderBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.MediaBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.SegmentsBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.ThemeResource;
import com.jalnelix.android.lib.media.materialbox.model.theme.TransformBean;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderGroup;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderEffect;
import com.jalnelix.android.lib.media.mediakit.core.render.PreviewHost;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderLayer;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderItemList;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderObject;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderParams;
import com.jalnelix.android.lib.media.mediakit.core.render.RenderTrackItem;
import com.jalnelix.android.lib.media.mediakit.core.render.ShaderRenderObject;
import com.jalnelix.android.lib.media.mediakit.core.render.ShapeParams;
import com.jalnelix.android.lib.media.mediakit.core.render.SourceRenderObject;

import framework.material.MaterialIdMatcher;
import framework.source.FileDataSource;
import framework.source.MediaNode;
import framework.source.MediaSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 素材时间轴构造器
 */
public class MaterialTimelineBuilder {

    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    public static final int KIND_9 = 9;
    public static final int KIND_10 = 10;
    public static final int KIND_11 = 11;
    public static final int KIND_12 = 12;
    public static final int KIND_13 = 13;
    public static final int KIND_14 = 14;
    public static final int KIND_16 = 16;

    /**
     * Type strings that applyKeyframeTrack and createKeyframeItem switch on to choose which kind
     * of effect each keyframe or whole-span track carries.
     */
    public static final String FXS_TYPE = "fxs";
    public static final String VIDEOS_TYPE = "videos";
    public static final String FILTER_TYPE = "filter";
    public static final String ANIMATION_TYPE = "animation";


    /**
     * Map key used by groupKeyframe for keyframes that carry a transform; effect and filter
     * keyframes are grouped under their material id as a string instead.
     */
    public static final String TRANSFORM_TYPE = "transform";
    public static final String EFFECT_TYPE = "effect";
    public static final String FILTER_KEY = "filter";


    /**
     * Fragment shader paired with createVideoTrack: each output pixel takes RGB from the left half
     * of the input frame and uses the blue channel of the matching pixel in the right half as
     * alpha.
     */
    private static final String SPLIT_SHADER_SOURCE = "\n" +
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
     * Copies only the non-null parts of the transform (scale, rotation, translation, alpha, mirror
     * type) into fresh ShapeParams, so any missing part keeps the ShapeParams default; the
     * transform itself must be non-null.
     */
    private static ShapeParams createTransform(TransformBean transform) {
        ShapeParams shapeParams = new ShapeParams();
        if (transform.getScale() != null) {
            shapeParams.setScaleX(transform.getScale().getX());
            shapeParams.setScaleY(transform.getScale().getY());
            shapeParams.setScaleZ(transform.getScale().getZ());
        }

        if(transform.getRotation() != null){
            shapeParams.setRotationX(transform.getRotation().getX());
            shapeParams.setRotationY(transform.getRotation().getY());
            shapeParams.setRotationZ(transform.getRotation().getZ());
        }

        if (transform.getTranslation() != null) {
            shapeParams.setTranslationX(transform.getTranslation().getX());
            shapeParams.setTranslationY(transform.getTranslation().getY());
            shapeParams.setTranslationZ(transform.getTranslation().getZ());
        }

        if(transform.getAlpha() != null){
            shapeParams.setAlpha(transform.getAlpha().floatValue());
        }
        if(transform.getMirrorType() != null){
            shapeParams.setMirrorType(transform.getMirrorType().intValue());
        }
        return shapeParams;
    }

    /**
     * Shader paths are the bean's relative fsh/vsh paths with dir prepended, and empty paths are
     * left unset; orientation and intensity come from the keyframe effect when one is given.
     */
    private static RenderParams createShaderEffect(String dir, EffectBean effect, MaterialShaderBean shader){
        RenderParams renderParams = new RenderParams();
        if (!TextUtils.isEmpty(shader.getFshPath())) {
            renderParams.setFragmentShaderPath(dir + shader.getFshPath());
        }
        if (!TextUtils.isEmpty(shader.getVshPath())) {
            renderParams.setVertexShaderPath(dir + shader.getVshPath());
        }
        // With no effect, or an effect without orientation, all three orientation axes are set to
        // 0 explicitly rather than left unset.
        if(effect != null && effect.getOrientation()!=null){
            renderParams.setOrientationX(effect.getOrientation().getX());
            renderParams.setOrientationY(effect.getOrientation().getY());
            renderParams.setOrientationZ(effect.getOrientation().getZ());
        } else {
            renderParams.setOrientationX(0f);
            renderParams.setOrientationY(0f);
            renderParams.setOrientationZ(0f);
        }
        // Intensity is the only value taken from the effect beyond orientation; a null effect, as
        // used for the whole-span FXS track, gives intensity 0.
        if(effect != null){
            if (!TextUtils.isEmpty(shader.getFshPath())) {
                renderParams.setFragmentShaderPath(dir + shader.getFshPath());
            }
            if (!TextUtils.isEmpty(shader.getVshPath())) {
                renderParams.setVertexShaderPath(dir + shader.getVshPath());
            }
            renderParams.setIntensity(effect.getIntensity());
        } else {
            // 默认0
            renderParams.setIntensity(0f);
        }

        return renderParams;
    }

    /**
     * 关键帧上的滤镜优先，否则使用素材自身的滤镜参数
     */
    private static PreviewHost createFilterEffect(String dir, MaterialShaderBean effect, MaterialShaderBean filter){
        // Starts with an empty path, so when neither the keyframe filter nor the material filter
        // is present the path ends up as dir alone.
        PreviewHost previewHost = new PreviewHost();
        String filterPath = "";
        if(effect != null){
            filterPath = effect.getPath();
            previewHost.setIntensity(effect.getCurrentValue());
        } else {
            if(filter != null){
                filterPath = filter.getPath();
                previewHost.setIntensity(filter.getCurrentValue());
            }
        }
        // 命中时使用本地缓存中的滤镜素材路径
        if(MaterialIdMatcher.matches(filter.getId(), filterPath)){
            FilterMaterial filterMaterial= (FilterMaterial) MaterialBoxManager.getInstance().finerMaterialLocalCache(filter.getId());
            if(filterMaterial != null){
                previewHost.setFilterPath(filterMaterial.getPath());
            }
        } else {
            // Otherwise the filter path is relative to the theme directory; for example dir
            // "/theme/" and path "lut.png" give "/theme/lut.png".
            previewHost.setFilterPath(dir + filterPath);
        }
        return previewHost;
    }

    /**
     * Builds a single filter track that spans the segment's absolute target range, start to end,
     * at the shader's current intensity.
     */
    public static RenderTrackItem createFilterTrack(SegmentsBean segment, MaterialShaderBean shader, String dir) {
        // filter track
        RenderTrackItem filterTrack = new RenderTrackItem();
        PreviewHost previewHost = new PreviewHost();
        // The dir argument is used as the full filter path here, with nothing appended.
        previewHost.setFilterPath(dir);
        previewHost.setIntensity(shader.getCurrentValue());
        filterTrack.setStartTime(segment.getTarget_timerange().getStart());
        filterTrack.setEndTime(segment.getTarget_timerange().getEnd());
        filterTrack.setEffect(previewHost);

        return filterTrack;
    }

    /**
     * Wraps a video file as a source object that spans the segment's target range and scales it to
     * cover the pad, with the split shader as a child track.
     */
    public static SourceRenderObject createVideoTrack(String videoPath, SegmentsBean segment, int padWidth, int padHeight) {
        FileDataSource fdsVideo = new FileDataSource(videoPath);

        int width = fdsVideo.getWidth();
        int height = fdsVideo.getHeight();
        // Only half the decoded width is visible after the split shader, so the aspect ratio is
        // based on width / 2.
        int finalWidth = width / 2;

        SourceRenderObject proVideoDataSource = new SourceRenderObject(fdsVideo);
        proVideoDataSource.setSource(fdsVideo);
        proVideoDataSource.setFlipped(false);
        proVideoDataSource.setDynamicOverride(true);

        proVideoDataSource.setStartTime(segment.getTarget_timerange().getStart());
        proVideoDataSource.setEndTime(segment.getTarget_timerange().getEnd());
        // Worked example: a 1920x1080 video gives finalWidth 960 and ratio 960/1080 ≈ 0.889.
        final float ratio = (float) finalWidth / height;
        float padRatio = (float) padWidth / padHeight;
        float scale = 0f;
        // Cover scaling: for a 1920x1080 pad, padRatio 1.778 > 0.889, so scale = 1920 / (1080 ×
        // 0.889) = 2; for a 1080x1920 pad, padRatio 0.5625, so scale = 1920 / (1080 / 0.889) ≈
        // 1.58.
        if(padRatio > ratio) {
            scale = padWidth / (padHeight * ratio);
        } else {
            scale = padHeight / (padWidth / ratio);
        }
        proVideoDataSource.setScaleX(scale);
        proVideoDataSource.setScaleY(scale);
        proVideoDataSource.setAspectRatio(ratio);
        proVideoDataSource.setDisplayMode(1);

        RenderParams effect = new RenderParams();
        effect.setFragmentShaderSource(SPLIT_SHADER_SOURCE);

        RenderTrackItem<RenderParams> videoFilterTrack = new RenderTrackItem<>();
        videoFilterTrack.setEffect(effect);
        // The child track's times are relative to the owning object, so it runs from 0 to the
        // segment's duration, not from its absolute start.
        videoFilterTrack.setStartTime(0);
        videoFilterTrack.setEndTime(segment.getTarget_timerange().getDuration());
        proVideoDataSource.addTrack(videoFilterTrack);

        return proVideoDataSource;
    }

    /**
     * Same path and intensity rules as createShaderEffect, but the result is a ShaderRenderObject
     * and no orientation is set; a null effect gives intensity 0.
     */
    private static ShaderRenderObject createEffectLayer(String dir, EffectBean effect, MaterialShaderBean shader){
        ShaderRenderObject renderLayer = new ShaderRenderObject();
        if (!TextUtils.isEmpty(shader.getFshPath())) {
            renderLayer.setFragmentShaderPath(dir + shader.getFshPath());
        }
        if (!TextUtils.isEmpty(shader.getVshPath())) {
            renderLayer.setVertexShaderPath(dir + shader.getVshPath());
        }
        if(effect != null){
            if (!TextUtils.isEmpty(shader.getFshPath())) {
                renderLayer.setFragmentShaderPath(dir + shader.getFshPath());
            }
            if (!TextUtils.isEmpty(shader.getVshPath())) {
                renderLayer.setVertexShaderPath(dir + shader.getVshPath());
            }
            renderLayer.setIntensity(effect.getIntensity());
        } else {
            // 默认0
            renderLayer.setIntensity(0f);
        }
        return renderLayer;
    }
    /**
     * Applies the same per-part copy as createTransform directly onto a render object; a null
     * transform does nothing, and missing parts leave the object's current values unchanged.
     */
    public static void applyTransform(TransformBean transform, RenderObject renderObject) {

        if (transform == null) {
            return;
        }

        if (transform.getScale() != null) {
            renderObject.setScaleX(transform.getScale().getX());
            renderObject.setScaleY(transform.getScale().getY());
            renderObject.setScaleZ(transform.getScale().getZ());
        }

        if(transform.getRotation() != null){
            renderObject.setRotationX(transform.getRotation().getX());
            renderObject.setRotationY(transform.getRotation().getY());
            renderObject.setRotationZ(transform.getRotation().getZ());
        }

        if (transform.getTranslation() != null) {
            renderObject.setTranslationX(transform.getTranslation().getX());
            renderObject.setTranslationY(transform.getTranslation().getY());
            renderObject.setTranslationZ(transform.getTranslation().getZ());
        }

        if(transform.getAlpha() != null){
            renderObject.setAlpha(transform.getAlpha().floatValue());
        }

        if(transform.getMirrorType() != null){
            renderObject.setMirrorType(transform.getMirrorType().intValue());
        }
    }

    /**
     * Filter entry point; PreviewHost is the fallback effect, which applyKeyframeTrack only uses
     * when there are no keyframes, since its switch has no filter case.
     */
    public static void addFilterKeyframes(String dir, Long materialId, List<KeyframesResBean> keyframesResBeens,
                                                SegmentsBean segmentsBean, List<MaterialShaderBean> materialShader, RenderObject renderObject) {

        applyKeyframeTrack(FILTER_TYPE, dir, materialId, keyframesResBeens, new PreviewHost(), segmentsBean, materialShader, renderObject);
    }

    /**
     * FXS entry point; the returned object is non-null only when the matching shader has a media
     * path, and that object is returned to the caller rather than added to renderObject.
     */
    public static SourceRenderObject addFxsKeyframes(String dir, Long materialId, List<KeyframesResBean> keyframesResBeens,
                                              SegmentsBean segmentsBean, List<MaterialShaderBean> materialShaderBeens, RenderObject renderObject) {
        return applyKeyframeTrack(FXS_TYPE, dir, materialId, keyframesResBeens, new RenderParams(), segmentsBean, materialShaderBeens, renderObject);
    }

    /**
     * Animation entry point; it passes no keyframes, so the animation always gets one timed track
     * from its category and duration.
     */
    public static void addAnimationKeyframes(String dir, Long materialId,
                                             SegmentsBean segmentsBean, List<MaterialShaderBean> materialShaderBeens, RenderObject renderObject) {
        applyKeyframeTrack(ANIMATION_TYPE, dir, materialId, null, new ShaderRenderObject(), segmentsBean, materialShaderBeens, renderObject);
    }

    /**
     * Does nothing and returns null when the shader list is null; materialId must be non-null
     * because it is unboxed for each comparison.
     */
    private static SourceRenderObject applyKeyframeTrack(String type, String dir, Long materialId, List<KeyframesResBean> keyframesResBeens,
                                              RenderEffect firstEffect, SegmentsBean segmentsBean, List<MaterialShaderBean> materialShaderBeens, RenderObject renderObject) {
        if(materialShaderBeens == null) {
            return null;
        }
        // Every shader whose id equals materialId is handled, so duplicate ids add several tracks,
        // except in the FXS path case, which returns on the first match.
        for(int i = 0; i < materialShaderBeens.size(); i ++){
            MaterialShaderBean materialShaderBean = materialShaderBeens.get(i);
            if(materialShaderBean.getId() == materialId.longValue()){
                // Non-empty keyframes switch to per-pair interpolating tracks; animations never
                // do, even when keyframes are passed.
                if(keyframesResBeens != null && keyframesResBeens.size() > 0 && type != ANIMATION_TYPE){
                    addKeyframePairs(dir, type, keyframesResBeens, segmentsBean, materialShaderBean, renderObject);
                } else {

                    RenderEffect videoEffect = firstEffect;
                    RenderTrackItem videoTrack = new RenderTrackItem();
                    switch (type) {
                        case FXS_TYPE:
                            // 如果有path，就是视频素材
                            if (!TextUtils.isEmpty(materialShaderBean.getPath())) {
                                // An FXS shader with a media path becomes its own source object
                                // covering the segment, and this returns at once, so no track is
                                // added to renderObject.
                                return createMaterialTrack(dir, segmentsBean, materialShaderBean);
                            }
                            // A path-less FXS shader becomes one shader track covering the whole
                            // segment, from 0 to its duration, at intensity 0 and orientation
                            // zero.
                            videoEffect = createShaderEffect(dir, (EffectBean) null, materialShaderBean);
                            videoTrack.setStartTime(0);
                            videoTrack.setEndTime(segmentsBean.getTarget_timerange().getDuration());
                            break;
                        case VIDEOS_TYPE:
                            // Takes the segment's static transform as one track over the whole
                            // segment; createTransform needs that transform to be non-null.
                            videoEffect = createTransform(segmentsBean.getTransform());
                            videoTrack.setStartTime(0);
                            videoTrack.setEndTime(segmentsBean.getTarget_timerange().getDuration());

                            break;
                        case ANIMATION_TYPE:
                            videoEffect = createEffectLayer(dir, null, materialShaderBean);
                            //  (in|out|group)
                            if (materialShaderBean.getCategory() != null && !TextUtils.equals(materialShaderBean.getCategory(), "in")) {
                                // A null category or "in" falls to the entrance branch; any
                                // category other than in, out or group leaves the track times
                                // unset.
                                int start = 0;
                                if (TextUtils.equals(materialShaderBean.getCategory(), "out")) {
                                    // 出场动画
                                    start = segmentsBean.getTarget_timerange().getDuration() - materialShaderBean.getDuration();
                                    // Exit example: segment duration 5000 and animation duration
                                    // 800 give a track from 4200 to 5000; an animation of 6000
                                    // clamps start to 0, and its end of 6000 then runs past the
                                    // segment.
                                    if (start < 0) {
                                        start = 0;
                                    }
                                    videoTrack.setStartTime(start);
                                    videoTrack.setEndTime(start + materialShaderBean.getDuration());
                                } else if (TextUtils.equals(materialShaderBean.getCategory(), "group")) {
                                    // A "group" animation runs over the whole segment.
                                    videoTrack.setStartTime(0);
                                    videoTrack.setEndTime(segmentsBean.getTarget_timerange().getDuration());
                                }
                            } else {
                                //默认为入场
                                videoTrack.setStartTime(0);
                                // An entrance animation runs from 0 for its own duration, with no
                                // clamp to the segment length.
                                videoTrack.setEndTime(materialShaderBean.getDuration());
                            }
                            break;

                    }
                    // For FILTER_TYPE without keyframes no switch case runs, so the fallback
                    // effect is attached with no times set.
                    videoTrack.setEffect(videoEffect);
                    renderObject.addTrack(videoTrack);
                }
            }
        }
        // Every path other than the FXS media case returns null, because tracks are added to
        // renderObject.
        return null;
    }

    /**
     * Applies the media bean matching materialId as background: blur takes priority, then a solid
     * color, then a media path, and only one of these is applied per match.
     */
    public static void applyMediaMaterial(Long materialId, SegmentsBean segmentsBean, List<MediaBean> mediaBeens, RenderObject renderObject){
        if(mediaBeens == null) {
            return;
        }
        for(int i = 0; i < mediaBeens.size(); i ++){
            MediaBean materialShaderBean = mediaBeens.get(i);
            if(materialShaderBean.getId() == materialId.longValue()){
                // Any positive blur value turns on blur fill with that value as the radius and
                // skips the color and path.
                if(materialShaderBean.getBlur() > 0){
                    renderObject.setBlurEnabled(true);
                    renderObject.setBlurFill(true);
                    renderObject.setBlurRadius(materialShaderBean.getBlur());
                } else if(!TextUtils.isEmpty(materialShaderBean.getColor())){
                    // Converts a "0x" hex string to Android color form, for example "0xFF00FF" →
                    // "#ff00ff"; Color.parseColor throws IllegalArgumentException on any string it
                    // cannot parse.
                    renderObject.setBackgroundColor(Color.parseColor(materialShaderBean.getColor().toLowerCase().replace("0x", "#")));
                } else if(!TextUtils.isEmpty(materialShaderBean.getPath())){
                    renderObject.setMediaPath(materialShaderBean.getPath());
                }
            }
        }
    }

    /**
     * Returns the segment's keyframes in keyframe_ref order, with a time-0 copy of the first match
     * put in front when that match starts after 0.
     */
    public static List<KeyframesResBean> copyKeyframesForSegment(List<KeyframesResBean> keyframesResBeens,
                                                             SegmentsBean segmentsBean){
        List<KeyframesResBean> result = new ArrayList<>();
        List<Long> segKeyframeRefs = segmentsBean.getKeyframe_ref();
        boolean firstKeyframe = false;
        if(segKeyframeRefs!= null && keyframesResBeens != null) {
            for (Long segKeyframe : segKeyframeRefs) {
                for (KeyframesResBean keyframesResBean : keyframesResBeens) {
                    if(keyframesResBean.getId() == segKeyframe.longValue()){
                        // Only the first match overall is checked, so a ref list whose first
                        // keyframe is at 1000 gives [copy@0, kf@1000, ...], while one starting at
                        // 0 adds no copy.
                        if(firstKeyframe == false){
                            firstKeyframe = true;
                            if (keyframesResBean.getTime() != 0) {
                                KeyframesResBean firstBean = new KeyframesResBean();
                                firstBean.setTransform(keyframesResBean.getTransform());
                                firstBean.setEffect(keyframesResBean.getEffect());
                                firstBean.setFilter(keyframesResBean.getFilter());
                                firstBean.setTime(0);
                                result.add(firstBean);
                            }
                        }
                        result.add(keyframesResBean);
                    }
                }
            }
        } else {
            // Returns null, not an empty list, when either the segment's refs or the keyframe list
            // is null; with no matching ids the result is an empty list.
            return null;
        }
        return result;
    }

    /**
     * Groups the segment's keyframes by what they animate: transforms under "transform" and
     * effects or filters under their material id; missing inputs give an empty map.
     */
    public static HashMap<String, List<KeyframesResBean>> groupKeyframesByType(List<KeyframesResBean> keyframesResBeens,
                                                             SegmentsBean segmentsBean) {
        HashMap<String, List<KeyframesResBean>> map = new HashMap<>();
        List<Long> segKeyframeRefs = segmentsBean.getKeyframe_ref();
        if (segKeyframeRefs != null && keyframesResBeens != null) {
            for (Long segKeyframe : segKeyframeRefs) {
                for (KeyframesResBean keyframesResBean : keyframesResBeens) {
                    if (keyframesResBean.getId() == segKeyframe.longValue()) {
                        // Iteration follows keyframe_ref order, so each group list stays in that
                        // order, and a ref listed twice is grouped twice.
                        groupKeyframe(keyframesResBean, map, segmentsBean);
                    }
                }
            }
        } else {
            return new HashMap<>();
        }
        return map;
    }

    /**
     * A keyframe carrying both an effect and a filter is added twice to the same material-id
     * group, and one carrying a transform and an effect appears in two groups.
     */
    private static void groupKeyframe(KeyframesResBean keyframesResBean, HashMap<String, List<KeyframesResBean>> map, SegmentsBean segmentsBean){
        if (keyframesResBean.getTransform() != null){
            addKeyframeToGroup(keyframesResBean, map, TRANSFORM_TYPE, segmentsBean);
        }

        if (keyframesResBean.getEffect() != null) {
            // Empty-string concatenation turns the id into the map key, for example material id 12
            // → "12".
            addKeyframeToGroup(keyframesResBean, map, "" + keyframesResBean.getMaterial_id(), segmentsBean);
        }

        if (keyframesResBean.getFilter() != null) {
            addKeyframeToGroup(keyframesResBean, map, "" + keyframesResBean.getMaterial_id(), segmentsBean);
        }
    }

    /**
     * Appends the keyframe to its group list, creating the list on the first use of a key and
     * putting a time-0 copy in front when that first keyframe is not at 0.
     */
    private static void addKeyframeToGroup(KeyframesResBean keyframesResBean, HashMap<String, List<KeyframesResBean>> map, String key, SegmentsBean segmentsBean){
        List<KeyframesResBean> frames = map.get(key);
        if(frames == null) {
            frames = new ArrayList<>();
        }
        // Changes the keyframe's own transform so it takes the segment's mirror type; this holds
        // for every group the keyframe is added to, not only the transform group.
        if(keyframesResBean.getTransform() != null && segmentsBean.getTransform() != null) {
            keyframesResBean.getTransform().setMirrorType(segmentsBean.getTransform().getMirrorType());
        }
        // The time-0 copy is only ever added when the group is still empty, so each group gets at
        // most one copy.
        if(frames.size() == 0){
            if(keyframesResBean.getTime() != 0) {
                KeyframesResBean object = new KeyframesResBean();
                object.setTransform(keyframesResBean.getTransform());
                object.setEffect(keyframesResBean.getEffect());
                object.setFilter(keyframesResBean.getFilter());
                object.setTime(0);
                frames.add(object);
                map.put(key, frames);
            }
        }
        frames.add(keyframesResBean);
        map.put(key, frames);
    }

    /**
     * Looks up a group by key, falling back to the "0" group, which is what groupKeyframe produces
     * for material id 0; returns null if neither key exists.
     */
    public static List<KeyframesResBean> getKeyframesByKey(HashMap<String, List<KeyframesResBean>> map, String key){
        List<KeyframesResBean> frames = map.get(key);
        if (frames == null) {
            frames = map.get("0");
        }
        return frames;
    }

    /**
     * Adds one track per consecutive keyframe pair, interpolating effect to targetEffect, plus a
     * hold track from the last keyframe to the end of the render object.
     */
    public static void addKeyframePairs(String dir, String type, List<KeyframesResBean> keyframes, SegmentsBean segmentsBean,
                                        MaterialShaderBean shader, RenderObject renderObject) {

        // Keyframe times are relative to the segment, so on a RenderLayer they are moved by the
        // segment's absolute start; on other objects the tracks use the relative times.
        int start = 0;
        if (renderObject instanceof RenderLayer) {
            start = segmentsBean.getTarget_timerange().getStart();
        }
        // Example: keyframes at 0, 1000 and 2500 on a RenderLayer starting at 2000 give tracks
        // 2000–3000 and 3000–4500; a list of fewer than two keyframes adds no pair tracks.
        for (int i = 0; i < keyframes.size() - 1; i++ ){
            KeyframesResBean keyframesResBean1 = keyframes.get(i);
            KeyframesResBean keyframesResBean2 = keyframes.get(i + 1);
            RenderEffect renderEffect1 = createKeyframeItem(dir, type, keyframesResBean1, shader);
            RenderEffect renderEffect2 = createKeyframeItem(dir, type, keyframesResBean2, shader);
            RenderTrackItem track = new RenderTrackItem<>();
            track.setEffect(renderEffect1);
            track.setTargetEffect(renderEffect2);
            track.setStartTime(keyframesResBean1.getTime() + start);
            track.setEndTime(keyframesResBean2.getTime() + start);
            renderObject.addTrack(track);
        }

        // A hold track is added only when the object's length is greater than the last keyframe
        // time; both of its ends get the same keyframe values.
        if (keyframes.size() > 0){
            KeyframesResBean lastKeyframe = keyframes.get(keyframes.size() - 1);
            if (renderObject.getEndTime() - renderObject.getStartTime() > lastKeyframe.getTime()){
                RenderEffect renderEffect1 = createKeyframeItem(dir, type, lastKeyframe, shader);
                RenderEffect renderEffect2 = createKeyframeItem(dir, type, lastKeyframe, shader);
                RenderTrackItem track = new RenderTrackItem<>();
                track.setEffect(renderEffect1);
                track.setTargetEffect(renderEffect2);
                track.setStartTime(lastKeyframe.getTime() + start);
                // Continuing the example with an object length of 4000, the hold track runs from
                // 2500 + 2000 = 4500 to 4000 + 2000 = 6000.
                track.setEndTime(renderObject.getEndTime() - renderObject.getStartTime() + start);
                renderObject.addTrack(track);
            }
        }
    }

    /**
     * Collects the segment's keyframes in the same way as copyKeyframesForSegment, then adds only
     * the pair tracks, with no hold track at the end; refs and keyframes must be non-null because
     * both are iterated directly.
     */
    public static void addKeyframeSegments(String dir, String type, SegmentsBean segmentsBean,
                                           MaterialShaderBean shader, List<KeyframesResBean> keyframesResBeens, RenderObject renderObject) {

        List<KeyframesResBean> copyKeyframes = new ArrayList<>();
        List<Long> segKeyframeRefs = segmentsBean.getKeyframe_ref();
        boolean firstKeyframe = false;
        for (Long segKeyframe : segKeyframeRefs) {
            for (KeyframesResBean keyframesResBean : keyframesResBeens) {
                if (keyframesResBean.getId() == segKeyframe.longValue()) {
                    if (firstKeyframe == false) {
                        firstKeyframe = true;
                        if (keyframesResBean.getTime() != 0) {
                            KeyframesResBean firstBean = new KeyframesResBean();
                            firstBean.setTransform(keyframesResBean.getTransform());
                            firstBean.setEffect(keyframesResBean.getEffect());
                            firstBean.setFilter(keyframesResBean.getFilter());
                            firstBean.setTime(0);
                            copyKeyframes.add(firstBean);
                        }
                    }
                    copyKeyframes.add(keyframesResBean);
                }
            }
        }
        // Same RenderLayer offset rule as addKeyframePairs: absolute start for layers, 0
        // otherwise.
        int start = 0;
        if (renderObject instanceof RenderLayer) {
            start = segmentsBean.getTarget_timerange().getStart();
        }
        for (int i = 0; i < copyKeyframes.size() - 1; i++) {
            RenderEffect targetTransform1 = createKeyframeItem(dir, type, copyKeyframes.get(i), shader);
            RenderEffect targetTransform2 = createKeyframeItem(dir, type, copyKeyframes.get(i + 1), shader);

            RenderTrackItem track = new RenderTrackItem<>();
            track.setEffect(targetTransform1);
            track.setTargetEffect(targetTransform2);
            track.setStartTime(copyKeyframes.get(i).getTime() + start);
            track.setEndTime(copyKeyframes.get(i + 1).getTime() + start);
            renderObject.addTrack(track);
        }
    }

    /**
     * Maps a type to its keyframe effect: videos → transform params, fxs → shader params from the
     * keyframe effect, filter → preview host that prefers the keyframe's filter.
     */
    private static RenderEffect createKeyframeItem(String dir, String type, KeyframesResBean keyframesResBean, MaterialShaderBean shader) {
        switch (type) {
            case VIDEOS_TYPE:
                return createTransform(keyframesResBean.getTransform());
            case FXS_TYPE:
                return createShaderEffect(dir, keyframesResBean.getEffect(), shader);
            case FILTER_TYPE:
                return createFilterEffect(dir, keyframesResBean.getFilter(), shader);
        }

        // Any other type, including animation, gives a null effect.
        return null;
    }

    /**
     * Creates a source object that plays the shader's media file under its own fsh/vsh shaders
     * over the segment's absolute range, then applies the segment transform.
     */
    public static SourceRenderObject createMaterialTrack(String dir, SegmentsBean segmentsBean, MaterialShaderBean materialShaderBean) {
        SourceRenderObject fxsObj = new SourceRenderObject();
        fxsObj.setSource(new FileDataSource(dir + materialShaderBean.getPath()));

        int start = segmentsBean.getTarget_timerange().getStart();
        // This value is the segment's end time, so the object spans start to end and the child
        // track length is end minus start.
        int duration = segmentsBean.getTarget_timerange().getEnd();

        RenderTrackItem videoFilterTrack = new RenderTrackItem();

        RenderParams params = new RenderParams();
        if (!TextUtils.isEmpty(materialShaderBean.getFshPath())) {
            params.setFragmentShaderPath(dir + materialShaderBean.getFshPath());
        }
        if (!TextUtils.isEmpty(materialShaderBean.getVshPath())) {
            params.setVertexShaderPath(dir + materialShaderBean.getVshPath());
        }
        videoFilterTrack.setEffect(params);

        videoFilterTrack.setStartTime(0);
        // The child track runs in relative time, for example a segment from 2000 to 5000 gives
        // 0–3000.
        videoFilterTrack.setEndTime(duration - start);

        fxsObj.setAspectRatio((float) materialShaderBean.getWidth() / materialShaderBean.getHeight());
        fxsObj.setDisplayMode(materialShaderBean.getMode());
        fxsObj.setStartTime(start);
        fxsObj.setEndTime(duration);
        fxsObj.addTrack(videoFilterTrack);
        fxsObj.setBlendMode(materialShaderBean.getBlendMode());

        // A null segment transform leaves the object untransformed, because applyTransform returns
        // early.
        applyTransform(segmentsBean.getTransform(), fxsObj);
        return fxsObj;
    }

    /**
     * Returns the larger of the given duration and the latest end time of any video or audio file
     * source in the tree; images and other nodes do not count.
     */
    public static int getMaxDuration(RenderObject renderObject, int duration) {
        if (renderObject instanceof SourceRenderObject) {
            MediaNode source = ((SourceRenderObject) renderObject).getSource();
            if (source != null && source instanceof FileDataSource) {
                if (((FileDataSource) source).isVideoFile() || ((FileDataSource) source).isAudioFile()) {
                    duration = Math.max(renderObject.getEndTime(), duration);
                }
            }
        } else if (renderObject instanceof RenderGroup) {
            RenderGroup renderGroup = (RenderGroup) renderObject;
            for (int i = 0; i < renderGroup.getChildCount(); i++) {
                // Each child result is already at least duration, so the max carries the running
                // value through siblings and nested groups.
                duration = Math.max(getMaxDuration(renderGroup.getChild(i), duration), duration);
            }
        }
        return duration;
    }

    /**
     * Walks the tree and returns the file source of the requested kind with the greatest
     * getScale(); ties keep the one found first, and objects in filteredRenderObjects are skipped.
     */
    public static SourceRenderObject findLongestTrack(String contentType, RenderObject renderObject, SourceRenderObject longestTrack, List<RenderObject> filteredRenderObjects) {
        if (renderObject instanceof SourceRenderObject && !filteredRenderObjects.contains(renderObject)) {
            SourceRenderObject sourceRenderObject = (SourceRenderObject) renderObject;
            MediaNode source = sourceRenderObject.getSource();
            if (source != null && source instanceof FileDataSource) {
                switch (contentType) {
                    case "video":
                        // "video" means a file that has both video and audio tracks.
                        if (((FileDataSource) source).hasVideoTrack() && ((FileDataSource) source).hasAudioTrack() && (longestTrack == null || longestTrack.getScale() < sourceRenderObject.getScale())) {
                            longestTrack = sourceRenderObject;
                        }
                        break;
                    case "audio":
                        // "audio" means an audio-only file, so video files with sound are excluded
                        // here.
                        if (((FileDataSource) source).hasAudioTrack() && !((FileDataSource) source).hasVideoTrack() && (longestTrack == null || longestTrack.getScale() < sourceRenderObject.getScale())) {
                            longestTrack = sourceRenderObject;
                        }
                        break;
                }

            }
        } else if (renderObject instanceof RenderGroup) {
            RenderGroup renderGroup = (RenderGroup) renderObject;
            for (int i = 0; i < renderGroup.getChildCount(); i++) {
                longestTrack = findLongestTrack(contentType, renderGroup.getChild(i), longestTrack, filteredRenderObjects);
            }
        }
        return longestTrack;
    }

    /**
     * Sets the volume on every matching file source in the tree, skipping objects in
     * filteredRenderObjects.
     */
    public static void setVolumeOnTracks(String contentType, RenderObject renderObject, float volume, List<RenderObject> filteredRenderObjects) {
        if (renderObject instanceof SourceRenderObject && !filteredRenderObjects.contains(renderObject)) {
            SourceRenderObject sourceRenderObject = (SourceRenderObject) renderObject;
            MediaNode source = sourceRenderObject.getSource();
            if (source != null && source instanceof FileDataSource) {
                switch (contentType) {
                    // Unlike findLongestTrack, "audio" here matches any file with an audio track,
                    // including videos with sound.
                    case "audio":
                        if (((FileDataSource) source).hasAudioTrack()) {
                            sourceRenderObject.setVolume(volume);
                        }
                        break;
                    case "video":
                        if (((FileDataSource) source).hasVideoTrack() && ((FileDataSource) source).hasAudioTrack()) {
                            sourceRenderObject.setVolume(volume);
                        }
                        break;
                }
            }
        } else if (renderObject instanceof RenderGroup) {
            RenderGroup renderGroup = (RenderGroup) renderObject;
            for (int i = 0; i < renderGroup.getChildCount(); i++) {
                setVolumeOnTracks(contentType, renderGroup.getChild(i), volume, filteredRenderObjects);
            }
        }
    }

    /**
     * Kind 2 resources become a frame sequence built from the files in a directory; every other
     * kind becomes a single media source through createMediaTrack.
     */
    public static RenderObject createTrackFromMaterial(ThemeResource materialBean, SegmentsBean segment) {
        RenderObject targetTrack = null;
        // A kind 2 resource whose path is not a directory gives null.
        if (materialBean.getKind() == 2) {
            RenderItemList renderItemList = new RenderItemList();
            File dir = new File(materialBean.getPath());
            // listFiles returns null on an I/O error, which is treated as an empty folder; files
            // are added in listFiles order and subfolders are skipped.
            if (dir.isDirectory()) {
                targetTrack = renderItemList;
                File[] imageFiles = dir.listFiles();
                if (imageFiles == null) {
                    imageFiles = new File[0];
                }
                int imgCount = 0;
                for (File file : imageFiles) {
                    if (!file.isDirectory()) {
                        imgCount++;
                        renderItemList.addSource((MediaSource) new FileDataSource(file.getAbsolutePath()));
                    }
                }
                if (imgCount > 0) {
                    // The resource duration is divided evenly across frames, for example 2000 over
                    // 8 images gives 250 per frame; an empty folder leaves the frame duration
                    // unset.
                    renderItemList.setFrameDuration(materialBean.getDuration() / imgCount);
                }
                renderItemList.setBlendMode(materialBean.getBlendMode());
                renderItemList.setDisplayMode(materialBean.getMode());
                if(materialBean.getWidth() > 0 && materialBean.getHeight()  > 0){
                    renderItemList.setAspectRatio((float) materialBean.getWidth() / materialBean.getHeight());
                }
            }
        }else{
             targetTrack = createMediaTrack(materialBean, segment);
        }
        return targetTrack;
    }

    /**
     * Wraps the resource file as a source object; blend and display mode and the aspect ratio are
     * set only for video, image and paster types, and volume follows the segment or the type.
     */
    public static RenderObject createMediaTrack(ThemeResource materialBean, SegmentsBean segment) {
        SourceRenderObject proImageDataSource = new SourceRenderObject();
        proImageDataSource.setSource(new FileDataSource(materialBean.getPath()));

        // The aspect ratio is set only when both dimensions are positive, which avoids dividing by
        // a zero height.
        if (!TextUtils.isEmpty(materialBean.getType()) &&
                (materialBean.getType().equals("video")
                        || materialBean.getType().equals("image")
                        || materialBean.getType().equals("paster"))) {
            switch (materialBean.getType()) {
                case "video":
                case "image":
                case "paster":
                    proImageDataSource.setBlendMode(materialBean.getBlendMode());
                    proImageDataSource.setDisplayMode(materialBean.getMode());
                    break;
            }
            if (materialBean.getWidth() > 0 && materialBean.getHeight() > 0) {
                proImageDataSource.setAspectRatio((float) materialBean.getWidth() / materialBean.getHeight());
            }
        }
        // 如果设置音量了，就要用设置的音量
        if (segment.getVolume() != null) {
            // A volume set on the segment overrides the type default: a positive value is used and
            // sets flipped to true, while zero or less mutes and sets it to false.
            if (segment.getVolume() > 0.0f) {
                proImageDataSource.setVolume(segment.getVolume());
                proImageDataSource.setFlipped(true);
            } else {
                proImageDataSource.setFlipped(false);
                proImageDataSource.setVolume(0.0f);
            }
        } else {
            // Without a segment volume, audio and video play at full volume 1.0 with flipped true,
            // and all other types are muted.
            if (TextUtils.equals(materialBean.getType(), "audio") || TextUtils.equals(materialBean.getType(), "video")) {
                proImageDataSource.setFlipped(true);
                proImageDataSource.setVolume(1.0f);
            } else {
                proImageDataSource.setFlipped(false);
                proImageDataSource.setVolume(0.0f);
            }
        }
        return proImageDataSource;
    }

    /**
     * 将目标集合经过循环对齐拷贝到列表中
     */
    public static ArrayList<String> padListCyclic(List<String> target, int expectSize) {
        // Always returns a new list that starts with all of target; nothing is added when target
        // is empty or already at least expectSize long.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.addAll(target);
        int size = target.size();
        // Example: [a, b, c] with expectSize 7 needs 4 more and gives [a, b, c, a, b, c, a].
        if (size > 0 && size < expectSize) {
            // 待填充的数量
            int fillNum = expectSize - size;
            for (int i = 0; i < fillNum; i++) {
                // Both branches add target[i % size], since i % size equals i while i < size, so
                // the elements repeat in order however many are missing.
                if (i >= size) {
                    arrayList.add(target.get(i % size));
                } else {
                    arrayList.add(target.get(i));
                }
            }
        }
        return arrayList;
    }
}
