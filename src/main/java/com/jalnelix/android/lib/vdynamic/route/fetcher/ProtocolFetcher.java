/*
 * Contract for turning a URL into a route string, with a config key.
 */
package com.jalnelix.android.lib.vdynamic.route.fetcher;

public interface ProtocolFetcher {

    String getProtocol(String url);

    String configKey();
}
