package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/**
 * The running lucky-draw activity: what it awards and the user's right to it.
 */
public class DrawCurrentActivityResponse implements Serializable {
    public String award;
    public String auth;
}
