/*
 * Defines the fixed string keys, all public static final String constants, used as event names and
 * parameter names in the video statistics records. The value is the text that gets recorded, so a
 * constant can be renamed freely, but changing a value changes the key that readers of the data
 * see.
 */
package com.jalnelix.android.lib.media.ugckit.video.bean;

/**
 * 统计的参数字段
 */
public class VideoEventKeys {

    /**
     * The two session keys have distinct texts, so both can sit in one parameter map without
     * overwriting each other.
     */
    public static final String VIDEO_SESSION_ID = "videoSessionId";
    public static final String MEDIA_SESSION_ID = "mediaSessionId";
    public static final String VIDEO_WORK_START = "videoWorkStart";
    public static final String VIDEO_WORK_FINISH = "videoWorkFinish";
    public static final String VIDEO_WORK_CANCEL = "videoWorkCancel";
    /**
     * PAGE_APPEAR and PAGE_DISAPPEAR are the only values here that begin with an upper-case
     * letter. EDIT_PAGE_APPEAR and EDIT_PAGE_DISAPPEAR further down are separate lower-case names.
     */
    public static final String PAGE_APPEAR = "PageAppear";
    public static final String PAGE_DISAPPEAR = "PageDisappear";
    /**
     * Capture setting keys. This class fixes only the key text; the value stored under each key is
     * whatever the caller supplies.
     */
    public static final String VIDEO_RATIO = "videoRatio";
    public static final String RECORD_SPEED = "recordSpeed";
    public static final String VIDEO_RESOLUTION = "videoResolution";
    public static final String AUDIO_SAMPLE_RATE = "audioSampleRate";
    public static final String SAVE_PHOTO = "savePhoto";
    public static final String SHOULD_UPLOAD = "shouldUpload";
    public static final String DELETE_AFTER_UPLOAD = "deleteAfterUpload";
    /**
     * DURATION ("duration") and VIDEO_DURATION ("videoDuration") are different keys, so use the
     * one the reading side expects.
     */
    public static final String DURATION = "duration";
    public static final String VIDEO_FROM = "videoFrom";

    public static final String EDIT_COUNT = "editCount";

    /**
     * The minimum and maximum clip time are carried under two separate keys.
     */
    public static final String MIN_CLIP_TIME = "minClipTime";
    public static final String MAX_CLIP_TIME = "maxClipTime";


    /**
     * These are generic keys with no stage prefix.
     */
    public static final String TYPE = "type";
    public static final String RESULT = "result";
    public static final String REASON = "reason";
    public static final String RESULT_CODE = "resultCode";
    //视频编辑保存
    public static final String CUTTER_SAVE = "cutterSave";
    /**
     * EDIT_SAVE and CUTTER_SAVE are distinct save names with different texts.
     */
    public static final String EDIT_SAVE = "editSave";

    //封面合成
    public static final String COVER_START_GENERATE_ALL_VIDEO = "coverStartGenerateAllVideo";

    /**
     * Cover stage names come in START/END or START/SUCCESS pairs. They are only strings, so
     * nothing here checks that an end follows a start.
     */
    public static final String COVER_GENERATE_ALL_VIDEO_SUCCESS = "coverGenerateAllVideoSuccess";


    public static final String COVER_GENERATE_WATER_MARK_START = "coverGenerateWaterMarkStart";

    public static final String COVER_GENERATE_WATER_MARK_END = "coverGenerateWaterMarkEnd";


    public static final String COVER_GENERATE_UPLOAD_VIDEO_START = "coverGenerateUploadVideoStart";

    public static final String COVER_GENERATE_UPLOAD_VIDEO_END = "coverGenerateUploadVideoEnd";


    public static final String COVER_GENERATE_THUMB_START = "coverGenerateThumbStart";

    /**
     * COVER_TIMESTAMP is a parameter key, not a stage name, even though it sits between the
     * thumbnail start and end pair.
     */
    public static final String COVER_TIMESTAMP = "coverTimestamp";

    public static final String COVER_GENERATE_THUMB_END = "coverGenerateThumbEnd";

    public static final String COVER_GENERATE_LOCAL_VIDEO_START = "coverGenerateLocalVideoStart";

    public static final String COVER_GENERATE_LOCAL_VIDEO_END = "coverGenerateLocalVideoEnd";

