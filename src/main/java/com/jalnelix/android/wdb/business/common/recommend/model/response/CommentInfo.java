package com.jalnelix.android.wdb.business.common.recommend.model.response;

import java.io.Serializable;

/** Buyers' comments of a recommended goods: the share of good ones, as shown ("98%"). */
public class CommentInfo implements Serializable {
    public String positiveRate;
}
