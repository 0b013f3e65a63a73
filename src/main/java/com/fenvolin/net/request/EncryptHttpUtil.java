/*
 * Static helpers that assemble the common header fields for encrypted requests and build a ready
 * form string for posting from a WebView. The getHeaderInfo fields are read once into
 * COMMON_HEADER under the class lock and copied on each call. Each call then layers on the fields
 * from the configured header creator and fills per-call state: foreground status, network type,
 * and Wi-Fi SSID and BSSID. The WebView helpers wrap these headers and a body into the same
 * header/body JSON the encrypting request uses. They encrypt it with a fixed kid and return an
 * &-joined parameter string with crc and an optional signature.
 */
package com.fenvolin.net.request;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.geili.fenvolin.util.SafeUtil;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.EncryptConfig;
import com.fenvolin.net.KDUtil;
import com.jalnelix.android.wdb.business.tool.JsonUtil;
import com.qualator.framework.annotation.Export;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通用Http工具类,主要用于加解密
 * 
 */
@Export
public class EncryptHttpUtil {
	
    private EncryptHttpUtil() {}
    
    private final static Logger logger = SystemUtil.getDefaultLogger();

	/**
	 * Filled by getHeaderInfo on first use, then kept in this static field; appendCommonHeader and
	 * getStaticHeader both read it.
	 */
	private static Map<String,String> COMMON_HEADER = null;
	
    /**
     * 获取通用header
     * 
     * @param context
     * @return KEY:VALUE的通用参数
     */
    public static Map<String, String> getAllCommonHeader(Context context) {
    	return getAllCommonHeader(context, null);
    }
    
    /**
     * 获取通用header
     * 
     * @param context
     * @param customerParams 
     * @return KEY:VALUE的通用参数
     */
    public static Map<String, String> getAllCommonHeader(Context context , Map<String,String> customerParams) {
    	Map<String,String> configParams = null;
        // Creator fields are layered over the cached device fields, and customerParams go over
        // both.
        if(EncryptConfig.getCustomerHeadeerCreator() != null) {
        	configParams = EncryptConfig.getCustomerHeadeerCreator().createCustomerHeader();
        }
        
    	Map<String, String> commParams = appendCommonHeader(context, configParams);
    	if(customerParams != null && customerParams.size() > 0 ) {
    		commParams.putAll(customerParams);
    	}
    	return commParams;
    }
    
    private static Map<String,String> appendCommonHeader (Context context ,  Map<String,String> configParams) {
		// A fresh map on each call, so callers can add entries without altering the cache.
		Map<String, String> params = new HashMap<String, String>();
		synchronized (EncryptHttpUtil.class) {
			if (COMMON_HEADER == null) {
				COMMON_HEADER = getHeaderInfo(context);
			}
		}
		if (COMMON_HEADER != null) {
			params.putAll(COMMON_HEADER);
		}
		if (configParams != null && configParams.size() > 0) {
			params.putAll(configParams);
		}
		// Computed on each call unless the header creator already supplied appstatus.
		if (!params.containsKey("appstatus")) {
			String appStatus = KDUtil.isAppOnForeground(context) ? "active"
					: "background";
			params.put("appstatus", appStatus);
		}

		// If either network field is missing, both are recomputed and replace any configured
		// value. netsubtype is empty when there is no network info, otherwise subtype number and
		// name, e.g. 13_LTE.
		if (!params.containsKey("network")
				|| !params.containsKey("netsubtype")) {
			NetworkInfo networkInfo = SystemUtil.getNetworkInfo(context);
			int networkType = SystemUtil.getNetworkType(context, networkInfo);
			params.put("network", SystemUtil.getNetwrokTypeStr(networkType));
			params.put("netsubtype", networkInfo == null ? ""
					: (networkInfo.getSubtype() + "_" + networkInfo
							.getSubtypeName()));

		}
        String wssid = KDUtil.getWifiSSID(context);
        String wmac = KDUtil.getWifiBSSID(context);
		
        // The Wi-Fi fields are reset on every call, even over configured values, and are empty
        // strings when unknown.
        params.put("wssid", TextUtils.isEmpty(wssid) ? "" : wssid);
        params.put("wmac", TextUtils.isEmpty(wmac) ? "" : wmac);
		
        return params;
    }
    
    /**
     * 生成onpost使用的公共参数，供webview使用
     * @param context
     */
    public static String appendWebviewCommonHeaderParams(Context context){
    	// Same steps as the three-argument form with a null body map and no signature.
    	String params = null;
    	try {
			JSONObject jsonRequest = new JSONObject();
			
			Map<String,String>headers = appendCommonHeader(context, getConfigCommonHeader());
			JSONObject jsonRequestHead = JsonUtil.parseMap2JsonObject(headers);
			jsonRequest.put("header", jsonRequestHead);
			jsonRequest.put("body", JsonUtil.parseMap2JsonObject(null));
			
			String jsonParams = jsonRequest.toString();
			byte [] data = jsonParams.getBytes();
			String kid = "3.0.1";
			// The encrypted text is URL-encoded because it is placed straight into the form
			// string.
			String edata = URLEncoder.encode(SafeUtil.doEncryptRequestData(context, data, kid),"utf-8");
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("edata").append("=").append(edata);
			buffer.append("&").append("platform").append("=").append("android");
			buffer.append("&").append(AbsEncryptRequest.GZIP_TYPE).append("=").append(AbsEncryptRequest.GZIP_TYPE_NO);
			buffer.append("&").append("kid").append("=").append(kid);
			buffer.append("&").append(AbsEncryptRequest.ENCRY_TYPE).append("=").append(AbsEncryptRequest.ENCRY_TYPE_YES);
			// crc hashes the plain JSON, matching the crc of the encrypting request.
			buffer.append("&").append("crc").append("=").append(StringUtil.md5(jsonRequest.toString()));
			params = buffer.toString();
		} catch (Exception e) {
			// Any failure is logged and null is returned, so callers must handle a null result.
			logger.e("encry post data error",e);
		}
		return params;
    }
    
