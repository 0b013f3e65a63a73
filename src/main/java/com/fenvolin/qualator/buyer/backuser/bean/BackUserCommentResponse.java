/*
 * Carries one list of comments plus totalNum, a separate total count.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;
import java.util.List;

public class BackUserCommentResponse implements Serializable {
    /** 返回结果 **/
    public List<BackUserCommentInfo> comments;
    public int totalNum;
}
