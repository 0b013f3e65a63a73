/*
 * A fixed-width grid cell that shows a town banner's background image, name and optional count
 * badge. On tap it logs a click event and opens the banner's link as a static H5 page. Its width
 * is the screen width minus the padding on both sides, split evenly across the column count. bind
 * fills the views and stores the data that the click handler later reads.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeTownCardModel;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;
import java.util.Map;

public class GridItemView extends RelativeLayout {

    private WdImageView bgImage;
    private TextView nameView;
    private TextView tipsView;
    private Context context;
    private int columns = 5;
    private float itemPaddingDp = 24;
    private HomeTownCardModel.TownBannerFeedBean townBanner;
    private String positionIndex;
    private String cardType;

    public GridItemView(Context context, int columns, float itemPaddingDp) {
        super(context);
        this.context = context;
        this.columns = columns;
        this.itemPaddingDp = itemPaddingDp;
        initViews();
    }

    public GridItemView(Context context, int columns) {
        this(context, columns, 24);
    }

    private void initViews() {
        // 计算宽度
        int paddingInPx = AppUtil.DensityUtil.dip2px(context, itemPaddingDp);
        // Example: a 1080 px screen, 24 dp at density 3.0 giving 72 px, and 5 columns yields (1080
        // - 144) / 5 = 187 px, since integer division drops the remainder.
        int licotWidth = (AppUtil.getScreenWidth(context) - paddingInPx * 2) / columns;

        LayoutParams params = new LayoutParams(licotWidth, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        LayoutInflater.from(context).inflate(R.layout.wdb_homepage_town_item, this, true);

        bgImage = findViewById(R.id.town_bg);
        nameView = findViewById(R.id.town_name);
        tipsView = findViewById(R.id.tips);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }

    /**
     * Fields are stored before the null check, so a null banner turns clicks into no-ops while the
     * views keep whatever they showed before.
     */
    public void bind(HomeTownCardModel.TownBannerFeedBean townBanner, String positionIndex, String cardType) {
        this.townBanner = townBanner;
        this.positionIndex = positionIndex;
        this.cardType = cardType;

        if (townBanner == null) {
            return;
        }
        // Without an image URL the previous image is not cleared.
        if (!TextUtils.isEmpty(townBanner.townBgImg)) {
            WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithSource(Uri.parse(townBanner.townBgImg))
                    .setImgFormat(WdImageUrl.Format.PNG.name());
            bgImage.load(builder);
        }

        nameView.setText(townBanner.townName);
        // The badge is hidden when the count text is empty.
        if (TextUtils.isEmpty(townBanner.townNum)) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(townBanner.townNum);
        }
    }

    private void onItemClick() {
        if (townBanner == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("title", townBanner.townName);
        params.put("url", townBanner.linkUrl);
        // The concatenation turns a null positionIndex into the text "null".
        params.put("positionIndex", positionIndex + "");
        params.put("cardType", cardType);
        // The click is logged before navigating to the link.
        WDUT.commitClickEvent("home_channel", params);
        HybridClient.toStaticH5(AppUtil.getAppContext(), townBanner.linkUrl);
    }
}
