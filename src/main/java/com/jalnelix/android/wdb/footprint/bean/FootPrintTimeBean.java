package com.jalnelix.android.wdb.footprint.bean;

/** The date row put in front of each day's footprints (target type 3). */
public class FootPrintTimeBean extends BaseFootprintBean {
}
