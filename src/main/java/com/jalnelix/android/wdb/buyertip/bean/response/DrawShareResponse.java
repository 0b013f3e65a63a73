package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.DrawCardFriendBean;

import java.io.Serializable;
import java.util.List;

/**
 * The lucky-draw share cards of the user; the first one is shown.
 */
public class DrawShareResponse implements Serializable {
    public List<Card> cardList;

    public static class Card implements Serializable {
        public DrawCardFriendBean card;
    }
}
