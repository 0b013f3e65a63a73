/*
 * Turns a request's plain parameters into one encrypted, optionally signed form payload. getParams
 * builds a JSON object with a header part and a body part. The header part holds the common device
 * headers, the getCustomerHeader fields and a session id. The body part holds the adjusted base
 * parameters. The JSON is optionally gzipped, then encrypted through the subclass's
 * encryptPostData or Base64-encoded, and stored under edata. An MD5 of the plain JSON and, when a
 * SignInfo is set, a 16-character proxysign go with it. Extra parameters are merged in next, and
 * defaults such as platform, kid and the encryption and gzip flags fill only keys still absent.
 * The session id is static and guarded by the class lock, so all instances share it; it is renewed
 * after an idle interval read from config.
 */
package com.fenvolin.net.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.net.KDUtil;
import com.jalnelix.android.wdb.business.tool.JsonUtil;
import com.fenvolin.net.NetAppUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 数据加解密请求
 * 
 */
public abstract class AbsEncryptRequest extends DefaultRequest{

    /** GZIP类型：启用     */
    public static final String GZIP_TYPE_YES = "1";
    
    /** GZIP类型头部字段     */
    public static final String GZIP_TYPE = "gzipType";
    
    /** GZIP类型：非启用     */
    public static final String GZIP_TYPE_NO = "0";
    
    /** 加解密状态头部字段    */
    public static final String ENCRY_STATUS = "encryStatus";
    
    /** 加解密类型头部字段     */
    public static final String ENCRY_TYPE = "encryType";
    
    /** 加解密类型头部字段：启用     */
    public static final String ENCRY_TYPE_YES = "1";
    
    /** 加解密类型头部字段：非启用     */
    public static final String ENCRY_TYPE_NO = "0";
    
    /** 自定义的压缩类型 */
    public static final String FENVOLIN_REQUEST_ENCODING = "geili-zip";
    
    /** 加密模块加解密请求的关健字    */
    private static final String ENCRYPT_PARAMS_KEY = "edata";

    /** session id  */
    private static String mSessionID;
    
    /** 记录上次会话的活动时间  */
    private static long mLastSessionActiveTime;
    
    /**
     * Optional; while null, getParams sends neither proxysign nor signid.
     */
    private SignInfo mSignInfo;

	/** 是否加密，默认加密  */
	private boolean mShouldEncrypt = true;
	
	/** 是否上传GZIP数据，默认不GZIP  */
	private boolean mShouldGZIP = false;

    /**
     * 构造函数
     * 
     * @param context Context
     * @param method HTTP请求类型
     * @param url HTTP URL
     */
    public AbsEncryptRequest(Context context, int method, String url){
        super(context,method, url);
    }
    
	/**
	 * 构造函数，请求类型为1
     *
	 * @param context Context
	 * @param url HTTP URL
	 */
	public AbsEncryptRequest(Context context, String url) {
		this(context , 1, url);
	}
	
	public final SignInfo getSignInfo() {
		return mSignInfo;
	}

	public final void setSignInfo(SignInfo signInfo) {
	    this.mSignInfo = signInfo;
	}
	
	/**
	 * 是否需要加密
	 * 
	 * @param isEncrypt true 加密， false 未加密
	 */
	public void setShouldEncrypt(boolean isEncrypt) {
		mShouldEncrypt = isEncrypt;
	}
	
	/**
	 * 是否需要加密
	 * 
	 * @return true 加密，false 未加密
	 */
	public boolean shouldEncrypt() {
		return mShouldEncrypt;
	}
	
	/**
	 * 是否需要GZIP压缩
	 * 
	 * @param isGZIP true GZIP压缩，false 未GZIP压缩
	 */
	public void setShouldGZIP(boolean isGZIP) {
		mShouldGZIP = isGZIP;
	}
	
	/**
	 * 是否需要GZIP压缩
	 * 
	 * @return true GZIP压缩，false 未GZIP压缩
	 */
	public boolean shouldGZIP() {
		return mShouldGZIP;
	}
	
