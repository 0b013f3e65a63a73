/*
 * Feed entry that carries four section objects side by side and always reports front type 13. A
 * static factory gives an instance flagged empty, for use as a placeholder.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.android.internal.util.Predicate;

/**
 * 存放交易社区，推广员，点赞别集，猜你喜欢
 */

public class JysqAndWtgAndDzbjAndLike extends BaseFeedBean{

    public CommunityTopicInfo communityTopicInfo;
    public VGroupTheme vGroupTheme;
    public FeedSellerNoteTheme sellerNoteTheme;
    public GuessYouLikeInfo guessYouLikeInfo;
    public boolean isEmpty=false;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public JysqAndWtgAndDzbjAndLike(){
        // Placeholders get the same front type, so code that switches on frontType must also check
        // isEmpty to tell them apart from real entries.
        frontType=13;
    }
    public static JysqAndWtgAndDzbjAndLike getDefaultPlaceHolder() {
        JysqAndWtgAndDzbjAndLike placeHolder = new JysqAndWtgAndDzbjAndLike();
        placeHolder.isEmpty = true;
        return placeHolder;
    }
}
