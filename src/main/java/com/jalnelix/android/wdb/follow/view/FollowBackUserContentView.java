/*
 * Builds one returning-customer feed card: a name line whose name part is a link, the comment
 * text, an avatar, up to three preview images and up to five recommended item tiles. The
 * constructor calls initView, which inflates the layout and looks up every child view once.
 * setData is the only public entry point. It checks the bean, stores it with pageSource for click
 * tracking, fills the header, text and avatar, then calls setContentImgs for the image strip and
 * setRecItems for the item tiles. A tap on the name opens a profile route; a tap on an item image
 * sends a click event and then opens goods detail.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.BackUserFeedFlowBean;
import com.jalnelix.android.wdb.follow.model.BaseFeedBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowBackUserContentView extends LinearLayout {
    private View recLayout;
    private FollowWeiShopUpdateDiscountView updateDiscountView;
    /**
     * ITEM_COUNT sizes the items array while setContentImgs loops over ITEM_IDS.length and indexes
     * items with it, so the two must stay equal.
     */
    private static final int ITEM_COUNT = 3;
    private static final int[] ITEM_IDS = {R.id.wdb_item_one, R.id.wdb_item_two, R.id.wdb_item_three};
    private final FollowUpdateDiscountItem[] items = new FollowUpdateDiscountItem[ITEM_COUNT];
    /**
     * recItemCount must not exceed recItemIds.length, because initView reads recItemIds[i] for
     * every i below recItemCount.
     */
    private final int recItemCount = 5;
    private final List<View> recViews = new ArrayList<>(recItemCount);
    private final int[] recItemIds = {R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5};
    private View picArea;
    private WdImageView shopIcon;
    private TextView buyerInfo;
    private TextView buyerContent;
    /**
     * feedBean, pageSource and userId are read inside click handlers when the tap happens, so they
     * always hold the values from the latest setData call.
     */
    private BackUserFeedFlowBean feedBean;
    private String pageSource;
    private String userId;

    public FollowBackUserContentView(Context context) {
        this(context, null);
    }

    public FollowBackUserContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowBackUserContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_follow_back_user_content_layout, this);
        updateDiscountView = findViewById(R.id.wdb_update_discount_view);
        recLayout = findViewById(R.id.rec_layout);
        // The loop stops at the shorter of the two arrays, so a size mismatch leaves null slots
        // instead of throwing; the cast requires each id to resolve to a FollowUpdateDiscountItem.
        for (int i = 0; i < items.length && i < ITEM_IDS.length; ++i) {
            items[i] = (FollowUpdateDiscountItem) findViewById(ITEM_IDS[i]);
        }
        for (int i = 0; i < recItemCount; i++) {
            recViews.add(findViewById(recItemIds[i]));
        }
        shopIcon = findViewById(R.id.shop_icon);
        picArea = findViewById(R.id.pic_area);
        buyerInfo = findViewById(R.id.tv_buyer_info);
        buyerContent = findViewById(R.id.tv_buyer_content);
    }

    public void setData(final BackUserFeedFlowBean model, String pageSource) {
        // Any missing part hides the whole card. The cast requires model.feed to be a BackUserFeed
        // at runtime, otherwise a ClassCastException is thrown.
        if (model == null || model.authorInfo == null || model.feed == null || ((BackUserFeedFlowBean.BackUserFeed) model.feed).backuserExper == null) {
            this.setVisibility(GONE);
            return;
        }
        // Brings the card back when an earlier call with incomplete data set it to GONE.
        if (this.getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
        }
        this.feedBean = model;
        this.pageSource = pageSource;
        final BackUserFeedFlowBean.BackUserExper item = ((BackUserFeedFlowBean.BackUserFeed) model.feed).backuserExper;
        // Stored in a field because the span's onClick reads userId only when tapped.
        userId = item.authorInfo.userId;
        if (TextUtils.isEmpty(item.getUserName())) {
            buyerInfo.setText("");
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(item.getUserName()).append(" 的回头客说:");
            // The span covers only the name characters, from 0 to the name length: a 4-character
            // name gets span 0..4, so the appended suffix is not clickable.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("userId", userId);
                    // The route URL is built from the "person_profile" key with userId as its only
                    // parameter.
                    RouteUtils.route(getContext(), RouteUtils.getRouteURL("person_profile", param));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the default link styling, then forces bold, removes the underline and
                    // sets a fixed color.
                    super.updateDrawState(ds);
                    ds.setFakeBoldText(true);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#190000"));
                }
            }, 0, item.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            buyerInfo.setText(builder);
            // A ClickableSpan receives taps only when the TextView has LinkMovementMethod.
            // Disabling long click stops a long press on the link from starting the view's
            // long-click handling.
            buyerInfo.setMovementMethod(LinkMovementMethod.getInstance());
            buyerInfo.setLongClickable(false);
        }
        // Empty text is cleared explicitly so text from an earlier bind does not remain.
        if (TextUtils.isEmpty(item.text)) {
            buyerContent.setText("");
        } else {
            buyerContent.setText(item.text);
        }
        if (!TextUtils.isEmpty(item.authorInfo.userHeadUrl)) {
            shopIcon.load(item.authorInfo.userHeadUrl);
        } else {
            // Clearing the image keeps an earlier avatar from showing when this author has none.
            shopIcon.clear();
        }
        setContentImgs(item);
        setRecItems(item.recItems);
    }

    private void setContentImgs(BackUserFeedFlowBean.BackUserExper exper) {
        // isMultiImg is true for any non-empty list, including a single image.
        boolean isMultiImg = exper.imgList != null && !exper.imgList.isEmpty();
        if (!isMultiImg) {
            picArea.setVisibility(GONE);
            return;
        }

        picArea.setVisibility(VISIBLE);
        updateDiscountView.setVisibility(VISIBLE);
        updateDiscountView.setGap(2);
        FollowWeiShopUpdateDiscountView.Policy policy = FollowWeiShopUpdateDiscountView.Policy.DISCOUNT_MULTI;
        // viewSize and drawNum both come to min(list size, 3): 5 images give 3, 2 images give 2.
        int viewSize = exper.imgList.size() > ITEM_IDS.length ? ITEM_IDS.length : exper.imgList.size();
        updateDiscountView.setSize(viewSize);
        int drawNum = Math.min(exper.imgList.size(), ITEM_IDS.length);

        // visiableNum takes the larger of picNum and the list size, for example picNum 8 with 5
        // images gives 8. It goes to setPosition together with the slot index and the drawn count.
        int visiableNum = Math.max(exper.picNum, exper.imgList.size());
        updateDiscountView.setPolicy(policy, false);
        // Slots past viewSize are set to GONE so images from an earlier card with more pictures do
        // not stay on screen.
        for (int i = 0; i < ITEM_IDS.length; ++i) {
            if (i < viewSize) {
                items[i].edit()
                        .setPosition(visiableNum, i, drawNum)
                        .setImage(exper.imgList.get(i))
                        .apply();
                items[i].setVisibility(View.VISIBLE);
            } else {
                items[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * The parameter items shadows the field of the same name, so inside this method items is the
     * recommendation list.
     */
    private void setRecItems(List<BackUserFeedFlowBean.Item> items) {
        if (items == null || items.size() == 0) {
            recLayout.setVisibility(GONE);
            return;
        }
        // Null entries are removed from the caller's list in place, which changes the bean. If
        // only nulls were present, the list is now empty: the layout stays visible and every tile
        // becomes INVISIBLE.
        items.removeAll(Collections.singleton(null));
        recLayout.setVisibility(VISIBLE);
        for (int i = 0; i < recViews.size(); i++) {
            final View recView = recViews.get(i);
            if (i >= items.size()) {
                // INVISIBLE keeps the tile's space, so with 2 items tiles 3 to 5 are blank while
                // tiles 1 and 2 keep their positions.
                recView.setVisibility(INVISIBLE);
            } else {
                final BackUserFeedFlowBean.Item item = items.get(i);
                if (item == null) {
                    recView.setVisibility(INVISIBLE);
                } else {
                    recView.setVisibility(VISIBLE);
                    WdImageView img = recView.findViewById(R.id.item_img);
                    TextView priceTv = recView.findViewById(R.id.item_price);
                    View maskView = recView.findViewById(R.id.over_layer);
                    // The mask is hidden on every bind, so no overlay is shown on a recommended
                    // tile.
                    maskView.setVisibility(GONE);
                    img.load(item.itemMainPic);
                    // Copied into a final local so each listener keeps its own tile's id.
                    final String itemId = item.itemId;
                    priceTv.setText("￥" + item.getItemPriceFormat());
                    img.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tracking parameters are built at tap time from the cached feedBean
                            // and pageSource, then the itemId is added before the event is sent.
                            NullMap<String, String> ut = FeedTrackParams.buildFeedParams((BaseFeedBean) feedBean, pageSource);
                            ut.put("itemId", itemId);
                            WDUT.commitClickEvent("feedcard_recitem", ut);
                            Map<String, String> className = new HashMap<String, String>();
                            className.put("product_id", itemId);
                            // Navigation uses the application context rather than the view's
                            // context, with the item id under "product_id".
                            WDBRoute.goodsDetail(AppUtil.getAppContext(), className);
                        }
                    });
                }
            }
        }
    }
}
