/*
 * Builds a dynamic card container view for a given front type.
 */
package com.jalnelix.android.lib.vdynamic.card;

import android.content.Context;

public interface IDynamicFactory {

    IDynamicContainer createDynamicContainer(Context context, int frontType);
}
