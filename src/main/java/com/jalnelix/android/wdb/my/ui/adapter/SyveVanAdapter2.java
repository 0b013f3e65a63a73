/*
 * Drives a mixed list that shows followed shops and users, section titles, spacers, a "more"
 * footer, empty-state cards and recommendation items. Each row's view type comes from its card
 * type, except card type 7, whose model viewType is converted through the recommend holder
 * factory. onCreateDefViewHolder and bindItem both switch on that view type, and bindItem casts
 * each card to the subtype it expects. A tap on a card's menu or follow button goes to
 * ShopEditController with this adapter as its callback. onActionDone then flips the card's flags
 * and refreshes or removes the row.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.im.util.others.DensityUtil;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.components.dialog.WDBCommonBottomSheet;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.holder.BaseRecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.FilterViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.GameAdVideoViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.LiveRoomViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.LiveViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendADViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendBannerViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendCouponViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendFeedViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.StaggeredRecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.homepage.model.FollowUserModel;
import com.jalnelix.android.wdb.my.thor.model.collect.RecentShop;
import com.jalnelix.android.wdb.im.thor.model.RecommendShopResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.ShopCard;
import com.jalnelix.android.wdb.my.thor.model.collect.ShopNothing;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendItemModelV2;
import com.jalnelix.android.wdb.my.ui.widget.ShopEditController;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.collect.FollowUserViewHolder;
import melrelor.collect.RecommendShopViewHolder;
import melrelor.collect.ShopCardListener;
import melrelor.collect.ShopCardViewHolder;
import melrelor.collect.SyveVanViewHolder;
import melrelor.collect.SyveVanViewHolder2;

/**
 * Serves as the click listener for footer and shop rows, as the ShopEditController callback for
 * finished actions, and as the ShopCardListener that card holders call for their menu and follow
 * buttons.
 */
public class SyveVanAdapter2 extends BaseQuickAdapter implements View.OnClickListener, ShopEditController.ActionCallback, ShopCardListener {
    /**
     * Set to true when the footer's more button is tapped, which blocks further taps. bindExtra
     * reads it to decide whether the spinner shows. Nothing in this class sets it back to false,
     * so outside code has to clear it before another more-tap can work.
     */
    public boolean loading = false;
    /**
     * A value of 0 makes refreshEmptyState use the people texts instead of the shop texts. It is
     * also logged as tabName for shop clicks on card type 21.
     */
    private int tabType;// 标记tab是哪一个
    /**
     * Passed to several holders when they are created, so holders built before a setFilterType
     * call keep the value they were given. It also picks the empty-state text.
     */
    String filterType;
    /**
     * Only used by onViewAttachedToWindow, which skips its span change while this is null.
     */
    private WdRecyclerView recyclerView;

    private MoreClickListener<ShopCard> moreClickListener;
    /**
     * Creates and binds the recommendation holders and converts recommendation viewType values
     * into adapter view types.
     */
    private RecommendHolderFactory holderFactory = new RecommendHolderFactory();

    public SyveVanAdapter2(int tabType, String filterType) {
        this.tabType = tabType;
        this.filterType = filterType;
    }

