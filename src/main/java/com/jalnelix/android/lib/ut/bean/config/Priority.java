/*
 * Serializable pair of an event ID and its priority value.
 */
package com.jalnelix.android.lib.ut.bean.config;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Priority implements Serializable{

    public int eventID;

    public int priority;
}
