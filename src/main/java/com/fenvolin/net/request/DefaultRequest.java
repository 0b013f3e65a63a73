/*
 * Holds a request's method, URL, headers, parameters, retry policy and priority, and derives from
 * them the final URL, a form-encoded body and an MD5 identity. With method 0, getUrl appends the
 * parameters as a query string; getBody encodes them as an application/x-www-form-urlencoded body.
 * setUrl, addParam and addParams each recompute the identity, and equals compares only that
 * identity. Each instance also takes a sequence number from a shared static counter when created.
 */
package com.fenvolin.net.request;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.net.DefaultRetryPolicy;
import com.fenvolin.net.IRetryPolicy;
import com.fenvolin.net.NetAppUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 默认请求
 * 
 */
public class DefaultRequest implements IRequest {
    /** 默认的超时时间15S  */
    private static final int DEFAULT_TIMEOUT_MS = 15000;
   
    /** 默认的编码方式  */
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    
    private int mMethod;

    private Map<String,String> mHeaders;

    private Map<String,String> mParams;
	
	private IRetryPolicy mRetryPolicy;
	
	private String mUrl;
	
	/** 默认为false  */
    private boolean mIsBackgroudRequest = false;
    
    private static AtomicInteger mSequenceGenerator = new AtomicInteger(0);
    private String mTag;
    protected static Logger logger = SystemUtil.getDefaultLogger();
    public DefaultRequest(Context context, int method ,String url){
    	mMethod = method;
    	mUrl = url;
    	// getTimeout is a virtual call, so a subclass override is used here, even before the
    	// subclass's own fields are initialized.
    	mRetryPolicy = new DefaultRetryPolicy(getTimeout());
    	// Without a context no tag is set, and getTag falls back to the URL.
    	if(context != null) {
    		setTag(NetAppUtil.createTag(context));
    	}
    	NetAppUtil.setAppContext(context);
    	// Computed once here; afterwards only setUrl, addParam and addParams refresh it, and
    	// setMethod does not.
    	updateUniqueCode();
    }
    
    public DefaultRequest(Context context, String url ){
    	this(context, 0, url);
    }
    
    /**
     * 返回当前请求完全URL 地址
     */
    @Override
    public String getUrl() {
        String result = null;
    	if(!TextUtils.isEmpty(mUrl)) {
	    	String hostPrefix = "";
    		if(!mUrl.startsWith("http")) {
    			hostPrefix = "http://";
    			result = hostPrefix + mUrl;
    		}
    		if(getMethod() == 0) {
    			result = hostPrefix + createUrlWithParams();
    		}
	    	// Still empty only when mUrl starts with http and the method is not 0, so the stored
	    	// URL is returned unchanged.
	    	if(TextUtils.isEmpty(result)) {
	    		result = mUrl;
	    	}
    	}
    	return result;
    }
    
    @Override
    public void setUrl(String url) {
    	mUrl = url;
    	updateUniqueCode();
    }
    
    @Override
    public int getMethod() {
    	return mMethod;
    }
    
    public void setMethod(int method) {
    	mMethod = method;
    }

    @Override
    public Map<String,String> getHeaders() {
        // Returns the live map, or null if no header has been added; AbsEncryptRequest writes its
        // own entries into this map.
        return mHeaders;
    }
    
    /**
     * 获取请求参数
     *
     * @return 请求参数，可能为NULL
     */
    public Map<String,String> getParams() {
        return mParams;
    }
    
    /**
     * 增量方式添加请求参数
     *
     * @param params
     */
    public void addParam(String params, String value) {
        if(mParams == null) {
            mParams = new HashMap<String,String>();
        }
        mParams.put(params, value);
        // Refreshed on each parameter change so that equals and getUniqueCode reflect the current
        // parameters.
        updateUniqueCode();
    }
    
    /**
     * 增量方式添加请求参数
     *
     * @param params
     */
    public void addParams( Map<String,String> params) {
        if(mParams == null) {
            mParams = new HashMap<String,String>();
        }
        if(params == null || params.size() == 0) {
            // The map is created even for null or empty input, but the identity is then left as it
            // was.
            return;
        }
        mParams.putAll(params);
        updateUniqueCode();
    }
    
    /**
     * 增量形式添加Header 
     * 
     * @param headers
     */
    public void addHeaders( Map<String,String> headers) {
    	if(mHeaders == null) {
    		mHeaders = new HashMap<String,String>();
    	}
    	if(headers != null && headers.size() != 0) {
    		mHeaders.putAll(headers);
    	}
    }
    
    @Override
    public void addHeader( String name ,String value) {
    	if(mHeaders == null) {
    		mHeaders = new HashMap<String,String>();
    	}
    	mHeaders.put(name, value);
    }
    
    /**
     * 当Method是<code>POST</code>时，调用此方法获取Request Body数据
     */
    @Override
    public HttpEntity getBody() {
        HttpEntity entity = null;
        Map<String,String> params = getParams();
        // Without parameters no body is made, and null is returned rather than an empty entity.
        if (params != null && params.size() > 0) {
            entity = new ByteArrayEntity(encodeParameters(params, getParamsEncoding()));
        }
        return entity;
    }
    
