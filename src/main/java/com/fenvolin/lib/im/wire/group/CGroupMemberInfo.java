package com.fenvolin.lib.im.wire.group;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * 群成员：uid、成员类型、群昵称与禁言到期时间
 */
public final class CGroupMemberInfo extends Message<CGroupMemberInfo, CGroupMemberInfo.Builder> {

    public static final WireAdapter<CGroupMemberInfo, Builder> ADAPTER = new WireAdapter<CGroupMemberInfo, Builder>(CGroupMemberInfo.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long member_uid;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer member_type;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String nickname;

    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long silenced;

    public CGroupMemberInfo(Long member_uid, Integer member_type, String nickname, Long silenced, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.member_uid = member_uid;
        this.member_type = member_type;
        this.nickname = nickname;
        this.silenced = silenced;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.member_uid = member_uid;
        b.member_type = member_type;
        b.nickname = nickname;
        b.silenced = silenced;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CGroupMemberInfo, Builder> {
        public Long member_uid;
        public Integer member_type;
        public String nickname;
        public Long silenced;

        public Builder member_uid(Long member_uid) {
            this.member_uid = member_uid;
            return this;
        }

        public Builder member_type(Integer member_type) {
            this.member_type = member_type;
            return this;
        }

        public Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder silenced(Long silenced) {
            this.silenced = silenced;
            return this;
        }

        @Override
        public CGroupMemberInfo build() {
            return new CGroupMemberInfo(member_uid, member_type, nickname, silenced, buildUnknownFields());
        }
    }
}
