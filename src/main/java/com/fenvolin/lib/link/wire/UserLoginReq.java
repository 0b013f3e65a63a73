package com.fenvolin.lib.link.wire;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * Bind request: the app package, the device id, the user and the client type.
 */
public final class UserLoginReq extends Message<UserLoginReq, UserLoginReq.Builder> {

    public static final WireAdapter<UserLoginReq, Builder> ADAPTER = new WireAdapter<UserLoginReq, Builder>(UserLoginReq.class);

    private static final long serialVersionUID = 0L;

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String packageName;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String cuid;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String userId;

    @WireField(tag = 4, adapter = "com.fenvolin.lib.link.wire.EConstSourceTypes#ADAPTER")
    public final EConstSourceTypes clientType;

    public UserLoginReq(String packageName, String cuid, String userId, EConstSourceTypes clientType, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.packageName = packageName;
        this.cuid = cuid;
        this.userId = userId;
        this.clientType = clientType;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.packageName = packageName;
        b.cuid = cuid;
        b.userId = userId;
        b.clientType = clientType;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<UserLoginReq, Builder> {
        public String packageName;
        public String cuid;
        public String userId;
        public EConstSourceTypes clientType;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder cuid(String cuid) {
            this.cuid = cuid;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder clientType(EConstSourceTypes clientType) {
            this.clientType = clientType;
            return this;
        }

        @Override
        public UserLoginReq build() {
            return new UserLoginReq(packageName, cuid, userId, clientType, buildUnknownFields());
        }
    }
}
