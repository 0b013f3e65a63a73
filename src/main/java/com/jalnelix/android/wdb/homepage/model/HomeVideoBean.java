package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;

/**
 * The play addresses of one video: the main one and the F20 backup.
 */
public class HomeVideoBean implements Serializable {
    public String id;
    public String url;
    public String urlF20;
}
