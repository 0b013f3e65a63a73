package com.fenvolin.lib.im.wire.group;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * 一个群的资料：群号、名称、头像、公告、群主、加群方式、距离、人数上限、分享链接、本人的成员类型与认证标记
 */
public final class CGroupInfoDetail extends Message<CGroupInfoDetail, CGroupInfoDetail.Builder> {

    public static final WireAdapter<CGroupInfoDetail, Builder> ADAPTER = new WireAdapter<CGroupInfoDetail, Builder>(CGroupInfoDetail.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long gid;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String name;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String headimg;

    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String notes;

    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long owner_uid;

    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer join_type;

    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer distance;

    @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer maxmember;

    @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String share_url;

    @WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer member_type;

    @WireField(tag = 11, adapter = "com.fenvolin.lib.im.wire.group.CGroupSignProperty#ADAPTER")
    public final CGroupSignProperty sign_property;

    public CGroupInfoDetail(Long gid, String name, String headimg, String notes, Long owner_uid, Integer join_type, Integer distance, Integer maxmember, String share_url, Integer member_type, CGroupSignProperty sign_property, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.gid = gid;
        this.name = name;
        this.headimg = headimg;
        this.notes = notes;
        this.owner_uid = owner_uid;
        this.join_type = join_type;
        this.distance = distance;
        this.maxmember = maxmember;
        this.share_url = share_url;
        this.member_type = member_type;
        this.sign_property = sign_property;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.gid = gid;
        b.name = name;
        b.headimg = headimg;
        b.notes = notes;
        b.owner_uid = owner_uid;
        b.join_type = join_type;
        b.distance = distance;
        b.maxmember = maxmember;
        b.share_url = share_url;
        b.member_type = member_type;
        b.sign_property = sign_property;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CGroupInfoDetail, Builder> {
        public Long gid;
        public String name;
        public String headimg;
        public String notes;
        public Long owner_uid;
        public Integer join_type;
        public Integer distance;
        public Integer maxmember;
        public String share_url;
        public Integer member_type;
        public CGroupSignProperty sign_property;

        public Builder gid(Long gid) {
            this.gid = gid;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder headimg(String headimg) {
            this.headimg = headimg;
            return this;
        }

        public Builder notes(String notes) {
            this.notes = notes;
            return this;
        }

        public Builder owner_uid(Long owner_uid) {
            this.owner_uid = owner_uid;
            return this;
        }

        public Builder join_type(Integer join_type) {
            this.join_type = join_type;
            return this;
        }

        public Builder distance(Integer distance) {
            this.distance = distance;
            return this;
        }

        public Builder maxmember(Integer maxmember) {
            this.maxmember = maxmember;
            return this;
        }

        public Builder share_url(String share_url) {
            this.share_url = share_url;
            return this;
        }

        public Builder member_type(Integer member_type) {
            this.member_type = member_type;
            return this;
        }

        public Builder sign_property(CGroupSignProperty sign_property) {
            this.sign_property = sign_property;
            return this;
        }

        @Override
        public CGroupInfoDetail build() {
            return new CGroupInfoDetail(gid, name, headimg, notes, owner_uid, join_type, distance, maxmember, share_url, member_type, sign_property, buildUnknownFields());
        }
    }
}
