package melrelor.feed2;

/**
 * Row actions reported by holders. HomeFeedAdapter treats position -1 in tweet and shop calls as a
 * full refresh.
 */
public interface FeedItemActionListener {
    /**
     * remove the data at the specified position
     */
    void removeAt(int position);

    /**
     * delete the tweet
     */
    void deleteTweet(String tweetId, int position);

    /**
     * collect shop
     */
    void collectShop(String shopId, int position);

    /**
     * cancel collect the shop
     */
    void cancelCollectShop(String shopId, int position);

    /**
     * add tweet
     */
    void addTweet(String tweetId, final int position);
}
