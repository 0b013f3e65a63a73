/*
 * User summary for forwards whose equality and hash rest on userId alone.
 */
package com.fenvolin.qualator.buyer.model.feed;

import android.text.TextUtils;

public class TweetUserInfoBean {
    public String userId;
    public String userName;
    public String profileImageUrl;

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof TweetUserInfoBean)) {
            return false;
        }
        TweetUserInfoBean r = (TweetUserInfoBean) o;
        // Equal only when userId is non-empty and matches; name and image are ignored.
        return !TextUtils.isEmpty(userId) && TextUtils.equals(userId, r.userId);

    }


    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(userId)) {
            // Equal beans share userId and so share this hash; an empty id hashes to 0.
            return userId.hashCode() * 31 + 17;
        }
        return 0;
    }
}
