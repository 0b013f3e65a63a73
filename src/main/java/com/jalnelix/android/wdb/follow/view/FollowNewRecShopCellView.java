/*
 * Builds one recommended-shop card, fills it from a FollowNewListRecShopBean in bindShop, and on a
 * tap reports a click event and opens the shop detail page. bindShop stores the bean, position and
 * type, and the click handler later reads them, so a card reacts to taps only after a non-null
 * bean has been bound.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowNewListRecShopBean;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

// 推荐店铺卡片
public class FollowNewRecShopCellView extends RelativeLayout {

    public FollowNewRecShopCellView(Context context, int index) {
        super(context);
        this.context = context;
        this.index = index;
        // Must run in the constructor, because bindShop uses the view fields without null checks.
        initViews();
    }

    private final Context context;
    private final int index;
    /**
     * Replaced on every bindShop call, including with null; the click listener checks it before
     * building any event.
     */
    private FollowNewListRecShopBean shopBean;

    // views
    private View card;
    private WdImageView shopBackground;
    private WdImageView shopLogo;
    private TextView shopName;
    private TextView watchNum;
    private View adIcon;

    /**
     * Row position and type from the host list, sent as strings in the click event; a null bind
     * returns before updating them, so they keep the previous values.
     */
    private int type;
    private int position;

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.wdb_follow_new_rec_shops_item, this, true);
        card = findViewById(R.id.card);
        // ViewOutlineProvider exists only from API 21, so older devices keep the default outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            card.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Copies the outline of the card's background drawable so the shadow follows
                    // the background's shape; the card needs a background for this call.
                    view.getBackground().getOutline(outline);
                    // The outline's alpha sets how dark the shadow cast from it is.
                    outline.setAlpha(0.3F); // 0.0f完全透明 1.0f完全不透明
                }
            });
        }
        shopBackground = findViewById(R.id.shop_background);
        shopLogo = findViewById(R.id.shop_logo);
        shopName = findViewById(R.id.shop_name);
        watchNum = findViewById(R.id.watch_num);
        adIcon = findViewById(R.id.ad_icon);
        // The listener is on the whole cell, not only the card view.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shopBean == null) {
                    return;
                }
                openShopDetail();
            }
        });
    }

    public void bindShop(final FollowNewListRecShopBean shop, int position, int type) {
        this.shopBean = shop;
        // A null bean leaves the previous images and text on screen, but taps are ignored from now
        // on.
        if (shopBean == null) {
            return;
        }
        this.type = type;
        this.position = position;

        shopLogo.load(shopBean.getLogo());
        shopBackground.load(shopBean.getFrontCover());
        shopName.setText(shopBean.getShopName());
        // A count of zero or less blanks the text; a count of 12 shows "12" followed by the fixed
        // suffix.
        if (shopBean.getCollectNum() > 0) {
            watchNum.setText(shopBean.getCollectNum() + "人关注");
        } else {
            watchNum.setText("");
        }
        // Both null and "" hide the ad mark.
        if (TextUtils.isEmpty(shop.getAdsk())) {
            adIcon.setVisibility(View.GONE);
        } else {
            adIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs a bound bean; the click listener checks for one first.
     */
    public void openShopDetail() {
        Map map = new NullMap<>();
        map.put("shopId", shopBean.getShopId());
        map.put("spoor", shopBean.getSpoor());
        map.put("adsk", shopBean.getAdsk());
        // Number-to-string by concatenation, e.g. position 3 becomes "3".
        map.put("positionIndex", position + "");
        map.put("type", type + "");
        WDUT.commitClickEvent("sugshop_shop", map);

        // The route takes the same three values as the event, but under the key shop_id instead of
        // shopId.
        NullMap<String, String> extra = new NullMap<>();
        extra.put("shop_id", shopBean.getShopId());
        extra.put("spoor", shopBean.getSpoor());
        extra.put("adsk", shopBean.getAdsk());
        WDBRoute.shopDetail(AppUtil.getAppContext(), extra);
    }
}