	@Override
	public Map<String, String> getHeaders() {
        // The base class returns null until a header has been added, so a fresh map is made in
        // that case; otherwise the base class's own map is written into, and these entries stay on
        // it.
        Map<String, String> headers = super.getHeaders();
        if(headers == null) {
            headers = new HashMap<String,String>();
        }
    	headers.put("Accept", "*/*");
    	headers.put("Accept-Encoding", FENVOLIN_REQUEST_ENCODING);
    	headers.put("Content-Encoding", FENVOLIN_REQUEST_ENCODING);
    	headers.put("Accept-Language", "en-us");
    	// The same two flags also go out as form parameters at the end of getParams.
    	headers.put(ENCRY_TYPE, shouldEncrypt() ? ENCRY_TYPE_YES : ENCRY_TYPE_NO);
    	headers.put(GZIP_TYPE, shouldGZIP() ? GZIP_TYPE_YES : GZIP_TYPE_NO);
		return headers;
	}
	
	@Override
	public Map<String,String> getParams() {
		Map<String,String> requestParams = new HashMap<String,String>();
        JSONObject rootJson = new JSONObject();
        try {
            long postTime = System.currentTimeMillis();
        	// 获取:头部信息
			Map<String, String> headerMap = getAllCustomerHeader(NetAppUtil.getAppContext());
			JSONObject headerJson = JsonUtil.parseMap2JsonObject(headerMap);
			rootJson.put("header", headerJson);
			
            // 获取:主体信息
            Map<String, String> bodyMap = super.getParams();
            // The hook may rewrite or replace the body map; it can receive null when no parameter
            // was ever added.
            bodyMap = adjustParams(bodyMap);
            JSONObject bodyJson = JsonUtil.parseMap2JsonObject(bodyMap);
            // Added after adjustParams, so a subclass cannot drop it, and it replaces any
            // proxy_timestamp key in the parameters.
            bodyJson.put("proxy_timestamp", postTime);
            rootJson.put("body", bodyJson);
            
            String postData = rootJson.toString();
            
			// 加密数据
            String edata = gzipOrEncryptPostData(postData);
            requestParams.put(ENCRYPT_PARAMS_KEY, edata);
            
            // 原始数据的md5
            String crc = StringUtil.md5(postData);
            requestParams.put("crc", crc);
            
            // sign支持，取md5的后16位
			SignInfo signInfo = getSignInfo();
			if(signInfo != null) {		    
			    // The hash input is edata=<payload>signid=<key>, with no separator between the two
			    // pairs; a digest longer than 16 characters keeps only its tail, e.g. a
			    // 32-character hex digest keeps characters 17 to 32.
			    String proxySign = StringUtil.md5(ENCRYPT_PARAMS_KEY + "=" + edata
			            + "signid" + "=" + signInfo.getKey());
			    if (proxySign.length() > 16) {
			        proxySign = proxySign.substring(proxySign.length() - 16);
			    } 
                requestParams.put("proxysign", proxySign);
			    // signid carries the SignInfo version; the key itself only enters the hash.
			    requestParams.put("signid", signInfo.getVersion());
				if(LoggerConfig.isEnable()) {
					logger.d("request,sign:" + proxySign);
				}
			}
			
            if(LoggerConfig.isEnable()) {
                logger.d("request[" + getUrl() + "] post data:[" + postData+"] kid:["+getKID()+"]"
                        + "-isBGRequest["+isBackgroudRequest()+"]");
            }
        } catch (Throwable ex) {
        	// Any failure while building the payload is logged. With logging enabled it is
        	// rethrown as a RuntimeException carrying only the message; otherwise the request goes
        	// on, possibly without edata or crc.
        	logger.e("An exception occurred when assembling the request parameters", ex);
        	if(LoggerConfig.isEnable()) {
        		throw new RuntimeException(ex.getMessage());
        	}
        }
		//获取自定义参数
		Map<String, String> extraParams = getExtraParams();
		// Merged after the payload, so an extra parameter with the same name replaces edata, crc,
		// proxysign or signid.
		if(null!=extraParams&&extraParams.size()>0){
			requestParams.putAll(extraParams);
		}
		// 补充缺省的公共参数
		String apiv = KDUtil.getAPIV(NetAppUtil.getAppContext());
		// Each default is put only if the key is still missing, so extra parameters win; apiv is
		// also skipped when the config value is empty.
		if(!requestParams.containsKey("apiv") && !TextUtils.isEmpty(apiv)) {
			requestParams.put("apiv", apiv);
		}
		if(!requestParams.containsKey("platform")) {
			requestParams.put("platform", "android");
		}
		if(!requestParams.containsKey("kid")) {
			requestParams.put("kid", getKID());
		}
		if(!requestParams.containsKey(ENCRY_TYPE)) {
			requestParams.put(ENCRY_TYPE, shouldEncrypt() ? ENCRY_TYPE_YES : ENCRY_TYPE_NO);
		}
		if(!requestParams.containsKey(GZIP_TYPE)) {
		    requestParams.put(GZIP_TYPE, shouldGZIP() ? GZIP_TYPE_YES : GZIP_TYPE_NO);
		}
		return requestParams;
	}

