/*
 * Shows one recommended shop-collection card with a cover, group name, creator name and icon, and
 * shop count. The card's width is fixed from the display width when it is constructed. bindShop
 * fills the card and installs a click that tracks the click and routes to the collection.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.my.R;
import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

public class OtherShopRecItem extends RelativeLayout {

    private WdImageView coverImage;
    private TextView nameView;
    private TextView creatorView;
    private WdImageView userIcon;
    private TextView shopNumView;

    public OtherShopRecItem(Context context) {
        super(context);
        initViews(context);
    }

    public OtherShopRecItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The card width is the display width times 132 divided by 375, using integer arithmetic. A
     * 1080 px display gives 142560 / 375 = 380 px, and the creator name is capped at 190 px.
     */
    private void initViews(Context context) {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int itemWidth = display.getWidth() * 132 / 375;
        setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflates into this layout, so the findViewById calls that follow search the new
        // children.
        LayoutInflater.from(context).inflate(R.layout.wdb_my_collect_rec_shop, this, true);
        coverImage = findViewById(R.id.cover);
        nameView = findViewById(R.id.collect_name);
        creatorView = findViewById(R.id.creator);
        creatorView.setMaxWidth(itemWidth / 2);
        userIcon = findViewById(R.id.user_icon);
        shopNumView = findViewById(R.id.shop_num);
    }

    public void bindShop(final CollectShopsBean.BaseSyveVanBean shop, int position, final String spoor) {
        // A null shop leaves the card showing whatever it was last bound to.
        if (shop == null) {
            return;
        }
        // An empty group name or author name keeps the previous text, not a blank one.
        if (!TextUtils.isEmpty(shop.groupName)) {
            nameView.setText(shop.groupName);
        }
        coverImage.load(shop.collectBgImgUrl);
        if (shop.authorInfo != null) {
            userIcon.load(shop.authorInfo.authorLogo);
            if (!TextUtils.isEmpty(shop.authorInfo.authorName)) {
                creatorView.setText(shop.authorInfo.authorName.trim());
            }
        }
        // String concatenation turns the numeric count into text.
        shopNumView.setText(shop.shopNum + "");
        // Only a positive groupId makes the card clickable; otherwise any listener from an earlier
        // bind is removed.
        if (shop.groupId > 0) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("groupId", String.valueOf(shop.groupId));
                    params.put("spoor", spoor);
                    WDUT.commitClickEvent("collect_shop_sug_folder", params);
                    // The click is tracked even when authorInfo is null, but the route call runs
                    // only when authorInfo is present, because it needs authorId.
                    if (shop.authorInfo != null) {
                        WDBRoute.syveVan(v.getContext(), String.valueOf(shop.groupId), shop.groupName, shop.authorInfo.authorId);
                    }
                }
            });
        } else {
            setOnClickListener(null);
        }
    }
}
