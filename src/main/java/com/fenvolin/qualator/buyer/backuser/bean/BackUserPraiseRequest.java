/*
 * Names the saying to like by its long id.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

public class BackUserPraiseRequest implements Serializable {
    public long sayingId; //说说ID
}
