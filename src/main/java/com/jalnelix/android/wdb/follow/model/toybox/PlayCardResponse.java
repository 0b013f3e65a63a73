package com.jalnelix.android.wdb.follow.model.toybox;

public class PlayCardResponse implements java.io.Serializable {
}
