/*
 * Holds the constants shared by the upload code: request and response field names, HTTP header
 * names and the app's origin, MIME types and URL schemes, chunk sizes, numeric error codes and
 * prebuilt UploadException values. Every member is static final with package access.
 */
package com.jalnelix.android.lib.protocol.upload;

class UploadConstants {

    /**
     * These are names of values carried in upload data, kept as exact strings, including the
     * camelCase in gifUrl and uploadId. The plural and singular part keys are separate strings.
     */
    static final String THUMBNAIL_KEY = "thumbnail";
    static final String GIF_URL_KEY = "gifUrl";
    static final String UPLOAD_ID_KEY = "uploadId";
    static final String VIDEOS_KEY = "videos";
    static final String PART_ID_KEY = "partId";
    static final String PART_LIST_KEY = "partList";
    static final String PART_KEY = "part";

    /**
     * Chunk sizes in bytes: 1048576, 524288, 262144 and 131072.
     */
    static final int CHUNK_SIZE_1MB = 1024 * 1024;
    static final int CHUNK_SIZE_512KB = 512 * 1024;
    static final int CHUNK_SIZE_256KB = 256 * 1024;
    static final int CHUNK_SIZE_128KB = 128 * 1024;

    /**
     * Has the same value as CHUNK_SIZE_256KB, 262144 bytes, but it is a separate constant, so
     * changing one leaves the other unchanged.
     */
    static final int DEFAULT_CHUNK_SIZE = 256 * 1024;
    /**
     * Header names are lowercase; HTTP treats header names without regard to case.
     */
    static final String USER_AGENT_HEADER = "user-agent";
    /**
     * Negative codes from -300026 to -300030, continuing the block below that starts at -300000.
     * Each constant's name carries its number without the minus sign.
     */
    static final int ERROR_CODE_300026 = -300026;
    static final int ERROR_CODE_300027 = -300027;
    static final int ERROR_CODE_300028 = -300028;
    static final int ERROR_CODE_300029 = -300029;
    static final int ERROR_CODE_300030 = -300030;

    static final int ERROR_CODE_300000 = -300000;
    static final int ERROR_CODE_300001 = -300001;
    static final int ERROR_CODE_300002 = -300002;
    static final int ERROR_CODE_300003 = -300003;
    static final int ERROR_CODE_300004 = -300004;
    static final int ERROR_CODE_300005 = -300005;
    static final int ERROR_CODE_300006 = -300006;
    static final int ERROR_CODE_300007 = -300007;
    static final int ERROR_CODE_300008 = -300008;
    static final int ERROR_CODE_300009 = -300009;
    static final int ERROR_CODE_300010 = -300010;
    static final int ERROR_CODE_300011 = -300011;
    static final int ERROR_CODE_300012 = -300012;
    static final int ERROR_CODE_300013 = -300013;
    static final int ERROR_CODE_300014 = -300014;
    static final int ERROR_CODE_300015 = -300015;
    static final int ERROR_CODE_300016 = -300016;
    static final int ERROR_CODE_300017 = -300017;
    static final int ERROR_CODE_300018 = -300018;
    static final int ERROR_CODE_300019 = -300019;
    static final int ERROR_CODE_300020 = -300020;
    static final int ERROR_CODE_300021 = -300021;
    static final int ERROR_CODE_300022 = -300022;
    static final int ERROR_CODE_300023 = -300023;
    static final int ERROR_CODE_300024 = -300024;
    static final int ERROR_CODE_300025 = -300025;
    static final String ORIGIN_HEADER = "origin";

    static final String REFERER_HEADER = "referer";
    /**
     * Both spellings are defined: referer, the one the HTTP header uses, and referrer.
     */
    static final String REFERRER_HEADER = "referrer";

    static final String APP_HOST = "android.upload.example";
    /**
     * The origin URL is the https scheme followed by APP_HOST.
     */
    static final String APP_ORIGIN_URL = "https://android.upload.example";

    static final String MIME_OCTET_STREAM = "application/octet-stream";
    /**
     * Octet-stream for raw byte bodies, and multipart for form bodies.
     */
    static final String MIME_MULTIPART_FORM = "multipart/form-data";

    static final String SCHEME_HTTP = "http";
    static final String SCHEME_HTTPS = "https";

    /**
     * Request field names, used as plain strings.
     */
    static final String USER_ID_KEY = "userId";
    static final String DUID_KEY = "duid";
    static final String TOKEN_KEY = "token";
    static final String FILE_KEY = "file";
    static final String UNADJUST_KEY = "unadjust";
    static final String PRV_KEY = "prv";
    static final String MD5_KEY = "md5";

    /**
     * Response field names. FIELD_KEY holds the literal text key, not its own constant name.
     */
    static final String STATUS_KEY = "status";
    static final String CODE_KEY = "code";
    static final String MESSAGE_KEY = "message";
    static final String RESULT_KEY = "result";
    static final String STATE_KEY = "state";
    static final String URL_KEY = "url";
    static final String INNER_URL_KEY = "innerUrl";
    static final String FIELD_KEY = "key";
    static final String ID_KEY = "id";

    /**
     * The prebuilt exceptions are grouped by code. -99999, -100000 and -100001 cover cancellation
     * and a non-200 HTTP status; the -200000 range covers bad file types, sizes, chunk settings
     * and missing arguments. Each is a single instance created when the class loads and shared by
     * every use.
     */
    static final UploadException ERROR_INTERNAL_CANCEL = new UploadException(-99999, "请求被代码内部取消.");

    static final UploadException ERROR_REQUEST_CANCELLED = new UploadException(-100000, "请求被取消.");
    static final UploadException ERROR_HTTP_STATUS = new UploadException(-100001, "服务端HTTP状态码非200.");

    static final UploadException ERROR_INVALID_FILE_TYPE = new UploadException(-200000, "文件类型不合法.");
    static final UploadException ERROR_DIRECT_SIZE_INVALID = new UploadException(-200001, "直接上传文件总大小不合法.");
    static final UploadException ERROR_CHUNK_TOTAL_SIZE_INVALID = new UploadException(-200002, "分块上传文件总大小不合法.");
    static final UploadException ERROR_FILE_NOT_FOUND = new UploadException(-200003, "上传的文件不存在.");
    static final UploadException ERROR_CHUNK_SIZE_INVALID = new UploadException(-200004, "分块大小不合法.");
    static final UploadException ERROR_BUILDER_NULL = new UploadException(-200005, "WDUploadBuilder == null, 请传递WDUploadBuilder");
    static final UploadException ERROR_CONTEXT_NULL = new UploadException(-200006, "context == null, 请传递context");
    static final UploadException ERROR_SCOPE_NULL = new UploadException(-200007, "scope == null, 请传递scope");
    static final UploadException ERROR_FILE_NULL = new UploadException(-200008, "file == null, 请传递文件路径");
    static final UploadException ERROR_FILE_TYPE_NULL = new UploadException(-200009, "UploadFileType == null, 请传递文件类型");
    static final UploadException ERROR_CHUNK_UNSUPPORTED = new UploadException(-200010, "不支持分块上传");
}
