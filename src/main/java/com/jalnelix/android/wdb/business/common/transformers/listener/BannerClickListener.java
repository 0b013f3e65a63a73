package com.jalnelix.android.wdb.business.common.transformers.listener;

/** Told when the banner image of an ad space is tapped. */
public interface BannerClickListener {
    void onClick();
}
