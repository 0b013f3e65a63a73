/*
 * Holds no members, and its private constructor allows no instances outside it.
 */
package com.jalnelix.android.lib.client.core;

/**
 * 客户端工具类
 */
public final class ClientUtils {

    private ClientUtils() {

    }
}
