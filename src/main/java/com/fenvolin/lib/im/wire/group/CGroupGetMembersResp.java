package com.fenvolin.lib.im.wire.group;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.internal.Internal;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import java.util.List;

import okio.ByteString;

/**
 * 群成员列表的回包
 */
public final class CGroupGetMembersResp extends Message<CGroupGetMembersResp, CGroupGetMembersResp.Builder> {

    public static final WireAdapter<CGroupGetMembersResp, Builder> ADAPTER = new WireAdapter<CGroupGetMembersResp, Builder>(CGroupGetMembersResp.class);

    @WireField(tag = 1, adapter = "com.fenvolin.lib.im.wire.group.CGroupMemberInfo#ADAPTER", label = WireField.Label.REPEATED)
    public final List<CGroupMemberInfo> group_member_infos;

    public CGroupGetMembersResp(List<CGroupMemberInfo> group_member_infos, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.group_member_infos = Internal.immutableCopyOf("group_member_infos", group_member_infos);
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.group_member_infos = Internal.copyOf("group_member_infos", group_member_infos);
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CGroupGetMembersResp, Builder> {
        public List<CGroupMemberInfo> group_member_infos = Internal.newMutableList();

        public Builder group_member_infos(List<CGroupMemberInfo> group_member_infos) {
            this.group_member_infos = group_member_infos;
            return this;
        }

        @Override
        public CGroupGetMembersResp build() {
            return new CGroupGetMembersResp(group_member_infos, buildUnknownFields());
        }
    }
}
