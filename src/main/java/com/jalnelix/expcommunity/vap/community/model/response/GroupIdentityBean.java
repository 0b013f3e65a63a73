/*
 * Permission-check result holding three boolean flags and a user id string; each flag defaults to
 * false.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import java.io.Serializable;

/**
 * Description 鉴权bean
 */

public class GroupIdentityBean implements Serializable {
    public boolean permitted;
    public boolean onlyOneGroup;
    public boolean minLikeNum;
    public String userId;
}
