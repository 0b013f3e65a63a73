package com.jalnelix.android.lib.splash;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The splash screen configuration the server returns: the materials to show in order, and the
 * limits for SDK ad flashes. Stored as JSON between launches.
 */
public class SplashResult implements Serializable {
    public static final String TYPE_PIC = "pic";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_SDK_AD = "sdkAdFlash";

    public List<RenderData> materials;
    /**
     * 1 means the splash is drawn by the launch window image.
     */
    public int splashType;
    /**
     * How many SDK ad flashes may show a day.
     */
    public int adFlashShowTimes;
    /**
     * Seconds in the background after which a return shows the splash again; 0 turns it off.
     */
    public int hotFlashIntervalTime;
    /**
     * How many hot-launch flashes a day give the SDK ad priority.
     */
    public int hotFlashPriorityShowTimes;

    public boolean isEmpty() {
        return materials == null || materials.isEmpty();
    }

    /**
     * This result's materials followed by those of the older list that this one no longer holds.
     */
    public List<RenderData> mergeMaterials(List<RenderData> older) {
        List<RenderData> merged = new ArrayList<>();
        if (materials != null) {
            merged.addAll(materials);
        }
        if (older != null) {
            for (RenderData data : older) {
                if (data != null && !contains(merged, data)) {
                    merged.add(data);
                }
            }
        }
        return merged;
    }

    /**
     * Stamps the shown material, and every entry for the same file, with the current time.
     */
    public void updateShowTime(RenderData shown) {
        if (shown == null) {
            return;
        }
        long now = System.currentTimeMillis();
        shown.lastShowTime = now;
        if (materials == null) {
            return;
        }
        for (RenderData data : materials) {
            if (data != null && data.sameMaterial(shown)) {
                data.lastShowTime = now;
            }
        }
    }

    private static boolean contains(List<RenderData> list, RenderData target) {
        for (RenderData data : list) {
            if (data.sameMaterial(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * One splash material: a picture, a video or an SDK ad slot, with its display window.
     */
    public static class RenderData implements Serializable {
        public String renderType;
        public String renderImage;
        public String renderDesc;
        public String redirectUrl;
        /**
         * Display window, epoch milliseconds; 0 leaves that side open.
         */
        public long startTime;
        public long endTime;
        public long lastShowTime;
        public RenderDataJson renderDataJson;

        public boolean isPic() {
            return TYPE_PIC.equals(renderType);
        }

        public boolean isVideo() {
            return TYPE_VIDEO.equals(renderType);
        }

        public boolean isSDKAd() {
            return TYPE_SDK_AD.equals(renderType);
        }

        public boolean showWDLogo() {
            return renderDataJson != null && renderDataJson.logo == 1;
        }

        public boolean showAdTag() {
            return renderDataJson != null && renderDataJson.adTag == 1;
        }

        public boolean showQuestion() {
            return renderDataJson != null && !TextUtils.isEmpty(renderDataJson.questionTitle)
                    && renderDataJson.options != null && !renderDataJson.options.isEmpty();
        }

        /**
         * A card introducing a person (avatar and name) to follow.
         */
        public boolean showFlow() {
            return renderDataJson != null && !showQuestion()
                    && !TextUtils.isEmpty(renderDataJson.nickName);
        }

        /** Material with extra content over it: a question with options, or a card to follow. */
        public boolean isExtraConfigType() {
            return showQuestion() || showFlow();
        }

        public boolean isInEffectiveTime() {
            long now = System.currentTimeMillis();
            return (startTime <= 0 || now >= startTime) && isInEffectiveTimeOnlyEndTime();
        }

        public boolean isInEffectiveTimeOnlyEndTime() {
            return endTime <= 0 || System.currentTimeMillis() <= endTime;
        }

        boolean sameMaterial(RenderData other) {
            String mine = materialUrl();
            return mine != null && mine.equals(other.materialUrl());
        }

        private String materialUrl() {
            if (isVideo()) {
                return renderDataJson == null ? null : renderDataJson.url;
            }
            return renderImage;
        }
    }

    /**
     * The material's display details.
     */
    public static class RenderDataJson implements Serializable {
        /**
         * Video address, for video materials.
         */
        public String url;
        /**
         * Seconds the splash stays, as text.
         */
        public String flashSurvive;
        /**
         * Seconds a video splash stays.
         */
        public int duration = 3;
        public int logo;
        public int adTag;
        public String questionTitle;
        public List<QuestionOption> options;
        public String headImg;
        public String nickName;
    }

    /**
     * One answer button of a question splash, and where it leads.
     */
    public static class QuestionOption implements Serializable {
        public String option;
        public String url;
    }
}
