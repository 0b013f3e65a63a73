package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

/**
 * 刪除说说评论
 */
public class BackUserCancelCommentResponse implements Serializable {
}