	/**
	 * Gzip comes first, then encryption. With encryption, the possibly compressed bytes go to
	 * encryptPostData. Without it, compressed bytes are Base64-encoded without line wraps, and
	 * uncompressed text is sent as is. Returns null only for null input.
	 */
	private String gzipOrEncryptPostData(String postData) throws Exception {
	    String postDataStr = null;
        if (postData != null) {
            byte[] binaryData = postData.getBytes();
            if (shouldGZIP()) {
                binaryData = StringUtil.compressToByte(binaryData);
            }
            if (shouldEncrypt()) {
                postDataStr = encryptPostData(binaryData);
            } else {
            	postDataStr = shouldGZIP() ? Base64.encodeToString(binaryData, Base64.NO_WRAP) : postData;
            }
        }
        return postDataStr;
    }

    /**
	 * 用户在此可以修改请求参数
	 */
	protected Map<String, String> adjustParams(Map<String, String> params) {
	    // Default hook returns the map unchanged.
	    return params;
	}
	
	/**
	 * 获取原始的请求参数(未加密)
	 */
	public Map<String, String> getOriginalRequestParams() {
	    // Returns a copy, so callers can change it without touching the request; it is empty
	    // rather than null when no parameter exists.
	    Map<String, String> result = new HashMap<String, String>();
	    Map<String, String> params = super.getParams();
	    if(params != null) {
	        result.putAll(params);
	    }
	    return result;
	}
	
    /**
	 * 用户自定义的请求header参数
	 * 
	 * @return 返回自定义的请求header参数，不能为NULL;
	 */
	protected Map<String,String> getCustomerHeader() {
		// Override to add per-request header fields; mergerMap puts them over common fields with
		// the same key.
		return new HashMap<String,String>();
	}
	private Map<String,String> getAllCustomerHeader(Context context) {
		Map<String,String> customerHeaderParams = getCustomerHeader();
		Map<String, String> commonHeader = EncryptHttpUtil.getAllCommonHeader(context);
		
        // Runs on every getParams call, so building the payload also refreshes the session's
        // activity time.
        String sessionID =  checkOrCreateNewSessionID(context);
        if(!TextUtils.isEmpty(sessionID)) {
        	commonHeader.put("sessionid", sessionID);
        }
		return mergerMap(customerHeaderParams,commonHeader);
	}
	
	/**
	 * 获取HTTP请求的KID
	 * 
	 * @return 正确的KID
	 */
	public abstract String getKID();
	
	/**
	 * 设置HTTP请求的KID
	 * 
	 * @param kid KID
	 */
	protected abstract void setKID(String kid);
	
