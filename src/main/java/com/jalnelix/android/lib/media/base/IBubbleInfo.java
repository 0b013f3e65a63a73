/*
 * Empty marker type that requires bubble info to be Serializable.
 */
package com.jalnelix.android.lib.media.base;

import java.io.Serializable;

public interface IBubbleInfo extends Serializable {
}
