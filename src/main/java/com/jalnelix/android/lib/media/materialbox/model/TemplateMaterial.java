/*
 * Holds one video template's settings and rebuilds them from a JSON body. updateMaterial parses
 * that body with fastjson into a temporary instance, then copies each field into this object
 * through the setters. setClips and setEffects do more than store: they give each clip or effect a
 * resource directory derived from the current effectId, normalize clip colors, and stamp this
 * template's width and height onto every effect. Because of that, effectId, width and height must
 * be set before those two setters run. When a download path is present, updateMaterial afterwards
 * replaces those derived paths with it. getOriginalTempMaterial builds the built-in original
 * template from a bundled asset file.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.materialbox.model.theme.KeyframesBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.MaterialsBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.MutableMaterialsBean;
import com.jalnelix.android.lib.media.materialbox.model.theme.TracksBean;
import melrelor.util4.MaterialFileUtils;
import melrelor.util4.TemplateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 模板{@link Material}实体
 */

public class TemplateMaterial extends Material {


    /**
     * Becomes the effectId of the template built by getOriginalTempMaterial.
     */
    public static final long DEFAULT_TEMPLATE_ID = 12000000000L;

    private static final long serialVersionUID = -245622448261588457L;

    private String desc;

    private String subtitle;

    private String previewURL;

    private String previewVideoURL;

    private int duration;

    private int width;

    private int height;

    private int minCount;

    private int maxCount;

    /**
     * Default -1 also lands here when the parsed JSON has no cover time, because updateMaterial
     * copies the value from a fresh instance that starts at -1 too.
     */
    private int coverTime = -1;

    private int gifCoverTime = -1;

    private List<TemplateClip> clips;

    private List<TemplateEffect> effects;

    private boolean onlyWD;

    //当前模板类型: 0代表照片，1代表视频，2代表图片和视频混合
    private int selectType;

    /**
     * Possible values of selectType, as listed in the comment above that field.
     */
    public static final int IMAGE = 0;
    public static final int VIDEO = 1;
    public static final int MIX = 2;

    private KeyframesBean keyframes;

    private MaterialsBean materials;

    private List<TracksBean> tracks;

    private List<MutableMaterialsBean> mutable_materials;
    //外部图片复用选项,默认复用
    private Boolean mutableRepeat = true;
    //是否是自带模板的原片
    private Boolean originTemplate = false;

    /**
     * updateMaterial only overwrites this when the parsed fps is non-null, so otherwise the
     * current value stays.
     */
    private Integer fps = 30;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    public String getPreviewVideoURL() {
        return previewVideoURL;
    }

