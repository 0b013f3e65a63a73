/*
 * Builds the HTTP client that the protocol layer sends through, choosing OkHttp, Cronet or
 * HttpURLConnection. getHttpClient merges the caller's arguments with overrides read from
 * ThorManager's config and compares the result with a snapshot map owned by the caller. When
 * nothing changed it returns null; otherwise it writes the new settings into that map and
 * delegates to one of three private factories. Each factory returns the client paired with a
 * ThorProviderInterceptor, which only the OkHttp path supplies; the others pair the client with
 * null. The OkHttp and Cronet factories also install or clear the DNS adaptee on the given
 * AdapteeManager.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.text.TextUtils;
import android.util.Pair;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.adapter.DnsResolver;
import com.jalnelix.android.lib.adapter.HttpDnsProvider;
import com.jalnelix.android.lib.client.core.HttpClient;
import com.jalnelix.android.lib.client.cronet.CronetClientFactory;
import com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory;
import com.jalnelix.android.lib.client.okhttp.OkHttpClientFactory;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.chromium.net.CronetEngine;

class ThorClient {

    /**
     * Synchronized on the class, so two callers can't interleave the read, compare and write of a
     * shared snapshot map. A ThorManager override wins whenever it is set, and a null override
     * falls back to the argument. For http2 the fallback is negated: with no override, passing
     * false gives true and passing true gives false.
     */
    static synchronized Pair<HttpClient, ThorProviderInterceptor> getHttpClient(boolean httpdns,
                                                                                boolean http2,
                                                                                String httpClient,
                                                                                boolean debug,
                                                                                final ThorLibraryLoader libraryLoader,
                                                                                AdapteeManager adapteeManager,
                                                                                Map<String, String> configSnapshot) {
        // get overriding configuration from ThorManager
        final Boolean httpdnsConfig = ThorManager.getInstance().getBooleanConfig(ThorConfig.HTTPDNS);
        final Boolean http2Config = ThorManager.getInstance().getBooleanConfig(ThorConfig.HTTP2);
        final String httpClientConfig = ThorManager.getInstance().getStringConfig(ThorConfig.THOR_CLIENT);

        // check whether config is same as before
        if (configSnapshot != null) {
            String snapshotHttpdnsString = configSnapshot.get(ThorConfig.HTTPDNS.getKey());
            String snapshotHttp2String = configSnapshot.get(ThorConfig.HTTP2.getKey());
            String snapshotHttpClientString = configSnapshot.get(ThorConfig.THOR_CLIENT.getKey());

            // These strings repeat the formulas used below, so a match means the last build used
            // the same settings. All three are non-null; even a null client name becomes the text
            // "null". A missing snapshot key reads as null and never matches, so the first call
            // with an empty map always builds a client.
            String configHttpdnsString = String.valueOf(
                    (httpdnsConfig != null && httpdnsConfig) || (httpdnsConfig == null && httpdns));
            String configHttp2String = String.valueOf(
                    (http2Config != null && http2Config) || (http2Config == null && !http2));
            String configHttpClientString = String.valueOf(
                    (httpClientConfig != null && httpClientConfig.length() > 0) ? httpClientConfig : httpClient);

            if (TextUtils.equals(snapshotHttpdnsString, configHttpdnsString)
                    && TextUtils.equals(snapshotHttp2String, configHttp2String)
                    && TextUtils.equals(snapshotHttpClientString, configHttpClientString)) {
                if (adapteeManager != null) {
                    adapteeManager.log("thor-config-log", "config is same");
                }
                // Null tells the caller that no new client was built; the snapshot map is left
                // unchanged.
                return null;
            }
        }

        // current config is not same as before, create a new client
        final boolean httpdnsY = (httpdnsConfig != null && httpdnsConfig) || (httpdnsConfig == null && httpdns);
        final boolean http2Y = (http2Config != null && http2Config) || (http2Config == null && !http2);
        final String httpClientY = (httpClientConfig != null && httpClientConfig.length() > 0) ? httpClientConfig : httpClient;
        if (adapteeManager != null) {
            adapteeManager.log("thor-config-log", "httpdnsConfig: " + httpdnsY + ", http2Config: " + http2Y + ", httpClientConfig: " + httpClientY);
        }

        try {
            if (configSnapshot != null) {
                configSnapshot.put(ThorConfig.HTTPDNS.getKey(), String.valueOf(httpdnsY));
                configSnapshot.put(ThorConfig.HTTP2.getKey(), String.valueOf(http2Y));
                configSnapshot.put(ThorConfig.THOR_CLIENT.getKey(), httpClientY);
            }

            // Names are matched ignoring case, so "OkHttp" and "CRONET" both work. A null name
            // fails all three checks and, like any other name, falls through to OkHttp.
            if ("okhttp".equalsIgnoreCase(httpClientY)) {
                return getOkHttpClient(httpdnsY, http2Y, debug, libraryLoader, adapteeManager);
            } else if ("cronet".equalsIgnoreCase(httpClientY)) {
                return getCronetHttpClient(httpdnsY, http2Y, debug, libraryLoader, adapteeManager);
            } else if ("httpurlconnection".equalsIgnoreCase(httpClientY)) {
                return getHttpUrlConnectionHttpClient(httpdnsY, http2Y, debug, libraryLoader, adapteeManager);
            }

            // unknown client type
            return getOkHttpClient(httpdnsY, http2Y, debug, libraryLoader, adapteeManager);
        } catch (Throwable ex) {
            if (adapteeManager != null) {
                adapteeManager.log("thor-config-log", "create client " + httpClientY + " failed: " + ex);
            }
        }

        // Any Throwable from creation leads here, including link errors from native loading.
        // OkHttp is tried next, then HttpURLConnection. The snapshot keeps the configured name, so
        // the fallback client stays in use (and its calls running) until the settings change.
        try {
            // creating the configured client failed, fall back to OkHttp
            // OKHTTP
            return getOkHttpClient(httpdnsY, http2Y, debug, libraryLoader, adapteeManager);
        } catch (Throwable ex) {
            // OKHTTP failed, fallback to use httpurlconnection
            // HTTPURLCONNECTION
            return getHttpUrlConnectionHttpClient(httpdnsY, http2Y, debug, libraryLoader, adapteeManager);
        }
    }


    private static Pair<HttpClient, ThorProviderInterceptor> getHttpUrlConnectionHttpClient(boolean httpdnsY, boolean http2Y,
                                                                       boolean debug, ThorLibraryLoader libraryLoader,
                                                                       AdapteeManager adapteeManager) {
        // Ignores every argument, so this client gets no DNS adaptee change, no protocol settings
        // and no interceptor.
        return Pair.create(new HttpUrlConnectionClientFactory().getHttpClient(), null);
    }


    private static Pair<HttpClient, ThorProviderInterceptor> getCronetHttpClient(boolean httpdnsY, boolean http2Y,
                                                                 boolean debug, final ThorLibraryLoader libraryLoader,
                                                                 AdapteeManager adapteeManager) {
        // builder
        CronetEngine.Builder builder = new CronetEngine.Builder(ThorManager.getInstance().getContext());

        // dns
        if (httpdnsY) {
            // The custom resolver is set on the builder only when an AdapteeManager is present;
            // with a null manager, httpdns is requested but the builder keeps its default
            // resolver.
            if (adapteeManager != null) {
                adapteeManager.setDns(new DnsResolver(new HttpDnsProvider()));
                builder.setHostResolver(new ChromiumDnsResolver());
            }
        } else {
            if (adapteeManager != null) {
                adapteeManager.setDns(null);
            }
        }

        // http2
        if (http2Y) {
            builder.enableHttp2(true);
        } else {
            builder.enableHttp2(false);
        }
        // QUIC is turned off whatever the settings, which leaves HTTP/2 or HTTP/1.1 as chosen by
        // http2Y.
        builder.enableQuic(false);

        // library loader
        if (libraryLoader != null) {
            // Native library loading goes to the caller's ThorLibraryLoader with ThorManager's
            // context. Any error thrown while creating the client reaches the catch in
            // getHttpClient, which then falls back.
            CronetEngine.Builder.LibraryLoader loader = new CronetEngine.Builder.LibraryLoader() {
                @Override
                public void loadLibrary(String libName) {
                    libraryLoader.loadLibrary(
                            ThorManager.getInstance().getContext(), libName);
                }
            };
            builder.setLibraryLoader(loader);
        }

        // return client
        return Pair.create(new CronetClientFactory(builder.build()).getHttpClient(), null);
    }

    private static Pair<HttpClient, ThorProviderInterceptor> getOkHttpClient(boolean httpdnsY, boolean http2Y,
                                                              boolean debug, ThorLibraryLoader libraryLoader,
                                                              AdapteeManager adapteeManager) {
        // builder
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // timeout
        builder.connectTimeout((long) 10000, TimeUnit.MILLISECONDS);
        // The connect, read and write timeouts are each fixed at 10 seconds for every OkHttp
        // client built here.
        builder.readTimeout((long) 10000, TimeUnit.MILLISECONDS);
        builder.writeTimeout((long) 10000, TimeUnit.MILLISECONDS);

        // dns
        if (httpdnsY) {
            if (adapteeManager != null) {
                adapteeManager.setDns(new DnsResolver(new HttpDnsProvider()));
                builder.dns(new OkHttpDnsResolver());
            }
        } else {
            if (adapteeManager != null) {
                adapteeManager.setDns(null);
            }
        }

        // http2
        if (!http2Y) {
            // When http2Y is false the protocol list is limited to HTTP/1.1; otherwise OkHttp's
            // default protocol list stays in place.
            builder.protocols(Collections.unmodifiableList(Collections.singletonList(Protocol.HTTP_1_1)));
        }

        // interceptor
        ThorProviderInterceptor interceptor = new ThorProviderInterceptor();
        // Registered as a network interceptor and also returned in the pair, so the caller keeps a
        // reference to the same instance the client uses.
        builder.addNetworkInterceptor(interceptor);

        // return client
        return Pair.create(new OkHttpClientFactory(builder.build()).getHttpClient(), interceptor);
    }
}
