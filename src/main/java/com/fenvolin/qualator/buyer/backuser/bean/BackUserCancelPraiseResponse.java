package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

/**
 * 取消说说点赞
 */
public class BackUserCancelPraiseResponse implements Serializable {
}
