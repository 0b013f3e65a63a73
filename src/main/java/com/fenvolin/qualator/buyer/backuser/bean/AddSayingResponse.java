/*
 * Holds the result of writing a saying: a success flag, a redirect URL and a share URL.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

/**
 * 回头客写说说response
 */
public class AddSayingResponse implements Serializable {

    public String redirectUrl;
    public boolean success;
    public String shareUrl;
}
