// Stand-in for Cronet's engine (org.chromium.net), which no registry serves: needs the native library, then opens JDK HttpURLConnections.
package org.chromium.net;

import android.content.Context;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class CronetEngine {
    private final boolean http2;
    private final i hostResolver;

    CronetEngine(Builder builder) {
        this.http2 = builder.http2;
        this.hostResolver = builder.hostResolver;
    }

    public URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }

    public static class Builder {
        private final Context context;
        private boolean http2 = true;
        private boolean quic;
        private i hostResolver;
        private LibraryLoader libraryLoader;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableHttp2(boolean value) {
            this.http2 = value;
            return this;
        }

        public Builder enableQuic(boolean value) {
            this.quic = value;
            return this;
        }

        public Builder setHostResolver(i resolver) {
            this.hostResolver = resolver;
            return this;
        }

        public Builder setLibraryLoader(LibraryLoader loader) {
            this.libraryLoader = loader;
            return this;
        }

        /**
         * Loads the native network stack first, as Cronet does; where it is missing this throws
         * UnsatisfiedLinkError and callers fall back to another client.
         */
        public CronetEngine build() {
            if (libraryLoader != null) {
                libraryLoader.loadLibrary("cronet");
            } else {
                System.loadLibrary("cronet");
            }
            return new CronetEngine(this);
        }

        public abstract static class LibraryLoader {
            public abstract void loadLibrary(String libName);
        }
    }
}
