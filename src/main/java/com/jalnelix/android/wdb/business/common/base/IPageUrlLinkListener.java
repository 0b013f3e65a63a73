package com.jalnelix.android.wdb.business.common.base;

/** A page that can tell the link (url) which opens it, e.g. for sharing a screenshot of it. */
public interface IPageUrlLinkListener {
    String getUrlLink();
}
