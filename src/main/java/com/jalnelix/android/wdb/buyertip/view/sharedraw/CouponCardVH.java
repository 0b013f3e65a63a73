/*
 * Holds one coupon card's image and count views, found once in the constructor, and fills them
 * from an invitee in bind.
 */
package com.jalnelix.android.wdb.buyertip.view.sharedraw;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.DrawCardFriendBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class CouponCardVH extends RecyclerView.ViewHolder {
    private WdImageView couponImg;
    private TextView couponNum;

    public CouponCardVH(@NonNull View itemView) {
        super(itemView);
        couponImg = itemView.findViewById(R.id.card_coupon_img);
        couponNum = itemView.findViewById(R.id.card_coupon_num);
    }

    void bind(DrawCardFriendBean.InviteeBean bean) {
        // The score is inserted with %s after a leading plus, so a score of 3 shows as "+3张".
        couponNum.setText(String.format("+%s张", bean.score));
        couponImg.load(bean.headImg);
    }

}
