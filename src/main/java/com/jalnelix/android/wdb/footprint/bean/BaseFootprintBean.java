package com.jalnelix.android.wdb.footprint.bean;

/**
 * A footprint row with its kind (targetType) and the day it was visited ("yyyy-MM-dd"), which
 * the lists use to put a date row in front of each day.
 */
public class BaseFootprintBean implements FootPrintCard {
    public int targetType;
    private String date;

    @Override
    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
