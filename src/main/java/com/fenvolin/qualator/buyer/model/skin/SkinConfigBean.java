/*
 * Plain holder for one skin config: id, version, start and end times and a URL.
 */
package com.fenvolin.qualator.buyer.model.skin;

public class SkinConfigBean {

    public int id;

    public int version;

    public long startTime;

    public long endTime;

    public String url;
}
