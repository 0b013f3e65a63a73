package com.jalnelix.android.wdb.order.adapter;

import java.util.ArrayList;

import melrelor.order.PicAdapter;

/**
 * The pictures of one buyer-filled field, in a row; the list is the picture adapter's.
 */
public class CustomInfoPicsAdapter extends PicAdapter {

    public void setData(ArrayList<String> picUrls) {
        setPicUrls(picUrls);
    }
}
