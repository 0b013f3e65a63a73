/*
 * Holds this face library's constant version string.
 */
package com.qualator.lib.face;

public class SdkVersion {

    public final static String VERSION_NAME = "1.0.0";
}
