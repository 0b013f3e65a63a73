/*
 * Marker for music information, serializable with Java serialization.
 */
package com.jalnelix.android.lib.media.base.editcontext;

import java.io.Serializable;

public interface IMusicInfo extends Serializable
{
}
