/*
 * Serializable bag of public string fields describing an ad target, with no behaviour.
 */
package com.jalnelix.android.wdb.im.ui.model;

import java.io.Serializable;

public class AdParam implements Serializable {

    public String adsk;

    public String shopId;

    public String targetId;

    public String targetType;

    public String biz;

    public String action;
}
