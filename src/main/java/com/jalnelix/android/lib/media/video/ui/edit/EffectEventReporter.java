/*
 * Reports the materials a user applied in the video editor (filter, caption bubbles, pasters, fx
 * effects and music) to StatsReporter, all under the VIDEO_EDIT report key with a sceneType entry
 * and a distinct event name. Each report method returns the material ids it sent, either as one
 * long or as a list. reportCreativeApplied accepts a list of such id lists, serializes it to JSON
 * and sends it both as an event and, with the session id, to TriggerTranscodeReporter. Captions
 * and pasters are read from the sticker container passed in, fx effects from the StoryBoard
 * singleton's models matched against a WdEffectFragment's materials, and music from StoryBoard's
 * current track. The class keeps no state of its own.
 */
package com.jalnelix.android.lib.media.video.ui.edit;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalnelix.android.lib.media.base.BaseModel;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.base.util.TaskRunner;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.EffectMaterial;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.MaterialBusinessType;
import com.jalnelix.android.lib.media.materialbox.uteventdata.BubbleEventInfo;
import com.jalnelix.android.lib.media.materialbox.uteventdata.FxEventInfo;
import com.jalnelix.android.lib.media.materialbox.uteventdata.PasterEventInfo;
import com.jalnelix.android.lib.media.ugckit.StoryBoard;
import com.jalnelix.android.lib.media.ugckit.model.EffectModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterInfo;
import com.jalnelix.android.lib.media.video.ui.edit.wdeffect.WdEffectFragment;

