package com.jalnelix.android.lib.media.base;

/**
 * The picker's name for the media module's cloud switches; they are those of CloudConfig2.
 */
public class CloudConfig extends CloudConfig2 {
}
