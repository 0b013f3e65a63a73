package melrelor.request;

import com.fenvolin.payment.net.RetryHandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request of the payment network layer: URL, method (0 GET, 1 POST), headers, body and its
 * type, connect timeout; for scheduling its tag (a "context_" tag ties it to the screen that sent
 * it), group tag, priority, sequence and the token that spots repeated submissions.
 */
public class Request2 {
    public static final int GET = 0;
    public static final int POST = 1;

    protected String url;
    protected int method = GET;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected byte[] body;
    protected String contentType;
    protected int connectTimeout = 15000;
    protected String tag;
    protected String groupTag;
    protected int priority;
    protected int sequence;
    protected RetryHandler retryHandler;

    public Request2(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
    }

    public byte[] getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getGroupTag() {
        return groupTag;
    }

    public void setGroupTag(String groupTag) {
        this.groupTag = groupTag;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public RetryHandler getRetryHandler() {
        return retryHandler;
    }

    public void setRetryHandler(RetryHandler retryHandler) {
        this.retryHandler = retryHandler;
    }

    /**
     * Equal for the same method, URL and body, so a request submitted twice is sent once.
     */
    public String getTaskToken() {
        StringBuilder token = new StringBuilder();
        token.append(method).append(' ').append(url);
        if (body != null) {
            token.append('#').append(java.util.Arrays.hashCode(body));
        }
        return token.toString();
    }

    @Override
    public String toString() {
        return "Request2{" + (method == GET ? "GET " : "POST ") + url + "}";
    }
}
