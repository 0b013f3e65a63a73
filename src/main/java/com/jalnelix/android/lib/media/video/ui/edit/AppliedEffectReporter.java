/*
 * Builds analytics events for the filter, captions, stickers, effects and music applied in the
 * video editor, and sends each through UtTracker under the video-edit scene's page name. Each
 * report method also returns the material ids it reported, either as a list or as a single id. A
 * caller can collect these lists and pass them to reportCreativeApplied, which serializes the
 * nested list, sends one combined event and saves the same string under the current session id.
 * The methods are static and keep no state. Several of them print exceptions and fall back to 0 or
 * an empty list instead of throwing. Effect ids are found by matching storyboard effect models to
 * the effect fragment's materials by shader path.
 */
package com.jalnelix.android.lib.media.video.ui.edit;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalnelix.android.lib.media.base.BaseModel;
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil;
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.jalnelix.android.lib.media.materialbox.MaterialBoxManager;
import com.jalnelix.android.lib.media.materialbox.model.BubbleMaterial;
import com.jalnelix.android.lib.media.materialbox.model.EffectMaterial;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.MusicMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PasterMaterial;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;
import com.jalnelix.android.lib.media.materialbox.uteventdata.BubbleEventInfo;
import com.jalnelix.android.lib.media.materialbox.uteventdata.FxEventInfo;
import com.jalnelix.android.lib.media.materialbox.uteventdata.PasterEventInfo;
import com.jalnelix.android.lib.media.ugckit.MediaStoryBoard;
import com.jalnelix.android.lib.media.ugckit.model.EffectModel;
import com.jalnelix.android.lib.media.ugckit.model.MusicModel;
import com.jalnelix.android.lib.media.ugckit.sticker.RuleLineElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;
import com.jalnelix.android.lib.media.ugckit.view.BaseEffectFragment;
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams;
import com.jalnelix.android.lib.media.video.ui.edit.wdeffect.WdEffectFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.overlay.FontBubbleSticker;
import melrelor.util4.MaterialStore;
import melrelor.util4.UtTracker;

/**
 * 上报应用使用的effect信息
 */
class AppliedEffectReporter {

