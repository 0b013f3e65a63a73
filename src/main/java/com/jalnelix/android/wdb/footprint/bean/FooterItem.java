package com.jalnelix.android.wdb.footprint.bean;

/** The "no more footprints" row at the end of the goods list (target type 6). */
public class FooterItem extends BaseFootprintBean {
    public static final int TARGET_TYPE_FOOTER = 6;

    public FooterItem() {
        setTargetType(TARGET_TYPE_FOOTER);
    }
}
