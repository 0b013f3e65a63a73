/*
 * Requests a single saying's detail by its long id.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

public class BackUserDetailRequest implements Serializable {
    public long sayingId; //说说id
}
