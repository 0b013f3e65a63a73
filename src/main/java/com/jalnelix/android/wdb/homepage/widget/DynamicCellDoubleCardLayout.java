/*
 * Builds a fixed-size home-page cell with a background image, up to two item cards (each an icon
 * plus a tag or price label) and a corner badge image, all sized in the constructor from the
 * screen width. bindData fills these views from a HomeJiuGongGeChildModel. The badge shows the
 * feed's remindImg until that remindId has been stored for the cardId, and tagImg after that. A
 * click on either card or on the whole cell logs a home_channel event and opens its URL. It then
 * runs a shared Runnable that stores the remindId and swaps the badge to tagImg.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeJiuGongGeModel;
import com.jalnelix.android.wdb.homepage.model.SudokuParam;
import com.jalnelix.android.wdb.homepage.util.ImageUtil2;
import com.jalnelix.android.wdb.homepage.util.PriceFormatter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class DynamicCellDoubleCardLayout extends ConstraintLayout {

    private ConstraintLayout rootLayout;
    private WdImageView bgImage;
    private View cardOneView;
    private WdImageView iconOne;
    private TextView priceOne;
    private View cardTwoView;
    private WdImageView iconTwo;
    private TextView priceTwo;
    private WdImageView remindImage;

    public DynamicCellDoubleCardLayout(Context context) {
        this(context, null);
    }

    public DynamicCellDoubleCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicCellDoubleCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {


        // Inflating with this view as parent attaches the children to it, so rootView is this view
        // and the lookups below search its children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.wdb_homepage_dynamic_cell_double_card, this);
        rootLayout = rootView.findViewById(R.id.layout_root);
        bgImage = rootView.findViewById(R.id.iv_bg_image);
        cardOneView = rootView.findViewById(R.id.view_one);
        // Cards, price labels and the badge start GONE; bindData and bindItem show them only when
        // the model has data for them.
        cardOneView.setVisibility(View.GONE);
        cardTwoView = rootView.findViewById(R.id.view_two);
        cardTwoView.setVisibility(View.GONE);
        // Both cards contain views with the same ids, so each icon and price is looked up inside
        // its own card rather than in rootView.
        iconOne = cardOneView.findViewById(R.id.iv_icon);
        priceOne = cardOneView.findViewById(R.id.tv_price);
        priceOne.setVisibility(View.GONE);
        iconTwo = cardTwoView.findViewById(R.id.iv_icon);
        priceTwo = cardTwoView.findViewById(R.id.tv_price);
        priceTwo.setVisibility(View.GONE);
        remindImage = rootView.findViewById(R.id.iv_remind_image);
        remindImage.setVisibility(View.GONE);

        // Worked example for a 1080 px wide screen: width = 496, each card side = 148/345 × 496 =
        // 212, height = 496 / (345/240) = 345.
        int width = (int) (AppUtil.getScreenWidth(context) * 0.46);
        int singleImageContainerWidth = (int) (148.0 / 345 * width);
        float ratio = 345f / 240f;
        int height = (int) (width / ratio);
        LayoutParams layoutParams = new LayoutParams(width, height);
        setLayoutParams(layoutParams);

        layoutParams = new LayoutParams(width, height);
        rootLayout.setLayoutParams(layoutParams);
        layoutParams = new LayoutParams(width, height);
        bgImage.setLayoutParams(layoutParams);

        // The cards keep the params from the layout file and change only size and margin, so their
        // constraints stay in place.
        layoutParams = (LayoutParams) cardOneView.getLayoutParams();
        layoutParams.width = singleImageContainerWidth;
        layoutParams.height = singleImageContainerWidth;
        layoutParams.rightMargin = (int) (width * 0.034782608695652174);
        cardOneView.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) cardTwoView.getLayoutParams();
        layoutParams.width = singleImageContainerWidth;
        layoutParams.height = singleImageContainerWidth;
        cardTwoView.setLayoutParams(layoutParams);

        // The badge keeps its natural width; with height 345, its height is 48 × 345 / 354 = 46
        // px, and its margins scale the same way.
        layoutParams = (LayoutParams) remindImage.getLayoutParams();
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = (int) (48 * height / 354f);
        layoutParams.topMargin = (int) (9.5 * height / 118f);
        layoutParams.leftMargin = (int) (82 * width / 172.5f);
        remindImage.setLayoutParams(layoutParams);
    }

    public void bindData(HomeJiuGongGeModel.HomeJiuGongGeChildModel model, SudokuParam param) {
        // Without a feed the method returns before touching any view, so the cell keeps whatever
        // it showed before.
        if (model.feed == null) {
            return;
        }
        bgImage.load(model.feed.maskImg);
        // The remindId last acted on is stored through FileUtil under a key built from cardId, so
        // the choice below holds across rebinds.
        String remindKey = "SMALL_MODEL_VIEW_CARD_CLICK_REMIND_ID_" + model.cardId;
        String remindId = FileUtil.loadString(AppUtil.getAppContext(), remindKey);
        // A mutable holder is needed because the anonymous listeners can only capture effectively
        // final locals, yet must see later changes to this flag.
        AtomicBoolean isReminded = new AtomicBoolean(false);

        final String tagImg = model.feed.tagImg;
        final String currentRemindId = model.feed.remindId;
        String curRemindImg;
        // tagImg is chosen when the feed has no remindId or the stored id equals it, otherwise
        // remindImg. For example, stored "r1" and feed "r2" shows remindImg; once a click stores
        // "r2", the next bind shows tagImg.
        if (TextUtils.isEmpty(model.feed.remindId) || Objects.equals(remindId, currentRemindId)) {
            curRemindImg = model.feed.tagImg;
        } else {
            curRemindImg = model.feed.remindImg;
        }
        // isReminded ends up true whenever any badge image is shown, including the tagImg case,
        // and false only when the chosen URL is empty.
        if (TextUtils.isEmpty(curRemindImg)) {
            remindImage.setVisibility(GONE);
            isReminded.set(false);
        } else {
            isReminded.set(true);
            remindImage.setVisibility(VISIBLE);
            // The aspect ratio is computed from the image URL and set before loading, since the
            // badge's width is WRAP_CONTENT.
            remindImage.setAspectRatio(ImageUtil2.getAspectRatio(curRemindImg));
            remindImage.load(curRemindImg);
        }

        // It does nothing when the feed has no remindId. Otherwise it stores that id so later
        // binds pick tagImg, clears isReminded, and hides the badge or shows tagImg.
        final Runnable changeToTagImg = new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(currentRemindId)) {// 点击后将当前的remindId保存
                    FileUtil.saveString(AppUtil.getAppContext(), remindKey, currentRemindId);
                    isReminded.set(false);
                    if (TextUtils.isEmpty(tagImg)) {
                        remindImage.setVisibility(GONE);
                    } else {
                        // The tagImg swap is posted on the badge view to run 1000 ms later, after
                        // the clicked page has been opened.
                        remindImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                remindImage.setVisibility(VISIBLE);
                                remindImage.setAspectRatio(ImageUtil2.getAspectRatio(tagImg));
                                remindImage.load(tagImg);
                            }
                        }, 1000);
                    }
                }
            }
        };

        // Card one binds the first item and card two the second; items after the second are
        // ignored, and each card gets a listener only when its item has a targetUrl.
        if (model.feed.itemImgList != null && model.feed.itemImgList.size() > 0) {
            List<HomeJiuGongGeModel.CellItem> itemImgList = model.feed.itemImgList;
            HomeJiuGongGeModel.CellItem item = itemImgList.get(0);
            iconOne.load(item.imgUrl);
            bindItem(priceOne, item);
            cardOneView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(item.targetUrl)) {
                cardOneView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The event records the item URL, the page index, utId as cardType and
                        // typeDesc as title. It also records type "1" when isReminded was set at
                        // click time, otherwise "0".
                        Map<String, String> params = new HashMap<>();
                        params.put("url", item.targetUrl);
                        params.put("positionIndex", param.pageIndex);
                        params.put("cardType", param.utId);
                        params.put("title", model.typeDesc);
                        params.put("type", isReminded.get() ? "1" : "0");
                        WDUT.commitClickEvent("home_channel", params);
                        HybridClient.toStaticH5(AppUtil.getAppContext(), item.targetUrl);
                        // This runs after the event is committed, so the logged type reflects the
                        // badge as it was before the click.
                        changeToTagImg.run();
                    }
                });
            }

            if (itemImgList.size() >= 2) {
                HomeJiuGongGeModel.CellItem item1 = itemImgList.get(1);
                cardTwoView.setVisibility(View.VISIBLE);
                iconTwo.load(item1.imgUrl);
                bindItem(priceTwo, item1);
                if (!TextUtils.isEmpty(item1.targetUrl)) {
                    cardTwoView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, String> params = new HashMap<>();
                            params.put("url", item1.targetUrl);
                            params.put("positionIndex", param.pageIndex);
                            params.put("cardType", param.utId);
                            params.put("title", model.typeDesc);
                            params.put("type", isReminded.get() ? "1" : "0");
                            WDUT.commitClickEvent("home_channel", params);
                            HybridClient.toStaticH5(AppUtil.getAppContext(), item1.targetUrl);
                            changeToTagImg.run();
                        }
                    });
                }
            }
        } else {
            cardOneView.setVisibility(View.GONE);
            cardTwoView.setVisibility(View.GONE);
        }

        // The whole-cell listener goes on this view itself and is set only when the feed has its
        // own targetUrl.
        if (TextUtils.isEmpty(model.feed.targetUrl)) {
            return;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                // Only the whole-cell event carries actionName; the card events omit it.
                params.put("actionName", "rs_banner");
                params.put("url", model.feed.targetUrl);
                params.put("positionIndex", param.pageIndex);
                params.put("cardType", param.utId);
                params.put("title", model.typeDesc);
                params.put("type", isReminded.get() ? "1" : "0");
                WDUT.commitClickEvent("home_channel", params);
                HybridClient.toStaticH5(AppUtil.getAppContext(), model.feed.targetUrl);
                changeToTagImg.run();

            }
        });
    }

    /**
     * Labels are always bold. tagText wins over price, so an item with tagText "New" shows that
     * even when priced. An item with no tag and itemPrice 0 gets a hidden label.
     */
    private void bindItem(TextView tv, HomeJiuGongGeModel.CellItem cellItem) {
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        if (!TextUtils.isEmpty(cellItem.tagText)) {
            bindText(tv, cellItem.tagText);
        } else if (cellItem.itemPrice > 0) {
            bindPrice(tv, cellItem.itemPrice);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the PriceFormatter string for a positive price and hides the label otherwise.
     */
    private void bindPrice(TextView tv, int price) {
        if (price > 0) {
            tv.setText(PriceFormatter.formatPriceString(price));
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    private void bindText(TextView tv, String text) {
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
    }
}
