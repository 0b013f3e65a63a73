package com.jalnelix.android.lib.media.ugckit;

/**
 * 创同款参数: the id and type of the work to make again, parsed from the "createSame" json.
 * KEY_ID and KEY_CONTEXT name the values handed to a template step.
 */
public class CreateSameParams {
    public static final String KEY_ID = "id";
    public static final String KEY_CONTEXT = "context";

    private long id;
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
