package com.fenvolin.lib.file.loader.download;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads http(s) URLs with HttpURLConnection (following up to 5 redirects), and opens
 * file://, content:// and assets:// URLs from the device. The returned stream reports the
 * content length through available().
 */
public class BaseFileDownloader implements FileDownloader {

    public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000;
    public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000;
    protected static final int MAX_REDIRECT_COUNT = 5;
    protected static final int BUFFER_SIZE = 32 * 1024;
    private static final String ASSETS_PREFIX = "assets://";

    protected final Context context;
    protected final int connectTimeout;
    protected final int readTimeout;

    public BaseFileDownloader(Context context) {
        this(context, DEFAULT_HTTP_CONNECT_TIMEOUT, DEFAULT_HTTP_READ_TIMEOUT);
    }

    public BaseFileDownloader(Context context, int connectTimeout, int readTimeout) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public InputStream download(String url) throws IOException {
        if (url == null) {
            throw new IOException("url is null");
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return fromNetwork(url);
        }
        if (lower.startsWith("file://")) {
            File file = new File(Uri.parse(url).getPath());
            return new SizedStream(new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE), (int) file.length());
        }
        if (lower.startsWith("content://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(url));
            if (in == null) {
                throw new IOException("cannot open " + url);
            }
            return in;
        }
        if (lower.startsWith(ASSETS_PREFIX)) {
            return context.getAssets().open(url.substring(ASSETS_PREFIX.length()));
        }
        throw new IOException("unsupported url: " + url);
    }

    protected InputStream fromNetwork(String url) throws IOException {
        HttpURLConnection conn = createConnection(url);
        int redirects = 0;
        while (conn.getResponseCode() / 100 == 3 && redirects < MAX_REDIRECT_COUNT) {
            String location = conn.getHeaderField("Location");
            conn.disconnect();
            if (location == null) {
                throw new IOException("redirect without location from " + url);
            }
            conn = createConnection(new URL(conn.getURL(), location).toString());
            redirects++;
        }
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        final HttpURLConnection connection = conn;
        InputStream in = new BufferedInputStream(conn.getInputStream(), BUFFER_SIZE);
        return new SizedStream(in, conn.getContentLength()) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    connection.disconnect();
                }
            }
        };
    }

    protected HttpURLConnection createConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(Uri.encode(url, "@#&=*+-_.,:!?()/~'%")).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setInstanceFollowRedirects(false);
        return conn;
    }

    /** Reports the known total length from available(), as the loader's progress expects. */
    private static class SizedStream extends FilterInputStream {
        private final int length;
        private int read;

        SizedStream(InputStream in, int length) {
            super(in);
            this.length = length;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                read++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                read += n;
            }
            return n;
        }

        @Override
        public int available() throws IOException {
            return length > 0 ? Math.max(0, length - read) : super.available();
        }
    }
}
