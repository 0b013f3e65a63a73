/*
 * A bottom bar with three text entries: shop categories, the seller profile and contact. Each
 * click formats a route with the current shop id or user id, opens it through WebViewRouter and
 * records a click event with WDUT. The layout is inflated and the listeners are bound in the
 * constructor, so the ids only need to be set before the first click.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.shop.R;

import melrelor.shop3.WebViewRouter;

public class ShopBottomView extends FrameLayout {

    private TextView shopSortView;
    private TextView shopperStateView;
    private TextView contactView;
    /**
     * This is read at click time, not when the listeners are bound. If it is never set,
     * String.format writes the text null into the route.
     */
    private String shopId;
    private String uid;

    public ShopBottomView(@NonNull Context context) {
        this(context, null);
    }

    public ShopBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindClicks();
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    private void initViews() {
        inflate(getContext(), R.layout.wdb_shop_view_bottom, this);
        shopSortView = findViewById(R.id.tv_shop_sort);
        shopperStateView = findViewById(R.id.tv_shopper_state);
        contactView = findViewById(R.id.tv_contact_shopper);
    }

    private void bindClicks() {
        // The route uses shopId, and the event name tells which entry was tapped.
        shopSortView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewRouter.postWebView(v.getContext(), String.format("http://app.example/shop_category_list?shopId=%1$s", shopId));
                WDUT.commitClickEvent("shop_cate");
            }
        });

        shopperStateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry uses uid rather than shopId, so setUid must have been called for the
                // profile route to carry a real id.
                WebViewRouter.postWebView(v.getContext(), String.format("buyerapp://app.example/seller_profile?userId=%1$s", uid));
                WDUT.commitClickEvent("person_feedlist");
            }
        });

        contactView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewRouter.postWebView(v.getContext(), String.format("http://app.example/chat_view?sid=%1$s", shopId));
                WDUT.commitClickEvent("shop_lianximaijia");
            }
        });
    }
}
