package com.fenvolin.lib.im.wire.group;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * 群分享链接的回包
 */
public final class CGroupGetShareUrlResp extends Message<CGroupGetShareUrlResp, CGroupGetShareUrlResp.Builder> {

    public static final WireAdapter<CGroupGetShareUrlResp, Builder> ADAPTER = new WireAdapter<CGroupGetShareUrlResp, Builder>(CGroupGetShareUrlResp.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String share_url;

    public CGroupGetShareUrlResp(String share_url, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.share_url = share_url;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.share_url = share_url;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CGroupGetShareUrlResp, Builder> {
        public String share_url;

        public Builder share_url(String share_url) {
            this.share_url = share_url;
            return this;
        }

        @Override
        public CGroupGetShareUrlResp build() {
            return new CGroupGetShareUrlResp(share_url, buildUnknownFields());
        }
    }
}
