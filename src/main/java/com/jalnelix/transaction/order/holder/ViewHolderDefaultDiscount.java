/*
 * Holds the point_txt text view of a default-discount row. The holder has no bind method, so the
 * adapter sets the text on the field directly.
 */
package com.jalnelix.transaction.order.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;

public class ViewHolderDefaultDiscount extends RecyclerView.ViewHolder {

    public TextView pointTxt;

    public ViewHolderDefaultDiscount(View itemView) {
        super(itemView);
        pointTxt = itemView.findViewById(R.id.point_txt);
    }

}
