package com.jalnelix.android.lib.media.base;

/**
 * The picker cells' name for the media module's cloud switches; they are those of CloudConfig2.
 */
public class ConfigUtil2 extends CloudConfig2 {
}
