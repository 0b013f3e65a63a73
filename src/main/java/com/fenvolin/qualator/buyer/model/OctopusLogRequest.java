/*
 * Request body with two public strings, a url and a page, both null until set.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class OctopusLogRequest implements Serializable {
    public String url;
    public String page;
}
