/*
 * Serializable response of a group creation: the group id and a success flag.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class CreateClassifyResponse implements Serializable {

    public String groupId;
    public boolean isSuccess;
}
