// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in and share service not rebuilt here: the text of a post.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
