package com.jalnelix.android.wdb.talk.model;

/**
 * Display size of a chat image: width and height in pixels and their ratio (width / height).
 */
public class ImageSize {
    public int width;
    public int height;
    public float ratio;
}
