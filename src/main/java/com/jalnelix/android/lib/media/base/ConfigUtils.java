package com.jalnelix.android.lib.media.base;

/**
 * Another name the picker cells use for the media module's cloud switches of CloudConfig2.
 */
public class ConfigUtils extends CloudConfig2 {
}
