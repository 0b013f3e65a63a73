/*
 * Feeds a pull-to-refresh list of followed shops, followed users, section headings, empty-state
 * rows, a load-more row and recommendation cards, and picks each row's layout from the item's card
 * type. Items with card type 7 are recommendation models: a RecommendHolderFactory remaps their
 * own view type and then creates and binds their holders, while other types are built and bound in
 * two matching switches. Taps come back through onClick, the more-menu bottom sheet and the follow
 * button, which hand the item and an action title to ShopEditController along with this adapter as
 * its listener. applyEditAction switches on those same title strings, flips the item's flags, and
 * refreshes or removes its row at its data index plus the header count.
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
import com.jalnelix.android.wdb.business.common.recommend.holder.LiveRoomViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.LiveViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendADViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendBannerViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendCouponViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.RecommendFeedViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.GameAdVideoViewHolder;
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
import com.jalnelix.android.wdb.my.ui.viewholder.CardMenuListener;
import com.jalnelix.android.wdb.my.ui.viewholder.CollectUserViewHolder;
import framework.holder.DefaultHolder;
import melrelor.order.holder.RecommendShopHolder;
import com.jalnelix.android.wdb.my.ui.viewholder.ShopGroupViewHolder;
import com.jalnelix.android.wdb.my.ui.viewholder.ShopNewGroupViewHolder;
import com.jalnelix.android.wdb.my.ui.widget.ShopEditController;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One adapter serves as the click listener for its own rows, the menu listener for group and user
 * holders, and the edit-result listener for ShopEditController.
 */
