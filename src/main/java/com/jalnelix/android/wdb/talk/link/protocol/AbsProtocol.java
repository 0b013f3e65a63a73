package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.link.ProtoType;

/**
 * Envelope of a talk link message: its type and its content.
 */
public abstract class AbsProtocol {

    public ProtoType type;

    public LinkMessageContent linkMessageContent;

    @Override
    public String toString() {
        return "type: " + type + ", content: " + (linkMessageContent == null ? null : linkMessageContent.printContent());
    }
}
