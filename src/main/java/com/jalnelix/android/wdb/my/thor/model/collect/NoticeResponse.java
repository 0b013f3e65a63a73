package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;
import java.util.List;

/**
 * The collected shops with news, and how many there are in all.
 */
public class NoticeResponse implements Serializable {
    public List<NoticeBean> shopList;
    public int number;
}
