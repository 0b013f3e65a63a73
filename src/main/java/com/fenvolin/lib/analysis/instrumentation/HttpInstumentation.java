/*
 * Routes Apache HttpClient calls and URLConnection objects through wrappers that record each
 * request in an HttpState. Each execute overload makes a new state and passes the request through
 * HttpStateUtil, which returns the request object to send. It then runs the call on the given
 * client and either inspects the returned response or wraps the caller's ResponseHandler so that
 * the handler carries the state. If the call throws an IOException, the state is given an error
 * code and handed to StateHandler unless it is already complete, and the same exception is
 * rethrown. The class keeps no fields, so state never lives beyond one call.
 */
package com.fenvolin.lib.analysis.instrumentation;

import com.fenvolin.lib.analysis.instrumentation.net.HttpStateUtil;
import com.fenvolin.lib.analysis.instrumentation.net.HttpURLConnectionExtension;
import com.fenvolin.lib.analysis.instrumentation.net.HttpsURLConnectionExtension;
import com.fenvolin.lib.analysis.instrumentation.net.ResponseHandlerImpl;
import com.fenvolin.lib.analysis.state.HttpState;
import com.fenvolin.lib.analysis.state.StateHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Instrumentation for org.apache.http.client.HttpClient
 */
public class HttpInstumentation {

    /**
     * Instument URLConnection object
     */
    public static URLConnection openConnection(URLConnection urlConnection) {
        // HttpsURLConnection extends HttpURLConnection, so the HTTPS test must come first; in the
        // other order an HTTPS connection would be wrapped in the plain extension and lose its
        // HttpsURLConnection type.
        if (urlConnection instanceof HttpsURLConnection) {
            return new HttpsURLConnectionExtension((HttpsURLConnection) urlConnection);
        } else if (urlConnection instanceof HttpURLConnection) {
            return new HttpURLConnectionExtension((HttpURLConnection) urlConnection);
        }
        // Any other connection type, such as a file or jar URL connection, is returned as given
        // with nothing recorded.
        return urlConnection;
    }

    /**
     * Instument URLConnection object
     */
    public static URLConnection openConnectionWithProxy(URLConnection urlConnection) {
        // The body matches openConnection; the connection arrives already opened, so no proxy
        // value is handled here.
        if (urlConnection instanceof HttpsURLConnection) {
            return new HttpsURLConnectionExtension((HttpsURLConnection) urlConnection);
        } else if (urlConnection instanceof HttpURLConnection) {
            return new HttpURLConnectionExtension((HttpURLConnection) urlConnection);
        }
        return urlConnection;
    }

