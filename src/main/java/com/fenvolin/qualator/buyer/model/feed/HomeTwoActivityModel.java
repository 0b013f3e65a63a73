/*
 * Feed entry carrying one city plus a left and a right image, each paired with its own link.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class HomeTwoActivityModel extends BaseFeedBean{

    public HomeTwoActivityBean feed;
    public static class HomeTwoActivityBean{
        public String city;
        public String leftUrl;
        public String rightUrl;
        public String leftImg;
        public String rightImg;
    }

}
