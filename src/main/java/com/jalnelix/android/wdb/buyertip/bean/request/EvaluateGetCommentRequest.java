package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Request of the evaluation call of the same name; no caller fills it yet.
 */
public class EvaluateGetCommentRequest implements Serializable {
}
