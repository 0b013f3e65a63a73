/*
 * A RelativeLayout subclass with no behaviour of its own: each of its four constructors passes its
 * arguments to the matching RelativeLayout constructor.
 */
package com.fenvolin.qualator.buyer.view.mine;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MineShopSlideTab extends RelativeLayout {
    public MineShopSlideTab(Context context) {
        super(context);
    }

    public MineShopSlideTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MineShopSlideTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * RelativeLayout has the defStyleRes constructor only from Lollipop, so older API levels must
     * use the other three.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MineShopSlideTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
