package com.jalnelix.android.wdb.search.model.response.user;

import com.jalnelix.android.wdb.search.model.response.productsearch.CommonFeedModel;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the user search (search.author 3.0).
 */
public class UserRes implements Serializable {
    public List<User> viewContainer;

    /** A user found: the author card, whether the buyer follows them, and their circle. */
    public static class User extends CommonFeedModel {
        public CircleInfo circleInfo;
    }

    public static class CircleInfo implements Serializable {
        public String circleId;
        public String circleName;
    }
}
