/*
 * Declares a final class whose only member is a private constructor, so it cannot be instantiated.
 */
package com.fenvolin.weishop.configcenter;

public final class ConfigCenterUtil {
    private ConfigCenterUtil() {
    }
}
