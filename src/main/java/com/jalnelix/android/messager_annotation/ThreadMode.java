/*
 * Lists the three constants a subscription uses to choose its callback thread.
 */
package com.jalnelix.android.messager_annotation;

public enum ThreadMode {
    MAIN,
    POST,
    ASYNC

}
