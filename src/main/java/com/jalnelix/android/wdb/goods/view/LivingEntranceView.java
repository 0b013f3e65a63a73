/*
 * Shows a fixed live-broadcast icon that opens a stored link when tapped. setData only stores the
 * link. A tap with a null or empty link does nothing; otherwise it logs a "live_broadcast" click
 * event and then navigates to the link.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.goods.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class LivingEntranceView extends FrameLayout {

    private WdImageView livingIcon;
    private String jumpUrl;

    public LivingEntranceView(Context context) {
        super(context);
        init();
    }

    public LivingEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LivingEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_living_entrance_layout, this);
        livingIcon = findViewById(R.id.img_living_icon);
        livingIcon.load(R.drawable.wdb_goods_living_entrance_icon);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read at tap time, so setData may be called before or after the view
                // is shown.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    WDUT.commitClickEvent("live_broadcast");
                    Nav.from(v.getContext()).toUri(jumpUrl);
                }
            }
        });
    }

    public void setData(String url) {
        jumpUrl = url;
    }
}
