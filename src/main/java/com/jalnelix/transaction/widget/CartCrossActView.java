/*
 * Banner showing one cross-shop activity with a title, a description and an optional jump link.
 * initView inflates the layout and styles the arrow icon once. setData then fills the views from a
 * CrossAct and hides the whole banner when given null. A tap on the link text opens the activity's
 * itemOnH5Url through HybridClient.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.cart.model.CrossAct;

public class CartCrossActView extends FrameLayout {

    private TextView titleTv;
    private TextView contentTv;
    private TextView jumpTv;
    private VIcon arrowIcon;

    public CartCrossActView(Context context) {
        super(context);
        initView();
    }

    public CartCrossActView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_cart_shop_act_view, this);
        titleTv = findViewById(R.id.title_tv);
        contentTv = findViewById(R.id.content_tv);
        jumpTv = findViewById(R.id.jump_tv);
        arrowIcon = findViewById(R.id.arrow_vicon);
        arrowIcon.setIconData("&#xe739;");
        arrowIcon.setColor(Color.WHITE);
    }

    public void setData(final CrossAct crossAct) {
        if (crossAct == null) {
            // GONE takes the banner out of the layout; its child views keep whatever the last
            // non-null call set.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(crossAct.actName)) {
            titleTv.setVisibility(VISIBLE);
            titleTv.setText(crossAct.actName);
        }else{
            // INVISIBLE rather than GONE keeps the title's space, so the other views do not shift
            // when it is empty.
            titleTv.setVisibility(INVISIBLE);
        }
        if (!TextUtils.isEmpty(crossAct.actDecs)) {
            contentTv.setVisibility(VISIBLE);
            contentTv.setTypeface(AppUtil.getmPriceTypeface());
            contentTv.setText(crossAct.actDecs);
        }else{
            contentTv.setVisibility(INVISIBLE);
        }
        if(!TextUtils.isEmpty(crossAct.addOnItemDesc)){
            jumpTv.setVisibility(VISIBLE);
            arrowIcon.setVisibility(VISIBLE);
            jumpTv.setText(crossAct.addOnItemDesc);
            jumpTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // itemOnH5Url is read at tap time from the CrossAct captured by this call.
                    HybridClient.request(view.getContext(), crossAct.itemOnH5Url);
                }
            });
            // swallow clicks so they don't reach views underneath
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }else{
            // The root listener set above is not removed here, so once any call has shown the
            // link, the banner keeps consuming clicks.
            jumpTv.setVisibility(INVISIBLE);
            arrowIcon.setVisibility(INVISIBLE);
        }
    }

}
