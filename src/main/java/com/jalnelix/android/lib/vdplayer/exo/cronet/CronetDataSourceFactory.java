package com.jalnelix.android.lib.vdplayer.exo.cronet;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * HTTP data sources whose connections go through the shared Cronet engine. getDefault builds the
 * engine once; it throws when the engine can't be built, and callers then use the default stack.
 */
public final class CronetDataSourceFactory implements HttpDataSource.Factory {

    private static volatile CronetDataSourceFactory sDefault;

    private final CronetEngineWrapper engineWrapper;
    private final String userAgent;

    public CronetDataSourceFactory(CronetEngineWrapper engineWrapper, String userAgent) {
        this.engineWrapper = engineWrapper;
        this.userAgent = userAgent;
    }

    public static CronetDataSourceFactory getDefault(Context context) {
        if (sDefault == null) {
            synchronized (CronetDataSourceFactory.class) {
                if (sDefault == null) {
                    Context app = context.getApplicationContext();
                    sDefault = new CronetDataSourceFactory(new CronetEngineWrapper(app),
                            Util.getUserAgent(app, app.getPackageName()));
                }
            }
        }
        return sDefault;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent, null) {
            @Override
            protected HttpURLConnection openConnection(URL url) throws IOException {
                URLConnection connection = engineWrapper.getCronetEngine().openConnection(url);
                if (!(connection instanceof HttpURLConnection)) {
                    throw new IOException("Not an http url: " + url);
                }
                return (HttpURLConnection) connection;
            }
        };
    }
}
