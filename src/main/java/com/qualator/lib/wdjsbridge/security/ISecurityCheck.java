package com.qualator.lib.wdjsbridge.security;

import android.util.Pair;

/**
 * Which pages may use the bridge: first whether the white list is on, second the URL pattern
 * (a regular expression) a page must match.
 */
public interface ISecurityCheck {
    Pair<Boolean, String> getWhiteDomainConfig();
}
