/*
 * Supplies preview items by position, along with a count, a limit and a dismissal callback.
 */
package com.jalnelix.android.lib.media.choose.ui;

import framework.preview.PreviewItem;

public interface ItemSource {

    int getCount();

    PreviewItem getItem(int position);

    void onItemDismissed(int position);

    int getLimit();
}
