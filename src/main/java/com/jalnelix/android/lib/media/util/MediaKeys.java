/*
 * Holds shared string constants, mostly key names plus the string values "0", "1" and "2". They
 * are grouped into timing and session, work start and end, selection, creation and config, capture
 * and upload, and asset operation entries. No logic lives here; callers reference the constants so
 * that each key's spelling is kept in one place.
 */
package com.jalnelix.android.lib.media.util;

/**
 * 常量key,方便取值
 */
public class MediaKeys {
    public static final String TIMESTAMP = "timestamp";
    public static final String MEDIA_SESSION_ID = "mediaSessionId";
    /**
     * These three are values, not key names, held as strings.
     */
    public static final String VALUE_ONE = "1";
    public static final String VALUE_TWO = "2";
    public static final String VALUE_ZERO = "0";

    public static final String WORK_START = "workStart";
    public static final String WORK_END = "workEnd";
    public static final String WORK_START_ERROR = "workStartError";

    public static final String SELECT_START = "selectStart";
    public static final String SELECT_END = "selectEnd";
    /**
     * Key styles are mixed: some are camelCase and others snake_case, such as result_state beside
     * resultCode, so each constant must be copied exactly.
     */
    public static final String RESULT_STATE = "result_state";
    public static final String RESULT_CODE = "resultCode";

    public static final String CREATE_STATE = "create_state";
    public static final String CONFIG_JSON = "configJson";
    public static final String MEDIA_TYPE = "mediaType";
    public static final String DURATION = "duration";
    public static final String VIDEO_COMPRESS_ERROR = "video_compress_error";

    public static final String CACHE_FILE_SIZE = "cacheFileSize";
    public static final String ASSET_COUNT = "assetCount";
    public static final String CAPTURE_TYPE = "captureType";
    public static final String GENERATE_UPLOAD_START = "generateUploadStart";
    public static final String GENERATE_UPLOAD_END = "generateUploadEnd";
    public static final String BUSINESS_SCOPE = "businessScope";
    public static final String CAPTURE_ACTIVITY = "capture_activity";
    /**
     * The asset-operation group below pairs start and end keys with the kind of operation
     * performed.
     */
    public static final String SAVE_VIDEO = "saveVideo";

    public static final String ASSET_OPERATE_START = "assetOperateStart";
    public static final String ASSET_OPERATE_END = "assetOperateEnd";
    public static final String DELETE_ASSET = "deleteAsset";
    public static final String MOVE_ASSET = "moveAsset";
    public static final String EDIT_TYPE = "editType";

}
