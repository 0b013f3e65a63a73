/*
 * Builds a request whose form body carries one packed field. getParams wraps the custom header map
 * and the caller's params into a JSON object with "header" and "body" parts. gzipOrEncryptPostData
 * then compresses and/or encrypts that text through the subclass's encryptPostData and stores the
 * result under "edata", with an MD5 "crc" of the plain JSON. Extra params are layered on top, then
 * common fields (apiv, platform, kid and the two flag values), which are added only when no
 * earlier value is present. getHeaders mirrors the two flags as headers so the receiver knows how
 * to unpack the payload, and a static, lazily built map of device and app fields is offered
 * separately through getAllCommonHeader.
 */
package com.fenvolin.lib.analysis.net.request;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.fenvolin.lib.analysis.util.JsonUtils;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbsEncryptRequest extends DefaultRequest {

    /**
     * Name used both as a request header in getHeaders and as a form field in getParams; its value
     * is ENCRY_TYPE_YES or ENCRY_TYPE_NO.
     */
    public static final String ENCRY_TYPE = "encryType";

    public static final String ENCRY_STATUS = "encryStatus";

    public static final String GZIP_TYPE = "gzipType";

    public static final String ENCRY_TYPE_YES = "1";

    public static final String GZIP_TYPE_YES = "1";

    public static final String ENCRY_TYPE_NO = "0";

    public static final String GZIP_TYPE_NO = "0";

    /**
     * Sent as both Accept-Encoding and Content-Encoding in getHeaders.
     */
    public static final String FENVOLIN_REQUEST_ENCODING = "geili-zip";
    /**
     * Process-wide cache filled on the first appendCommonHeader call using that call's context;
     * later calls with other contexts reuse the same values.
     */
    private static Map<String, String> COMMON_HEADER = null;
    /**
     * Encryption defaults on and compression off, so a fresh request sends encrypted, uncompressed
     * data.
     */
    private boolean mShouldEncrypt = true;
    private boolean mShouldGZIP = false;
    /**
     * Set only by the two-argument constructor; getParams reads it for the apiv value.
     */
    private Context mContext;


    /**
     * Cleared right after the first log line, so the plain post data is logged at most once per
     * instance even though getParams may run repeatedly.
     */
    private boolean mShouldPrintLog = true;

    /**
     * Form field holding the compressed and/or encrypted JSON payload.
     */
    private static final String ENCRYPT_PARAMS_KEY = "edata";

    public AbsEncryptRequest(Context context, int method, String url) {
        super(context, method, url);
    }

    public AbsEncryptRequest(Context context, String url) {
        // Passes method 1 to DefaultRequest, so this constructor never takes the query-string path
        // that getUrl uses for method 0.
        this(context, 1, url);
        this.mContext = context;
    }

    public void setShouldEncrypt(boolean is) {
        this.mShouldEncrypt = is;
    }

    public boolean shouldEncrypt() {
        return mShouldEncrypt;
    }

    public void setShouldGZIP(boolean is) {
        this.mShouldGZIP = is;
    }

    public boolean shouldGZIP() {
        return mShouldGZIP;
    }

    @Override
    public Map<String, String> getHeaders() {
        // super.getHeaders returns the stored map once addHeader or addHeaders has been used, so
        // these entries are written into it and replace any caller value with the same name.
        Map<String, String> headers = super.getHeaders();
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        headers.put("Accept", "*/*");
        headers.put("Accept-Encoding", FENVOLIN_REQUEST_ENCODING);
        headers.put("Content-Encoding", FENVOLIN_REQUEST_ENCODING);
        headers.put("Accept-Language", "en-us");
        headers.put(ENCRY_TYPE, shouldEncrypt() ? ENCRY_TYPE_YES : ENCRY_TYPE_NO);
        headers.put(GZIP_TYPE, shouldGZIP() ? GZIP_TYPE_YES : GZIP_TYPE_NO);
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // 组装原请求参数
        try {
            JSONObject allParams = new JSONObject();
            // The header part is the subclass's getCustomerHeader map plus iccid, read with the
            // holder's context rather than mContext.
            allParams.put("header", JsonUtils.parseMap2JsonObject(getAllCustomerHeader(AppContextHolder.getContext())));
            allParams.put("body", JsonUtils.parseMap2JsonObject(adjustParams(super.getParams())));
            // crc is computed over the plain JSON text, before compression or encryption, so the
            // receiver can check the unpacked payload against it.
            params.put(ENCRYPT_PARAMS_KEY, gzipOrEncryptPostData(allParams.toString()));
            params.put("crc", StringUtil.md5(allParams.toString()));
            if (mShouldPrintLog) {
			    logger.d("request[" + getUrl() +"] post data:[" + allParams.toString()
			            + "] kid:[" + getKID() +  "]");
                mShouldPrintLog = false;
            }
        } catch (Exception e) {
            // On any failure while packing, edata and/or crc may be missing, but the fields below
            // are still added and the map is returned.
            logger.d("An exception occurred when assembling the request parameters", e);
        }
        // 增加扩展请求参数
        Map<String, String> expandParams = getExtraParams();
        if (expandParams != null && expandParams.size() > 0) {
            // Extra params go in before the common fields, so an extra param named apiv, platform,
            // kid or a flag name takes the place of the default, and one named edata or crc
            // replaces the packed value.
            params.putAll(expandParams);
        }

        // 增加公共请求参数
        String apiv = AnalysisCommonHeader.getAPIV(mContext);
        // apiv is left out entirely when the helper returns an empty value.
        if (!params.containsKey("apiv") && !TextUtils.isEmpty(apiv)) {
            params.put("apiv", apiv);
        }

        if (!params.containsKey("platform")) {
            params.put("platform", "android");
        }

        if (!params.containsKey("kid")) {
            params.put("kid", getKID());
        }

        // 增加加密类型
        if (!params.containsKey(ENCRY_TYPE)) {
            params.put(ENCRY_TYPE, shouldEncrypt() ? ENCRY_TYPE_YES : ENCRY_TYPE_NO);
        }

        // 增加压缩类型
        if (!params.containsKey(GZIP_TYPE)) {
            params.put(GZIP_TYPE, shouldGZIP() ? GZIP_TYPE_YES : GZIP_TYPE_NO);
        }
        return params;
    }

    /**
     * 对数据进行压缩或加密操作
     */
    private String gzipOrEncryptPostData(String postData) throws Exception {
        // Null input gives null. Compression runs before encryption, so encryptPostData receives
        // the compressed bytes when both are on; compressed bytes that are not encrypted are sent
        // as Base64 text, as encrypted ones are. getBytes uses the platform default charset.
        byte[] data = null;
        if (postData != null) {
            data = postData.getBytes();
        } else {
            return null;
        }
        if (shouldGZIP()) {
            data = StringUtil.compressToByte(data);
        }
        if (shouldEncrypt()) {
            postData = encryptPostData(data);
        } else if (shouldGZIP()) {
            postData = Base64.encodeToString(data, Base64.NO_WRAP);
        }
        // With both flags off the JSON text is returned as is.
        return postData;
    }

    /**
     * Hook for subclasses to rewrite the caller's params before they become the "body" part; the
     * default passes the map through unchanged, including null.
     */
    protected Map<String, String> adjustParams(Map<String, String> params) {
        return params;
    }

    /**
     * Copies the caller's params as added through addParam or addParams, before packing; because
     * the copy is a HashMap, keys that were separate entries in the identity map but are equal as
     * strings collapse to one.
     */
    public Map<String, String> getOriginalRequestParams() {
        Map<String, String> map = new HashMap<String, String>();
        Map<String, String> requestParams = super.getParams();
        if (requestParams != null) {
            map.putAll(requestParams);
        }
        return map;
    }

    /**
     * Value sent as the kid form field and printed in the one-time log line.
     */
    public abstract String getKID();

    protected abstract void setKID(String kid);

    /**
     * 获取一个自定义header参数
     */
    protected Map<String, String> getCustomerHeader() {
        // Returns a new mutable map because getAllCustomerHeader puts iccid into it; overrides
        // must return a map that accepts put.
        return new HashMap<String, String>();
    }

    /**
     * 获取全部自定义header参数
     */
    private Map<String, String> getAllCustomerHeader(Context context) {
        // A null map from the override skips iccid and is passed on as null.
        Map<String, String> otherHeader = getCustomerHeader();
        if (otherHeader != null) {
            otherHeader.put("iccid", AnalysisCommonHeader.getICCID(context));
        }
        return otherHeader;
    }

    /**
     * Created as an IdentityHashMap, so keys are matched by reference; equal strings that are
     * different objects stay separate here but collapse to one when copied into the HashMap in
     * getParams.
     */
    private Map<String, String> mExtraParams;

    /**
     * 获取扩展请求参数
     */
    public Map<String, String> getExtraParams() {
        return mExtraParams;
    }

    /**
     * 增加扩展参数
     * @param map 扩展参数
     */
    public void addExtraParams(Map<String, String> map) {
        // The map is created even when the input is empty, so after any call getExtraParams
        // returns a non-null map.
        if (mExtraParams == null) {
            mExtraParams = new IdentityHashMap<String, String>();
        }
        if (map == null || map.size() == 0) {
            return;
        }

        mExtraParams.putAll(map);
    }

    /**
     * 增加扩展参数
     */
    public void addExtraParam(String key, String value) {
        if (mExtraParams == null) {
            mExtraParams = new IdentityHashMap<String, String>();
        }
        mExtraParams.put(key, value);
    }

    /**
     * 合并两个map
     */
    private Map<String, String> mergerMap(Map<String, String> firstMap, Map<String, String> secondMap) {
        // On a shared key the value from firstMap wins, since it is copied last.
        Map<String, String> mergeMap = new HashMap<String, String>();
        if (secondMap != null && secondMap.size() > 0) {
            mergeMap.putAll(secondMap);
        }
        if (firstMap != null && firstMap.size() > 0) {
            mergeMap.putAll(firstMap);
        }
        return mergeMap;
    }

    public abstract String encryptPostData(byte[] data);

	/**
	 * 为请求增加公共的header信息
	 *
	 * @param headers
	 *            原始的headers数据，可为空
	 */
    public static Map<String, String> getAllCommonHeader(Context context, Map<String, String> headers) {
        // The cached common fields come first and caller headers are copied over them, so a caller
        // value replaces a common one with the same name; each call returns a new map.
        Map<String, String> common_header = appendCommonHeader(context, null);
        if (headers != null && headers.size() > 0) {
            common_header.putAll(headers);
        }
        return common_header;
    }

    private static Map<String, String> appendCommonHeader(Context context, Map<String, String> headers) {
        // Copies the cache into a new map so changes to the result do not alter COMMON_HEADER.
        Map<String, String> common_header = new HashMap<String, String>();
        // If getHeaderInfo throws, the cache stays null and the next call tries again.
        if (COMMON_HEADER == null) {
            COMMON_HEADER = getHeaderInfo(context);
        }
        if (COMMON_HEADER != null) {
            common_header.putAll(COMMON_HEADER);
        }
        return common_header;
    }

    protected static Map<String, String> getHeaderInfo(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("w", AnalysisCommonHeader.getScreenWidth(context) + "");
        headers.put("h", AnalysisCommonHeader.getScreenHeight(context) + "");
        headers.put("imei", AnalysisCommonHeader.getIMEI(context));
        headers.put("imsi", AnalysisCommonHeader.getIMSI(context));
        // Spaces in brand and model become underscores, e.g. "ab c" gives "ab_c".
        headers.put("brand", Build.BRAND.replaceAll(" ", "_"));
        headers.put("mid", Build.MODEL.replaceAll(" ", "_"));
        headers.put("os", Build.VERSION.SDK_INT + "");
        headers.put("mac", AnalysisCommonHeader.getLocalMacAddress(context));
        headers.put("platform", "android");
        headers.put("apiv", AnalysisCommonHeader.getAPIV(context));
        headers.put("version", AnalysisCommonHeader.getAppVersion(context));
        headers.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Below the GINGERBREAD API level the serial field is the literal "unknown".
        headers.put("serial_no", Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? Build.SERIAL : "unknown");
        headers.put("appid", context.getPackageName());
        headers.put("dpi", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
        headers.put("build", AnalysisCommonHeader.getBuildNum(context));
        headers.put("channel", AnalysisCommonHeader.getAppChannel(context));
        return headers;
    }
}
