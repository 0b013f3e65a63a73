/*
 * Caches the tv_content text view once in the constructor, so setContent only has to set text on a
 * recycled row and never repeats the lookup.
 */
package com.jalnelix.transaction.order.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.transaction.R;

public class ViewHolderBottomSupportTv extends RecyclerView.ViewHolder {
    private TextView contentTv;

    public ViewHolderBottomSupportTv(View itemView) {
        super(itemView);
        contentTv = itemView.findViewById(R.id.tv_content);
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }
}
