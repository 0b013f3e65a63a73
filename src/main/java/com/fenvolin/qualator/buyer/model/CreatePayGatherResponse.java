/*
 * Serializable response with an id, a shop name, a shop logo and a url, all plain strings.
 */
package com.fenvolin.qualator.buyer.model;

import java.io.Serializable;

public class CreatePayGatherResponse implements Serializable{
    public String id;
    public String shop_name;
    public String shop_logo;
    public String url;
}
