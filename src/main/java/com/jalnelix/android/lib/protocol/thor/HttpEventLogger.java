/*
 * Builds a timestamped text trace of one OkHttp call. Each EventListener callback formats call,
 * DNS, connection, TLS handshake, request or response details into lines through appendLine, which
 * stamps every line with milliseconds since the last callStart. logLines and startNanos are the
 * shared state, and callStart has to arrive first because its marker line clears the list and
 * resets the clock. The public record methods let outside code add Thor-level outcomes to the same
 * trace, and getLogLines or dumpLog read it back.
 */
package com.jalnelix.android.lib.protocol.thor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

class HttpEventLogger extends EventListener {
    /**
     * Lines for the current call in arrival order, each already ending in a newline; only the
     * callStart marker clears the list.
     */
    List<String> logLines = new ArrayList<>();
    /**
     * System.nanoTime of the last callStart marker. It stays 0 until that marker arrives, so any
     * earlier line measures from nanoTime's arbitrary origin.
     */
    long startNanos;

    private void appendLine(String line) {
        long currentNanos = System.nanoTime();
        // The reset is triggered only by the exact text "[callStart]". Lines such as "[callStart]
        // system time" merely carry the tag and do not reset anything.
        if (line.equals("[callStart]")) {
            logLines.clear();
            startNanos = currentNanos;
        }
        long elapseNanos = currentNanos - startNanos;
        // Elapsed nanoseconds are divided by 1e6 and printed with three decimals, so 2,345,678 ns
        // shows as 2.346 ms before the line text.
        logLines.add(String.format("%.3f ms %s\n", elapseNanos / 1000000.0, line));
    }

    /**
     * Takes a snapshot of the request's tag, scheme, URL, method and headers, plus the call's
     * canceled and executed flags, under the given event tag. It runs at start, end and failure,
     * so these states can be compared across the trace.
     */
    private void recordCall(String tag, Call call) {
        Request request = call.request();
        appendLine(String.format("%s request tag: %s", tag, request.tag()));
        appendLine(String.format("%s request https: %s", tag, request.isHttps()));
        appendLine(String.format("%s request canceled: %s", tag, call.isCanceled()));
        appendLine(String.format("%s request executed: %s", tag, call.isExecuted()));

        appendLine(String.format("%s request url: %s", tag, request.url()));
        appendLine(String.format("%s request method: %s", tag, request.method()));
        appendLine(String.format("%s request headers: \n%s", tag, request.headers()));
    }

    /**
     * Runs a second, independent platform lookup with InetAddress.getAllByName, so the trace shows
     * it beside the list OkHttp reported. A lookup failure becomes a log line instead of leaving
     * the listener.
     */
    private void recordDnsLookup(String tag, String domainName) {
        try {
            List<InetAddress> inetAddressList = Arrays.asList(InetAddress.getAllByName(domainName));
            appendLine(String.format("%s system inetAddressList: %s", tag, inetAddressList));
        } catch (Exception e) {
            appendLine(String.format("%s system inetAddressList exception: %s", tag, e));
        }
    }

    private void recordHandshake(String tag, Handshake handshake) {
        appendLine(String.format("%s handshake tlsVersion: %s", tag, handshake.tlsVersion()));
        appendLine(String.format("%s handshake cipherSuite: %s", tag, handshake.cipherSuite()));

        appendLine(String.format("%s handshake localPrincipal: %s", tag, handshake.localPrincipal()));
        appendLine(String.format("%s handshake localCertificates: %s", tag, handshake.localCertificates()));

        appendLine(String.format("%s handshake peerPrincipal: %s", tag, handshake.peerPrincipal()));
        appendLine(String.format("%s handshake peerCertificates: %s", tag, handshake.peerCertificates()));
    }

    private void recordConnection(String tag, Connection connection) {
        appendLine(String.format("%s connection protocol: %s", tag, connection.protocol()));
        appendLine(String.format("%s connection route: %s", tag, connection.route()));
        appendLine(String.format("%s connection socket: %s", tag, connection.socket()));
    }

    /**
     * Each body field is read in its own try. A null body, as on a GET, or a throwing
     * contentLength then skips only that line.
     */
    private void recordRequest(String tag, Request request) {
        try {
            appendLine(String.format("%s request contentLength: %s", tag, request.body().contentLength()));
        } catch (Exception e) {
        }
        try {
            appendLine(String.format("%s request contentType: %s", tag, request.body().contentType()));
        } catch (Exception e) {
        }
    }

