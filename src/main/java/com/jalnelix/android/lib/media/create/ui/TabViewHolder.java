/*
 * Holds the indicator image, the selected-state image and the title of one capture tab row, looked
 * up once when the row's view is created.
 */
package com.jalnelix.android.lib.media.create.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.media.create.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class TabViewHolder extends RecyclerView.ViewHolder {

    WdImageView indicatorView;
    WdImageView selectedView;
    TextView titleView;

    public TabViewHolder(@NonNull View itemView) {
        super(itemView);
        indicatorView = itemView.findViewById(R.id.capture_tab_item_indicator);
        selectedView = itemView.findViewById(R.id.capture_tab_item_selected);
        titleView = itemView.findViewById(R.id.capture_tab_item_title);
    }

}
