package com.jalnelix.flutter.buyer_assemble.view.model;

import java.io.Serializable;

/**
 * Asks for one live room by id; tag names the stream the card plays.
 */
public class LiveIdRequest implements Serializable {
    private String id;
    private String tag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
