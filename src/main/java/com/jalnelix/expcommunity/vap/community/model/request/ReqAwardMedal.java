/*
 * Serializable payload naming a circle, a medal and the receiving user's id, plus an integer alter
 * value.
 */
package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

public class ReqAwardMedal implements Serializable {
    public long groupId; //圈id
    public long medalId; //勋章id
    public String memberUserId;//被赠送勋章的用户id
    public int alter;
}
