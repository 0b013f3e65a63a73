/*
 * Describes one failed request in one of two forms. One form is an application-level ("proxy")
 * error code and message reported with HTTP status 200; the other is an HTTP status paired with
 * the throwable that ended the request. Integer.MAX_VALUE in the proxy code means no proxy code
 * was set, and status 200 means the transport itself succeeded. getErrorCode and getErrorMessage
 * use these two markers to pick the proxy values, a code derived from the throwable's type, or an
 * application parse error. toString and getErrorDescription build readable summaries for logging.
 */
package com.fenvolin.lib.analysis.net.handler;

import com.fenvolin.lib.analysis.net.excepiton.NoConnectionError;
import com.fenvolin.lib.analysis.net.excepiton.RequestError;
import com.fenvolin.lib.analysis.net.excepiton.ServerError;
import com.fenvolin.lib.analysis.net.request.IRequest;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

public class ResponseError {

    /**
     * Code ranges: 10 to 19 are transport failures derived from the throwable, 20 and 21 are
     * errors after a 200 response, 30 and 31 are proxy-side malformed or empty responses, and 40
     * is anything else.
     */
    public static final int ERRORCODE_HTTP_UNKNOWN = 10;
    public static final int ERRORCODE_HTTP_NO_CONNECTION = 11;
    public static final int ERRORCODE_HTTP_SERVER_ERROR = 12;
    public static final int ERRORCODE_HTTP_SOCKET_TIMEOUT = 13;
    public static final int ERRORCODE_HTTP_CONNECTION_TIMEOUT = 14;
    public static final int ERRORCODE_HTTP_MALFORMURL = 15;
    public static final int ERRORCODE_HTTP_IO = 16;
    public static final int ERRORCODE_HTTPHOSTCONNECT = 17;
    public static final int ERRORCODE_HTTP_UNKNOWN_HOST = 18;
    public static final int ERRORCODE_HTTP_RESPONSE_ERROR = 19;
    public static final int ERRORCODE_APP_UNKNOWN = 20;
    public static final int ERRORCODE_APP_JSONFORMAT = 21;
    public static final int ERRORCODE_PROXY_JSONFORMAT_ERROR = 30;
    public static final int ERRORCODE_PROXY_EMPTY = 31;
    public static final int ERRORCODE_UNKNOWN = 40;

    private IRequest mRequest;
    private int mHttpStatusCode;
    /**
     * Cause of a transport or parse failure; null when the error came from a proxy code.
     */
    private Throwable mRuntimeException;

    /**
     * 代理接口错误
     */
    private int mProxyErrorCode = Integer.MAX_VALUE;
    private String mProxyErrorMessage;

    /**
     * The status is fixed at 200, so isProxyError holds for any code other than Integer.MAX_VALUE,
     * including 0.
     */
    public ResponseError(IRequest request, int proxyErrorCode, String proxyErrorMessage) {

        mRequest = request;
        mProxyErrorCode = proxyErrorCode;
        mProxyErrorMessage = proxyErrorMessage;
        mHttpStatusCode = 200;
    }

    /**
     * Leaves the proxy code at its Integer.MAX_VALUE marker, so errors built here are never proxy
     * errors; with status 200 the throwable alone decides the code.
     */
    public ResponseError(IRequest request, int httpStatusCode, Throwable throwable) {
        mRequest = request;
        mHttpStatusCode = httpStatusCode;
        mRuntimeException = throwable;
    }

    /**
     * Checks run in order: proxy code, then a non-200 status classified by throwable type, then
     * the 200 case. In the 200 case, no throwable gives ERRORCODE_APP_UNKNOWN and a JSONException
     * gives ERRORCODE_APP_JSONFORMAT. For a non-200 status the number itself is not used, so 404
     * with a null throwable yields ERRORCODE_HTTP_UNKNOWN.
     */
    public int getErrorCode() {
        if (isProxyError()) {
            return mProxyErrorCode;
        } else if (mHttpStatusCode != 200) {
            return transferHttpErrorCode(mRuntimeException).errorCode;
        } else if (mRuntimeException == null) {
            return ERRORCODE_APP_UNKNOWN;
        } else if (mRuntimeException instanceof JSONException) {
            return ERRORCODE_APP_JSONFORMAT;
        } else {
            return ERRORCODE_UNKNOWN;
        }
    }

    public boolean isProxyError() {
        return mHttpStatusCode == 200 && mProxyErrorCode != Integer.MAX_VALUE;
    }

