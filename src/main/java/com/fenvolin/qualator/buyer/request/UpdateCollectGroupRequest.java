/*
 * Serializable request holding the fields for updating a collection group. hide and type are kept
 * as strings.
 */
package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

public class UpdateCollectGroupRequest implements Serializable {
    public String groupId;
    public String groupName;
    public String groupDescription;
    public String groupImage;
    public String hide;
    public String type;
}
