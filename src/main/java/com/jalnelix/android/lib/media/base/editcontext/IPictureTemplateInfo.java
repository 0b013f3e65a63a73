/*
 * Marker for picture template data; as a Parcelable, implementers must write themselves to a
 * parcel.
 */
package com.jalnelix.android.lib.media.base.editcontext;

import android.os.Parcelable;

public interface IPictureTemplateInfo extends Parcelable
{
}