    public void setPreviewVideoURL(String previewVideoURL) {
        this.previewVideoURL = previewVideoURL;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getCoverTime() {
        return coverTime;
    }

    public void setCoverTime(int coverTime) {
        this.coverTime = coverTime;
    }

    public int getGifCoverTime() {
        return gifCoverTime;
    }

    public void setGifCoverTime(int gifCoverTime) {
        this.gifCoverTime = gifCoverTime;
    }

    public List<TemplateClip> getClips() {
        return clips;
    }

    /**
     * The list is stored as given, and a null list skips all processing. Only clips with a
     * non-empty path get the resource directory for the current effectId, but every clip has its
     * color normalized.
     */
    public void setClips(List<TemplateClip> clips) {
        this.clips = clips;
        if (this.clips != null) {
            for (TemplateClip clip : this.clips) {
                if ((clip.getPath() != null) && !clip.getPath().isEmpty()) {
                    clip.setParentPath(MaterialFileUtils.getResourceDir(SdkContext.getContext(), effectId));
                }
                clip.setColor(TemplateUtils.normalizeColor(clip.getColor()));
            }
        }

    }

    public List<TemplateEffect> getEffects() {
        return effects;
    }

    /**
     * Every effect gets the resource directory for the current effectId. Each effect also gets the
     * width and height this object has right now, so a later setWidth or setHeight does not reach
     * effects already stored.
     */
    public void setEffects(List<TemplateEffect> effects) {
        this.effects = effects;
        if (this.effects != null) {
            for (TemplateEffect effect : this.effects) {
                effect.setParentPath(MaterialFileUtils.getResourceDir(SdkContext.getContext(), effectId));
            }
        }
        if (this.effects != null) {
            for (TemplateEffect effect : this.effects) {
                effect.setVideoWidth(getWidth());
                effect.setVideoHeight(getHeight());
            }
        }
    }

    public boolean isOnlyWD() {
        return onlyWD;
    }

    public void setOnlyWD(boolean onlyWD) {
        this.onlyWD = onlyWD;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public KeyframesBean getKeyframes() {
        return keyframes;
    }

    public void setKeyframes(KeyframesBean keyframes) {
        this.keyframes = keyframes;
    }

    public List<TracksBean> getTracks() {
        return tracks;
    }

    public void setTracks(List<TracksBean> tracks) {
        this.tracks = tracks;
    }

    public MaterialsBean getMaterials() {
        return materials;
    }

    public void setMaterials(MaterialsBean materials) {
        this.materials = materials;
    }

    public List<MutableMaterialsBean> getMutable_materials() {
        return mutable_materials;
    }

    public void setMutable_materials(List<MutableMaterialsBean> mutable_materials) {
        this.mutable_materials = mutable_materials;
    }

    public Boolean getMutableRepeat() {
        return mutableRepeat;
    }

    public void setMutableRepeat(Boolean mutableRepeat) {
        this.mutableRepeat = mutableRepeat;
    }

    public Boolean getOriginTemplate() {
        return originTemplate;
    }

    public void setOriginTemplate(Boolean originTemplate) {
        this.originTemplate = originTemplate;
    }

    public Integer getFps() {
        return fps;
    }

    public void setFps(Integer fps) {
        this.fps = fps;
    }

    @Override
    public void updateMaterial(String templateBody) {
        try {
            // Fields are copied one by one from this temporary instance, so any field not copied
            // below, such as desc and previewURL, keeps its current value here.
            TemplateMaterial templateMaterial = JSON.parseObject(templateBody, TemplateMaterial.class);
            // setClips runs against this object's effectId, not the temporary instance's, so clip
            // resource directories follow the id already set here.
            setClips(templateMaterial.getClips());
            setTitle(templateMaterial.getTitle());
            setSubtitle(templateMaterial.getSubtitle());
            setMaxCount(templateMaterial.getMaxCount());
            setMinCount(templateMaterial.getMinCount());
            setDuration(templateMaterial.getDuration());
            // Height and width are set before setEffects so that each effect receives this
            // template's new dimensions rather than the old ones.
            setHeight(templateMaterial.getHeight());
            setWidth(templateMaterial.getWidth());
            setEffects(templateMaterial.getEffects());
            setSelectType(templateMaterial.getSelectType());
            setCoverTime(templateMaterial.getCoverTime());
            setGifCoverTime(templateMaterial.getGifCoverTime());
            setOnlyWD(templateMaterial.isOnlyWD());
            setTracks(templateMaterial.getTracks());
            setKeyframes(templateMaterial.getKeyframes());
            setMaterials(templateMaterial.getMaterials());
            setMutable_materials(templateMaterial.getMutable_materials());
            // A missing flag falls back to the field defaults: reuse of external images on, not
            // the original template.
            if (null != templateMaterial.getMutableRepeat()) {
                setMutableRepeat(templateMaterial.getMutableRepeat());
            } else {
                setMutableRepeat(true);
            }
            if (null != templateMaterial.getOriginTemplate()) {
                setOriginTemplate(templateMaterial.getOriginTemplate());
            } else {
                setOriginTemplate(false);
            }
            // An existing preview video URL wins; the parsed one only fills it in when the current
            // value is null or empty.
            if (TextUtils.isEmpty(getPreviewVideoURL())) {
                setPreviewVideoURL(templateMaterial.getPreviewVideoURL());
            }
            if (templateMaterial.getFps() != null) {
                setFps(templateMaterial.getFps());
            }

            // With a download path set, it overrides the directories the setters derived. Every
            // effect gets it as its resource path, and every clip gets it as its parent path,
            // including clips with an empty path that setClips skipped.
            if (!TextUtils.isEmpty(getDownloadPath())) {
                if (getEffects() != null) {
                    for (TemplateEffect effect : getEffects()) {
                        effect.setEffectResPath(getDownloadPath());
                    }
                }

                if (getClips() != null) {
                    for (TemplateClip templateClip : clips) {
                        templateClip.setParentPath(getDownloadPath());
                    }
                }
            }

        } catch (Exception e) {

            // Any exception is only printed. Setters that ran before the failure keep their new
            // values, so the object can be left partly updated.
            e.printStackTrace();
        }
    }

    public static TemplateMaterial getOriginalTempMaterial() {
        // Reads the bundled asset through the SDK-wide context. An IOException is only printed,
        // which leaves content null for the parse below.
        AssetManager assetManager = SdkContext.getContext().getAssets();
        InputStream inputStream = null;
        String content = null;
        try {
            inputStream = assetManager.open("template_origin_content.json");
            content = FileUtils2.readStreamToString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The setters on the parsed instance run before effectId is assigned, so the clip and
        // effect directories derived during parsing do not use DEFAULT_TEMPLATE_ID.
        TemplateMaterial material = JSON.parseObject(content, TemplateMaterial.class);

        material.setTitle("原片");
        material.setEffectId(DEFAULT_TEMPLATE_ID);
        // The asset name stands in as the download path. updateMaterial later uses this value to
        // override clip and effect paths.
        material.setDownloadPath("template_origin_content.json");
        material.setOriginTemplate(true);

        return material;
    }

    @Override
    public void setDownloadPath(String downloadPath) {
        // Only delegates to the parent class; this override adds no behavior of its own.
        super.setDownloadPath(downloadPath);
    }

    @Override
    public String toString() {
        // Lists only the scalar fields plus clips and effects; keyframes, materials, tracks,
        // mutable materials, the two Boolean flags and fps are left out.
        return "TemplateMaterial{" +
                "desc='" + desc + '\'' +
                ", subTitle='" + subtitle + '\'' +
                ", previewURL='" + previewURL + '\'' +
                ", previewVideoURL='" + previewVideoURL + '\'' +
                ", duration=" + duration +
                ", width=" + width +
                ", height=" + height +
                ", minCount=" + minCount +
                ", maxCount=" + maxCount +
                ", onlyWD=" + onlyWD +
                ", selectType=" + selectType +
                ", videoCoverTime=" + coverTime +
                ", videoGifCoverTime=" + gifCoverTime +
                ", clips=" + clips +
                ", effects=" + effects +
                ", effectId=" + effectId +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", assetUrl='" + assetUrl + '\'' +
                ", downloadPath='" + downloadPath + '\'' +
                '}';
    }
}
