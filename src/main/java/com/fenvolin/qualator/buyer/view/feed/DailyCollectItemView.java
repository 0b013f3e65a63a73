/*
 * Binds one collection to a card: name, cover, creator avatar and name, recommendation reason and
 * shop count. When the group id is positive, it also sets a click that logs an event with the
 * card's position data and opens the collection through WDBRoute. A text whose source field is
 * empty is left as a previous bind set it.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;
import com.fenvolin.qualator.buyer.view.QuoteTextView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class DailyCollectItemView extends RelativeLayout {
    private WdImageView cover;
    private TextView collectName;
    private QuoteTextView creatorText;
    private TextView reasonText;
    private WdImageView userIcon;
    private View collectArea;
    private TextView shopNumText;

    public DailyCollectItemView(Context context) {
        super(context);
        initView();
    }

    public DailyCollectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_daily_collect_item, this);
        cover = findViewById(R.id.cover);
        collectName = findViewById(R.id.collect_name);
        creatorText = findViewById(R.id.creator);
        reasonText = findViewById(R.id.reason);
        userIcon = findViewById(R.id.user_icon);
        shopNumText = findViewById(R.id.shop_num);
        collectArea = findViewById(R.id.collect_area);
    }

    public void bind(final CollectShopsBean.BaseSyveVanBean shop, final String from, final int index, final int pageIndex, final String spoor) {
        // A null shop changes nothing, including the click listener.
        if (shop != null) {
            // An empty name keeps the previous name text.
            if(!TextUtils.isEmpty(shop.groupName)) {
                collectName.setText(shop.groupName);
            }
            ImageFetcher.loadImage(cover, shop.collectBgImgUrl);
            if (shop.authorInfo != null) {
                ImageFetcher.loadAvatar(userIcon, shop.authorInfo.authorLogo);
                if (!TextUtils.isEmpty(shop.authorInfo.authorName)) {
                    // The author name is trimmed before it is set as the quote.
                    creatorText.setQuote(shop.authorInfo.authorName.trim(), " 创建", 4);
                }
            }

            if (!TextUtils.isEmpty(shop.recommendReason)) {
                reasonText.setText(shop.recommendReason);
                reasonText.setVisibility(VISIBLE);
            } else {
                // INVISIBLE keeps the reason's space, so the rest of the card does not shift.
                reasonText.setVisibility(INVISIBLE);
            }

            // A zero or negative count hides the whole count area with GONE.
            if (shop.shopNum > 0) {
                collectArea.setVisibility(VISIBLE);
                shopNumText.setText(shop.shopNum + "");
            } else {
                collectArea.setVisibility(GONE);
            }
            // Only a positive group id gets a click; otherwise the listener is cleared, so a card
            // bound again does not keep an earlier shop's click.
            if (shop.groupId > 0) {
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Index, page index, source and spoor are captured at bind time and sent
                        // with the click event.
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("groupId", String.valueOf(shop.groupId));
                        dataMap.put("from", from);
                        dataMap.put("index", String.valueOf(index));
                        dataMap.put("spoor", spoor);
                        dataMap.put("pageIndex", String.valueOf(pageIndex));
                        WDUT.commitClickEvent("find_card_collect", dataMap);
                        // The author id is null when the collection has no author info.
                        WDBRoute.syveVan(v.getContext(), String.valueOf(shop.groupId), shop.groupName, shop.authorInfo != null ? shop.authorInfo.authorId : null);
                    }
                });
            } else {
                setOnClickListener(null);
            }
        }
    }
}
