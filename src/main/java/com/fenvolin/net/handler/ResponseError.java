/*
 * Describes why a request failed and reduces it to an error code and a text message for callers
 * and logging. The constructor used fixes the state: one records a business code with status 200,
 * the other records an HTTP status and a throwable while the proxy code keeps its
 * Integer.MAX_VALUE sentinel. getErrorType classifies that state, and getErrorCode and
 * getErrorMessage branch on it, sending HTTP failures to transferHttpErrorCode, which maps
 * exception types to the ERRORCODE constants. toString and getErrorDescription build log text from
 * the same fields.
 */
package com.fenvolin.net.handler;

import com.fenvolin.lib.monitor.MonitorConstants;
import com.fenvolin.lib.analysis.net.excepiton.NoConnectionError;
import com.fenvolin.lib.analysis.net.excepiton.RequestError;
import com.fenvolin.lib.analysis.net.excepiton.ServerError;
import com.fenvolin.net.request.IRequest;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

/**
 * HTTP请求中的异常
 * <p>
 * 注意：在进行网络请求中有如下约束 </p>
 * <ul>
 * <li>1、如果httpState等于200并且mProxyCode不等于Integer.Max_VALUE，说明是业务返回异常</li>
 * <li>2、如果httpState不等于200并且mProxyCode等于Integer.Max_VALUE，说明是http传递异常</li>
 * <li>3、其他情况说明是通信或者数据格式解析异常</li>
 * </ul>
 */
public class ResponseError {

	/**
	 * Codes 10 to 19 are produced only by transferHttpErrorCode for HTTP-type failures; 20, 21 and
	 * 40 come from getErrorCode when the status is 200 and no proxy code applies.
	 */
	public static final int ERRORCODE_HTTP_UNKNOWN = 10;				// 未知HttpException
	public static final int ERRORCODE_HTTP_NO_CONNECTION = 11;	   	// 失败：无网络连接
	public static final int ERRORCODE_HTTP_SERVER_ERROR = 12;			// 失败：服务器内部错误
	public static final int ERRORCODE_HTTP_SOCKET_TIMEOUT = 13;		// 失败：socket超时
	public static final int ERRORCODE_HTTP_CONNECTION_TIMEOUT = 14;	// 失败：请求超时
	public static final int ERRORCODE_HTTP_MALFORMURL = 15;			// 失败：url错误
	public static final int ERRORCODE_HTTP_IO = 16;					// 失败：IOException
	public static final int ERRORCODE_HTTPHOSTCONNECT = 17;			// 失败：Http请求链接失败
	public static final int ERRORCODE_HTTP_UNKNOWN_HOST = 18;			// 失败：未知HOST
    public static final int ERRORCODE_HTTP_RESPONSE_ERROR = 19;        // 失败：其他Http错误
    
    public static final int ERRORCODE_APP_UNKNOWN = 20;                // 失败：其他异常错误
    public static final int ERRORCODE_APP_JSONFORMAT = 21;             // 失败：Json解析错误

    public static final int ERRORCODE_PROXY_JSONFORMAT_ERROR = 30;      // 失败：数据异常
    public static final int ERRORCODE_PROXY_EMPTY = 31;                 // 失败：数据为空 
	
	public static final int ERRORCODE_UNKNOWN = 40;					    // 未知异常


	private IRequest mRequest;

	/**
	 * Integer.MAX_VALUE means no business code was set; getErrorType relies on this sentinel.
	 */
	private int mProxyErrorCode = Integer.MAX_VALUE;

	private String mProxyErrorMessage;
	
	private int mHttpStatusCode;

	private Throwable mRuntimeException;
	
	/**
	 * The status is forced to 200, so this is a proxy error unless proxyErrorCode is itself
	 * Integer.MAX_VALUE, which makes it an application error.
	 */
	public ResponseError(IRequest request,int proxyErrorCode,String proxyErrorMessage){
		mRequest = request;
		mProxyErrorCode = proxyErrorCode;
		mProxyErrorMessage = proxyErrorMessage;
		mHttpStatusCode = HttpStatus.SC_OK;
	}
	
	/**
	 * With status 200 this becomes an application error classified by the throwable (a
	 * JSONException gives 21); any other status makes it an HTTP error.
	 */
	public ResponseError(IRequest request,int httpStatusCode,Throwable runtimeException){
		mRequest = request;
		mHttpStatusCode = httpStatusCode;
		mRuntimeException = runtimeException;
	}
	
	public int getErrorCode(){
		// Example: status 404 with a SocketTimeoutException is not a proxy error, so the code
		// comes from transferHttpErrorCode and is 13; status 200 with no throwable gives 20.
		return isProxyError() ? mProxyErrorCode : (mHttpStatusCode != HttpStatus.SC_OK ? transferHttpErrorCode(mRuntimeException).errorCode : (mRuntimeException == null ? ERRORCODE_APP_UNKNOWN : (mRuntimeException instanceof JSONException ? ERRORCODE_APP_JSONFORMAT : ERRORCODE_UNKNOWN)));
	}
	
	public int getProxyErrorCode(){
		return mProxyErrorCode;
	}
	
	public int getHttpErrorCode(){
		return mHttpStatusCode;
	}
	
	public boolean isProxyError(){
		return getErrorType() == MonitorConstants.ErrorType.ERROR_PROXY;
	}
	
	private MonitorConstants.ErrorType getErrorType(){
		// The two mixed cases, 200 without a proxy code and non-200 with one, both fall to
		// ERROR_APP.
		return (mHttpStatusCode == HttpStatus.SC_OK && mProxyErrorCode != Integer.MAX_VALUE) ? MonitorConstants.ErrorType.ERROR_PROXY :
			((mHttpStatusCode != HttpStatus.SC_OK && mProxyErrorCode == Integer.MAX_VALUE) ? MonitorConstants.ErrorType.ERROR_HTTP : MonitorConstants.ErrorType.ERROR_APP);
	}
	