import framework.sticker.FontBubbleSticker;
import framework.stats.StatsReporter;
import framework.stats.TriggerTranscodeReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EffectEventReporter {

    /**
     * 上报选中滤镜信息
     */
    public static long reportFilterApplied(FilterInfo filter) {
        // No event is sent and 0 is returned for a null filter or for a material whose title
        // equals this literal; a filter with a null material gets past this check and is still
        // reported.
        if (filter == null || (filter.getMaterial() != null && TextUtils.equals(filter.getMaterial().getTitle(), "原图"))) {
            return 0;
        }
        try {
            String reportKey = StatsReporter.getReportKey(MaterialBusinessType.VIDEO_EDIT);
            Map<String, Object> params = new HashMap<>();
            params.put("sceneType", MaterialBusinessType.VIDEO_EDIT);
            params.put("id", filter != null && filter.getMaterial() != null ? filter.getMaterial().getEffectId() : 0);
            params.put("name", filter != null && filter.getMaterial() != null ? filter.getMaterial().getTitle() : "无");
            // A null material yields id 0, the placeholder name and level 0; otherwise the level
            // is scaled by ten, so a level of 5 is sent as 0.5.
            params.put("level", filter != null && filter.getMaterial() != null ? (filter.getLevel()/10.0f) : 0);
            //0 静态 1 动态 2 shader
            boolean isLut = filter != null && filter.getMaterial() != null && filter.getMaterial().getFilterType() == 1;
            boolean isShader = filter != null && filter.getMaterial() != null && (!TextUtils.isEmpty(filter.getMaterial().getFshPath()) || !TextUtils.isEmpty(filter.getMaterial().getVshPath()));
            // Shader paths take precedence over the LUT flag: a material with filter type 1 and a
            // fragment shader path is sent as type 2.
            params.put("type", isShader ? 2 : (isLut ? 1 : 0));
            StatsReporter.report(reportKey, "appliedFilter", params);
            try {
                // If the material is null this throws, the inner catch logs it and 0 is returned,
                // but the event above has already been sent.
                return Long.valueOf(filter.getMaterial().getEffectId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 上报选中字幕贴纸信息
     */
    public static List<Long> reportCaptionsApplied(RuleLineElementContainerView mSSC) {
        List<StickerElement> list = mSSC.getElementList();
        List<FontBubbleSticker> currentTiFlowerFontBubbleStickValues = new ArrayList<>();
        // Only FontBubbleSticker elements count as captions; other stickers are left to
        // reportPastersApplied.
        for (StickerElement stickerElement : list) {
            if (stickerElement instanceof FontBubbleSticker) {
                currentTiFlowerFontBubbleStickValues.add((FontBubbleSticker) stickerElement);
            }
        }
        List<Long> caption = new ArrayList<>();
        // With no caption stickers the method returns an empty list without sending an event.
        if (currentTiFlowerFontBubbleStickValues.size() < 1) {
            return caption;
        }
        String reportKey = StatsReporter.getReportKey(MaterialBusinessType.VIDEO_EDIT);
        Map<String, Object> params = new HashMap<>();

        params.put("sceneType", MaterialBusinessType.VIDEO_EDIT);

        BubbleEventInfo fontBubble;
        JSONArray jsonArray = new JSONArray();
        for (FontBubbleSticker stickValue : currentTiFlowerFontBubbleStickValues) {
            fontBubble = new BubbleEventInfo();
            BubbleMaterial bubbleMaterial = stickValue.getParams().wordParamsInfo.getBubbleInfo();
            // A failure reading text or rotation leaves those fields unset, but the caption is
            // still reported.
            try {
            fontBubble.setText(stickValue.getParams().text);
            fontBubble.setRotation((int) stickValue.getRotation());
            } catch (Exception e){
                e.printStackTrace();
            }
            // Stickers without bubble material are left out of both the JSON array and the
            // returned ids. The event is still sent even if every sticker is skipped, and then
            // carries an empty array.
            if (bubbleMaterial == null) {
                continue;
            }
            fontBubble.setId(bubbleMaterial.getEffectId());
            fontBubble.setName(bubbleMaterial.getTitle());
            caption.add(bubbleMaterial.getEffectId());
            // Each optional style field is copied only when present, so absent values stay at the
            // event object's defaults.
            if (!TextUtils.isEmpty(bubbleMaterial.getBkgColor())) {
                fontBubble.setBgColor(bubbleMaterial.getBkgColor());
            }
            if (!TextUtils.isEmpty(bubbleMaterial.getTextColor())) {
                fontBubble.setTextColor(bubbleMaterial.getTextColor());
            }
            if (!TextUtils.isEmpty(bubbleMaterial.getTextStrokeColor())) {
                fontBubble.setStrokeColor(bubbleMaterial.getTextStrokeColor());
            }
            if (bubbleMaterial.getShadow() != null && !TextUtils.isEmpty(bubbleMaterial.getShadow().getShadowColor())) {
                fontBubble.setShadowColor(bubbleMaterial.getShadow().getShadowColor());
            }
            if (bubbleMaterial.getFont() != null) {
                fontBubble.setFont(bubbleMaterial.getFont().getFontName());
            }
            // Only a positive italic angle is recorded; zero or negative angles are omitted.
            if (bubbleMaterial.getItalicAngle() > 0) {
                fontBubble.setItalicAngle(bubbleMaterial.getItalicAngle());
            }
            jsonArray.add(fontBubble.toJson());
        }
        // The list is sent as a JSON string, not as a nested structure.
        params.put("captionList",jsonArray.toJSONString());
        StatsReporter.report(reportKey, "appliedCaptions", params);
        return caption;
    }

    /**
     * 上报选中贴纸信息
     */
    public static List<Long> reportPastersApplied(RuleLineElementContainerView mSSC) {
        List<Long> pasterMids = new ArrayList<>();
        List<StickerElement> list = mSSC.getElementList();
        // An empty or null element list returns an empty id list and sends no event.
        if (list == null || list.size() == 0) {
            return pasterMids;
        }
        String reportKey = StatsReporter.getReportKey(MaterialBusinessType.VIDEO_EDIT);
        Map<String, Object> params = new HashMap<>();

        params.put("sceneType", MaterialBusinessType.VIDEO_EDIT);

        JSONArray jsonArray = new JSONArray();
        if (list != null) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                PasterEventInfo pasterEventInfo = new PasterEventInfo();
                StickerElement element = (StickerElement) list.get(i);
                // Every element is tried as a paster. An element whose tag is null or not a
                // PasterMaterial throws here and is skipped, which is how caption stickers are
                // excluded.
                try {
                    PasterMaterial pasterModel = (PasterMaterial) element.contentView.getTag();
                    pasterEventInfo.setId(pasterModel.getEffectId());
                    pasterMids.add(pasterModel.getEffectId());
                    pasterEventInfo.setRotation((int) element.getRotation());
                    // Position is always sent as 0.
                    pasterEventInfo.setPosition(0);
                    jsonArray.add(pasterEventInfo.toJson());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        params.put("pasterList",jsonArray.toJSONString());
        StatsReporter.report(reportKey, "appliedPasters", params);
        return pasterMids;
    }

    /**
     * 上报选中特效信息
     */
    public static List<Long> reportFxEffectsApplied(BaseEffectFragment effectFragment) {
        List<Long> fxIds = new ArrayList<>();
        // The effects are taken from the StoryBoard singleton, not from the fragment; the fragment
        // only supplies the material catalogue.
        List<BaseModel> models = StoryBoard.getInstance().getModels();
        if (models == null || models.size() == 0) {
            return fxIds;
        }
        String reportKey = StatsReporter.getReportKey(MaterialBusinessType.VIDEO_EDIT);
        Map<String, Object> params = new HashMap<>();

        params.put("sceneType", MaterialBusinessType.VIDEO_EDIT);

        JSONArray jsonArray = new JSONArray();
        if (models != null) {
            final int size = models.size();
            for (int i = 0; i < size; i++) {
                BaseModel baseModel = models.get(i);
                // Only EffectModel entries are fx effects; other model types are ignored.
                if (baseModel instanceof EffectModel) {
                    EffectMaterial effectMaterial = findEffectMaterial((EffectModel) baseModel, effectFragment);
                    // Effects with no catalogue match are skipped, but the event is still sent,
                    // possibly with an empty list.
                    if(effectMaterial == null){
                        continue;
                    }
                    FxEventInfo fxEventInfo = new FxEventInfo();
                    long id = effectMaterial.getEffectId();
                    String name = effectMaterial.getTitle();
                    fxEventInfo.setId(id);
                    fxEventInfo.setName(name);
                    jsonArray.add(fxEventInfo.toJson());
                    fxIds.add(id);
                }
            }
        }
        params.put("fxList",jsonArray.toJSONString());
        StatsReporter.report(reportKey, "appliedFxEffects", params);
        return fxIds;
    }

    /**
     * Finds the catalogue entry whose path equals the effect's path and returns the first match.
     * Only a WdEffectFragment provides a catalogue; for any other fragment this returns null and
     * no fx ids are reported. TextUtils.equals treats two nulls as equal, so a material with a
     * null path matches a model with a null effect path.
     */
    private static EffectMaterial findEffectMaterial(EffectModel model, BaseEffectFragment effectFragment) {
        if (model == null) {
            return null;
        }
        List<EffectMaterial> materials = null;
        if (effectFragment instanceof WdEffectFragment) {
            materials = ((WdEffectFragment) effectFragment).getMaterials();
        }
        if (materials == null) {
            return null;
        }
        for (EffectMaterial material : materials) {
            if (material == null) {
                continue;
            }
            if (TextUtils.equals(material.getPath(), model.getEffectPath())) {
                return material;
            }
        }
        return null;
    }

    /**
     * 上报选中音乐信息
     */
    public static long reportMusicApplied(MusicMaterial musicMaterial) {
        // The given material is recorded on a background thread before any check, so this happens
        // even when StoryBoard has no music. The event itself describes StoryBoard's music, not
        // this argument.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                MaterialBoxManager.getInstance().addUsedMaterial("7", musicMaterial);
            }
        });
        MusicModel musicModel = StoryBoard.getInstance().getMusic();
        if (musicModel == null) {
            // Without current music no event is sent and 0 is returned.
            return 0;
        }
        try {
            String reportKey = StatsReporter.getReportKey(MaterialBusinessType.VIDEO_EDIT);
            Map<String, Object> params = new HashMap<>();
            params.put("sceneType", MaterialBusinessType.VIDEO_EDIT);
            params.put("id", musicModel.getMusicId());
            params.put("name", musicModel.getMusicName());

            StatsReporter.report(reportKey, "appliedMusic", params);
            try {
                // If the conversion throws, the inner catch logs it and 0 is returned after the
                // event has been sent.
                return Long.valueOf(musicModel.getMusicId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 上报所有编辑素材的id组
     */
    public static void reportCreativeApplied(List<List<Long>> materialTAllIds) {
        // Only an empty outer list skips reporting; a list that holds only empty lists is still
        // sent.
        if (materialTAllIds.size() == 0) {
            return;
        }

        String reportKey = StatsReporter.getReportKey(MaterialBusinessType.VIDEO_EDIT);
        Map<String, Object> params = new HashMap<>();
        // The nested lists become a JSON array of arrays; for example, ids 12 and 3, 4 give
        // "[[12],[3,4]]".
        String list = JSON.toJSON(materialTAllIds).toString();
        Log.e("TAG+++", "materials = " + list);
        params.put("sceneType", MaterialBusinessType.VIDEO_EDIT);
        params.put("list", list);
        StatsReporter.report(reportKey, "creativeApplied", params);

        // The same serialized string is passed along with the current session id, after the stats
        // event has been sent.
        TriggerTranscodeReporter.report(SessionUTUtil.getSessionId(), list);
    }
}
