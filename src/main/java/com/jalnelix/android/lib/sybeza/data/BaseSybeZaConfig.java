package com.jalnelix.android.lib.sybeza.data;

import java.io.Serializable;

/**
 * Base for trick configs: type tells where a config came from, so one source can be replaced
 * without touching the others.
 */
public class BaseSybeZaConfig implements Serializable {
    /**
     * app config center
     */
    public static final int CONFIG_TYPE = 0;

    /**
     * remote app.dialog call
     */
    public static final int VAP_TYPE = 1;

    /**
     * added at run time by addDynamicNextAction
     */
    public static final int DYNAMIC_TYPE = 2;

    private int type = CONFIG_TYPE;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
