package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * Author of a saying.
 */
public class SayingAuthor implements Serializable {
    public String userId;
    public String nickName;
    public String headUrl;
    public String userDes;
}
