// Stand-in for ExoPlayer 2.11's DefaultDataSource (com.google.android.exoplayer2.upstream): files, assets and content uris itself, the rest through the network source.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSource implements DataSource {
    private final Context context;
    private final TransferListener listener;
    private final DataSource baseDataSource;
    private DataSource networkSource;
    private InputStream localInput;
    private DataSpec dataSpec;

    public DefaultDataSource(Context context, TransferListener listener, DataSource baseDataSource) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        this.dataSpec = dataSpec;
        String scheme = dataSpec.uri.getScheme();
        long available;
        if (scheme == null || "file".equals(scheme)) {
            String path = dataSpec.uri.getPath();
            if (path != null && path.startsWith("/android_asset/")) {
                localInput = context.getAssets().open(path.substring("/android_asset/".length()));
            } else {
                localInput = new FileInputStream(path);
            }
        } else if ("asset".equals(scheme)) {
            localInput = context.getAssets().open(dataSpec.uri.getPath().replaceFirst("^/", ""));
        } else if ("content".equals(scheme)) {
            localInput = context.getContentResolver().openInputStream(dataSpec.uri);
            if (localInput == null) {
                throw new IOException("Could not open " + dataSpec.uri);
            }
        } else {
            networkSource = baseDataSource;
            return networkSource.open(dataSpec);
        }
        if (localInput.skip(dataSpec.position) < dataSpec.position && dataSpec.position > 0) {
            throw new IOException("Position past end of " + dataSpec.uri);
        }
        available = localInput.available();
        if (listener != null) {
            listener.onTransferStart(this, dataSpec);
        }
        return dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : available;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (networkSource != null) {
            return networkSource.read(buffer, offset, readLength);
        }
        int read = localInput.read(buffer, offset, readLength);
        if (read > 0 && listener != null) {
            listener.onBytesTransferred(this, dataSpec, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return dataSpec == null ? null : dataSpec.uri;
    }

    @Override
    public void close() throws IOException {
        if (networkSource != null) {
            DataSource source = networkSource;
            networkSource = null;
            source.close();
        } else if (localInput != null) {
            try {
                localInput.close();
            } finally {
                localInput = null;
                if (listener != null) {
                    listener.onTransferEnd(this, dataSpec);
                }
            }
        }
    }
}