	/**
	 * 加密HTTP数据
	 * 
	 * @param data 待加密的数据
	 * @return 加密后的数据
	 */
	public abstract String encryptPostData(byte[] data);
	
	public Map<String, String> getExtraParams() {
		return mExtraParams;
	}

	private Map<String, String> mExtraParams;// 用户自定义参数
	
	public void addExtraParams(Map<String, String> params) {
		if( mExtraParams == null) {
			mExtraParams = new HashMap<String, String>();
		}
		if(params == null || params.size() == 0) {
			return;
		}
		mExtraParams.putAll(params);
	}
	
	public void addExtraParam(String key, String value) {
		if( mExtraParams == null) {
			mExtraParams = new HashMap<String, String>();
		}
		mExtraParams.put(key, value);
	}
	/**
	 * Custom entries are put after common ones, so the custom value wins on a key clash.
	 */
	private Map<String,String> mergerMap(Map<String,String> customerHeaderParams,Map<String, String> commonHeader) {
		Map<String,String> requestParams = new HashMap<String,String>();
	    if(commonHeader != null && commonHeader.size() > 0) {
		    requestParams.putAll(commonHeader);
	    }
	    if(customerHeaderParams != null && customerHeaderParams.size() > 0 ) {
	    	requestParams.putAll(customerHeaderParams);
	    }
	    
	    return requestParams;
	}
	
	/**
	 * Produces a "[crash]-" line followed by the full stack trace; returns null for a null
	 * throwable.
	 */
	private String createThrowMessage( Throwable ex) {	
		String errorMessage = null;
	     if(ex != null) {
	    	 StringWriter errorWriter = new StringWriter();
	    	 errorWriter.append("[crash]-").append("\n");
	    	 PrintWriter pw = null;
	    	 try {
	    		 pw = new PrintWriter(errorWriter);
	    		 ex.printStackTrace(pw);
		         pw.flush();
	    	 }finally {
	    		 pw.close();
	    	 }
	         errorMessage = errorWriter.toString();
	     }
	    return errorMessage;
	}

	/** 通过服务器设置的时间来判断session用不用创建新的,默认30秒**/
    private synchronized static String checkOrCreateNewSessionID(Context context) {
	    // A new id is made when none exists or the gap since the last activity exceeds the
	    // interval. For example, with the default 30000 ms a call 31 s after the last activity
	    // starts a new session, while a call at 20 s reuses the id.
	    long curTime = System.currentTimeMillis();
	    if(TextUtils.isEmpty(mSessionID) || (curTime - mLastSessionActiveTime) > getSessionMillis(context)) {
	        mSessionID = createNewSession(context, curTime);
	        mLastSessionActiveTime = curTime;
	    } else {
	    	/** 用于判断当前程序是否处于后台，如果处于后台就不能更新Session的过期时间 */
	        if(KDUtil.isAppOnForeground(context)) {
		        mLastSessionActiveTime = curTime;
	        }
	    }
	    return mSessionID;
	}
	
	private static String createNewSession(Context context ,long time) {
	    StringBuilder sb = new StringBuilder();
	    // Format is ks_3_, the creation time in milliseconds, an underscore and a random number
	    // from 0 to 999999, e.g. ks_3_<millis>_4821.
	    sb.append("ks_").append("3").append("_").append(time).append("_").append(new Random().nextInt(1000000));
	    return sb.toString();
	}
	
	private static long getSessionMillis(Context context) {
	    try {
	        // The configured value is in seconds, so "60" gives 60000 ms; an empty value or a
	        // parse failure falls back to 30000 ms.
	        String interval = KDUtil.getConfigParams(context, "sessionid_interval", "interval");
	        if(!TextUtils.isEmpty(interval)){
	            logger.d("session interval：[" +interval+"]");
	            return Integer.parseInt(interval) * 1000;
	        }
	    }catch (Exception ex) {}
	    /**如果服务器配置的值为非法值也走默认值*/
	    return 30*1000;//30秒
	}
}