    /**
     * 返回请求参数编码格式，默认为{@value #DEFAULT_PARAMS_ENCODING}
     */
    public String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }
    
    /**
     * 当Method是<code>POST</code>时，调用此方法获取MIME格式
     */
    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }
    
    /**
     * 获取重试策略
     */
	@Override
	public IRetryPolicy getRetryPolicy() {
	    return mRetryPolicy;
	}
	
	/**
	 * 用户可以设置自定义重试策略
	 * @param retryPolicy 自定义的重试策略
	 */
	public void setRetryPolicy(IRetryPolicy retryPolicy) {
	    this.mRetryPolicy = retryPolicy;
	}
	
	/**
	 * 请求参数编码处理
	 * @param params
	 * @param paramsEncoding
	 */
    public byte[] encodeParameters(Map<String, String> params , String paramsEncoding){
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key are skipped. Null or empty values are sent as key=, and
                // every pair is followed by an & that is trimmed below.
                if(entry.getKey() != null) {
                    String value = entry.getValue();
                    if(TextUtils.isEmpty(value)) {
                        value = "";
                    }
                    encodedParams.append(URLEncoder.encode(entry.getKey() , paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                    encodedParams.append('&');
                }
            }
            // Drops the trailing &; for example {a:1, b:""} becomes a=1&b= in the map's iteration
            // order. getBody calls this only with a non-empty map.
            return encodedParams.toString().substring(0,encodedParams.length()-1).getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
	}
	
    /**
     * 设置是否是后台请求
     * @param backgroudRequest
     */
    public void setIsBackgroudRequest(boolean backgroudRequest) {
        this.mIsBackgroudRequest = backgroudRequest;
    }
    
	/**
	 * 是否是后台请求，默认不是
	 * @return true:是后台请求，false:非后台请求
	 */
	@Override
	public boolean isBackgroudRequest() {
		return mIsBackgroudRequest;
	}
	
    /**
     * 返回超时时间
     *
     * @return 返回超时时间
     */
    @Override
    public int getTimeout() {
    	return DEFAULT_TIMEOUT_MS;
    }
    
    @Override
    public final int getSequence() {
        return mSequence;
    }
    
    /** Returns the tag associated with this request, or the URL if no tag is set. */
    @Override
    public final String getTag() {
        return mTag != null ? mTag : getUrl();
    }
    
    private void setTag(String tag) {
    	mTag = tag;
    }
    
    @Override
    public int getPrior() {
        return mPrior;
    }
    
    @Override
    public void setPrior(int prior) {
        this.mPrior = prior;
    }
    
    /**
     * Field initializers run before the constructor body, so every instance takes the next counter
     * value; the first request gets 1.
     */
    private int mSequence = mSequenceGenerator.incrementAndGet();

    private int mPrior;
    
	/**
	 * 重写equals方法 主要在请求队列中使用
	 */
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if(!(o instanceof DefaultRequest)) {
            equals = false;
        } else {
            DefaultRequest bd = (DefaultRequest) o;
            equals = getUniqueCode().equals(bd.getUniqueCode());
        }
        return equals;
    }
    
   // 网络请求唯一标示
    private String mUniqueCode;
    
    /**
     * 获取当前请求唯一标识
     * 
     * @return 返回唯一标识
     */
   @Override
   public String getUniqueCode() {
      // Falls back to the current URL when no code has been stored.
      return TextUtils.isEmpty(mUniqueCode) ? getUrl() : mUniqueCode;
   }
   
   /**
    * 存储监控参数
    * 
    * @param key 监控参数KEY
    * @param value 监控参数值
    */
   private Map<String,String> mMonitorParams = new HashMap<String,String>();
   @Override
   public void putMonitorParams(String key, String value) {
      // Empty keys or values are ignored, so getMonitorParams returns null for them.
      if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
         return;
      }
      mMonitorParams.put(key, value);
   }

   /**
    * 获取监控参数
    * 
    * @param key 监控参数KEY
    */
   @Override
   public String getMonitorParams(String key) {
      return  mMonitorParams.get(key);
   }
   
   
   private void updateUniqueCode() {
      StringBuffer contentCode = new StringBuffer();
      // getUrl already contains the query string for method 0; the key:value pairs follow it with
      // no separator between them.
      if(!TextUtils.isEmpty(getUrl())) {
         contentCode.append(getUrl());
      }

      if(mParams != null) {
         for (Map.Entry<String, String> entry : mParams.entrySet()) {
            String key = entry.getKey();
            contentCode.append( key + ":" + mParams.get(key));
         }
      }
      mUniqueCode = StringUtil.md5(contentCode.toString());
   }
   
   private String createUrlWithParams() {
        Map<String,String> params = getParams();
        String result = null;
        if(params == null || params.size() == 0) {
            result = mUrl;
        } else {
            String paramStr = "";
            // Pairs with empty values are left out here, whereas encodeParameters sends them as
            // key=. Only values are URL-encoded, using the default charset overload; keys are not.
            for(String key : params.keySet()) {
                String value = params.get(key);
                if(TextUtils.isEmpty(value)) {
                    continue;
                }
                value = URLEncoder.encode(value);
                paramStr += key + "=" + value +"&";
            }
            
            if(!TextUtils.isEmpty(paramStr)) {
                paramStr = paramStr.substring(0, paramStr.length()-1);
            }
            String prefix = "";
            // If mUrl already has a ? after its first character, new pairs are joined with &:
            // a?b=1 plus c=2 gives a?b=1&c=2.
            if(mUrl.indexOf("?") > 0) {
                prefix = "&";
            } else {
                prefix = "?";
            }
            result = mUrl + prefix + paramStr;
        }
        return result;
   }
}
