package com.jalnelix.android.wdb.follow.model.toybox;

import java.io.Serializable;

/**
 * A play card on a dynamic's detail: playType 0 and 1 open the card's page, 2 shows a red packet
 * in the header player.
 */
public class PlayCardBean implements Serializable {
    public int playType;
    public Card card;

    public static class Card implements Serializable {
        public String redirectUrl;
        public boolean hasReceived;
        public int receivedCount;
    }
}
