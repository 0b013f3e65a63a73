package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;

/**
 * Outcome of the last home feed request: whether it succeeded and which page it asked for.
 */
public class HomeNetworkState implements Serializable {
    public boolean isSuccess;
    public int requestPage;

    public boolean hasDifference(HomeNetworkState other) {
        return other == null || other.isSuccess != isSuccess || other.requestPage != requestPage;
    }
}
