/*
 * Serializable public-field payload pairing a circle id with a medal name.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ReqAddMedal implements Serializable {
    public long groupId;//圈id
    public String name; //勋章名
}
