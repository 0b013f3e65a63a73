/*
 * Parcelable holder that exposes a list of paster entries.
 */
package com.jalnelix.android.lib.media.base;

import android.os.Parcelable;

import java.util.ArrayList;

public interface IPasters extends Parcelable {

    ArrayList<IPasterContext> getPasters();

}
