/*
 * Holds two Boolean flags, newUser and coldBootBucket, behind getters and setters. Because they
 * are objects, either is null until set, and unboxing a null one would throw.
 */
package com.fenvolin.qualator.buyer.model;

public class UserCheckerResult {
    Boolean newUser;
    Boolean coldBootBucket;

    public Boolean getNewUser() {
        return newUser;
    }

    public void setNewUser(Boolean newUser) {
        this.newUser = newUser;
    }

    public Boolean getColdBootBucket() {
        return coldBootBucket;
    }

    public void setColdBootBucket(Boolean coldBootBucket) {
        this.coldBootBucket = coldBootBucket;
    }
}
