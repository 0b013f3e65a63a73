package com.jalnelix.android.wdb.buyertip.bean.response;

import com.jalnelix.android.wdb.buyertip.bean.base.*;

import java.io.Serializable;
import java.util.List;

/**
 * The running lucky-draw activity: what it awards and the user's right to it.
 */
public class DrawCurrentActivityResponse implements Serializable {
    public String award;
    public String auth;
}
