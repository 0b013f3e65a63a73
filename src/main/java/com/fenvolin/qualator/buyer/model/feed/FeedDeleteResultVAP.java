/*
 * Result of deleting a feed; the JSON key success is mapped onto isSuccess through JSONField.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FeedDeleteResultVAP implements Serializable {
    @JSONField(name = "success")
    public boolean isSuccess;

}
