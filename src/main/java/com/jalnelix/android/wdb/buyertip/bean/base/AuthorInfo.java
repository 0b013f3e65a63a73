package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

/**
 * The writer of a buyer tip.
 */
public class AuthorInfo implements Serializable {
    public String userId;
    public String nickName;
    public String headUrl;
    public String introduction;
}
