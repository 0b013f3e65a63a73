/*
 * Supplies the HttpURLConnection-based client with connections opened through a Cronet engine and
 * turns Cronet network errors into standard Java and library exceptions. Constructors without a
 * config map share one lazily built HTTP/2 engine held in a static field; a non-empty map gives
 * the factory its own engine, and the engine constructor takes one from the caller. The inherited
 * getHttpClient wraps the ConnectionFactory built here, whose openConnection reads this instance's
 * engine at each call, so the engine must be set during construction before any request runs.
 */
package com.jalnelix.android.lib.client.cronet;

import android.content.Context;

import com.jalnelix.android.lib.client.core.ApplicationCompat;
import com.jalnelix.android.lib.client.core.exception.EmptyResponseException;
import com.jalnelix.android.lib.client.core.exception.InternetDisconnectedException;
import com.jalnelix.android.lib.client.core.exception.NetworkChangedException;
import com.jalnelix.android.lib.client.core.exception.ProxyException;
import com.jalnelix.android.lib.client.core.exception.SpdyProtocolException;
import com.jalnelix.android.lib.client.httpurlconnection.HttpUrlConnectionClientFactory;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.chromium.net.CronetEngine;
import org.chromium.net.NetworkException;

public class CronetClientFactory extends HttpUrlConnectionClientFactory {

    public CronetClientFactory() {
        super();
        initCronetEngine(ApplicationCompat.getApplicationContext(), null);
    }

    public CronetClientFactory(Map<String, Object> envConfig) {
        initCronetEngine(ApplicationCompat.getApplicationContext(), envConfig);
    }

    public CronetClientFactory(Context context) {
        initCronetEngine(context, null);
    }

    public CronetClientFactory(CronetEngine cronetEngine) {
        initCronetEngine(cronetEngine);
    }

    /**
     * Null and empty maps take the shared path; any non-empty map builds a fresh engine that
     * belongs to this instance only.
     */
    private void initCronetEngine(Context context, Map<String, Object> envConfig) {
        if (envConfig == null || envConfig.size() == 0) {
            // Double-checked locking: the unlocked check skips the monitor once the engine exists,
            // and the second check inside the lock stops two threads that both saw null from
            // building two engines.
            if (sCronetEngine == null) {
                synchronized (CronetClientFactory.class) {
                    if (sCronetEngine == null) {
                        CronetEngine.Builder builder = new CronetEngine.Builder(context);
                        builder.enableHttp2(true);
                        sCronetEngine = builder.build();
                    }
                }
            }
            cronetEngine = sCronetEngine;
        } else {
            CronetEngine.Builder builder = new CronetEngine.Builder(context);
            builder.enableHttp2(true);
            cronetEngine = builder.build();
        }
    }

    /**
     * The caller's engine is used as given; HTTP/2 and other options are whatever the caller built
     * it with.
     */
    private void initCronetEngine(CronetEngine engine) {
        cronetEngine = engine;
    }

    @Override
    protected ConnectionFactory httpUrlConnectionFactory() {
        return new ConnectionFactory() {

            final static String NAME = "cronet";

            @Override
            public HttpURLConnection openConnection(URL url) throws IOException {
                // Reads cronetEngine at call time, so every client made by this factory uses the
                // engine chosen in the constructor.
                return (HttpURLConnection) cronetEngine.openConnection(url);
            }

            // Maps Cronet error codes to standard exceptions; unmapped codes return without throwing
            @SuppressWarnings("all")
            @Override
            public void handleException(Exception e) throws Exception {
                if (e instanceof NetworkException) {
                    NetworkException cronetException = (NetworkException) e;
                    int errorCode = cronetException.getErrorCode();
                    // Top-level error codes pick the replacement type and keep Cronet's message;
                    // for example codes 4 and 6 both become SocketTimeoutException, and codes 5, 7
                    // and 8 all become ConnectException.
                    switch (errorCode) {
                    case 1:
                        throw new UnknownHostException(cronetException.getMessage());
                    case 3:
                        throw new NetworkChangedException(cronetException.getMessage());
                    case 4:
                        throw new SocketTimeoutException(cronetException.getMessage());
                    case 6:
                        throw new SocketTimeoutException(cronetException.getMessage());
                    case 2:
                        throw new InternetDisconnectedException(cronetException.getMessage());
                    case 5:
                        throw new ConnectException(cronetException.getMessage());
                    case 7:
                        throw new ConnectException(cronetException.getMessage());
                    case 8:
                        throw new ConnectException(cronetException.getMessage());
                    case 9:
                        throw new NoRouteToHostException(cronetException.getMessage());
                    case 11:
                        // Code 11 is refined by the internal code: three exact values are checked
                        // first, then bands one hundred wide going downward from -100.
                        int internalErrorCode = cronetException.getCronetInternalErrorCode();
                        if (internalErrorCode == CODE_130) {
                            throw new ProxyException(cronetException.getMessage());
                        } else if (internalErrorCode == CODE_324) {
                            throw new EmptyResponseException(cronetException.getMessage());
                        } else if (internalErrorCode == CODE_337) {
                            throw new SpdyProtocolException(cronetException.getMessage());
                        } else if (internalErrorCode == CODE_0 || internalErrorCode > CODE_100) {
                            throw e;
                        } else if (internalErrorCode <= CODE_100 && internalErrorCode > CODE_200) {
                            throw new ConnectException(cronetException.getMessage());
                        } else if (internalErrorCode <= CODE_200 && internalErrorCode > CODE_300) {
                            throw new SSLException(cronetException.getMessage());
                        } else if (internalErrorCode <= CODE_300 && internalErrorCode > CODE_400) {
                            throw new IOException(cronetException.getMessage());
                        } else if (internalErrorCode <= CODE_400 && internalErrorCode > CODE_500) {
                            throw new IOException(cronetException.getMessage());
                        } else if (internalErrorCode <= CODE_500 && internalErrorCode > CODE_600) {
                            throw e;
                        } else if (internalErrorCode <= CODE_600 && internalErrorCode > CODE_700) {
                            throw new IOException(cronetException.getMessage());
                        } else if (internalErrorCode <= CODE_700 && internalErrorCode > CODE_800) {
                            throw new SSLException(cronetException.getMessage());
                        } else if (internalErrorCode <= CODE_800 && internalErrorCode > CODE_900) {
                            throw new UnknownHostException(cronetException.getMessage());
                        } else {
                            throw e;
                        }
                    }
                } else {
                    throw e;
                }
            }

            @Override
            public String getName() {
                return NAME;
            }
        };
    }

    /**
     * Engine used by this instance: the shared one, a private one, or the caller's.
     */
    private CronetEngine cronetEngine;
    /**
     * Volatile so a thread reading it outside the lock in initCronetEngine sees a fully built
     * engine once it is non-null.
     */
    private static volatile CronetEngine sCronetEngine;
    /**
     * Thresholds are negative, so greater than CODE_200 means closer to zero, for example -150 >
     * -200.
     */
    private static final int CODE_0 = 0;
    private static final int CODE_100 = -100;
    private static final int CODE_200 = -200;
    private static final int CODE_300 = -300;
    private static final int CODE_400 = -400;
    private static final int CODE_500 = -500;
    private static final int CODE_600 = -600;
    private static final int CODE_700 = -700;
    private static final int CODE_800 = -800;
    private static final int CODE_900 = -900;

    private static final int CODE_130 = -130;
    private static final int CODE_324 = -324;
    private static final int CODE_337 = -337;
}
