/*
 * Binds a single line of recommendation text for a feed title row.
 */
package com.jalnelix.android.wdb.buyertip.viewholder.itemfeed;

import melrelor.feedcard.FeedCardHolder;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.ItemFeedCardType;
import com.jalnelix.android.wdb.buyertip.bean.viewmodel.itemfeed.TipsDetailRecTitle;

public class TipsDetailRecTitleVH extends FeedCardHolder {

    private TextView descText;

    public TipsDetailRecTitleVH(@NonNull View itemView) {
        super(itemView);
        descText = itemView.findViewById(R.id.mp_recommend_desc);
    }

    @Override
    public void bind(ItemFeedCardType data) {
        // Any other card type leaves the previously set text unchanged.
        if (data instanceof TipsDetailRecTitle) {
            descText.setText(((TipsDetailRecTitle) data).recText);
        }
    }
}