public class ShopListNewAdapter extends BaseQuickAdapter implements View.OnClickListener,
        CardMenuListener, ShopEditController.EditActionListener {
    /**
     * Receives the load-more row's card and the tapped view; it may stay null, and then a tap only
     * shows the spinner.
     */
    private LoadMoreListener<ShopCard> loadMoreListener;
    /**
     * Set true by a load-more tap and never set back to false inside this class; bindExtra reads
     * it so that a rebound load-more row keeps its spinner.
     */
    public boolean isLoading = false;

    /**
     * A value of 0 selects the people texts in refreshEmptyView; the value is also given to
     * RecommendShopHolder and reported as tabName when type 21 rows are tapped.
     */
    private int tabType;
    /**
     * Group key such as all, special, new, often or promotion; it is given to group, user and
     * recommended-shop holders when they are created and picks the empty-state text.
     */
    String groupType;
    /**
     * Only tested for null: onViewAttachedToWindow changes spans only after setRecyclerView has
     * supplied a view.
     */
    private WdRecyclerView recyclerView;

    /**
     * Every item arriving here is cast to ShopCard, so the data list must hold only ShopCard
     * instances.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object item, int position) {
        bindHolder(baseViewHolder, (ShopCard) item, position);
    }

    public ShopListNewAdapter(int tabType, String groupType) {
        this.tabType = tabType;
        this.groupType = groupType;
    }

    public void setLoadMoreListener(LoadMoreListener<ShopCard> loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Only holders created and empty views built after this call see the new value; rows already
     * on screen are not rebound.
     */
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * Shared by getDefItemViewType, onCreateDefViewHolder and bindHolder, so recommendation
     * holders are created and filled under the same type mapping.
     */
    private RecommendHolderFactory holderFactory = new RecommendHolderFactory();

    /**
     * A card type of 7 marks a recommendation item, whose own viewType goes through the factory's
     * converter: a card with type 7 and viewType v returns typeConvert(v), not 7. Any other card
     * returns its card type unchanged, so those numbers must match the cases in
     * onCreateDefViewHolder.
     */
    @Override
    protected int getDefItemViewType(int position) {
        if (mData.get(position).getCardType() == 7) {
            RecommendItemModelV2 itemModelV2 = (RecommendItemModelV2) mData.get(position);
            return holderFactory.typeConvert.typeConvert(itemModelV2.viewType);
        }
        return mData.get(position).getCardType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Converted recommendation types are tested first so they never reach the switch below;
        // the last argument is handed to the factory along with each holder it builds.
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            return holderFactory.getViewHolder(viewType, parent, LayoutInflater.from(parent.getContext()), "wd_shop_collect_sim_shop");
        }
        // Any type not listed falls through to the plain shop card layout in default.
        switch (viewType) {
            // Types 21 and 25 share one holder class, which gets this adapter as its
            // CardMenuListener and the current groupType.
            case 21:
            case 25:
                return new ShopNewGroupViewHolder(mLayoutInflater, parent, this, groupType);
            case 22:
                return new BaseViewHolder(getItemView(R.layout.wdb_my_view_shop_list_extra, parent));
            case 23:
                return new BaseViewHolder(getItemView(R.layout.wdb_my_view_guess_title, parent));
            case 7:
                return new RecommendViewHolder(parent, mLayoutInflater);
            case 26:
                return new BaseViewHolder(createDividerView());
            case 41:
                return new BaseViewHolder(createSpaceView());
            case 28:
                return new RecommendShopHolder(getItemView(R.layout.wdb_my_shop_collect_recommend_layout, parent), groupType, tabType);
            case 24:
            case 27:
            case 29:
                return new BaseViewHolder(getItemView(R.layout.wdb_my_section_new_view, parent));
            case 31:
                return new CollectUserViewHolder(mLayoutInflater, parent, this, groupType);
            case 30:
                return new BaseViewHolder(getItemView(R.layout.wdb_my_view_shop_nothing, parent));
            default:
                return new DefaultHolder(getItemView(R.layout.wdb_my_view_shop_card, parent));
        }
    }

    /**
     * The width of -1 is MATCH_PARENT, so the divider spans the row and is one pixel tall in a
     * light grey.
     */
    private View createDividerView() {
        View view = new View(mContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, 1));
        view.setBackgroundColor(Color.parseColor("#FFF5F5F5"));
        return view;
    }

    /**
     * A blank full-width gap 10 dp tall, converted to pixels for the current screen density.
     */
    private View createSpaceView() {
        View view = new View(mContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, DensityUtil.dip2px(mContext, 10)));
        return view;
    }


    /**
     * Recommendation rows are detected with the factory's default converter, filled by the
     * factory, and the method returns early. Other rows dispatch on the same view type that chose
     * their holder, so each cast below depends on that type pairing with one card class, for
     * example type 31 with FollowUserModel.
     */
    protected void bindHolder(BaseViewHolder baseViewHolder, ShopCard cardContent, int position) {
        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position))) {
            holderFactory.setData((BaseRecommendViewHolder) baseViewHolder, (RecommendItemModelV2) mData.get(position), false);
            return;
        }

        int itemViewType = getDefItemViewType(position);
        if (itemViewType == 25) {
            ((ShopNewGroupViewHolder) baseViewHolder).bind((RecentShop) cardContent, position);
        } else if (itemViewType == 7) {
            ((RecommendViewHolder) baseViewHolder).setData((RecommendItemModel) cardContent);
        } else if (itemViewType == 22) {
            // Binding this row reads the adapter-wide isLoading flag rather than anything stored
            // on the card.
            bindExtra(baseViewHolder, cardContent);
        } else if (itemViewType == 28) {
            ((RecommendShopHolder) baseViewHolder).bind((RecommendShopResponse.ShopItemListBean) cardContent, position);
        } else if (itemViewType == 27) {
            ((TextView) baseViewHolder.itemView).setText("其他的店");
        } else if (itemViewType == 29) {
            ((TextView) baseViewHolder.itemView).setText("大家都喜欢的好店");
        } else if (itemViewType == 21) {
            ((ShopGroupViewHolder) baseViewHolder).bind((WeiSyveVanItemBean) cardContent, position);
        } else if (itemViewType == 30) {
            // Types 27 and 29 set their heading text in code; type 24 uses the same section layout
            // but keeps the layout's own text.
            bindNothing(baseViewHolder, (ShopNothing) cardContent);
        } else if (itemViewType == 31) {
            ((CollectUserViewHolder) baseViewHolder).bind((FollowUserModel) cardContent, position);
        }
    }

    /**
     * The icon is always set; the title is hidden when it is null or empty; the go button is shown
     * and given a click handler only when needGo is true.
     */
    private void bindNothing(BaseViewHolder baseViewHolder, ShopNothing shopNothing) {
        ImageView imageView = baseViewHolder.itemView.findViewById(R.id.wdb_my_nothing_icon);
        TextView title = baseViewHolder.itemView.findViewById(R.id.wdb_my_nothing_title);
        TextView go = baseViewHolder.itemView.findViewById(R.id.wdb_my_go);
        imageView.setImageResource(shopNothing.icon);
        if (!TextUtils.isEmpty(shopNothing.title)) {
            title.setVisibility(View.VISIBLE);
            title.setText(shopNothing.title);
        } else {
            title.setVisibility(View.GONE);
        }

        if (shopNothing.needGo) {
            go.setVisibility(View.VISIBLE);
            go.setOnClickListener(v -> onGoForLookClick(v));
        } else {
            go.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a click event, then navigates by app URI to the follow page with fixed group and tab
     * ids. It is static because it needs only the view's context.
     */
    private static void onGoForLookClick(View v) {
        WDUT.trackClickEvent("goForLook");
        Nav.from(v.getContext()).toUri("weidianbuyer://wdb/follow?groupId=1&tabId=1");
    }

    /**
     * The more arrow is put back on every bind, and the card is stored as the tag of more_const so
     * onClick can read it back and recognise card type 22.
     */
    private void bindExtra(BaseViewHolder baseViewHolder, ShopCard content) {
        TextView textView = baseViewHolder.itemView.findViewById(R.id.text_extra);
        ProgressBar progressBar = baseViewHolder.itemView.findViewById(R.id.progressBar);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wdb_my_ic_more, 0);
        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        baseViewHolder.itemView.findViewById(R.id.more_const).setTag(content);
        baseViewHolder.itemView.findViewById(R.id.more_const).setOnClickListener(this);
    }

    /**
     * Builds a bottom sheet whose cell titles reflect the item's current state, so the title
     * picked tells applyEditAction which way to flip a flag. Cells carry codes 0 for special
     * follow, 1 for feed shield, 2 for follow and -1 for cancel; other card classes open no sheet.
     */
    @Override
    public void showMoreMenu(View v, ShopCard cardContent) {
        if (cardContent instanceof RecentShop) {
            final RecentShop item = (RecentShop) cardContent;
            try {
                final List<WDBCommonBottomSheet.BottomSheetCellItem> items = new ArrayList<>();
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem(item.specialCollect ? "取消特别关注" : "设置特别关注",
                        !item.specialCollect ? "可以第一时间收到TA的上新提醒" : "取消后就不能收到TA的上新提醒了哦", 0));
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem(item.feedShield ? "取消屏蔽TA的动态" : "屏蔽TA的动态",
                        !item.feedShield ? "屏蔽后，你将不会在“入坑-关注”页面看到TA的新动态" : "", 1));
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem(((RecentShop) cardContent).isCollect ? "取消关注" : "关注", 2));
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem("取消", -1));

                WDBCommonBottomSheet.Builder builder = new WDBCommonBottomSheet.Builder(mContext);
                builder.itemList(items);
                builder.onClickListener(new WDBCommonBottomSheet.onClickListener() {
                    @Override
                    public boolean onClick(int position) {
                        // Cancel closes the sheet without any action; the remaining codes 0 to 2
                        // match the list indexes because all four cells are present.
                        if (position == -1) return true;
                        ShopEditController.handleAction(position, (Activity) mContext,
                                items.get(position).titleString.toString(), item, item.baseShop.shopId, 0, ShopListNewAdapter.this);
                        return true;
                    }
                });
                builder.build().show();
            } catch (IllegalStateException e) {
                // the sheet could not be shown; ignore
            }
        } else if (cardContent instanceof FollowUserModel) {
            final FollowUserModel item = (FollowUserModel) cardContent;
            try {
                final List<WDBCommonBottomSheet.BottomSheetCellItem> items = new ArrayList<>();
                // Users who are only buyers get no special-follow cell, so the list holds three
                // cells instead of four.
                if (!item.feed.onlyBuyer) {
                    items.add(new WDBCommonBottomSheet.BottomSheetCellItem(item.feed.specialFavorite ? "取消特别关注" : "设置特别关注",
                            !item.feed.specialFavorite ? "可以第一时间收到TA的上新提醒" : "取消后就不能收到TA的上新提醒了哦", 0));
                }
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem(item.feed.feedShield ? "取消屏蔽TA的动态" : "屏蔽TA的动态",
                        !item.feed.feedShield ? "屏蔽后，你将不会在“入坑-关注”页面看到TA的新动态" : "", 1));
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem(((FollowUserModel) cardContent).isCollect ? "取消关注" : "关注", 2));
                items.add(new WDBCommonBottomSheet.BottomSheetCellItem("取消", -1));

                WDBCommonBottomSheet.Builder builder = new WDBCommonBottomSheet.Builder(mContext);
                builder.itemList(items);
                builder.onClickListener(new WDBCommonBottomSheet.onClickListener() {
                    @Override
                    public boolean onClick(int position) {
                        if (position == -1) return true;
                        // The -1 test treats position as a cell code. When onlyBuyer removes the
                        // first cell, codes 1 and 2 sit at list indexes 0 and 1, so subtracting
                        // one finds the title that was tapped.
                        ShopEditController.handleAction(position, (Activity) mContext,
                                items.get(item.feed.onlyBuyer ? position - 1 : position).titleString.toString(), item, item.feed.shopId, 0, ShopListNewAdapter.this);
                        return true;
                    }
                });
                builder.build().show();
            } catch (IllegalStateException e) {
                // the sheet could not be shown; ignore
            }
        }
    }

    /**
     * The direct follow button passes -1 as the position and the fixed title 关注, the same string
     * that applyEditAction's follow case handles by flipping isCollect.
     */
    @Override
    public void onFollowClick(View v, ShopCard cardContent) {
        if (cardContent instanceof RecentShop) {
            final RecentShop item = (RecentShop) cardContent;
            ShopEditController.handleAction(-1, (Activity) mContext, "关注", item, item.baseShop.shopId, 0, ShopListNewAdapter.this);
        } else if (cardContent instanceof FollowUserModel) {
            final FollowUserModel item = (FollowUserModel) cardContent;
            ShopEditController.handleAction(-1, (Activity) mContext, "关注", item, item.feed.shopId, 0, ShopListNewAdapter.this);
        }
    }

    /**
     * Handles taps from the load-more row and from shop rows. A view with no ShopCard tag is
     * ignored; the tag's card type picks the branch, and the view id picks the action inside it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        ShopCard contentCard = (ShopCard) v.getTag();
        if (contentCard == null) return;
        //收藏页额外
        if (contentCard.getCardType() == 22) {
            if (id == R.id.more_const) {
                // Stops repeated taps from starting a second load while one is pending. The
                // spinner is shown and the arrow removed at once, before the listener replies.
                if (isLoading) return;
                isLoading = true;
                ProgressBar progressBar = v.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.VISIBLE);
                TextView textView = v.findViewById(R.id.text_extra);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore(contentCard, v);
                }
            }
        } else if (contentCard.getCardType() == 21
                || contentCard.getCardType() == 25) {
            // This cast relies on every card with type 21 or 25 being a RecentShop.
            RecentShop recentShop = (RecentShop) contentCard;

            // A row without a base shop has no shop id to route with, so the tap is dropped.
            if (recentShop.baseShop == null) return;

            // The logo and news text open the shop's new-items list. Tracking sends tabName 0 for
            // type 25 and tabType otherwise, and positionIndex is the data-list index without the
            // header offset.
            if (id == R.id.wdiv_goods_logo || id == R.id.txt_goods_news) {
                String shopId = recentShop.baseShop.shopId;
                String adsk = recentShop.baseShop.adsk;
                Nav.from(v.getContext()).toUri("weidianbuyer://wdb/shop_new_list?shopId=" + shopId + "&adsk=" + adsk);
                HashMap<String, Object> map = new HashMap<>(5);
                map.put("shopId", recentShop.baseShop.shopId);
                map.put("tabName", contentCard.getCardType() == 25 ? 0 : tabType);
                map.put("adsk", recentShop.baseShop.adsk);
                map.put("positionIndex", mData.indexOf(recentShop));
                map.put("adContent", 0);
                WDUT.trackClickEvent("collect_shop_new", map);
            } else if (id == R.id.btn_more) {
                showMoreMenu(v, recentShop);
            } else {
                // Any other view in the row opens the shop detail page with shop_id and adsk, then
                // logs the same fields as the news tap under a different event name.
                Map<String, String> base = new HashMap<>(3);
                base.put("shop_id", recentShop.baseShop.shopId);
                base.put("adsk", recentShop.baseShop.adsk);
                WDBRoute.shopDetail(v.getContext(), base);
                HashMap<String, Object> map = new HashMap<>(5);
                map.put("shopId", recentShop.baseShop.shopId);
                map.put("tabName", contentCard.getCardType() == 25 ? 0 : tabType);
                map.put("adsk", recentShop.baseShop.adsk);
                map.put("positionIndex", mData.indexOf(recentShop));
                map.put("adContent", 0);
                WDUT.trackClickEvent("collect_shop_shop", map);
            }
        }
    }

    /**
     * indexOf finds the first equal card, and adding the header count turns the data index into an
     * adapter position: data index 2 with one header notifies position 3. A card not in the list
     * is ignored.
     */
    public void removeCard(ShopCard contentCard) {
        int position = mData.indexOf(contentCard);
        if (position >= 0) {
            mData.remove(contentCard);
            notifyItemRemoved(position + getHeaderLayoutCount());
        }
    }

    /**
     * Uses the same position mapping as removeCard, but the card stays in the list and only its
     * row is rebound.
     */
    public void notifyCardChanged(ShopCard contentCard) {
        int position = mData.indexOf(contentCard);
        if (position >= 0) {
            notifyItemChanged(position + getHeaderLayoutCount());
        }
    }

    /**
     * Dispatches by the card's class; a card of any other class, or an action title that no case
     * matches, changes nothing.
     */
    @Override
    public void applyEditAction(ShopCard contentCard, String actionName) {
        if (contentCard instanceof RecentShop) {
            applyRecentShopAction((RecentShop) contentCard, actionName);
        } else if (contentCard instanceof WeiSyveVanItemBean) {
            applyWeiShopAction((WeiSyveVanItemBean) contentCard, actionName);
        } else if (contentCard instanceof FollowUserModel) {
            applyFollowUserAction((FollowUserModel) contentCard, actionName);
        }
    }

    /**
     * Each case flips its flag rather than setting it, so it assumes the title came from the
     * item's current state. Setting special follow also marks the user as followed, and
     * unfollowing clears special follow.
     */
    private void applyFollowUserAction(FollowUserModel item, String actionName) {
        switch (actionName) {
            case "取消特别关注":
                item.feed.specialFavorite = !item.feed.specialFavorite;
                notifyCardChanged(item);
                break;
            case "设置特别关注":
                item.isCollect = true;
                item.feed.specialFavorite = !item.feed.specialFavorite;
                notifyCardChanged(item);
                break;
            case "取消屏蔽TA的动态":
            case "屏蔽TA的动态":
                item.feed.feedShield = !item.feed.feedShield;
                notifyCardChanged(item);
                break;
            case "取消关注":
                item.isCollect = !item.isCollect;
                item.feed.specialFavorite = false;
                notifyCardChanged(item);
                break;
            case "关注":
                item.isCollect = !item.isCollect;
                notifyCardChanged(item);
                break;
        }
    }

    /**
     * Here unfollowing removes the card from the list unless isAdShop is true, in which case the
     * row stays and is only rebound.
     */
    private void applyWeiShopAction(WeiSyveVanItemBean weiShopBean, String actionName) {
        switch (actionName) {
            case "取消特别关注":
            case "设置特别关注":
                weiShopBean.specialCollect = !weiShopBean.specialCollect;
                notifyCardChanged(weiShopBean);
                break;
            case "取消屏蔽TA的动态":
            case "屏蔽TA的动态":
                weiShopBean.feedShield = !weiShopBean.feedShield;
                notifyCardChanged(weiShopBean);
                break;
            case "取消关注":
                weiShopBean.hasFavorite = !weiShopBean.hasFavorite;
                if (weiShopBean.isAdShop) {
                    notifyCardChanged(weiShopBean);
                } else {
                    removeCard(weiShopBean);
                }
                break;
            case "关注":
                weiShopBean.hasFavorite = !weiShopBean.hasFavorite;
                notifyCardChanged(weiShopBean);
                break;
        }
    }

    /**
     * Same rules as for followed users but on RecentShop fields: special follow implies follow,
     * unfollowing clears special follow, and each flag is flipped.
     */
    private void applyRecentShopAction(RecentShop item, String actionName) {
        switch (actionName) {
            case "取消特别关注":
                item.specialCollect = !item.specialCollect;
                notifyCardChanged(item);
                break;
            case "设置特别关注":
                item.isCollect = true;
                item.specialCollect = !item.specialCollect;
                notifyCardChanged(item);
                break;
            case "取消屏蔽TA的动态":
            case "屏蔽TA的动态":
                item.feedShield = !item.feedShield;
                notifyCardChanged(item);
                break;
            case "取消关注":
                item.specialCollect = false;
                item.isCollect = !item.isCollect;
                notifyCardChanged(item);
                break;
            case "关注":
                item.isCollect = !item.isCollect;
                notifyCardChanged(item);
                break;
        }
    }

    @Override
    protected boolean isFullSpan(int position) {
        // Positions past the data (footers) and all but type 7 items take the whole row
        return position >= mData.size() || getDefItemViewType(position) != 7;
    }

    /**
     * Replaces the whole data set with a single empty-state card: tabType 0 uses the people texts,
     * and any other tab uses the shop texts.
     */
    public void refreshEmptyView() {
        if (tabType == Integer.parseInt("0")) {
            showCollectEmpty();
        } else {
            showGroupEmpty();
        }
    }

    /**
     * groupType must not be null, because a switch on a null String throws NullPointerException.
     * An unknown group gets the icon with an empty title, which bindNothing hides; only the all
     * case passes true as the third argument, for the go button.
     */
    private void showGroupEmpty() {
        List<ShopNothing> nothingList = new ArrayList<>();
        switch (groupType) {
            case "all":
                nothingList.add(new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "你还没有关注任何店铺哦，\n快去逛逛吧～", true));
                break;
            case "special":
                nothingList.add(new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "你还没有特别关注的店铺哦～"));
                break;
            case "new":
                nothingList.add(new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "最近没有上新的店铺，\n去看看别的吧～"));
                break;
            case "often":
                nothingList.add(new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "世界那么大，\n再忙也要到处逛逛～"));
                break;
            case "promotion":
                nothingList.add(new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "你关注的店铺近期无活动，\n逛逛别的吧～"));
                break;
            default:
                nothingList.add(new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, ""));
        }
        setNewData2(nothingList);
    }

    /**
     * Only the all and special groups have texts here; any other group falls back to the icon with
     * no title.
     */
    private void showCollectEmpty() {
        List<ShopNothing> nothingList = new ArrayList<>();
        switch (groupType) {
            case "all":
                nothingList.add(new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "你还没有关注任何人哦，\n快去逛逛吧～", true));
                break;
            case "special":
                nothingList.add(new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, "你还没有特别关注的人哦～"));
                break;
            default:
                nothingList.add(new ShopNothing(com.fenvolin.qualator.buyer.R.drawable.wdb_not_found, ""));
        }
        setNewData2(nothingList);
    }

    /**
     * Called with the load-more row's card and its clicked view, after isLoading has been set and
     * the spinner shown.
     */
    public interface LoadMoreListener<T> {
        void onLoadMore(T bizData, View v);
    }

    /**
     * isFullSpan answers true for every type but 7, which covers the converted recommendation
     * types. For the listed recommendation holder classes in a staggered grid, this hook clears
     * full span on each attach so those cards sit in a single column; nothing changes until
     * setRecyclerView has been called.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && recyclerView != null) {
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                if (holder instanceof StaggeredRecommendV1ViewHolder || holder instanceof RecommendBannerViewHolder || holder instanceof RecommendADViewHolder || holder instanceof LiveRoomViewHolder
                        || holder instanceof LiveViewHolder || holder instanceof FilterViewHolder || holder instanceof RecommendFeedViewHolder || holder instanceof GameAdVideoViewHolder || holder instanceof RecommendCouponViewHolder) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(false);
                }
            }
        }
    }

    /**
     * Must be called before onViewAttachedToWindow will change spans; the view is stored, but only
     * whether it is present is checked.
     */
    public void setRecyclerView(WdRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