    /**
     *   appliedFilter
     * {
     *  'sceneType',//场景
     *  'id'
     *  'name'
     *  'level'
     *  'type'//1代表预制 2代表定制
     * }
     */
    public static long reportFilter(FilterApplyParams params){
        // No event is sent, and 0 is returned, when params are null or the chosen material is the
        // one titled "原图"; a null material still gets reported with placeholder values.
        if (params == null || (params.getMaterial() !=null && TextUtils.equals(params.getMaterial().getTitle(), "原图"))){
            return 0;
        }
        try {
            String pageName = UtTracker.getPageName(SceneType.VIDEO_EDIT);
            Map<String, Object> params1 = new HashMap<>();
            params1.put("sceneType", SceneType.VIDEO_EDIT);
            params1.put("id", params !=null && params.getMaterial() != null ? params.getMaterial().getEffectId() : 0);
            params1.put("name", params !=null && params.getMaterial() != null ? params.getMaterial().getTitle() : "无");
            // The level is divided by 10 as a float, so a level of 75 is reported as 7.5.
            params1.put("level", params !=null && params.getMaterial() != null ? params.getLevel() / 10F : 0);
            boolean isFilterType = params !=null && params.getMaterial() != null && params.getMaterial().getFilterType() == 1;
            boolean isCustomerFilterType = params !=null && params.getMaterial() != null && (!TextUtils.isEmpty(params.getMaterial().getFshPath()) || !TextUtils.isEmpty(params.getMaterial().getVshPath()));
            // A non-empty getFshPath or getVshPath wins and gives 2; otherwise filterType 1 gives
            // 1; anything else gives 0.
            params1.put("type", isCustomerFilterType ? 2 : (isFilterType ? 1 :0));
            UtTracker.trackEvent(pageName,"appliedFilter", params1);
            try {
                // A null material or a failed conversion is caught here, so the method returns 0
                // after the event has already been sent.
                return Long.valueOf(params.getMaterial().getEffectId());
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * appliedCaptions
     * {
     *   'sceneType',//场景
     *   'captionList':[
     *   {
     *     'text':''//字幕内容
     *     'font':''//字体名称
     *     'rotation':0-360//旋转角度
     *     'id'//字幕气泡id
     *     'name'//字幕气泡名称
     *     'itaicAngle'//斜体度数
     *     'bgColor'//背景色
     *     'textColor'//字体色
     *     'strokeColor'//描边色
     *     'shadowColor'//阴影色
     *   },
     *  ...]
     * }
     */
    public static List<Long> reportCaptions(RuleLineElementContainerView mPasterLabel){
        // Only FontBubbleSticker elements count as captions; every other sticker element is
        // ignored here.
        List<StickerElement> elementList = mPasterLabel.getElementList();
        List<FontBubbleSticker> captions = new ArrayList<>();
        for (StickerElement e: elementList){
            if (e instanceof FontBubbleSticker){
                captions.add((FontBubbleSticker) e);
            }
        }
        List<Long> captionIds = new ArrayList<>();
        // With no captions, no event is sent and the empty id list is returned.
        if (captions.size() < 1){
            return captionIds;
        }
        String pageName = UtTracker.getPageName(SceneType.VIDEO_EDIT);
        Map<String, Object> params1 = new HashMap<>();
        params1.put("sceneType", SceneType.VIDEO_EDIT);
        JSONArray list = new JSONArray();
        for (FontBubbleSticker bubble : captions) {
            BubbleEventInfo info = new BubbleEventInfo();
            BubbleMaterial material = bubble.getParams().wordParamsInfo.getBubbleInfo();
            // If reading the text or rotation fails, the error is printed and the caption is still
            // reported with whatever fields were set.
            try {
                info.setText(bubble.getParams().text);
                info.setRotation((int) bubble.getRotation());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Bubbles without bubble material are dropped from both the event list and the
            // returned ids.
            if (material == null){
                continue;
            }
            info.setId(material.getEffectId());
            info.setName(material.getTitle());
            captionIds.add(material.getEffectId());
            // Colours are set only when non-empty, so an empty colour stays unset on the event
            // info.
            if (!TextUtils.isEmpty(material.getBkgColor()))
                info.setBgColor(material.getBkgColor());
            if (!TextUtils.isEmpty(material.getTextColor()))
                info.setTextColor(material.getTextColor());
            if (!TextUtils.isEmpty(material.getTextStrokeColor()))
                info.setStrokeColor(material.getTextStrokeColor());
            if (material.getShadow() != null && !TextUtils.isEmpty(material.getShadow().getShadowColor()))
                info.setShadowColor(material.getShadow().getShadowColor());
            if (material.getFont() != null) {
                info.setFont(material.getFont().getFontName());
            }
            // Italic angle is sent only when it is positive.
            if (material.getItalicAngle() > 0) {
                info.setItalicAngle(material.getItalicAngle());
            }
            list.add(info.toJson());
        }
        // The caption list is sent as one JSON string, not as a nested array.
        params1.put("captionList", list.toJSONString());
        UtTracker.trackEvent(pageName,"appliedCaptions", params1);
        return captionIds;
    }

    /**
     * position直接写0
     * appliedPasters
     * {
     *   'sceneType',//场景
     *   'pasterList':[
     *       {
     *         "rotation":0-360//贴纸的旋转角度
     *         "id"//贴纸的id
     *         "position":0
     *       },
     *   {}]
     * }
     */
    public static List<Long> reportPasters(RuleLineElementContainerView mPasterLabel){
        List<Long> pasterIds = new ArrayList<>();
        List<StickerElement> elementList = mPasterLabel.getElementList();
        // A null or empty element list returns an empty id list and sends no event.
        if (elementList == null || elementList.size() == 0){
            return pasterIds;
        }
        String pageName = UtTracker.getPageName(SceneType.VIDEO_EDIT);
        Map<String, Object> params1 = new HashMap<>();
        params1.put("sceneType", SceneType.VIDEO_EDIT);
        JSONArray list = new JSONArray();
        if (elementList != null) {
            for (int i = 0, n = elementList.size(); i < n; i++) {
                PasterEventInfo info = new PasterEventInfo();
                StickerElement model = elementList.get(i);
                try {
                    // The sticker material is read from the content view's tag. A missing or
                    // non-PasterMaterial tag throws here, so that element is skipped before its id
                    // is added.
                    PasterMaterial material = (PasterMaterial) model.contentView.getTag();
                    info.setId(material.getEffectId());
                    pasterIds.add(material.getEffectId());
                    info.setRotation((int) model.getRotation());
                    info.setPosition(0);
                    list.add(info.toJson());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // The event is sent even when every element was skipped, in which case the list serializes
        // as "[]".
        params1.put("pasterList", list.toJSONString());
        UtTracker.trackEvent(pageName,"appliedPasters", params1);
        return pasterIds;
    }

    /**
     * appliedFxEffects
     * {
     * 'sceneType',//场景
     * 'fxList':
     * [
     * {
     * "id":40200,
     * "name":"mask",
     * },
     * ...
     * ]
     * }
     */
    public static List<Long> reportEffects(BaseEffectFragment effects_layer) {
        List<Long> pasterIds = new ArrayList<>();
        // Effects come from the shared storyboard models, not from the fragment; the fragment is
        // only used to look up materials.
        List<BaseModel> models = MediaStoryBoard.getInstance().getModels();
        if (models == null || models.size() == 0){
            return pasterIds;
        }
        String pageName = UtTracker.getPageName(SceneType.VIDEO_EDIT);
        Map<String, Object> params1 = new HashMap<>();
        params1.put("sceneType", SceneType.VIDEO_EDIT);
        JSONArray list = new JSONArray();
        if (models != null) {
            for (int i = 0, n = models.size(); i < n; i++) {
                BaseModel model = models.get(i);
                if (model instanceof EffectModel) {
                    // Only EffectModel entries are looked up; models with no matching material are
                    // left out of the event and out of the ids.
                    EffectMaterial material = findEffectMaterial((EffectModel) model, effects_layer);
                    if (material != null) {
                        FxEventInfo info = new FxEventInfo();
                        //effect的id和name
                        long id = material.getEffectId();
                        String title = material.getTitle();
                        info.setId(id);
                        info.setName(title);
                        list.add(info.toJson());
                        pasterIds.add(id);
                    }
                }
            }
        }
        // As long as the storyboard has models, the event is sent even if no effect matched.
        params1.put("fxList", list.toJSONString());
        UtTracker.trackEvent(pageName,"appliedFxEffects", params1);
        return pasterIds;
    }

    /**
     * Returns the first non-null material whose path equals the model's shader path. It returns
     * null when the fragment is not a WdEffectFragment or has no material list. TextUtils.equals
     * treats two nulls as equal.
     */
    private static EffectMaterial findEffectMaterial(EffectModel model, BaseEffectFragment effects_layer) {
        if (model == null) {
            return null;
        }
        List<EffectMaterial> effectMaterials = null;
        if (effects_layer instanceof WdEffectFragment){
            effectMaterials = ((WdEffectFragment)effects_layer).getMaterials();
        }
        if (effectMaterials == null){
            return null;
        }
        for (EffectMaterial m : effectMaterials) {
            if (m == null) {
                continue;
            }
            if (TextUtils.equals(m.getPath(), model.getEffectShaderPath())) {
                return m;
            }
        }
        return null;
    }

    /**
     * appliedMusic
     * {
     *  'sceneType',//场景
     *  'id'
     *  'name'
     * }
     */
    public static long reportMusic(MusicMaterial mMaterial) {
        // Registers the passed material as used under category "7" on a background task. This
        // happens before the storyboard check, so it runs even when 0 is returned.
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                MaterialBoxManager.getInstance()
                        .addUsedMaterial(
                                "7", mMaterial);
            }
        });
        // The reported id and name come from the storyboard's music model, not from the passed
        // material.
        MusicModel model = MediaStoryBoard.getInstance().getMusicModel();
        if (model == null){
            return 0;
        }
        try {
            String pageName = UtTracker.getPageName(SceneType.VIDEO_EDIT);
            Map<String, Object> params1 = new HashMap<>();
            params1.put("sceneType", SceneType.VIDEO_EDIT);
            params1.put("id", model.getEffectId());
            params1.put("name", model.getTitle());
            UtTracker.trackEvent(pageName,"appliedMusic", params1);
            try {
                // A failed conversion of the model's id returns 0 after the event has been sent.
                return Long.valueOf(model.getEffectId());
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void reportCreativeApplied(List<List<Long>> materialIds) {
        // An empty outer list sends nothing; inner lists may still be empty.
        if (materialIds.size() == 0){
            return;
        }
        String pageName = UtTracker.getPageName(SceneType.VIDEO_EDIT);
        Map<String, Object> params1 = new HashMap<>();
        // Serializes the nested id lists, so [[12],[3,4]] becomes the string "[[12],[3,4]]".
        String materials = JSON.toJSON(materialIds).toString();
        Log.e("TAG+++", "materials = " + materials);
        params1.put("sceneType", SceneType.VIDEO_EDIT);
        params1.put("list", materials);
        UtTracker.trackEvent(pageName,"creativeApplied", params1);
        // The same string is stored under the current session id after the event is sent.
        MaterialStore.save(SessionUTUtil.getSessionId(),materials);
    }
}
