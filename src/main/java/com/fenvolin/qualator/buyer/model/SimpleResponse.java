/*
 * Response whose only field is a success flag.
 */
package com.fenvolin.qualator.buyer.model;

public class SimpleResponse {
    /**
     * success : true
     */
    public boolean success;
}
