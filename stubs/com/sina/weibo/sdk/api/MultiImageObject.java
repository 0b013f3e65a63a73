// Stand-in for the Weibo SDK (com.sina.weibo.sdk), a sign-in and share service not rebuilt here: several images in a post.
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}