    /**
     * Follows the same branches as getErrorCode. For a 200 response with a throwable, the message
     * includes its full stack trace; with no throwable it is empty.
     */
    public String getErrorMessage() {
        String errorMessage;
        if (isProxyError()) {
            errorMessage = mProxyErrorMessage;
        } else if (mHttpStatusCode != 200) {
            errorMessage = transferHttpErrorCode(mRuntimeException).errorMessage;
        } else {
            errorMessage = createThrowMessage(mRuntimeException);
        }
        return errorMessage;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // mRequest is dereferenced here, so an error built with a null request cannot be printed.
        sb.append("request[" + mRequest.getUrl() + "] error，");
        if (mHttpStatusCode != 200) {
            sb.append("HttpStatusCode[" + mHttpStatusCode + "]-");
        } else {
            sb.append("ProxyErrorCode[" + mProxyErrorCode + "]-ProxyErrorMessage["
                    + mProxyErrorMessage + "]-");
        }
        sb.append("\r\n" + createThrowMessage(mRuntimeException));
        return sb.toString();
    }

    /**
     * Renders the throwable's message followed by its printed stack trace; null yields an empty
     * string.
     */
    private String createThrowMessage(Throwable e) {
        String exception = "";
        if (e == null) {
            exception = "";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("message:" + e.getMessage());
            StringWriter sw = new StringWriter();
            PrintWriter pw = null;
            try {
                pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                pw.flush();
            } finally {
                pw.close();
            }
            sb.append("\r\n").append("exception:" + sw.toString());
            exception = sb.toString();
        }
        return exception;
    }

    /**
     * Single-line form without a stack trace. EncrptResponseHandler.onRequestFailure uses it as
     * log text when the response body is empty.
     */
    String getErrorDescription() {
        StringBuffer sb = new StringBuffer();
        if (mHttpStatusCode != 200) {
            sb.append(new StringBuilder()
                    .append("HttpStatusCode[")
                    .append(mHttpStatusCode)
                    .append("]-Exception[")
                    .append(mRuntimeException == null ? "" : mRuntimeException.getMessage())
                    .append("]")
                    .toString());
        } else {
            sb.append(new StringBuilder()
                    .append("ProxyErrorCode[")
                    .append(mProxyErrorCode)
                    .append("]-ProxyErrorMessage[")
                    .append(mProxyErrorMessage)
                    .append("]-Exception[")
                    .append(mRuntimeException == null ? "" : mRuntimeException.getMessage())
                    .append("]")
                    .toString());
        }
        return sb.toString();
    }

    /**
     * NoConnectionError and ServerError are recognised on the throwable itself, while a
     * RequestError is unwrapped to its cause before the remaining checks. Every specific type
     * tested before IOException is itself an IOException subclass, so the IOException branch must
     * stay after them or it would catch them first. For HttpResponseException, the reason text
     * comes from the original throwable, not the unwrapped cause.
     */
    private ErrorInfo transferHttpErrorCode(Throwable throwable) {
        if (throwable == null) {
            return new ErrorInfo(ERRORCODE_HTTP_UNKNOWN, "unknown http exception");
        }

        if (throwable instanceof NoConnectionError) {
            return new ErrorInfo(ERRORCODE_HTTP_NO_CONNECTION, "Unable to establish a network connection");
        } else if (throwable instanceof ServerError) {
            return new ErrorInfo(ERRORCODE_HTTP_SERVER_ERROR, "Return 500 status code,internal server error");
        } else {
            Throwable exception = null;
            if (throwable instanceof RequestError) {
                exception = throwable.getCause();
            } else {
                exception = throwable;
            }
            if (exception instanceof HttpResponseException) {
                return new ErrorInfo(ERRORCODE_HTTP_RESPONSE_ERROR, "statusCode:" + ((HttpResponseException) exception).getStatusCode() + ",reason:" + throwable.getMessage());
            } else if (exception instanceof UnknownHostException) {
                return new ErrorInfo(ERRORCODE_HTTP_UNKNOWN_HOST, "unknown host exception");
            } else if (exception instanceof HttpHostConnectException) {
                return new ErrorInfo(ERRORCODE_HTTPHOSTCONNECT, "http host connection exception");
            } else if (exception instanceof MalformedURLException) {
                return new ErrorInfo(ERRORCODE_HTTP_MALFORMURL, "bad url");
            } else if (exception instanceof SocketTimeoutException) {
                return new ErrorInfo(ERRORCODE_HTTP_SOCKET_TIMEOUT, "socket timeout exception");
            } else if (exception instanceof ConnectTimeoutException) {
                return new ErrorInfo(ERRORCODE_HTTP_CONNECTION_TIMEOUT, "connection timeout exception");
            } else if (exception instanceof IOException) {
                return new ErrorInfo(ERRORCODE_HTTP_IO, "IO exception when http request，\r\n" + createThrowMessage(exception));
            } else {
                return new ErrorInfo(ERRORCODE_HTTP_UNKNOWN, "unknown http exception，\r\n" + createThrowMessage(exception));
            }
        }

    }

    /**
     * Pairs a code with its message so both come from one pass over the throwable.
     */
    private static final class ErrorInfo {
        public int errorCode;
        public String errorMessage;

        public ErrorInfo(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }
    }
}
