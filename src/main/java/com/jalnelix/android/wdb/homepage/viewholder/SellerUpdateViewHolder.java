/*
 * Fills a seller-update card: header (name, logo, relative time, view count), a content line whose
 * first character is drawn as an activity-type tag icon, and a goods grid of at most nine cells.
 * The more button opens a bottom dialog that offers delete on the host's own feed and report
 * otherwise. Delete calls a remote service and tells the FeedEventListener when it succeeds. A
 * goods cell opens the goods detail, or the shop detail when it carries a count of items not
 * shown. bindData sets feedModel and isShopFeed, which the grid setup, the click handlers and the
 * label helpers all read, so it has to run first.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BottomAction;
import com.jalnelix.android.wdb.homepage.model.DeleteFeedRes;
import com.jalnelix.android.wdb.homepage.model.PersonalCommonFeedBean;
import com.jalnelix.android.wdb.homepage.model.SellerUpdateFeedModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.HomeUiUtil;
import com.jalnelix.android.wdb.homepage.util.PraiseIconSpan;
import com.jalnelix.android.wdb.homepage.view.BottomDialog;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.api3.HomeThorApi;
import melrelor.feed2.FeedEventListener;

/**
 * 店铺动态
 */

public class SellerUpdateViewHolder extends CardViewHolder<SellerUpdateFeedModel> {

    private View actionLayout;
    private RecyclerView goodsGrid;
    private TextView feedContent;
    private WdImageView userIcon;
    private TextView userTitle;
    private TextView timeText;
    private ImageView moreButton;
    private TextView viewNumText;
    /**
     * Set by bindData and read later by the grid setup and every click path; the helpers
     * dereference feedModel.feed without checking it.
     */
    private SellerUpdateFeedModel feedModel;
    /**
     * Gets onFeedItem with the deleted model once the server reports that the delete succeeded.
     */
    FeedEventListener listener;
    /**
     * Recomputed on each bind from the feed's frontType (6), which decides the content-text rule
     * and the route in openFeedDetail.
     */
    private boolean isShopFeed;

    public SellerUpdateViewHolder(final View itemRoot, FeedEventListener listener) {
        super(itemRoot);
        this.listener = listener;
        initViews(itemRoot);
    }

    @Override
    public void initViews(View itemRoot) {
        goodsGrid = itemRoot.findViewById(R.id.grid_view);
        feedContent = itemRoot.findViewById(R.id.feed_content);
        userIcon = itemRoot.findViewById(R.id.iv_user_icon);
        userTitle = itemRoot.findViewById(R.id.tv_user_title);
        timeText = itemRoot.findViewById(R.id.tv_time);
        moreButton = itemRoot.findViewById(R.id.iv_more);
        viewNumText = itemRoot.findViewById(R.id.tv_view_num);
        actionLayout = itemRoot.findViewById(R.id.ll_action);
    }

