/*
 * Video entry with title, url and thumbnail strings.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class VideoInfoModel {
    public String title;
    public String url;
    public String thumbnail;
}
