/*
 * Marker for crop information, serializable with Java serialization.
 */
package com.jalnelix.android.lib.media.base.editcontext;

import java.io.Serializable;

public interface ICropInfo extends Serializable
{
}
