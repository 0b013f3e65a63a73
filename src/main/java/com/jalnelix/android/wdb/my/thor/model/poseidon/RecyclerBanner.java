/*
 * Value type for one banner, equal to another when image, description and redirect URL all match
 * as strings, with null equal to null.
 */
package com.jalnelix.android.wdb.my.thor.model.poseidon;

import android.text.TextUtils;

import com.jalnelix.android.wdb.my.util.HashCodeUtil2;

public class RecyclerBanner {
    public String renderImage;
    public String renderDesc;
    public String redirectUrl;

    @Override public boolean equals(Object obj) {
        if(!(obj instanceof RecyclerBanner)){
            return false;
        }
        RecyclerBanner other = (RecyclerBanner) obj;
        return TextUtils.equals(renderImage, other.renderImage) && TextUtils.equals(renderDesc, other.renderDesc) && TextUtils.equals(redirectUrl, other.redirectUrl);
    }

    /**
     * Hashes the same three fields that equals compares, so equal banners hash alike.
     */
    @Override public int hashCode() {
        return HashCodeUtil2.hash(renderImage, renderDesc, redirectUrl);
    }
}
