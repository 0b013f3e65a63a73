package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.client.core.HttpClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * OkHttp network interceptor that marks each response with the socket route that carried it
 * (x-socket-route, the server address) and the proxy used (x-proxy-server), and counts the calls
 * it has seen.
 */
final class ThorProviderInterceptor implements Interceptor {

    private volatile long callCount;
    private volatile String lastRoute;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        synchronized (this) {
            callCount++;
        }
        Connection connection = chain.connection();
        if (connection == null) {
            return response;
        }
        Route route = connection.route();
        Response.Builder builder = response.newBuilder();
        InetSocketAddress address = route.socketAddress();
        if (address != null) {
            String hostAddress = address.getAddress() != null ? address.getAddress().getHostAddress() : address.getHostString();
            lastRoute = hostAddress + ":" + address.getPort();
            builder.header(HttpClient.X_SOCKET_ROUTE, lastRoute);
        }
        Proxy proxy = route.proxy();
        if (proxy != null && proxy.type() != Proxy.Type.DIRECT) {
            builder.header(HttpClient.X_PROXY_SERVER, String.valueOf(proxy.address()));
        }
        return builder.build();
    }

    long getCallCount() {
        return callCount;
    }

    String getLastRoute() {
        return lastRoute;
    }
}
