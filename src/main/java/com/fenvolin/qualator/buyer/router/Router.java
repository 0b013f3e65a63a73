package com.fenvolin.qualator.buyer.router;

/**
 * The route helper under the name some pages use; the same as {@link com.fenvolin.qualator.buyer.route.Router}.
 */
public class Router extends com.fenvolin.qualator.buyer.route.Router {

    private Router() {
    }
}
