/*
 * Result of a move into a group: the group id, which may be null as a Long, a success flag and the
 * collected state.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class MoveClassifyResponse implements Serializable {

    public Long groupId;
    public boolean success;
    public boolean hasCollect;//是否已经收藏过，true代表收藏过
}