    public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request,
            HttpContext context) throws IOException {
        // Each call gets its own state, so requests running at the same time never share timing or
        // error data.
        HttpState state = new HttpState();
        try {
            // The request is inspected before the client runs, so the state already describes it
            // if execute then fails.
            HttpRequest wrappedRequest = inspectAndInstrument(target, request, state);
            HttpResponse response = client.execute(target, wrappedRequest, context);
            // HttpStateUtil may return a different object from the one it is given, and the caller
            // receives whatever it returns.
            return inspectAndInstrument(response, state);
        } catch (IOException e) {
            // The state is closed and reported before rethrowing, so the caller sees the original
            // exception unchanged.
            httpClientError(state, e);
            throw e;
        }
    }

    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> responseHandler, HttpContext context)
            throws IOException, ClientProtocolException {
        HttpState state = new HttpState();
        try {
            HttpRequest wrappedRequest = inspectAndInstrument(target, request, state);
            // Here no response comes back to this method; the wrapped handler holds the state so
            // the response can be seen when the client calls the handler.
            ResponseHandler<? extends T> wrappedResponseHandler = wrapResponseHandler(responseHandler, state);

            return client.execute(target, wrappedRequest, wrappedResponseHandler, context);
        } catch (ClientProtocolException e) {
            httpClientError(state, e);
            throw e;
        } catch (IOException e) {
            httpClientError(state, e);
            throw e;
        }
    }

    /**
     * Same flow as the overload above, without an HttpContext.
     */
    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request,
            ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException {
        HttpState state = new HttpState();
        try {
            HttpRequest wrappedRequest = inspectAndInstrument(target, request, state);
            ResponseHandler<? extends T> wrappedResponseHandler = wrapResponseHandler(responseHandler, state);

            return client.execute(target, wrappedRequest, wrappedResponseHandler);
        } catch (ClientProtocolException e) {
            httpClientError(state, e);
            throw e;
        } catch (IOException e) {
            httpClientError(state, e);
            throw e;
        }
    }

    /**
     * Same flow as the first execute, without an HttpContext.
     */
    public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request)
            throws IOException {
        HttpState state = new HttpState();
        try {
            HttpRequest wrappedRequest = inspectAndInstrument(target, request, state);
            HttpResponse response =  client.execute(target, wrappedRequest);
            return inspectAndInstrument(response, state);
        } catch (IOException e) {
            httpClientError(state, e);
            throw e;
        }
    }

    /**
     * An HttpUriRequest holds its target in its URI, so the inspect variant without an HttpHost is
     * used.
     */
    public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext context)
            throws IOException {
        HttpState state = new HttpState();
        try {
            // The declared type stays HttpUriRequest because client.execute needs one in this
            // overload.
            HttpUriRequest wrappedRequest = inspectAndInstrument(request, state);
            HttpResponse response =  client.execute(wrappedRequest, context);
            return inspectAndInstrument(response, state);
        } catch (IOException e) {
            httpClientError(state, e);
            throw e;
        }
    }

    public static <T> T execute(HttpClient client, HttpUriRequest request,
            ResponseHandler<? extends T> responseHandler, HttpContext context)
            throws IOException, ClientProtocolException {
        HttpState state = new HttpState();
        try {
            HttpUriRequest wrappedRequest = inspectAndInstrument(request, state);
            ResponseHandler<? extends T> wrappedResponseHandler = wrapResponseHandler(responseHandler, state);

            return client.execute(wrappedRequest, wrappedResponseHandler, context);
        } catch (ClientProtocolException e) {
            httpClientError(state, e);
            throw e;
        } catch (IOException e) {
            httpClientError(state, e);
            throw e;
        }
    }

    public static <T> T execute(HttpClient client, HttpUriRequest request,
            ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException {
        HttpState state = new HttpState();
        try {
            HttpUriRequest wrappedRequest = inspectAndInstrument(request, state);
            ResponseHandler<? extends T> wrappedResponseHandler = wrapResponseHandler(responseHandler, state);

            return client.execute(wrappedRequest, wrappedResponseHandler);
        } catch (ClientProtocolException e) {
            httpClientError(state, e);
            throw e;
        } catch (IOException e) {
            httpClientError(state, e);
            throw e;
        }
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request)
            throws IOException {
        HttpState state = new HttpState();
        try {
            HttpUriRequest wrappedRequest = inspectAndInstrument(request, state);
            HttpResponse response = client.execute(wrappedRequest);
            return inspectAndInstrument(response, state);
        } catch (IOException e) {
            httpClientError(state, e);
            throw e;
        }
    }

    /**
     * Exception is the parameter type so that both catch branches can share this method.
     */
    private static void httpClientError(HttpState state, Exception e) {
        // A state that is already complete is left alone, so it is never ended or reported a
        // second time.
        if (!state.isComplete()) {
            // The error code is set before end() so the ended state passed to StateHandler
            // includes it.
            HttpStateUtil.setErrorCodeFromException(state, e);
            StateHandler.handleState(state.end());
        }
    }

    /**
     * This and the next three methods are one-line delegates that keep each execute body the same
     * shape whichever request type it takes.
     */
    private static HttpUriRequest inspectAndInstrument(HttpUriRequest request,
            HttpState state) {
        return HttpStateUtil.inspectAndInstrument(state, request);
    }

    private static HttpRequest inspectAndInstrument(HttpHost target,
            HttpRequest request, HttpState state) {
        return HttpStateUtil.inspectAndInstrument(state, target, request);
    }

    private static HttpResponse inspectAndInstrument(HttpResponse response,
            HttpState state) {
        return HttpStateUtil.inspectAndInstrument(state, response);
    }

    private static <T> ResponseHandler<? extends T> wrapResponseHandler(
            ResponseHandler<? extends T> responseHandler,
            HttpState state) {
        // The wrapped handler returned here is what the client receives in place of the caller's
        // handler.
        return ResponseHandlerImpl.wrap(responseHandler, state);
    }
}
