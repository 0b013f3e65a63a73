/*
 * Serializable tag detail holding the tag's info plus a selected-feed list and a feed list of
 * FocusBeanVap wrappers.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.io.Serializable;
import java.util.ArrayList;

public class FocusTagDetail implements Serializable {
    public FocusTagInfo tagInfo;

    public ArrayList<FocusBeanVap> selectedFeedList;

    public ArrayList<FocusBeanVap> feedList;
}
