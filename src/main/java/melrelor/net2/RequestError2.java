/*
 * Describes a failed request as either a server-reported error or a transport or processing
 * failure. The first constructor records a server code and message with an implied HTTP status of
 * 200. The second records an HTTP status and a cause, and leaves the server code unset. From these
 * fields, getErrorCode and getErrorMessage take one of three paths: the server's own values,
 * toErrorDetail's classification of the cause when the status is not 200, or a JSON/other
 * classification when it is 200. getCode, getDescription and isServerError simply forward to those
 * methods.
 */
package melrelor.net2;

import com.fenvolin.payment.net.excepiton.NoConnectionError;
import com.fenvolin.payment.net.excepiton.RequestError;
import com.fenvolin.payment.net.excepiton.ServerError;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import melrelor.request.Request2;

public class RequestError2 {
    /**
     * Codes that getErrorCode produces for failures the server did not report. A server-reported
     * code is returned unchanged and may share a value with one of these.
     */
    public static final int ERROR_UNKNOWN = 10;
    public static final int ERROR_NO_CONNECTION = 11;
    public static final int ERROR_SERVER = 12;    //500
    public static final int ERROR_SOCKET_TIMEOUT = 13;
    public static final int ERROR_CODE_14 = 14;
    public static final int ERROR_BAD_URL = 15;
    public static final int ERROR_IO = 16;
    public static final int ERROR_CODE_17 = 17;
    public static final int ERROR_UNKNOWN_HOST = 18;
    public static final int ERROR_CODE_19 = 19;
    public static final int ERROR_NO_DATA = 20;

    public static final int ERROR_JSON_PARSE = 21;

    public static final int ERROR_JSON_FORMAT = 30;

    public final static int ERROR_EMPTY_RESPONSE = 31;

    public static final int ERROR_OTHER = 40;
    public static final int ERROR_CODE_41 = 41;
    //internal proxy error
    private int proxyErrorCode = Integer.MAX_VALUE;
    private String proxyErrorMessage;

    //other http exception
    private int httpStatusCode;
    /**
     * Set only by the status-and-cause constructor; it stays null for server-reported errors.
     */
    private Throwable cause;

    private Request2 request;

    public RequestError2(Request2 request, int proxyErrorCode, String proxyErrorMessage)
    {
        this.request = request;
        this.proxyErrorCode = proxyErrorCode;
        this.proxyErrorMessage = proxyErrorMessage;
        this.httpStatusCode = 200;
    }

    public RequestError2(Request2 request,int httpStatusCode,Throwable cause)
    {
        this.request = request;
        this.httpStatusCode = httpStatusCode;
        this.cause = cause;
    }

    /**
     * Examples: status 200 with a JSONException cause gives ERROR_JSON_PARSE. Any non-200 status
     * with a NoConnectionError cause gives ERROR_NO_CONNECTION, whatever the status value.
     */
    public int getErrorCode()
    {
        if(isProxyError())
        {
            return  proxyErrorCode;
        } else  if(httpStatusCode != 200)
        {
            // http exception
            return toErrorDetail(cause).code;
        } else  if(cause == null) {
            return  ERROR_NO_DATA;
        }else  if(cause instanceof JSONException) {
            return  ERROR_JSON_PARSE;
        }
        return  ERROR_OTHER;
    }

    /**
     * The server code starts at Integer.MAX_VALUE, so only the first constructor can make this
     * true. Passing status 200 to the second constructor still does not make a server error.
     */
    public boolean isProxyError()
    {
        return httpStatusCode == 200 && proxyErrorCode != Integer.MAX_VALUE;
    }

    public String getErrorMessage()
    {
        if(isProxyError())
        {
            return  proxyErrorMessage;
        }else if(httpStatusCode != 200)
        {
            // http exception
            return toErrorDetail(cause).message;
        }
        // Status 200 without a server code: returns the cause's message plus its full stack trace,
        // or "" when there is no cause.
        return describeThrowable(cause);

    }

    /**
     * True when the server answered with its own error code (see isProxyError), false when the
     * request failed on the way.
     */
    public boolean isServerError() {
        return isProxyError();
    }

    public int getCode() {
        return getErrorCode();
    }

    public String getDescription() {
        return getErrorMessage();
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        // request must not be null here.
        result.append("request[" + request.getUrl() +"] error，");
        if(httpStatusCode != 200)
        {
            result.append("HttpStatusCode[" + httpStatusCode + "]-");
        } else
        {
            result.append("ProxyErrorCode[" + proxyErrorCode + "]-ProxyErrorMessage[" + proxyErrorMessage+ "]-");
        }
        result.append("\r\n"+ describeThrowable(cause));
        return result.toString();
    }

    private  String describeThrowable(Throwable e) {
        if(e == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        result.append("message:"+ e.getMessage());

        StringWriter sw = new StringWriter();
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            pw.flush();
        } finally {
            pw.close();
        }
        result.append("\r\n").append("exception:"+  sw.toString());
        return  result.toString();
    }
    /**
     * One-line form used for logging. It includes only the cause's message, without the stack
     * trace.
     */
    String getDetailMessage()
    {
        StringBuffer result = new StringBuffer();
        if(httpStatusCode != 200)
        {
            result.append("HttpStatusCode[" + httpStatusCode + "]-Exception[" +(cause != null?cause.getMessage():"") +"]");
        } else
        {
            result.append("ProxyErrorCode[" + proxyErrorCode + "]-ProxyErrorMessage[" + proxyErrorMessage+ "]-Exception[" +(cause != null?cause.getMessage():"") +"]");

        }
        return result.toString();
    }

    /**
     * NoConnectionError and ServerError are matched on the throwable itself. Any other
     * RequestError is unwrapped one level, and its cause is classified instead. The three java.net
     * types are all IOException subclasses, so they must be tested before the IOException branch
     * or they would become ERROR_IO. A RequestError without a cause unwraps to null and ends as
     * ERROR_UNKNOWN with no details appended.
     */
    private ErrorDetail toErrorDetail(Throwable throwable)
    {
        if(throwable == null)
        {
            return new ErrorDetail(ERROR_UNKNOWN,"unknown http exception");
        } else   if (throwable instanceof NoConnectionError) {
            return new ErrorDetail(ERROR_NO_CONNECTION, "Unable to establish a network connection");
        } else if (throwable instanceof ServerError) {
            return new ErrorDetail(ERROR_SERVER, "Return 500 status code,internal server error");
        }
        if (throwable instanceof RequestError) {
            throwable = throwable.getCause();
        }

        if (throwable instanceof UnknownHostException)    {
            return new ErrorDetail(ERROR_UNKNOWN_HOST,"unknown host exception");
        } else if (throwable instanceof MalformedURLException) {
            return new ErrorDetail(ERROR_BAD_URL,"bad url");
        } else if (throwable instanceof SocketTimeoutException) {
            return new ErrorDetail(ERROR_SOCKET_TIMEOUT,"socket timeout exception");
        } else if (throwable instanceof IOException) {
            return new ErrorDetail(ERROR_IO,"IO exception when http request，\r\n" + describeThrowable(throwable));
        } else {
            return new ErrorDetail(ERROR_UNKNOWN,"unknown http exception，\r\n" + describeThrowable(throwable));
        }
    }
    /**
     * Pairs a code with its message, so a single classification serves both getErrorCode and
     * getErrorMessage.
     */
    private static final class ErrorDetail {
        public int code;
        public String message;
        public ErrorDetail(int code, String message)
        {
            this.code = code;
            this.message = message;
        }
    }
}