    public static final String APPLIED_EFFECT_LIST = "applyedEffectList";


    public static final String COVER_SAVE_LOCAL_VIDEO_START = "coverSaveLocalVideoStart";


    public static final String COVER_SAVE_LOCAL_VIDEO_END = "coverSaveLocalVideoEnd";


    //合成视频信息
    public static final String FPS = "fps";
    /**
     * These output properties carry no prefix. The vOriginalInfo and vInfo groups below hold
     * prefixed sets of similar properties.
     */
    public static final String BITRATE = "bitrate";
    public static final String SIZE = "size";
    public static final String VIDEO_DURATION = "videoDuration";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";

    /**
     * VIDEO_AUDIO_SAMPLE_RATE has the same text as AUDIO_SAMPLE_RATE, so putting both into one map
     * keeps only the value written later.
     */
    public static final String VIDEO_AUDIO_SAMPLE_RATE = "audioSampleRate";

    /**
     * Every key in this group starts with vOriginalInfo, so it never collides with the vInfo key
     * for the same property, for example vOriginalInfoFps and vInfoFps.
     */
    public static final String V_ORIGINAL_INFO_FPS = "vOriginalInfoFps";
    public static final String V_ORIGINAL_INFO_BITRATE = "vOriginalInfoBitrate";
    public static final String V_ORIGINAL_INFO_SIZE = "vOriginalInfoSize";
    public static final String V_ORIGINAL_INFO_DURATION = "vOriginalInfoDuration";
    public static final String V_ORIGINAL_INFO_WIDTH = "vOriginalInfoWidth";
    public static final String V_ORIGINAL_INFO_HEIGHT = "vOriginalInfoHeight";
    public static final String V_ORIGINAL_INFO_MIME = "vOriginalInfoMIME";
    public static final String V_ORIGINAL_INFO_AUDIO_SAMPLE_RATE = "vOriginalInfoAudioSampleRate";
    public static final String V_ORIGINAL_INFO_HDR_VIDEO = "vOriginalInfoHDRVideo";
    public static final String V_ORIGINAL_INFO_HDR_PQ = "vOriginalInfoHdrPQ";
    public static final String V_ORIGINAL_INFO_HDR_HLG = "vOriginalInfoHdrHLG";

    /**
     * The vInfo group has no HDR keys, and its MIME key ends in "MimeType" where the vOriginalInfo
     * one ends in "MIME".
     */
    public static final String V_INFO_EDIT = "vInfoEdit";

    public static final String V_INFO_FPS = "vInfoFps";
    public static final String V_INFO_BITRATE = "vInfoBitrate";
    public static final String V_INFO_MIME_TYPE = "vInfoMimeType";
    public static final String V_INFO_SIZE = "vInfoSize";
    public static final String V_INFO_DURATION = "vInfoDuration";
    public static final String V_INFO_WIDTH = "vInfoWidth";
    public static final String V_INFO_HEIGHT = "vInfoHeight";
    public static final String V_INFO_AUDIO_SAMPLE_RATE = "vInfoAudioSampleRate";

    //编辑类型
    public static final String EDIT_TYPE = "editType";

    public static final String VIDEO_PROCESS_RESULT = "videoProcessResult";

    //页面数据信息
    public static final String CROP_START_TIME = "cropStartTime";
    public static final String CROP_END_TIME = "cropEndTime";

    /**
     * These are parameter keys for a bitrate setting and a compression type.
     */
    public static final String SET_VIDEO_BITRATE = "setVideoBitrate";
    public static final String COMPRESSED_TYPE = "compressedType";


    public static final String RECORD_COMPLETE = "recordComplete";

    public static final String ACTION_TYPE = "actionType";

    /**
     * Record stage names: the camera permission request, the start and end of video processing,
     * and leaving the record page.
     */
    public static final String RECORD_REQUEST_CAMERA_PERMISSION = "recordRequestCameraPermission";


    public static final String RECORD_PROCESS_VIDEO_START = "recordProcessVideoStart";
    public static final String RECORD_PROCESS_VIDEO_END = "recordProcessVideoEnd";

    public static final String RECORD_BACK = "recordBack";

    public static final String EDIT_PAGE_APPEAR = "editPageAppear";

    public static final String EDIT_PAGE_DISAPPEAR = "editPageDisappear";

}
