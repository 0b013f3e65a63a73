package com.jalnelix.android.wdb.talk.link.protocol;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.talk.link.ProtoType;

/**
 * The content of a talk link message; it knows the protocol type it came with and how to print
 * itself for the log.
 */
public abstract class LinkMessageContent {

    private transient ProtoType protoType;

    @JSONField(serialize = false, deserialize = false)
    public ProtoType getProtoType() {
        return protoType;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setProtoType(ProtoType protoType) {
        this.protoType = protoType;
    }

    public abstract String printContent();
}
