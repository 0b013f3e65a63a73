/*
 * Parcelable contract for a tag that carries a typed payload and a TagPosition.
 */
package com.jalnelix.android.lib.media.base.tag;

import android.os.Parcelable;

public interface TagData<D> extends Parcelable {

    public void setData(D data);

    public D getData();

    public TagPosition getPosition();

    public void setPosition(TagPosition position);
}
