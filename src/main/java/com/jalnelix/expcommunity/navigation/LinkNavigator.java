package com.jalnelix.expcommunity.navigation;

import android.content.Context;

import com.jalnelix.expcommunity.utils.KeyboardUtils;

/**
 * Opens the community's links (H5 pages and app links) through the app's router.
 */
public final class LinkNavigator {

    private LinkNavigator() {
    }

    public static void openUrl(Context context, String url) {
        GroupNavigator.openUrl(context, url);
    }

    public static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    public static void open(Context context, String url) {
        openUrl(context, url);
    }

    /** A page of the community's H5 site, e.g. "community-ranking/master.html". */
    public static String buildH5Url(String path) {
        return KeyboardUtils.defaultLinkUrl + path;
    }

    public static String topicDetailUrl(int topicId) {
        return buildH5Url("community/topic-detail.html?topicId=" + topicId);
    }

    public static String topicListUrl(int topicId) {
        return buildH5Url("community/topic-list.html?topicId=" + topicId);
    }
}
