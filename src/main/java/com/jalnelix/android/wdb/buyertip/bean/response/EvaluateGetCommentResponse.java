package com.jalnelix.android.wdb.buyertip.bean.response;

import java.io.Serializable;

/**
 * Answer of the evaluation call of the same name; no caller reads it yet.
 */
public class EvaluateGetCommentResponse implements Serializable {
}
