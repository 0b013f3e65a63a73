package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * An icon shown as a picture (url) or as text.
 */
public class IconData implements Serializable {
    public String url;
    public String text;
}
