package com.fenvolin.qualator.buyer.activity.feed;

/**
 * What a nearby feed request is for; its ordinal travels as the request message's what.
 */
enum LoadType {
    REFRESH,
    LOAD_MORE
}
