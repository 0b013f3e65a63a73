package com.jalnelix.android.wdb.my.thor.model.my;

import java.io.Serializable;

/** Whether the server applied a change. */
public class BoolResult implements Serializable {
    public boolean result;
}
