/*
 * Serializable holder for three counters: msgCount, newMsgCount and temporaryCount.
 */
package com.fenvolin.qualator.buyer.model.box;

import java.io.Serializable;

@SuppressWarnings("serial")
public class UnreadCountResponse implements Serializable{

    public int msgCount;
    public int newMsgCount;
    public int temporaryCount;
}
