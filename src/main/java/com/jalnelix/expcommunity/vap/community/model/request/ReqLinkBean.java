/*
 * Serializable payload pairing a link URL string with an integer type.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ReqLinkBean implements Serializable {
    public String url;
    public int type;
}
