package com.jalnelix.android.wdb.order.model.response.detail;

import java.io.Serializable;
import java.util.List;

/**
 * A notice shown over an order's detail when it opens, with one or two buttons.
 */
public class AlertInfo implements Serializable {
    public String alertMsg;
    public List<Button> buttons;

    /**
     * actionType 2 opens url; other buttons only close the notice.
     */
    public static class Button implements Serializable {
        public String text;
        public String url;
        public int actionType;
    }
}
