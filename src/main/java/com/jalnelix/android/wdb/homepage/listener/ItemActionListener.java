package com.jalnelix.android.wdb.homepage.listener;

/**
 * Told by a video item what the viewer did with it.
 */
public interface ItemActionListener {
    void onTweetStateChanged(int position, boolean tweeted, long tweetCount);

    void onFollowed(int position);

    /**
     * The video is that many milliseconds from its end.
     */
    void onPlayNearEnd(int remaining);

    void onShare(int channel);
}
