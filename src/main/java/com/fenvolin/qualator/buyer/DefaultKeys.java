/*
 * Holds the app key and secret constants that AppInitializer decodes for networking and login.
 */
package com.fenvolin.qualator.buyer;

public class DefaultKeys {
    public static final String APP_KEY = "";
    public static final String APP_SECRET = "";
}
