package com.jalnelix.android.wdb.goods.bean.response;

import java.io.Serializable;

/**
 * Answer of getRegularCustomerSaying: how many regular customers spoke, and the saying shown.
 */
public class RegularCustomerSayingResponse implements Serializable {
    public int sayingNum;
    public Saying saying;

    public static class Saying implements Serializable {
        public String sayingId;
        public String content;
        public SayingAuthor sayingAuthor;
    }

    public static class SayingAuthor implements Serializable {
        public String nickName;
        public String userDesc;
        public String headUrl;
    }
}
