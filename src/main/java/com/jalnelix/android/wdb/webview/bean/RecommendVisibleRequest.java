package com.jalnelix.android.wdb.webview.bean;

import com.fenvolin.qualator.buyer.personprofile.request.ShopVisibleRequest;

/**
 * The recommendation visibility request: the same single flag the shop visibility request sends.
 */
public class RecommendVisibleRequest extends ShopVisibleRequest {
}
