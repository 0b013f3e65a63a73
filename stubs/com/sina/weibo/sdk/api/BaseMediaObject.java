// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in and share service not rebuilt here: a web page, video or other media in a post.
package com.sina.weibo.sdk.api;

public class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;
}