    private void recordResponse(String tag, Response response) {
        appendLine(String.format("%s response code: %s", tag, response.code()));
        appendLine(String.format("%s response message: %s", tag, response.message()));
        appendLine(String.format("%s response isRedirect: %s", tag, response.isRedirect()));
        appendLine(String.format("%s response isSuccessful: %s", tag, response.isSuccessful()));

        appendLine(String.format("%s response sentRequestAtMillis: %s", tag, response.sentRequestAtMillis()));
        appendLine(String.format("%s response receivedResponseAtMillis: %s", tag, response.receivedResponseAtMillis()));
        // Round trip in milliseconds from OkHttp's send and receive stamps; for example, 1000 sent
        // and 1250 received gives 250.
        appendLine(String.format("%s response time: %s", tag, response.receivedResponseAtMillis() - response.sentRequestAtMillis()));

        // As for requests, a missing or failing body skips only its own line; headers and
        // cacheControl are still written.
        try {
            appendLine(String.format("%s response contentLength: %s", tag, response.body().contentLength()));
        } catch (Exception e) {
        }
        try {
            appendLine(String.format("%s response contentType: %s", tag, response.body().contentType()));
        } catch (Exception e) {
        }
        appendLine(String.format("%s response headers: \n%s", tag, response.headers()));
        appendLine(String.format("%s response cacheControl: %s", tag, response.cacheControl()));
    }

    @Override
    public void callStart(Call call) {
        // The bare marker must be the first line this callback appends. appendLine clears the list
        // on it, so anything appended before it would be lost.
        appendLine("[callStart]");
        appendLine(String.format("[callStart] system time: %s", System.currentTimeMillis()));
        recordCall("[callStart]", call);
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        appendLine(String.format("[dnsStart] domainName: %s", domainName));
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        appendLine(String.format("[dnsEnd] inetAddressList: %s", inetAddressList));
        // Pairs OkHttp's reported addresses with a fresh platform lookup of the same name.
        recordDnsLookup("[dnsEnd]", domainName);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        appendLine(String.format("[connectStart] inetSocketAddress: %s", inetSocketAddress));
        appendLine(String.format("[connectStart] proxy: %s", proxy));
    }

    @Override
    public void secureConnectStart(Call call) {
        appendLine("[secureConnectStart]");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        appendLine("[secureConnectEnd]");
        recordHandshake("[secureConnectEnd]", handshake);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        appendLine(String.format("[connectEnd] inetSocketAddress: %s", inetSocketAddress));
        appendLine(String.format("[connectEnd] proxy: %s", proxy));
        appendLine(String.format("[connectEnd] protocol: %s", protocol));
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        appendLine(String.format("[connectFailed] inetSocketAddress: %s", inetSocketAddress));
        appendLine(String.format("[connectFailed] proxy: %s", proxy));
        appendLine(String.format("[connectFailed] protocol: %s", protocol));
        appendLine(String.format("[connectFailed] exception: %s", ioe));
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // Acquire and release log the same protocol, route and socket fields, so the two entries
        // for one connection line up.
        recordConnection("[connectionAcquired]", connection);
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        recordConnection("[connectionReleased]", connection);
    }

    @Override
    public void requestHeadersStart(Call call) {
        appendLine("[requestHeadersStart]");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        recordRequest("[requestHeadersEnd]", request);
    }

    @Override
    public void requestBodyStart(Call call) {
        appendLine("[requestBodyStart]");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        appendLine(String.format("[requestBodyEnd] byteCount: %s", byteCount));
    }

    @Override
    public void responseHeadersStart(Call call) {
        appendLine("[responseHeadersStart]");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        recordResponse("[responseHeadersEnd]", response);
    }

    @Override
    public void responseBodyStart(Call call) {
        appendLine("[responseBodyStart]");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        appendLine(String.format("[responseBodyEnd] byteCount: %s", byteCount));
    }

    @Override
    public void callEnd(Call call) {
        // Call state comes first, then wall-clock time, then the closing marker, which is the
        // reverse of callStart's order.
        recordCall("[callEnd]", call);
        appendLine(String.format("[callEnd] system time: %s", System.currentTimeMillis()));
        appendLine("[callEnd]");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // Unlike callEnd, no closing marker is written here; the trace ends with the exception
        // line.
        recordCall("[callFailed]", call);
        appendLine(String.format("[callFailed] exception: %s", ioe));
    }

    /**
     * This and the following record methods are not listener callbacks. Outside code calls them to
     * append Thor-level outcomes to the current trace, each formatted through the argument's
     * toString.
     */
    public <T> void recordThorResult(final ThorResult<T> thorResult) {
        appendLine(String.format("[callThorSuccess] thorResult: %s", thorResult));
    }

    public void recordThorFailure(final ThorException thorException) {
        appendLine(String.format("[callThorFailure] thorException: %s", thorException));
    }

    public <T> void recordSuccess(final com.jalnelix.android.lib.client.core.Response response) {
        appendLine(String.format("[callSuccess] response: %s", response));
    }

    public void recordFailure(final Throwable t) {
        appendLine(String.format("[callFailure] exception: %s", t));
    }

    /**
     * Returns the field itself rather than a copy. Later callbacks, including the clear on the
     * next callStart, change what the caller holds.
     */
    public List<String> getLogLines(){
        return logLines;
    }

    /**
     * Joins the lines with no separator, since appendLine already ends each one with a newline.
     */
    public String dumpLog(){
        StringBuilder builder = new StringBuilder();
        for(String line : logLines){
            builder.append(line);
        }
        return builder.toString();
    }
}
