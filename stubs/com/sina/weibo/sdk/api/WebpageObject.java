// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in and share service not rebuilt here: a web page in a post.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
