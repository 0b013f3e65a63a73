/*
 * Shows one street entry with an icon, a title, a shop count and a hot badge, and opens the
 * street's target URL on tap. The constructors inflate the layout and look up the child views.
 * bind then fills them from a HomeStreetDo and replaces the click listener, so the same view can
 * be bound again with different data. The StreetClickInfo passed to bind supplies the tag and the
 * row and column numbers logged with each tap.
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
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.feed.HomeStreetDo;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class HomeLikeStreetItemView extends RelativeLayout {

    private WdImageView iconView;
    private TextView nameView;
    private TextView hotView;
    private TextView numView;
 
    public HomeLikeStreetItemView(Context context) {
        super(context);
        initViews();
    }

    public HomeLikeStreetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_home_street_item_layout, this);
        iconView = findViewById(R.id.street_icon);
        nameView = findViewById(R.id.street_name);
        hotView = findViewById(R.id.is_hot);
        numView = findViewById(R.id.street_num);
    }
    
    public void bind(Context context, HomeStreetDo street, StreetClickInfo clickInfo) {

        // A null street returns before touching the views, so the previous content and click
        // listener stay in place.
        if (street == null) {
            return;
        }
        if (!TextUtils.isEmpty(street.getTagPic())) {
            ImageFetcher.loadImage(iconView, street.getTagPic());
        } else {
            // Without a picture URL a placeholder drawable is shown, so a rebind never keeps the
            // old icon.
            iconView.showImgWithResId(R.drawable.wdb_default_place_holder);
        }
        if (!TextUtils.isEmpty(street.getTagTitle())) {
            nameView.setText(street.getTagTitle());
        } else {
            // The text is cleared for an empty title, so a previous street's name does not remain.
            nameView.setText("");
        }
        // The count is followed by a fixed suffix; for example, 12 shows as 12家店.
        numView.setText(street.getShowShopCount() + "家店");
        if (street.getStatus() == 4) {//4热点
            hotView.setVisibility(VISIBLE);
        } else {
            hotView.setVisibility(GONE);
        }
        // Without a target URL the listener is removed, so a view bound again does not open a
        // previous street's link.
        if (!TextUtils.isEmpty(street.getTargetUrl())) {
            setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Logging needs click info, but the URL still opens without it; index1
                         // carries the row and index2 the column.
                         if (clickInfo != null) {
                             Map<String, String> params = new HashMap<String,String>();
                             params.put("url",street.getTargetUrl());
                             params.put("index1", String.valueOf(clickInfo.row));
                             params.put("index2", String.valueOf(clickInfo.column));
                             WDUT.commitClickEvent(clickInfo.tag, params);
                         }
                         // The URL is opened with the context passed to bind, not with the view's
                         // own context.
                         HybridRouter.openUrl(context, street.getTargetUrl());
                     }
            });
        } else {
            setOnClickListener(null);
        }
    }

    /**
     * A plain holder for the click event tag and the row and column values logged with it.
     */
    public static class StreetClickInfo {
        public String tag;
        public int row;
        public int column;

        public StreetClickInfo(String tag, int row, int column) {
            this.tag = tag;
            this.row = row;
            this.column = column;
        }
    }

}