    public void setMoreClickListener(MoreClickListener<ShopCard> moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        // Every item in mData must be a ShopCard, or this cast throws ClassCastException.
        bindItem(helper, (ShopCard) item, position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // For card type 7 the item must also be a RecommendItemModelV2, and its own viewType is
        // mapped through the converter. Every other card reports its card type unchanged, so a
        // card of type 28 gets view type 28.
        if (((ShopCard) mData.get(position)).getCardType() == 7) {
            RecommendItemModelV2 model = (RecommendItemModelV2) mData.get(position);
            return holderFactory.typeConvert.typeConvert(model.viewType);
        }
        return ((ShopCard) mData.get(position)).getCardType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Converted recommendation types are built by the factory and never reach the switch
        // below. The string names the page that the holders are created for.
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            return holderFactory.getViewHolder(viewType, parent, LayoutInflater.from(parent.getContext()), "wd_shop_collect_sim_shop");
        }
        // Types 21 and 25 share one holder class, and types 24, 27 and 29 share one section
        // layout. Any type that is not listed falls through to a plain shop card view.
        switch (viewType) {
            case 22:
                return new BaseViewHolder(getItemView(R.layout.wdb_my_view_shop_list_extra, parent));
            case 21:
            case 25:
                return new SyveVanViewHolder2(mLayoutInflater, parent, this, filterType);
            case 24:
            case 27:
            case 29:
                // The section text is filled in later by bindItem for types 27 and 29. Type 24 has
                // no binding branch, so it shows whatever text the layout itself holds.
                return new BaseViewHolder(getItemView(R.layout.wdb_my_section_new_view, parent));
            case 41:
                return new BaseViewHolder(createSpacerView());
            case 23:
                return new BaseViewHolder(getItemView(R.layout.wdb_my_view_guess_title, parent));
            case 26:
                return new BaseViewHolder(createDividerView());
            case 28:
                return new RecommendShopViewHolder(getItemView(R.layout.wdb_my_shop_collect_recommend_layout, parent), filterType, tabType);
            case 30:
                return new BaseViewHolder(getItemView(R.layout.wdb_my_view_shop_nothing, parent));
            case 31:
                return new FollowUserViewHolder(mLayoutInflater, parent, this, filterType);
            case 7:
                return new RecommendViewHolder(parent, mLayoutInflater);
            default:
                return new ShopCardViewHolder(getItemView(R.layout.wdb_my_view_shop_card, parent));
        }
    }

    /**
     * A full-width divider one pixel high, built in code rather than inflated from a layout.
     */
    private View createDividerView() {
        View dividerView = new View(mContext);
        dividerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        dividerView.setBackgroundColor(Color.parseColor("#FFF5F5F5"));
        return dividerView;
    }

