package com.fenvolin.qualator.buyer.provider;

import android.net.Uri;

/**
 * The local records of the buyer database ({@link DatabaseContract#AUTHORITY}) that the older feed
 * pages watch: the user's likes, deleted dynamics and collected shops, each a table with its URI.
 */
public final class ProviderContract {

    private ProviderContract() {
    }

    /** Likes: feed_id, user_id, to_user_id, status (1 liked), result. */
    public static final class TweetRecord {
        public static final String TABLE = "tweet_record";
        public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseContract.AUTHORITY + "/" + TABLE);
    }

    /** Deleted dynamics: feed_id, user_id (the author). */
    public static final class DeleteMessage {
        public static final String TABLE = "delete_message";
        public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseContract.AUTHORITY + "/" + TABLE);
    }

    /** Collected shops: shop_id, user_id, status (1 collected). */
    public static final class CollectShop {
        public static final String TABLE = "collect_shop";
        public static final Uri CONTENT_URI = Uri.parse("content://" + DatabaseContract.AUTHORITY + "/" + TABLE);
    }
}
