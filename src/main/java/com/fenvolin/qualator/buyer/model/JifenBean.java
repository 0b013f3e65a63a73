/*
 * Plain data holder for a key, a name, an image URL and a URL, with only public mutable fields.
 */
package com.fenvolin.qualator.buyer.model;

import com.android.internal.util.Predicate;

public class JifenBean {
	public String key;
    public String name;
    public String imageUrl;
    public String url;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
