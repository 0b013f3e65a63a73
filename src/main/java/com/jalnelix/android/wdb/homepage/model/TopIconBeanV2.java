/*
 * Serializable holder for a top icon: redirect URL, small image, new-content flag and reminder id.
 */
package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;

public class TopIconBeanV2 implements Serializable {
    public String redirectUrl;
    public String minImage;
    public boolean hasNew;
    public String remindId;
}