    @Override
    public void bindData(int position, View itemRoot, ViewGroup root, final SellerUpdateFeedModel data) {
        // A model without a feed returns before any view is touched, so the holder keeps its
        // previous contents. data itself is expected to be non-null.
        if (data.feed == null) {
            return;
        }
        isShopFeed = data.feed.frontType == 6;
        this.feedModel = data;
        setPosition(position);
        setIndexes(data.frontType, data.cardId);
        final PersonalCommonFeedBean feed = data.feed;
        // Hidden on every bind; nothing in this holder shows it again.
        actionLayout.setVisibility(View.GONE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionDialog(data);
            }
        });
        // The grid is shown only for a non-empty item list, so empty feeds take no grid space.
        if (data.feed.itemList != null && data.feed.itemList.size() > 0) {
            goodsGrid.setVisibility(View.VISIBLE);
            setupItemGrid(data.feed);
        } else {
            goodsGrid.setVisibility(View.GONE);
        }
        // A view count of zero or below hides the label rather than showing zero views.
        if (feed.viewCount > 0) {
            viewNumText.setVisibility(View.VISIBLE);
            String count = HomeUiUtil.formatCount(feed.viewCount);
            viewNumText.setText(String.format("%s次浏览", count));
        } else {
            viewNumText.setVisibility(View.GONE);
        }
        // showTime 0 means there is no time to show. The text is cleared so a recycled holder does
        // not keep a stale time.
        if (feed.showTime != 0) {
            long time = feed.showTime;

            long systemTime = System.currentTimeMillis();
            // The relative time is worked out against the clock when the card is bound and does
            // not update while it stays on screen.
            timeText.setText(HomeUiUtil.getRelativeTime(systemTime, time));
        } else {
            timeText.setText("");
        }
        userTitle.setText(data.feed.userName);
        userIcon.load(data.feed.userLogo);
        Context appContext = AppUtil.getAppContext();
        // The icon comes from the activity type (new-arrival tag when there is no activity info).
        // Its bounds are set to its own size before it goes into the span, because a drawable with
        // no bounds has no area to draw in.
        Drawable drawable = appContext.getResources().getDrawable(getActivityIconRes(data.feed.feedActivityInfo));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        PraiseIconSpan span = new PraiseIconSpan(drawable);
        // the first character is replaced by the activity tag icon
        StringBuilder contentStr = new StringBuilder("图 ");
        // Shop feeds append the content as it is. Other feeds fall back to the item-count text
        // when the content is empty, and that text can itself be empty, which leaves just the
        // icon.
        if (isShopFeed) {
            contentStr.append(feed.feedContent);
        } else if (!TextUtils.isEmpty(feed.feedContent)) {
            contentStr.append(feed.feedContent);
        } else {
            contentStr.append(getItemCountText(feed.itemTotalCount));
        }
        SpannableString spannableString = new SpannableString(contentStr);
        // The span covers only index 0, the placeholder character, so the space after it separates
        // the icon from the text.
        spannableString.setSpan(span, 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
        feedContent.setText(spannableString);
    }

    /**
     * Picks the layout from the model's item list; feedBean is only passed on to the adapter.
     * Exactly 4 items gives 2 columns (2×2). Nine or more gives 3 columns with the first nine. Any
     * other count gives 3 columns with every item.
     */
    private void setupItemGrid(PersonalCommonFeedBean feedBean) {
        List<PersonalCommonFeedBean.ItemInfo> feedItems = new ArrayList<>();
        int spanCount = 2;
        if (feedModel.feed.itemList.size() == 4) {
            spanCount = 2;
            feedItems.addAll(feedModel.feed.itemList);
            goodsGrid.setLayoutManager(new GridLayoutManager(goodsGrid.getContext(), spanCount));
        } else {
            if (feedModel.feed.itemList.size() >= 9) {
                goodsGrid.setLayoutManager(new GridLayoutManager(goodsGrid.getContext(), 3));
                spanCount = 3;
                feedItems.addAll(feedModel.feed.itemList.subList(0, 9));
                // The ninth cell shows how many items are left out. For example, itemTotalCount 15
                // gives moreSize 7, shown as "+7". feedItems holds the same ItemInfo objects as
                // the model, so the model's ninth item keeps this value.
                feedItems.get(8).moreSize = feedModel.feed.itemTotalCount - 8;
            } else {
                feedItems.addAll(feedModel.feed.itemList);
                goodsGrid.setLayoutManager(new GridLayoutManager(goodsGrid.getContext(), 3));
                spanCount = 3;
            }
        }
        // The 3dp gap is converted to pixels for the current display, and the span count matches
        // the layout manager chosen above.
        GridSpacingDecoration decoration = new GridSpacingDecoration(spanCount, AppUtil.DensityUtil.dip2px(goodsGrid.getContext(), 3f));
        // Without edge spacing only the gaps between cells get offsets, so the outer cells line up
        // with the card's content.
        decoration.setIncludeEdge(false);
        // The holder is rebound on recycling and each added decoration stacks its offsets, so the
        // previous one is removed before the new one is attached.
        while (goodsGrid.getItemDecorationCount() > 0) {
            goodsGrid.removeItemDecorationAt(0);
        }
        goodsGrid.addItemDecoration(decoration);
        // A new adapter is made on every bind, so no cell state is carried over from the
        // previously bound feed.
        GoodsGridAdapter gridAdapter = new GoodsGridAdapter(feedBean);
        goodsGrid.setAdapter(gridAdapter);
        gridAdapter.setNewData(feedItems);
    }

    /**
     * Logs the tap with the activity type, then routes. Shop feeds go to the shop's feed page by
     * shopId. Other feeds open the activity's redirect page when one is set, and otherwise a feed
     * market detail address built from feedId, with shopId sent as authorId.
     */
    private void openFeedDetail() {
        if (feedModel == null || feedModel.feed == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activityType", getActivityType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("seller_tab_more_item", jsonObject);
        if (isShopFeed) {
            if (TextUtils.isEmpty(feedModel.feed.shopId)) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("shop_id", feedModel.feed.shopId);
            WDBRoute.feedDisDetail(AppUtil.getAppContext(), params);
        } else {
            // A non-shop feed without activity info stops here, after the tracking event has
            // already been sent.
            if (feedModel.feed == null || feedModel.feed.feedActivityInfo == null)
                return;
            if (!TextUtils.isEmpty(feedModel.feed.feedActivityInfo.redirectUrl)) {
                HybridClient.toStaticH5(AppUtil.getAppContext(), feedModel.feed.feedActivityInfo.redirectUrl);
            } else if (feedModel.feed != null) {
                String feedId = feedModel.feed.feedId;
                String authcorId = feedModel.feed.shopId;
                Nav.from(AppUtil.getAppContext()).toUri("buyerapp://wdb/feed_market_detail?feedId=" + feedId + "&authorId=" + authcorId);
            }
        }

    }

    /**
     * Opens the shop behind the tapped cell, choosing tabId 2 when the feed has no activity and 3
     * when it has one.
     */
    private void openShopDetail(PersonalCommonFeedBean.ItemInfo itemInfo) {
        Map<String, String> params = new NullMap<>();
        params.put("shop_id", itemInfo.shopId);
        if (feedModel.feed.feedActivityInfo == null) {
            params.put("tabId", "2");
        } else {
            params.put("tabId", "3");
        }
        WDBRoute.shopDetail(AppUtil.getAppContext(), params);
    }

    /**
     * Logs the goods tap with author, item, feed and activity type, the type sent as a string here
     * while openFeedDetail sends an int. It then opens the goods detail, passing shopId only when
     * it is non-empty.
     */
    private void openGoodsDetail(final PersonalCommonFeedBean.ItemInfo itemInfo) {
        if (this.feedModel == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authorId", this.feedModel.feed.shopId);
            jsonObject.put("itemId", itemInfo.itemId);
            jsonObject.put("feedId", this.feedModel.feed.feedId);
            jsonObject.put("activityType", "" + getActivityType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent("seller_tab_item", jsonObject);
        Map<String, String> params = new com.jalnelix.android.wdb.business.tool.NullMap<>();
        params.put("product_id", itemInfo.itemId);
        if (feedModel != null) {
            if (feedModel.feed != null && !TextUtils.isEmpty(feedModel.feed.shopId)) {
                params.put("shopId", feedModel.feed.shopId);
            }
        }
        WDBRoute.goodsDetail(AppUtil.getAppContext(), params);
    }

    /**
     * 0 stands for no activity info in tracking payloads.
     */
    private int getActivityType() {
        if (feedModel.feed.feedActivityInfo != null) {
            return feedModel.feed.feedActivityInfo.type;
        } else {
            return 0;
        }
    }

    /**
     * Maps activity types 1 to 7 to their display labels. Null info or any other type falls back
     * to the new-arrival label. Only getItemCountText uses it.
     */
    private String getActivityLabel() {
        if (feedModel.feed.feedActivityInfo == null) {
            return "上新";
        }
        switch (feedModel.feed.feedActivityInfo.type) {
            case 1:
                return "限时折扣";
            case 2:
                return "满减";
            case 3:
                return "满赠";
            case 4:
                return "优惠套餐";
            case 5:
                return "拼团";
            case 6:
                return "秒杀";
            case 7:
                return "砍价";
            default:
                return "上新";
        }
    }

    /**
     * Follows the same type numbering as getActivityLabel, so the icon and the label text always
     * name the same activity; any other type gets the new-arrival icon.
     */
    private int getActivityIconRes(PersonalCommonFeedBean.FeedActivityInfo feedActivityInfo) {
        if (feedActivityInfo == null) {
            return R.drawable.wdb_homepage_ic_tag_shangxin;
        }
        switch (feedActivityInfo.type) {
            case 1:
                return R.drawable.wdb_homepage_ic_tag_xianshizhekou;
            case 2:
                return R.drawable.wdb_homepage_ic_tag_manjian;
            case 3:
                return R.drawable.wdb_homepage_ic_tag_manzeng;
            case 4:
                return R.drawable.wdb_homepage_ic_tag_yhtc;
            case 5:
                return R.drawable.wdb_homepage_ic_tag_pingtuan;
            case 6:
                return R.drawable.wdb_homepage_ic_tag_miaosha;
            case 7:
                return R.drawable.wdb_homepage_ic_tag_kanjia;
            default:
                return R.drawable.wdb_homepage_ic_tag_shangxin;
        }
    }

    /**
     * Builds the fallback content text. For example, 5 items with activity type 2 gives "5"
     * followed by fixed wording that contains that type's label. Type 4 uses its own fixed
     * wording. A count of 0 or no activity info gives an empty string.
     */
    private String getItemCountText(int itemTotalCount) {
        if (itemTotalCount > 0 && feedModel.feed.feedActivityInfo != null) {
            if (feedModel.feed.feedActivityInfo.type == 4) {
                return itemTotalCount + "件商品参与套餐活动";
            } else {
                return itemTotalCount + "件商品参与" + getActivityLabel() + "活动";
            }
        } else {
            return "";
        }
    }

    /**
     * Sends feedId and authorId to the delete service. A reply with success set notifies the
     * listener. Any other reply shows a fixed failure toast, and a transport failure shows the
     * exception message. The result is cast to DeleteFeedRes, so the service has to return that
     * type.
     */
    private void deleteFeed(final SellerUpdateFeedModel feedModel){
        Map<String,String> paramsMap = new HashMap<>(2);
        paramsMap.put("feedId",feedModel.feed.feedId);
        paramsMap.put("authorId",feedModel.feed.authorId);

        ThorManager.getInstance()
                .getService(HomeThorApi.class).deleteFeed(paramsMap, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object result) {
                handleDeleteResult(thorStatus,(DeleteFeedRes)result);
            }

            public void handleDeleteResult(ThorStatus thorStatus, DeleteFeedRes result) {
                if(result.success){
                    listener.onFeedItem(feedModel);
                }else{
                    ToastManager.appDefaultToast(Globals.getApplication(),"删除失败");
                }
            }
            @Override
            public void onFailure(ThorException e) {
                ToastManager.appDefaultToast(Globals.getApplication(),e.getMessage());
            }
        });

    }


    /**
     * The first action is delete for the host's own feed and report for anyone else; the second
     * action has empty text and code 2. The item view's context is cast to FragmentActivity, so
     * the holder has to be shown inside one.
     */
    private void showActionDialog(final SellerUpdateFeedModel feedModel) {
        List<BottomAction> actions = new ArrayList<>();
        if (feedModel.isHost) {
            actions.add(new BottomAction("删除",1));
        }else{
            actions.add(new BottomAction("举报",1));
        }
        actions.add(new BottomAction("",2));

        final BottomDialog dialog = new BottomDialog();
        dialog.setActions(actions);
        dialog.show(((FragmentActivity) itemView.getContext()).getSupportFragmentManager(), "bottomDialog");

        dialog.setCallback(new BottomDialog.ActionListener() {
            @Override
            public void onActionClick(BottomAction action, int position) {
                // The action's text decides between delete and report, and the dialog is dismissed
                // after any action is tapped.
                if(action.action=="删除"){
                    deleteFeed(feedModel);
                }else if(action.action=="举报"){
                    openReport(feedModel.feed.feedId,feedModel.feed.authorId);
                }
                dialog.dismiss();
            }

            @Override
            public void onDismissed() {

            }
        });

    }

    /**
     * Adds the feed id and its author's id as query parameters to the fixed report page and opens
     * it.
     */
    private void openReport(String feedId, String feedUserId) {
        StringBuffer url = new StringBuffer("https://h5.pre.shop.example/m/report-center/index.html#/?businessId=8");
        url.append("&feedId=" + feedId).append("&feedUserId=" + feedUserId);
        Nav.from(AppUtil.getAppContext()).toUri(url.toString());
    }

    /**
     * Binds the square goods cells for one feed. Each cell's width is (screen width − 78dp) / 3 in
     * pixels: on a 1080px screen at density 3, 78dp is 234px, which gives 282px. The same width is
     * used when the grid has 2 columns.
     */
    public class GoodsGridAdapter extends BaseQuickAdapter {

        /**
         * The horizontal space, in pixels, taken off the screen width before it is split into
         * three cells.
         */
        int itemSpacing = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 78f);

        PersonalCommonFeedBean feedBean;

        @Override
        protected void convert(BaseViewHolder holder, Object item, int position) {
            bindGoodsItem(holder, (PersonalCommonFeedBean.ItemInfo) item, position);
        }

        public GoodsGridAdapter(PersonalCommonFeedBean feedBean) {
            this.feedBean = feedBean;
        }

        protected void bindGoodsItem(BaseViewHolder holder, final PersonalCommonFeedBean.ItemInfo item, int position) {

            int itemWidth = (AppUtil.getScreenWidth(holder.itemView.getContext()) - itemSpacing) / 3;
            holder.itemView.getLayoutParams().width = itemWidth;
            holder.itemView.getLayoutParams().height = itemWidth;
            WdImageView goodPic = holder.itemView.findViewById(R.id.iv_good_image);
            TextView goodPrice = holder.itemView.findViewById(R.id.tv_good_price);
            TextView moreText = holder.itemView.findViewById(R.id.tv_more);
            View priceLayout = holder.itemView.findViewById(R.id.ll_price);
            goodPic.load(item.itemMainPic);
            // itemPrice is divided by 100 before display, and the currency sign alone is set to
            // 12dp.
            SpannableString spannableString = new SpannableString(String.format("¥%s", NumberParser.parseDivision(item.itemPrice, 100.0d)));
            spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            goodPrice.setText(spannableString);
            goodPrice.setTypeface(AppUtil.getmPriceTypeface());
            // Only the ninth cell (position 8) with a positive moreSize becomes the overflow cell.
            // It shows "+N" with the plus sign at 21dp, and the price is hidden in its place.
            if (item.moreSize > 0 && position == 8) {
                SpannableString moreSpan = new SpannableString(String.format("+%s", item.moreSize));
                moreSpan.setSpan(new AbsoluteSizeSpan(21, true), 0, 1, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                moreText.setText(moreSpan);
                moreText.setTypeface(AppUtil.getWDTypeface(0));
                moreText.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
            } else {
                // Both views are reset in the other branch, so a recycled overflow cell shows its
                // price again.
                moreText.setVisibility(View.GONE);
                priceLayout.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice depends only on moreSize, so whichever item carries an overflow
                    // count opens the shop instead of the goods.
                    if (item.moreSize > 0) {
                        openShopDetail(item);
                    } else {
                        openGoodsDetail(item);
                    }
                }
            });
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View itemView = getItemView(R.layout.wdb_homepage_view_good_item, parent);
            return new BaseViewHolder(itemView);
        }
    }


    /**
     * Spreads the gap across the columns so every cell loses the same total width. spanCount,
     * spacing and includeEdge are read from the base decoration.
     */
    public class GridSpacingDecoration extends BaseItemDecoration {
        public GridSpacingDecoration(int spanCount) {
            super(spanCount);
        }

        public GridSpacingDecoration(int spanCount, int spacing) {
            super(spanCount, spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column
            if (includeEdge) {
                // With edges, and spanCount 3 with spacing 9, columns 0, 1 and 2 get left 9, 6, 3
                // and right 3, 6, 9. The outer edges get the full 9, and each inner gap adds up to
                // 9.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                // Only the first row gets a top edge, and every row gets a bottom gap.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, and spanCount 3 with spacing 9, columns 0, 1 and 2 get left 0, 3,
                // 6 and right 6, 3, 0. Each inner gap is 6+3 or 3+6, which is 9, and the outer
                // sides get nothing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Only rows after the first get a top gap, so no space is left above the grid.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
                Log.d("GridDecoration", "position:"+position+"---column:"+column+"---left:"+outRect.left+"---right:"+outRect.right+"---top:"+outRect.top);
            }
        }
    }


}
