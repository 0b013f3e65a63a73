package com.jalnelix.android.wdb.follow.model.toybox;

import java.io.Serializable;

/**
 * The play card of a dynamic, null when it has none.
 */
public class PlayCardResponse implements Serializable {
    public PlayCardBean playCard;
}