    /**
     * 生成onpost使用的公共参数，供webview使用
     * @param context
     */
    public static String appendWebviewCommonHeaderParams(Context context,Map<String,String> postParams,SignInfo signInfo){
    	String params = null;
    	try {
			JSONObject jsonRequest = new JSONObject();
			
			Map<String,String>headers = appendCommonHeader(context, getConfigCommonHeader());
			JSONObject jsonRequestHead = JsonUtil.parseMap2JsonObject(headers);
			jsonRequest.put("header", jsonRequestHead);
			jsonRequest.put("body", JsonUtil.parseMap2JsonObject(postParams));
			
			String jsonParams = jsonRequest.toString();
			byte [] data = jsonParams.getBytes();
			String kid = "3.0.1";
			String edata = URLEncoder.encode(SafeUtil.doEncryptRequestData(context, data, kid),"utf-8");
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("edata").append("=").append(edata);
			buffer.append("&").append("platform").append("=").append("android");
			buffer.append("&").append(AbsEncryptRequest.GZIP_TYPE).append("=").append(AbsEncryptRequest.GZIP_TYPE_NO);
			buffer.append("&").append("kid").append("=").append(kid);
			buffer.append("&").append(AbsEncryptRequest.ENCRY_TYPE).append("=").append(AbsEncryptRequest.ENCRY_TYPE_YES);
			buffer.append("&").append("crc").append("=").append(StringUtil.md5(jsonRequest.toString()));
			// The hash input here uses the URL-encoded edata, while AbsEncryptRequest hashes edata
			// before form encoding.
			if(signInfo!=null){	  
			    // 签名取md5的后16位
			    String proxySign = StringUtil.md5("edata" + "=" + edata 
			            + "signid" + "=" + signInfo.getKey());
			    if (proxySign.length() > 16) {
			        proxySign = proxySign.substring(proxySign.length() - 16);
			    } 	     	   
			    buffer.append("&").append("proxysign").append("=").append(proxySign);
			    buffer.append("&").append("signid").append("=").append(signInfo.getVersion());
			}
			params = buffer.toString();
		} catch (Exception e) {
			logger.e("encry post data error",e);
		}
		return params;
    }
    
    /**
     * 获取配置的自定义公共请求参数
     * 
     * @return 自定义公共请求参数
     */
    public static Map<String,String> getConfigCommonHeader() {
       // Returns null when no creator is configured; otherwise the creator is invoked again on
       // every call.
       return EncryptConfig.getCustomerHeadeerCreator() != null ? EncryptConfig.getCustomerHeadeerCreator().createCustomerHeader() : null;
    }
    
	public static Map<String,String> getStaticHeader(Context context){
	    synchronized (EncryptHttpUtil.class) {
	        if (COMMON_HEADER == null) {
	            COMMON_HEADER = getHeaderInfo(context);
	        }
	        // Returns the cached map itself rather than a copy, so a caller's changes reach every
	        // later header.
	        return COMMON_HEADER;
	    }
	}
	
	/**
	 * Map转JSONObject
	 * @param postParams
	 */
	public static JSONObject parseMap2JsonObject(Map<String, String> postParams) {
		return JsonUtil.parseMap2JsonObject(postParams);
	}
	
	/**
	 * Read once and then kept in COMMON_HEADER. Spaces in brand and model become underscores, e.g.
	 * "Model X 2" is sent as Model_X_2.
	 */
	private static Map<String,String> getHeaderInfo(Context context) {
		Map<String,String> headerParams = new HashMap<String, String>();
		headerParams.put("w", KDUtil.getScreenWidth(context)+"");
		headerParams.put("h", KDUtil.getScreenHeight(context)+"");
		headerParams.put("imei", KDUtil.getIMEI(context));
		headerParams.put("imsi", KDUtil.getIMSI(context));
		headerParams.put("brand", Build.BRAND.replaceAll(" ", "_"));
		headerParams.put("mid", Build.MODEL.replaceAll(" ", "_"));
		headerParams.put("os", Build.VERSION.SDK_INT+"");
		headerParams.put("mac", KDUtil.getLocalMacAddress(context));
		headerParams.put("platform", "android");
        headerParams.put("apiv", KDUtil.getAPIV(context));
		headerParams.put("version", KDUtil.getAppVersion(context));
        headerParams.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // serial_no is "unknown" below API level GINGERBREAD.
        headerParams.put("serial_no", Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? android.os.Build.SERIAL : "unknown");
        headerParams.put("appid", context.getPackageName());
        headerParams.put("dpi", String.valueOf(context.getResources().getDisplayMetrics().densityDpi));
        headerParams.put("iccid", SystemUtil.getICCID(context));
        headerParams.put("build", KDUtil.getBuildNum(context));
        headerParams.put("channel", KDUtil.getAppChannel(context));
		return headerParams;
	}

}
