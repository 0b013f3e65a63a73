/*
 * Shows one town feed inside the card's flipper: a main picture, the author's logo, name and
 * location, and the feed text framed by quote images with an optional colored tag. bind stores the
 * town id, name and forward URL in fields and sets feedId last. The click listeners read those
 * fields, so a tap routes to the feed last bound. The item's size is fixed at construction from
 * the screen width.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.feed.SpecialTownModel;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.TextUtil;
import com.fenvolin.qualator.buyer.view.QuoteTextView;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class SpecialTownFlipperItem extends RelativeLayout {

    private WdImageView shopLogo;
    private TextView shopName;
    private View countryArea;
    private WdImageView countryFlag;
    private TextView countryName;
    private WdImageView mainPic;
    private QuoteTextView text;

    private String townId;
    private String townName;
    private String feedId;
    /**
     * Set by bind; while it is empty, a tap neither navigates nor logs.
     */
    private String forwardUrl;

    public SpecialTownFlipperItem(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {


        // Width is the screen width less 40dp, and the height keeps a 335:127 ratio with integer
        // division. For example, a 1080px screen at 3x density gives 1080 - 120 = 960 wide and 960
        // * 127 / 335 = 363 high.
        int itemWidth = AppUtil.getScreenWidth(getContext()) - AppUtil.DensityUtil.dip2px(getContext(), 40f);
        int itemHeight = itemWidth * 127 / 335;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemWidth, itemHeight);
        setLayoutParams(lp);
        setBackgroundColor(Color.WHITE);

        inflate(getContext(), R.layout.wdb_special_town_flipper_item, this);
        mainPic = findViewById(R.id.main_pic);
        text = findViewById(R.id.text);
        shopLogo = findViewById(R.id.shop_logo);
        shopName = findViewById(R.id.shop_name);
        countryArea = findViewById(R.id.country_area);
        countryFlag = findViewById(R.id.country_flag);
        countryName = findViewById(R.id.country_name);

        // The text gets its own listener with the same action, so taps on either the item or the
        // text open the town.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTown(townId, feedId, townName);
            }
        });

        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTown(townId, feedId, townName);
            }
        });


        // The main picture takes 125/335 of the item width with a 125:115 aspect. For the 960px
        // item above, that is 960 * 125 / 335 = 358 wide and 358 * 115 / 125 = 329 high.
        ViewGroup.LayoutParams mainPicParams = mainPic.getLayoutParams();
        mainPicParams.width = itemWidth * 125 / 335;
        mainPicParams.height = mainPicParams.width * 115 / 125;
        mainPic.setLayoutParams(mainPicParams);
    }


    public void bind(final SpecialTownModel.TownFeedBean townFeed, String townId, String townName, String forwardUrl) {
        this.townId = townId;
        this.townName = townName;
        this.forwardUrl = forwardUrl;

        // The town fields are stored even without a feed. INVISIBLE hides the item but keeps its
        // layout space.
        if (townFeed == null || townFeed.feed == null) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            String tag = "";
            int taglen = 0;
            if (!TextUtils.isEmpty(townFeed.feed.tag)) {
                tag = "<font color='#F5A623'>#" + townFeed.feed.tag + "#</font>";

                // The 2 counts the two '#' marks around the tag; with no tag, taglen stays 0.
                taglen = 2 + TextUtil.getCNLength(townFeed.feed.tag);
            }

            // Without an image, the main picture keeps its previous content.
            if (townFeed.feed.feedImg != null && townFeed.feed.feedImg.size() > 0) {
                mainPic.showImgWithUri(townFeed.feed.feedImg.get(0).url);
            }

            // Without author info, the logo, name and location rows are cleared or hidden.
            if (townFeed.authorInfo != null) {
                shopLogo.setVisibility(VISIBLE);
                shopLogo.showImgWithUri(townFeed.authorInfo.authorLogo);
                shopName.setText(townFeed.authorInfo.authorName);
                if (!TextUtils.isEmpty(townFeed.authorInfo.shopLocation)) {
                    // A shown location row takes space, so the text drops to two lines; without it
                    // the text gets three.
                    text.setMaxLines(2);
                    countryName.setText(townFeed.authorInfo.shopLocation);
                    countryArea.setVisibility(VISIBLE);
                } else {
                    text.setMaxLines(3);
                    countryArea.setVisibility(GONE);
                }

                if (!TextUtils.isEmpty(townFeed.authorInfo.shopLocationIcon)) {
                    countryFlag.showImgWithUri(townFeed.authorInfo.shopLocationIcon);
                    countryFlag.setVisibility(VISIBLE);
                } else {
                    countryFlag.setVisibility(GONE);
                }
            } else {
                shopLogo.setVisibility(INVISIBLE);
                shopName.setText("");
                text.setMaxLines(3);
                countryArea.setVisibility(GONE);
            }

            // The tag HTML follows the left quote image, so a tag appears at the start of the
            // quote, before the filtered feed content.
            text.setQuote(TextUtil.filterFormatText(townFeed.feed.feedContent), "<img src='wdb_town_quote_left'/> " + tag, " <img src='wdb_town_quote_right'/>", taglen + 4);


            // feedId is always replaced. A missing id is left out of the click URL.
            feedId = townFeed.feed.feedId;
        }
    }


    /**
     * Routes the same way as the card's openTownUrl but with no townUrl parameter. The town id and
     * name come from the fields set by bind, and feedId is added only when non-null.
     */
    private void openTown(String townId, String feedId, String townName) {
        if (!TextUtils.isEmpty(forwardUrl)) {//防止此场景下的空指针

            if (forwardUrl.endsWith("js") || forwardUrl.endsWith("weex")) {
                StringBuilder sb = new StringBuilder("townId=" + townId);
                if (feedId != null) {
                    sb.append("&feedId=" + feedId);
                }
                sb.append("&wx-path=" + forwardUrl);
                if (!TextUtils.isEmpty(townName)) {
                    sb.append("&townName=" + Uri.encode(townName));
                }
                Nav.from(AppUtil.getAppContext()).toUri("http://wx/town_detail?" + sb.toString());
            } else {
                HybridRouter.openWebPage(getContext(), forwardUrl);
            }


            Map<String, String> properties = new HashMap<>();
            properties.put("townName", townName);
            WDUT.commitClickEvent("home_town_detail", properties);
        }
    }
}
