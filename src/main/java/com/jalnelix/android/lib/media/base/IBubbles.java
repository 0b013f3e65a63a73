/*
 * Parcelable holder that exposes a list of bubble entries.
 */
package com.jalnelix.android.lib.media.base;

import android.os.Parcelable;

import java.util.ArrayList;

public interface IBubbles extends Parcelable {

    ArrayList<IBubbleInfo> getBubbles();

}
