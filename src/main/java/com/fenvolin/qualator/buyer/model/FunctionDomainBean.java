/*
 * Plain data holder for one entry: a name, an image URL, a jump type and target URL, and a tip
 * text, with no behaviour of its own.
 */
package com.fenvolin.qualator.buyer.model;

import com.android.internal.util.Predicate;

public class FunctionDomainBean {
    public String hotEntryName;
    public String imageUrl;
    public String jumpType;
    public String jumpUrl;
    public String tip;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