	public String getErrorMessage(){
		// Unlike getErrorCode, application errors here yield the throwable's message and stack
		// trace, or an empty string when there is no throwable.
		return isProxyError() ? mProxyErrorMessage : (mHttpStatusCode != HttpStatus.SC_OK ? transferHttpErrorCode(mRuntimeException).errorMessage : createThrowMessage(mRuntimeException));
	}
	
	public String getProxyErrorMessage(){
		return mProxyErrorMessage;
	}
	
	public String getHttpErrorMessage(){
		// Null whenever the status is 200, even if a throwable was recorded.
		return mHttpStatusCode != HttpStatus.SC_OK ? transferHttpErrorCode(mRuntimeException).errorMessage : null;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("request[" + mRequest.getUrl() + "] error，");
		// Any non-200 status is printed; otherwise the proxy code and message are, which show as
		// 2147483647 and null for an application error.
		if(mHttpStatusCode != HttpStatus.SC_OK){
			sb.append("HttpStatusCode[" + mHttpStatusCode + "]-");
		} else {
			sb.append("ProxyErrorCode[" + mProxyErrorCode + "]-ProxyErrorMessage[" + mProxyErrorMessage + "]-");
		}
		sb.append("\r\n" + createThrowMessage(mRuntimeException));
		return sb.toString();
	}
	
	/**
     * 将Throwable实例（包括堆栈信息）转换为文本信息
     * @param throwable Throwable实例
     * @return Throwable实例（包括堆栈信息）文本信息
     */
    private String createThrowMessage(Throwable throwable) {
    	// Null yields an empty string, so callers can append the result without checking.
    	if(throwable == null){
    		return "";
    	}
        StringBuffer buffer = new StringBuffer();
        buffer.append("message:" + throwable.getMessage());
        
        StringWriter stringWrite = new StringWriter();
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(stringWrite);
            throwable.printStackTrace(printWriter);
            printWriter.flush();
        } finally {
        	printWriter.close();
        }
        buffer.append("\r\n").append("exception:" + stringWrite.toString());
        return buffer.toString();
    }
	
	/**
	 * Package-private one-line variant of toString: it has only the throwable's message, with no
	 * stack trace and no URL.
	 */
	String getErrorDescription() {
		final StringBuffer sb = new StringBuffer();
		if(mHttpStatusCode != HttpStatus.SC_OK){
			sb.append("HttpStatusCode[" + mHttpStatusCode + "]-" + "Exception["
					+ (mRuntimeException == null ? "" : mRuntimeException.getMessage())+"]");
		} else {
			sb.append("ProxyErrorCode[" + mProxyErrorCode + "]-ProxyErrorMessage[" + mProxyErrorMessage + "]-"
					+ "Exception["+(mRuntimeException == null ? "" : mRuntimeException.getMessage())+"]");
		}
		return sb.toString();
	}
	
	private ErrorInfo transferHttpErrorCode(Throwable e){
		if(e == null){
			return new ErrorInfo(ERRORCODE_HTTP_UNKNOWN,"unknown http exception");
		} else if(e instanceof NoConnectionError){
			return new ErrorInfo(ERRORCODE_HTTP_NO_CONNECTION,"Unable to establish a network connection");
		} else if(e instanceof ServerError){
			return new ErrorInfo(ERRORCODE_HTTP_SERVER_ERROR,"Return 500 status code,internal server error");
		} else {
			// Only a RequestError is unwrapped, one level, to its cause; a RequestError with no
			// cause reaches the last branch as code 10 with no trace text.
			Throwable throwable = e instanceof RequestError ? e.getCause() : e;
			// The specific exceptions are tested before IOException, which they all extend;
			// otherwise every one of them would report code 16.
			if(throwable instanceof HttpResponseException){
				return new ErrorInfo(ERRORCODE_HTTP_RESPONSE_ERROR,"statusCode:" + ((HttpResponseException)throwable).getStatusCode() + ",reason:" + throwable.getMessage());
			} else if(throwable instanceof UnknownHostException){
				return new ErrorInfo(ERRORCODE_HTTP_UNKNOWN_HOST,"unknown host exception");
			} else if(throwable instanceof HttpHostConnectException){
				return new ErrorInfo(ERRORCODE_HTTPHOSTCONNECT,"http host connection exception");
			} else if(throwable instanceof MalformedURLException){
				return new ErrorInfo(ERRORCODE_HTTP_MALFORMURL,"bad url");
			} else if(throwable instanceof SocketTimeoutException){
				return new ErrorInfo(ERRORCODE_HTTP_SOCKET_TIMEOUT,"socket timeout exception");
			} else if(throwable instanceof ConnectTimeoutException){
				return new ErrorInfo(ERRORCODE_HTTP_CONNECTION_TIMEOUT,"connection timeout exception");
			} else if(throwable instanceof IOException){
				return new ErrorInfo(ERRORCODE_HTTP_IO,"IO exception when http request，\r\n" + createThrowMessage(throwable));
			} else {
				return new ErrorInfo(ERRORCODE_HTTP_UNKNOWN,"unknown http exception，\r\n" + createThrowMessage(throwable));
			}
		}
	}
	
	/**
	 * Simple pair of code and message, so each getter calls transferHttpErrorCode and takes the
	 * field it needs.
	 */
	private final static class ErrorInfo{
		public int errorCode;
		public String errorMessage;
		public ErrorInfo(int errorCode, String errorMessage) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
		}
		
	}

}