    /**
     * A full-width blank gap of 10dp, converted to pixels for the current screen density.
     */
    private View createSpacerView() {
        View spacerView = new View(mContext);
        spacerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 10.0F)));
        return spacerView;
    }

    /**
     * The view type is worked out again from the position rather than read from shopCard. This
     * lets type 7 items that convert to a recommendation type go to the factory and return early.
     * Types with no case here, such as 23, 24, 26, 41 and the default shop card, bind no data at
     * all.
     */
    protected void bindItem(BaseViewHolder helper, ShopCard shopCard, int position) {
        int cardType = getDefItemViewType(position);
        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(cardType)) {
            // The item at this position is cast to RecommendItemModel, so only recommendation
            // models may carry a converting card type.
            holderFactory.setData(((BaseRecommendViewHolder) helper), (RecommendItemModel) mData.get(position), false);
            return;
        }

        switch (cardType) {
            case 25:
                RecentShop recentShop = (RecentShop) shopCard;
                SyveVanViewHolder2 vh = (SyveVanViewHolder2) helper;
                vh.bind(recentShop, position);
                break;
            case 7:
                ((RecommendViewHolder) helper).setData((RecommendItemModel) shopCard);
                break;
            case 22:
                bindExtra(helper, shopCard);
                break;
            case 28:
                RecommendShopViewHolder recommendShopViewHolder = (RecommendShopViewHolder) helper;
                recommendShopViewHolder.bind((RecommendShopResponse.ShopItemListBean) shopCard, position);
                break;
            case 27:
                TextView txtOther = (TextView) helper.itemView;
                txtOther.setText("其他的店");
                break;
            case 29:
                TextView text = (TextView) helper.itemView;
                text.setText("大家都喜欢的好店");
                break;
            case 21:
                WeiSyveVanItemBean bean = (WeiSyveVanItemBean) shopCard;
                SyveVanViewHolder syveVanHolder = (SyveVanViewHolder) helper;
                syveVanHolder.bind(bean, position);
                break;
            case 30:
                ShopNothing nothing = (ShopNothing) shopCard;
                bindNothing(helper, nothing);
                break;
            case 31:
                FollowUserModel user = (FollowUserModel) shopCard;
                FollowUserViewHolder fuHolder = (FollowUserViewHolder) helper;
                fuHolder.bind(user, position);
                break;
        }
    }

    /**
     * The icon is always set. The title row is hidden when the text is empty, which is what the
     * default empty-state case produces. The go button is shown only when needGo is true.
     */
    private void bindNothing(BaseViewHolder helper, ShopNothing nothing) {
        ImageView imgIcon = helper.itemView.findViewById(R.id.wdb_my_nothing_icon);
        TextView txtTitle = helper.itemView.findViewById(R.id.wdb_my_nothing_title);
        TextView btnGo = helper.itemView.findViewById(R.id.wdb_my_go);

        imgIcon.setImageResource(nothing.icon);
        if (!TextUtils.isEmpty(nothing.title)) {
            txtTitle.setVisibility(View.VISIBLE);
            txtTitle.setText(nothing.title);
        } else {
            txtTitle.setVisibility(View.GONE);
        }

        if (nothing.needGo) {
            btnGo.setVisibility(View.VISIBLE);
            btnGo.setOnClickListener(v -> navigateToFollow(v));
        } else {
            btnGo.setVisibility(View.GONE);
        }
    }

    /**
     * Records the click event before opening the follow page through the deep link.
     */
    private static void navigateToFollow(View v) {
        WDUT.trackClickEvent("goForLook");
        String deepLink = "weidianbuyer://wdb/follow?groupId=1&tabId=1";
        Nav.from(v.getContext()).toUri(deepLink);
    }

    /**
     * The spinner's visibility follows loading, so a rebind during a load keeps the spinner
     * showing. Each rebind also puts the arrow icon back. The card is stored as the button's tag
     * so that onClick can read it back.
     */
    private void bindExtra(BaseViewHolder helper, ShopCard shopCard) {
        TextView textView = helper.itemView.findViewById(R.id.text_extra);
        ProgressBar progressBar = helper.itemView.findViewById(R.id.progressBar);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wdb_my_ic_more, 0);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        helper.itemView.findViewById(R.id.more_const).setTag(shopCard);
        helper.itemView.findViewById(R.id.more_const).setOnClickListener(this);
    }

    @Override
    public void onMoreClick(View v, ShopCard item) {
        if (item instanceof RecentShop) {
            RecentShop shop = (RecentShop) item;
            try {
                List<WDBCommonBottomSheet.BottomSheetCellItem> items = new ArrayList<>();

                String specialOption = shop.specialCollect ? "取消特别关注" : "设置特别关注";
                String specialDesc = shop.specialCollect ? "取消后就不能收到TA的上新提醒了哦" : "可以第一时间收到TA的上新提醒";
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem(specialOption, specialDesc, 0));

                String shieldOption = shop.feedShield ? "取消屏蔽TA的动态" : "屏蔽TA的动态";
                String shieldDesc = shop.feedShield ? "" : "屏蔽后，你将不会在“入坑-关注”页面看到TA的新动态";
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem(shieldOption, shieldDesc, 1));

                String fOption = ((RecentShop) item).isCollect ? "取消关注" : "关注";
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem(fOption, 2));

                // A tap on the -1 row closes the sheet and does nothing else.
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem("取消", -1));

                WDBCommonBottomSheet.Builder bottomSheetBuilder = new WDBCommonBottomSheet.Builder(mContext);
                bottomSheetBuilder.itemList(items);
                bottomSheetBuilder.onClickListener(new WDBCommonBottomSheet.onClickListener() {
                    @Override
                    public boolean onClick(int actionId) {
                        if (actionId == -1) {
                            return true;
                        }
                        // The title of the tapped row is passed as the action string. The handle*
                        // methods below switch on the same labels.
                        ShopEditController.handleShopAction(actionId, (Activity) mContext, items.get(actionId).titleString.toString(), shop, shop.baseShop.shopId, 0, SyveVanAdapter2.this);
                        return true;
                    }
                });
                bottomSheetBuilder.build().show();
            } catch (IllegalStateException ignored) {
            }
        } else if (item instanceof FollowUserModel) {
            FollowUserModel user = (FollowUserModel) item;
            try {
                List<WDBCommonBottomSheet.BottomSheetCellItem> items = new ArrayList<>();

                // Users flagged onlyBuyer get no special-follow row. Their sheet then holds shield
                // (id 1), follow (id 2) and cancel, at list indices 0, 1 and 2.
                if (!user.feed.onlyBuyer) {
                    String specialOption = user.feed.specialFavorite ? "取消特别关注" : "设置特别关注";
                    String specialDesc = user.feed.specialFavorite ? "取消后就不能收到TA的上新提醒了哦" : "可以第一时间收到TA的上新提醒";
                    items.add(new WDBCommonBottomSheet.BottomSheetCellItem(specialOption, specialDesc, 0));
                }

                String shieldOption = user.feed.feedShield ? "取消屏蔽TA的动态" : "屏蔽TA的动态";
                String shieldDesc = user.feed.feedShield ? "" : "屏蔽后，你将不会在“入坑-关注”页面看到TA的新动态";
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem(shieldOption, shieldDesc, 1));

                String fOption = ((FollowUserModel) item).isCollect ? "取消关注" : "关注";
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem(fOption, 2));

                items.add(new WDBCommonBottomSheet.BottomSheetCellItem("取消", -1));

                WDBCommonBottomSheet.Builder bottomSheetBuilder = new WDBCommonBottomSheet.Builder(mContext);
                bottomSheetBuilder.itemList(items);
                bottomSheetBuilder.onClickListener(new WDBCommonBottomSheet.onClickListener() {
                    @Override
                    public boolean onClick(int actionId) {
                        if (actionId == -1) {
                            return true;
                        }
                        // Because the special row is missing for onlyBuyer users, the index is
                        // moved back by one. For example, tapping the shield row gives actionId 1,
                        // which reads items.get(0), the shield title.
                        ShopEditController.handleShopAction(actionId, (Activity) mContext, items.get(user.feed.onlyBuyer ? actionId - 1 : actionId).titleString.toString(), user, user.feed.shopId, 0, SyveVanAdapter2.this);
                        return true;
                    }
                });
                bottomSheetBuilder.build().show();
            } catch (IllegalStateException igore) {
            }
        }
    }

    @Override
    public void onCollectClick(View m, ShopCard item) {
        if (item instanceof RecentShop) {
            RecentShop shop = (RecentShop) item;
            ShopEditController.handleShopAction(-1, (Activity) mContext, "关注", shop, shop.baseShop.shopId, 0, SyveVanAdapter2.this);
        } else if (item instanceof FollowUserModel) {
            FollowUserModel user = (FollowUserModel) item;
            ShopEditController.handleShopAction(-1, (Activity) mContext, "关注", user, user.feed.shopId, 0, SyveVanAdapter2.this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        ShopCard shopCard = (ShopCard) v.getTag();
        if (shopCard == null)
            return;
        // The footer reacts only to its more button, and only while no load is running. It shows
        // the spinner and hides the arrow inside the tapped view, then passes the card and view to
        // moreClickListener if one is set.
        if (shopCard.getCardType() == 22) {
            if (id == R.id.more_const) {
                if (loading) return;
                loading = true;

                ProgressBar progressBar = v.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                TextView textView = v.findViewById(R.id.text_extra);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(shopCard, v);
                }
            }
        } else if (shopCard.getCardType() == 21 || shopCard.getCardType() == 25) {
            // Cards of type 21 or 25 are cast to RecentShop. Without a baseShop there is no shop
            // id, so the click does nothing.
            RecentShop shop = (RecentShop) shopCard;
            if (shop.baseShop == null) {
                return;
            }

            // A tap on the logo or the news text opens the shop's new-items list. Any other tap
            // that is not the more button opens the shop's detail page. Both paths log the same
            // five fields under different event names.
            if (id == R.id.wdiv_goods_logo || id == R.id.txt_goods_news) { // 进新版店铺列表页
                String shopId = shop.baseShop.shopId;
                String adsk = shop.baseShop.adsk;
                Nav.from(v.getContext()).toUri("weidianbuyer://wdb/shop_new_list?shopId=" + shopId + "&adsk=" + adsk);

                HashMap<String, Object> extraMap = new HashMap<>(5);
                extraMap.put("shopId", shop.baseShop.shopId);
                // Type 25 rows always log tabName 0, whatever tab this adapter belongs to.
                extraMap.put("tabName", shopCard.getCardType() == 25 ? 0 : tabType);
                extraMap.put("adsk", shop.baseShop.adsk);
                // The position is the index in mData, so header rows are not counted. It is -1 if
                // the shop is no longer in the list.
                extraMap.put("positionIndex", mData.indexOf(shop));
                extraMap.put("adContent", 0);
                WDUT.trackClickEvent("collect_shop_new", extraMap);
            } else if (id == R.id.btn_more) {
                onMoreClick(v, shop);
            } else {
                Map<String, String> params = new HashMap<>(3);
                params.put("shop_id", shop.baseShop.shopId);
                params.put("adsk", shop.baseShop.adsk);
                WDBRoute.shopDetail(v.getContext(), params);

                HashMap<String, Object> extraMap = new HashMap<>(5);
                extraMap.put("shopId", shop.baseShop.shopId);
                extraMap.put("tabName", shopCard.getCardType() == 25 ? 0 : tabType);
                extraMap.put("adsk", shop.baseShop.adsk);
                extraMap.put("positionIndex", mData.indexOf(shop));
                extraMap.put("adContent", 0);
                WDUT.trackClickEvent("collect_shop_shop", extraMap);
            }
        }
    }

    /**
     * The index from mData is shifted by the number of headers to match the adapter position. For
     * example, with one header, the card at data index 3 is removed at adapter position 4. A card
     * that is not found is ignored.
     */
    public void removeCard(ShopCard shopCard) {
        int index = mData.indexOf(shopCard);
        if (index >= 0) {
            mData.remove(shopCard);
            notifyItemRemoved(index + getHeaderLayoutCount());
        }
    }

    /**
     * Uses the same header offset as removeCard and likewise ignores cards that are not in the
     * list.
     */
    public void refreshCard(ShopCard shopCard) {
        int index = mData.indexOf(shopCard);
        if (index >= 0) {
            notifyItemChanged(index + getHeaderLayoutCount());
        }
    }

    @Override
    public void onActionDone(ShopCard data, String action) {
        if (data instanceof RecentShop) {
            handleRecentShopAction((RecentShop) data, action);
        } else if (data instanceof WeiSyveVanItemBean) {
            handleWeiShopAction((WeiSyveVanItemBean) data, action);
        } else if (data instanceof FollowUserModel) {
            handleFollowUserAction((FollowUserModel) data, action);
        }
    }

    /**
     * Setting special follow also marks the user as followed, and unfollowing clears special
     * follow. The other actions just flip their flag. Every matched action refreshes the row, and
     * unknown labels change nothing.
     */
    private void handleFollowUserAction(FollowUserModel shop, String action) {
        switch (action) {
            case "设置特别关注":
                shop.isCollect = true;
                shop.feed.specialFavorite = !shop.feed.specialFavorite;
                refreshCard(shop);
                break;
            case "取消特别关注":
                shop.feed.specialFavorite = !shop.feed.specialFavorite;
                refreshCard(shop);
                break;
            case "关注":
                shop.isCollect = !shop.isCollect;
                refreshCard(shop);
                break;
            case "取消关注":
                shop.isCollect = !shop.isCollect;
                shop.feed.specialFavorite = false;
                refreshCard(shop);
                break;
            case "屏蔽TA的动态":
            case "取消屏蔽TA的动态":
                shop.feed.feedShield = !shop.feed.feedShield;
                refreshCard(shop);
                break;
        }
    }

    /**
     * Here both special labels toggle the same flag. Unfollowing removes the card from the list
     * unless it is an ad shop, which stays and is only refreshed.
     */
    private void handleWeiShopAction(WeiSyveVanItemBean shop, String action) {
        switch (action) {
            case "设置特别关注":
            case "取消特别关注":
                shop.specialCollect = !shop.specialCollect;
                refreshCard(shop);
                break;
            case "关注":
                shop.hasFavorite = !shop.hasFavorite;
                refreshCard(shop);
                break;
            case "取消关注":
                shop.hasFavorite = !shop.hasFavorite;
                if (shop.isAdShop) {
                    refreshCard(shop);
                } else {
                    removeCard(shop);
                }
                break;
            case "屏蔽TA的动态":
            case "取消屏蔽TA的动态":
                shop.feedShield = !shop.feedShield;
                refreshCard(shop);
                break;
        }
    }

    /**
     * Same rules as for users: setting special follow forces the shop to followed, and unfollowing
     * clears special follow before flipping the follow flag. The row always stays in the list.
     */
    private void handleRecentShopAction(RecentShop shop, String action) {
        switch (action) {
            case "设置特别关注":
                shop.isCollect = true;
                shop.specialCollect = !shop.specialCollect;
                refreshCard(shop);
                break;
            case "取消特别关注":
                shop.specialCollect = !shop.specialCollect;
                refreshCard(shop);
                break;
            case "关注":
                shop.isCollect = !shop.isCollect;
                refreshCard(shop);
                break;
            case "取消关注":
                shop.specialCollect = false;
                shop.isCollect = !shop.isCollect;
                refreshCard(shop);
                break;
            case "屏蔽TA的动态":
            case "取消屏蔽TA的动态":
                shop.feedShield = !shop.feedShield;
                refreshCard(shop);
                break;
        }
    }

    @Override
    protected boolean isFullSpan(int position) {
        if (position >= mData.size()) {
            return true;
        } else {
            return getDefItemViewType(position) == 7 ? false : true;
        }
    }

    public void refreshEmptyState() {
        // Replaces the whole list with a single empty-state card. Tab 0 gets the people texts and
        // any other tab gets the shop texts.
        if (tabType == Integer.parseInt("0")) {
            showTabEmptyState();
        } else {
            showFilterEmptyState();
        }
    }

    /**
     * filterType must not be null here, because a switch on a null String throws
     * NullPointerException. Only the "all" case passes the third true argument. An unknown filter
     * gets an empty title, which bindNothing hides.
     */
    private void showFilterEmptyState() {
        List<ShopNothing> datas = new ArrayList<>();
        ShopNothing nothing = null;
        switch (filterType) {
            case "promotion":
                nothing = new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "你关注的店铺近期无活动，\n逛逛别的吧～");
                break;
            case "new":
                nothing = new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "最近没有上新的店铺，\n去看看别的吧～");
                break;
            case "special":
                nothing = new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "你还没有特别关注的店铺哦～");
                break;
            case "often":
                nothing = new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "世界那么大，\n再忙也要到处逛逛～");
                break;
            case "all":
                nothing = new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "你还没有关注任何店铺哦，\n快去逛逛吧～", true);
                break;
            default:
                nothing = new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "");
                break;
        }
        datas.add(nothing);
        setNewData2(datas);
    }

    /**
     * Only the "special" and "all" filters have their own text. The "all" case is again the only
     * one that passes true. Any other filter gets an empty title.
     */
    private void showTabEmptyState() {
        List<ShopNothing> datas = new ArrayList<>();
        ShopNothing nothing;
        switch (filterType) {
            case "special":
                nothing = new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "你还没有特别关注的人哦～");
                break;
            case "all":
                nothing = new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "你还没有关注任何人哦，\n快去逛逛吧～", true);
                break;
            default:
                nothing = new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "");
                break;
        }
        datas.add(nothing);
        setNewData2(datas);
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        WdRecyclerView recyclerView = this.recyclerView;
        if (lp != null && recyclerView != null && lp instanceof StaggeredGridLayoutManager.LayoutParams
        ) {
            if (holder instanceof StaggeredRecommendV1ViewHolder || holder instanceof RecommendBannerViewHolder
                    || holder instanceof RecommendADViewHolder || holder instanceof LiveRoomViewHolder
                    || holder instanceof LiveViewHolder || holder instanceof FilterViewHolder
                    || holder instanceof RecommendFeedViewHolder ||holder instanceof GameAdVideoViewHolder || holder instanceof RecommendCouponViewHolder)
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(false);
        }
    }

    /**
     * Called by onClick with the footer card and the tapped more button, after the spinner is
     * shown and loading is set.
     */
    public interface MoreClickListener<T> {
        void onMoreClick(T field, View view);
    }

    /**
     * Needed before onViewAttachedToWindow can change the span of recommendation holders.
     */
    public void setRecyclerView(WdRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

}
