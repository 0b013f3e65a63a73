package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One row of the bottom action sheet: its text and its kind (1 an action, 2 the cancel row).
 */
public class BottomAction implements Serializable {
    public String action;
    public int type;

    public BottomAction() {
    }

    public BottomAction(String action, int type) {
        this.action = action;
        this.type = type;
    }
}
