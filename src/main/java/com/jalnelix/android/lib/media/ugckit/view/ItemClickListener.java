/*
 * Callback for a click on a list item, giving its position and view.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(int position,View view);

}
