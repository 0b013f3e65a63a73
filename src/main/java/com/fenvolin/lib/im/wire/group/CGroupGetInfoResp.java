package com.fenvolin.lib.im.wire.group;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.internal.Internal;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import java.util.List;

import okio.ByteString;

/**
 * 群资料的回包：一个或多个群
 */
public final class CGroupGetInfoResp extends Message<CGroupGetInfoResp, CGroupGetInfoResp.Builder> {

    public static final WireAdapter<CGroupGetInfoResp, Builder> ADAPTER = new WireAdapter<CGroupGetInfoResp, Builder>(CGroupGetInfoResp.class);

    @WireField(tag = 1, adapter = "com.fenvolin.lib.im.wire.group.CGroupInfoDetail#ADAPTER", label = WireField.Label.REPEATED)
    public final List<CGroupInfoDetail> group_infos;

    public CGroupGetInfoResp(List<CGroupInfoDetail> group_infos, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.group_infos = Internal.immutableCopyOf("group_infos", group_infos);
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.group_infos = Internal.copyOf("group_infos", group_infos);
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CGroupGetInfoResp, Builder> {
        public List<CGroupInfoDetail> group_infos = Internal.newMutableList();

        public Builder group_infos(List<CGroupInfoDetail> group_infos) {
            this.group_infos = group_infos;
            return this;
        }

        @Override
        public CGroupGetInfoResp build() {
            return new CGroupGetInfoResp(group_infos, buildUnknownFields());
        }
    }
}
