/*
 * Shows one town card: a background image, a brand title, a tag image and a ViewFlipper that
 * cycles up to three feed items. bindTown picks the forward URL, preferring the weex URL over the
 * H5 one, and passes it to each bound flipper item. openTownUrl uses the same URL to choose
 * between an in-app weex route and a web page. Flipping runs only while the window is visible.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.feed.SpecialTownModel;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.RadioImageView;
import com.jalnelix.android.lib.ut.WDUT;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialTownCardView extends FrameLayout {
    /**
     * Context given to the constructor, used to create the flipper items.
     */
    private Context context;

    private WdImageView townTag;
    private RadioImageView bgPic;
    private ViewFlipper flipper;
    private TextView title;
    /**
     * Always three items. bindTown fills and shows at most this many.
     */
    private SpecialTownFlipperItem[] flipperItems = new SpecialTownFlipperItem[3];
    /**
     * Target chosen in bindTown: forwardWeexUrl when non-empty, otherwise forwardH5Url. An empty
     * value makes a card tap do nothing.
     */
    private String forwardUrl;

    public SpecialTownCardView(Context context) {
        super(context);
        initViews(context);
    }

    public SpecialTownCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * A null bean is ignored, and the card keeps what it showed before.
     */
    public void setData(SpecialTownModel.SpecialTownBean bean, int position) {
        if (bean != null) {
            bindTown(bean, position);
        }
    }


    private void initViews(Context context) {

        this.context = context;
        inflate(getContext(), R.layout.wdb_special_town_card_item, this);
        bgPic = findViewById(R.id.bg_pic);
        flipper = findViewById(R.id.filpper);
        title = findViewById(R.id.title);
        townTag = findViewById(R.id.town_tag);


        // All three items are added here. bindTown keeps in the flipper only the items it binds.
        for (int i = 0; i < 3; i++) {
            flipperItems[i] = new SpecialTownFlipperItem(this.context);
            flipper.addView(flipperItems[i]);
        }

    }


    private void bindTown(final SpecialTownModel.SpecialTownBean bean, int position) {
        if (bean != null) {

            if (!TextUtils.isEmpty(bean.forwardWeexUrl)) {
                forwardUrl = bean.forwardWeexUrl;
            } else {
                forwardUrl = bean.forwardH5Url;
            }

            // Only positions 0 to 3 get the background image and the card click listener. At
            // higher positions, the card has no click listener.
            if (position < 4) {
                if (!TextUtils.isEmpty(bean.townBgImg)) {
                    bgPic.showImgWithUri(bean.townBgImg);
                    bgPic.setVisibility(VISIBLE);
                } else {
                    bgPic.setVisibility(INVISIBLE);
                }
                // The card tap sends forwardH5Url as the townUrl query value, while the route
                // itself is chosen from forwardUrl.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTown(bean.townId, bean.townName, bean.forwardH5Url);
                    }
                });
            } else {
                setOnClickListener(null);
            }

            if (!TextUtils.isEmpty(bean.townBrand)) {
                title.setText(bean.townBrand);
                title.setVisibility(VISIBLE);
            } else {
                // GONE removes the title's space, unlike the INVISIBLE background and tag image,
                // which keep theirs.
                title.setVisibility(GONE);

            }

            if (!TextUtils.isEmpty(bean.townTag)) {
                townTag.showImgWithUri(bean.townTag);
                townTag.setVisibility(VISIBLE);
            } else {
                townTag.setVisibility(INVISIBLE);
            }

            // Clearing and re-adding leaves the flipper holding only the items bound for this
            // bean; with no feeds it stays empty.
            flipper.removeAllViews();



            if (bean.feeds != null && bean.feeds.feed != null && bean.feeds.feed.size() > 0) {
                List<SpecialTownModel.TownFeedBean> feeds = bean.feeds.feed;

                int limitSize = 3;
                // Example: 5 feeds bind items 0 to 2. With 2 feeds, item 2 is not shown.
                int size = Math.min(limitSize, feeds.size());

                for (int i = 0; i < size; i++) {
                    // townId is turned into text by string concatenation before it reaches the
                    // item.
                    flipperItems[i].bind(feeds.get(i), bean.townId + "", bean.townName, forwardUrl);
                    flipper.addView(flipperItems[i]);
                }
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE && flipper != null) {
            flipper.startFlipping();
        } else {

            flipper.stopFlipping();
        }

    }

    /**
     * An empty forwardUrl means no navigation and no event. A URL ending in "js" or "weex" becomes
     * query parameters of the wx/town_detail URI, with wx-path carrying forwardUrl unencoded and
     * the name and townUrl encoded. For example, townId 7, no feedId and forwardUrl "a.js" start
     * the query "townId=7&wx-path=a.js". Any other URL opens as a web page, and "home_town_detail"
     * is committed after either branch.
     */
    private void openTownUrl(Long townId, String feedId, String townName, String townUrl) {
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
                if (!TextUtils.isEmpty(townUrl)) {
                    sb.append("&townUrl=" + Uri.encode(townUrl));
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

    /**
     * No feed is known at card level, so feedId is passed as null and left out of the query.
     */
    private void openTown(Long townId, String townName, String townUrl) {
        openTownUrl(townId, null, townName, townUrl);
    }
}
