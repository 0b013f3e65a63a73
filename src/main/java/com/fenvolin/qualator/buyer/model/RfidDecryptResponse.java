/*
 * A serializable holder whose only field is a public redirectUrl string.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class RfidDecryptResponse implements Serializable {
    public String redirectUrl;
}
