/*
 * Route and thread mode shared by method and field subscriber entries.
 */
package com.jalnelix.android.messager.core;

import com.jalnelix.android.messager_annotation.ThreadMode;

import java.io.Serializable;

public class SubscriberInfo implements Serializable {

    public ThreadMode threadMode;
    public String route;
}
