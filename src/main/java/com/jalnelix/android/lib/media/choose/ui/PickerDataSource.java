/*
 * Contract for a picker list's backing data: item count, item lookup by position, removal notice
 * and number of selected items.
 */
package com.jalnelix.android.lib.media.choose.ui;

import melrelor.model.MediaItem;

public interface PickerDataSource {
    int getCount();
    MediaItem getItem(int position);
    void onItemRemoved(int deletePosition);
    int getSelectedCount();

}
