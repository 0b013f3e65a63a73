/*
 * Carries one unread count, which reads 0 when never assigned.
 */
package com.fenvolin.qualator.buyer.model.group;

public class UnReadResponse{
    public int unReadNum;
}
