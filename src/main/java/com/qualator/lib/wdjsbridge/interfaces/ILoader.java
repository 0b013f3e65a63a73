package com.qualator.lib.wdjsbridge.interfaces;

/**
 * Runs a URL or javascript: script in the page a bridge call came from.
 */
public interface ILoader {
    void loadUrl(String url);
}
