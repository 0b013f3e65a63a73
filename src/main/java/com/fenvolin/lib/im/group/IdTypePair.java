/*
 * Pairs a user id with a mention type code.
 */
package com.fenvolin.lib.im.group;

public class IdTypePair {

    public long userId;
    public int mentionType;

    public IdTypePair(long userId, int mentionType) {
        this.userId = userId;
        this.mentionType = mentionType;
    }

}
