/*
 * String constants used as tracking event names and parameter keys. UtTracker sends some of them
 * as an event's arg1 and others as keys in its parameter map.
 */
package melrelor.util4;

public class UtEventKeys {
    /**
     * The values are the strings sent in tracking events. Changing a value changes the name that
     * gets reported, while renaming the constant does not.
     */
    public static final String SHOW_IMAGE_TEMPLATE = "showImageTemplate";
    public static final String SHOW_BACKGROUND = "showBackground";
    public static final String SHOW_VIDEO_FILM = "showVideoFilm";
    public static final String SHOW_RANDOM_BUBBLE = "showRandomBubble";
    public static final String CLICK_RANDOM_BUBBLE = "clickRandomBubble";

    // 媒体会话ID
    public static final String MEDIA_SESSION_ID = "mediaSessionId";

    // 下载结果
    public static final String DOWNLOAD_LIST_SUCCESS = "downloadListSuccess";
    /**
     * trackDownloadList and trackDownloadListWithId in UtTracker pick this or
     * DOWNLOAD_LIST_SUCCESS as the event name, based on their isSuccess flag.
     */
    public static final String DOWNLOAD_LIST_FAIL = "downloadListFail";
    public static final String DOWNLOAD_ITEM_SUCCESS = "downloadItemSuccess";
    public static final String DOWNLOAD_ITEM_FAIL = "downloadItemFail";

    // 本地素材
    public static final String USE_LOCAL_ASSET = "useLocalAsset";

    // 业务点击
    public static final String CLICK_BUSINESS_ITEM = "clickBussinessItem";

    // 特效点击
    public static final String CLICK_EFFECT_ITEM = "clickEffectItem";

    // 特效剪切
    public static final String CUT_EFFECT_ITEM = "cutEffectItem";

    // 应用特效和素材
    public static final String APPLIED_FILTER = "appliedFilter";
    public static final String APPLIED_FACE_BEAUTY = "appliedFaceBeauty";
    public static final String APPLIED_CAPTIONS = "appliedCaptions";
    public static final String APPLIED_MUSIC = "appliedMusic";
    public static final String CREATIVE_APPLIED = "creativeApplied";
    public static final String PUBLISH_APPLIED = "publishApplied";
    public static final String APPLIED_PASTERS = "appliedPasters";
    public static final String APPLIED_TAGS = "appliedTags";
    public static final String APPLIED_FX_EFFECTS = "appliedFxEffects";
    public static final String APPLIED_IMAGE_TEMPLATE = "appliedImageTemplate";
    public static final String SHOW_BUBBLE = "showBubble";
    public static final String SHOW_PASTER = "showPaster";
    public static final String SHOW_MUSIC = "showMusic";

    /**
     * SHOW_FILTER and SHOW_FX_EFFECT are what UtTracker.getShowEventName returns for material
     * types "1" and "4"; any other type gets an empty name.
     */
    public static final String SHOW_FILTER = "showFilter";
    public static final String SHOW_BEAUTY = "showBeauty";
    public static final String SHOW_FX_EFFECT = "showFxEffect";
    public static final String SHOW_CATEGORY = "showCategory";
}
