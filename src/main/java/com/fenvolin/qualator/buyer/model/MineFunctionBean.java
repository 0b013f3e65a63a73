/*
 * Function entry on the personal page, with an identifier, icon, name, links, description, and
 * buyer-only or seller-only flags.
 */
package com.fenvolin.qualator.buyer.model;

public class MineFunctionBean {

    public String identifier;
    public String iconUrl;
    public String name;
    public String contentUrl;
    public String desc;
    public String shopAppUrl;
    public boolean onlyForBuyer;
    public boolean onlyForSeller;
}
