/*
 * Shows one scrolling comment: the buyer's avatar and comment text. bind stores the item, shop,
 * tracking values and the comment. A tap opens the commodity comment page with these values and
 * the comment id as topId, then sends a "screen_comment" click event with the comment's type and
 * id. The layout height, padding and background are fixed in code rather than taken from XML.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.homepage.model.ItemBarragesResponse;
import com.jalnelix.android.wdb.goods.util.TextUtil2;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 跑马灯 item
 */
public class MarqueeItemView extends LinearLayout {

    WdImageView headerImage;
    TextView contentView;
    private ItemBarragesResponse.ItemBarrage barrage;
    private String itemId;
    private String shopId;
    private String spoor;
    private String adsk;

    public MarqueeItemView(Context context) {
        this(context, null);
    }

    public MarqueeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackground(getResources().getDrawable(R.drawable.wdb_goods_bg_marquee_item));
        // Wraps its width and has a fixed height of 30 dp; the padding below is 6 dp on the left
        // and 15 dp on the right.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtil.DensityUtil.dip2px(getContext(), 30)));
        setPadding(AppUtil.DensityUtil.dip2px(getContext(), 6), 0, AppUtil.DensityUtil.dip2px(getContext(), 15), 0);
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_marquee_item, this);
        headerImage = findViewById(R.id.img_header);
        contentView = findViewById(R.id.tv_content);
        // The tap reads barrage, so bind must have run with a non-null comment before the view is
        // tapped.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("itemId", itemId);
                // shopId is sent only when non-empty, while itemId, adsk and spoor are put even
                // when null. expTag is always "1".
                if (!TextUtils.isEmpty(shopId)) {
                    params.put("shopId", shopId);
                }
                params.put("expTag", "1");
                params.put("topId", barrage.barrageId);
                params.put("adsk", adsk);
                params.put("spoor", spoor);
                WDBRoute.commodityComment(getContext(), params);
                trackCommentClick();
            }
        });
    }

    private void trackCommentClick() {
        Map<String, String> map = new HashMap<>();
        // Appending "" turns a null field into the text "null" rather than failing.
        map.put("commentType", barrage.sourceType + "");
        map.put("commentId", barrage.barrageId + "");
        WDUT.trackClickEvent("screen_comment", map);
    }

    /**
     * A null comment is ignored, leaving every field from an earlier bind in place.
     */
    public void bind(String itemId, String shopId, String spoor, String adsk, ItemBarragesResponse.ItemBarrage barrage) {
        if (barrage == null) {
            return;
        }
        this.spoor = spoor;
        this.adsk = adsk;
        this.itemId = itemId;
        this.shopId = shopId;
        this.barrage = barrage;
        headerImage.load(barrage.buyerHeadImage);
        // With empty comment text, the view keeps whatever text it showed before, so a reused view
        // can show an old comment.
        if (!TextUtils.isEmpty(barrage.barrageText)) {
            contentView.setText(TextUtil2.removeLineBreaks(barrage.barrageText));
        }
    }
}
