package com.jalnelix.android.wdb.footprint.bean;

import java.io.Serializable;

/**
 * A row of the footprint lists. getTargetType picks how it shows: 3 is the date row, the others
 * are the goods, shop, content and recommendation rows of each tab.
 */
public interface FootPrintCard extends Serializable {
    int getTargetType();
}
