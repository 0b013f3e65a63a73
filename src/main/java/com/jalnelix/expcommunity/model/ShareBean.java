/*
 * Serializable holder of share content: title, description, a Bitmap or remote or local image,
 * jump URL, report fields, extra strings and source page.
 */
package com.jalnelix.expcommunity.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ShareBean implements Serializable{
    public String title;

    public String desc;

    public Bitmap image;

    public String imageUrl;

    public String jumpUrl;

    public String reportType;

    public String reportId;

    public String reportMore;

    public String sellerNoteShareContentExt;

    public String imageLocalUrl;

    public String webviewType;

    public int fromPage;
}
