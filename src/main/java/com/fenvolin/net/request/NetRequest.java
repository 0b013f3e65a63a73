package com.fenvolin.net.request;

import android.content.Context;

/**
 * An encrypted gateway request of the buyer app's request layer: the body is built, gzipped and
 * encrypted by {@link AbsEncryptRequest}; a subclass gives the key id and the cipher.
 */
public abstract class NetRequest extends AbsEncryptRequest implements NetResponse {

    public NetRequest(Context context, String url) {
        super(context, url);
    }

    @Override
    public abstract void setKID(String kid);
}
