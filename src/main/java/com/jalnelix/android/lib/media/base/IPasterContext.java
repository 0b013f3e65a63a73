/*
 * Empty marker type that requires a paster context to be Parcelable.
 */
package com.jalnelix.android.lib.media.base;

import android.os.Parcelable;

public interface IPasterContext extends Parcelable {
}
