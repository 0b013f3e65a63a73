/*
 * Holds one invitee card in the share-draw dialog's horizontal list: an avatar image and a label.
 * bind shows the invitee's score with a plus sign before it and a counter character after it, so
 * score "2" gives "+2张", and loads the head image url.
 */
package com.jalnelix.android.wdb.buyertip.view.sharedraw;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.DrawCardFriendBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class CouponCardViewHolder extends RecyclerView.ViewHolder {

    private WdImageView headImage;
    private TextView scoreText;

    public CouponCardViewHolder(@NonNull View itemView) {
        super(itemView);

        headImage = itemView.findViewById(R.id.card_coupon_img);
        scoreText = itemView.findViewById(R.id.card_coupon_num);

    }

    void bind(DrawCardFriendBean.InviteeBean info) {
        scoreText.setText(String.format("+%s张", info.score));
        headImage.load(info.headImg);
    }
}
