/*
 * Feeds recommendation cards into a two-column staggered vlayout grid, picking one of three holder
 * kinds per item. getItemViewType maps red envelope entries to 402, types that
 * RecommendHolderFactory recognizes to their converted types, and everything else to 403.
 * createHolder and bindHolder branch on the same values in the same order. Every constructor
 * registers the adapter with WDMessager, so removeNegativeCommodity can drop an item when an
 * "event_commodity_negative" message comes from the same activity. appendItems and replaceItems
 * filter through the factory and edit the shared items list in place.
 */
package com.jalnelix.transaction.cart.adapter.cart;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.BaseLayoutHelper;
import com.alibaba.android.vlayout.layout.StaggeredGridLayoutHelper;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.recommend.envelope.NewRedEnvelopeViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.BaseRecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.StaggeredRecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.message.CommodityNegativeEvent;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.cart.model.RedEnvelopeDO;

import java.util.Iterator;
import java.util.List;

public class RecommendAdapter extends DelegateAdapter.Adapter {

    /**
     * Set only by the three-argument constructor; it is called when a red envelope card is tapped.
     */
    protected ShoppingCartConstant.CartActionListener listener;
    /**
     * The caller's list, mutated in place by append, replace, envelope removal and negative
     * events, so it must be non-null and modifiable.
     */
    public List<RecommendItemModel> items;
    private boolean showTopPadding;
    /**
     * Both flags are read only in onCreateLayoutHelper, so they affect the layout only when a
     * helper is created after they are set.
     */
    private boolean showBackground;

    /**
     * Passed to factory-built holders when they are created, so it must be set before those
     * holders exist.
     */
    private String sourceName;

    /**
     * Its toString() is matched against negative events. The one-argument constructor leaves it
     * null, so with that constructor no item is ever removed that way.
     */
    private Context context;

    /**
     * holder 类型转化器
     */
    private RecommendHolderFactory holderFactory = new RecommendHolderFactory();



    public RecommendAdapter(ShoppingCartConstant.CartActionListener listener, List<RecommendItemModel> items, Context activity) {
        try {
            this.listener = listener;
            this.items = items;
            this.context = activity;
        } finally {
            // Registration is what lets removeNegativeCommodity receive messages; each constructor
            // does it.
            WDMessager.getInstance().register(this);
        }
    }

    public RecommendAdapter(List<RecommendItemModel> items) {
        try {
            this.items = items;
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    public RecommendAdapter(List<RecommendItemModel> items,Context activity) {
        try {
            this.items = items;
            this.context = activity;
        } finally {
            WDMessager.getInstance().register(this);
        }
    }



    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * A null list is ignored with no refresh; otherwise items the factory cannot render are
     * dropped before appending.
     */
    public void appendItems(List<RecommendItemModel> items) {
        if(items == null){
            return;
        }
        this.items.addAll(holderFactory.filterUnknownItem(items));
        notifyDataSetChanged();
    }

    public void replaceItems(List<RecommendItemModel> items) {
        if(items == null){
            return;
        }
        // Clearing first means an empty argument empties the grid, while null leaves it unchanged.
        this.items.clear();
        this.items.addAll(holderFactory.filterUnknownItem(items));
        notifyDataSetChanged();
    }

    public void setShowTopPadding(boolean showTopPadding ){
        this.showTopPadding = showTopPadding;
        notifyDataSetChanged();
    }


    public void setShowBackground(boolean showBackground ){
        this.showBackground = showBackground;
    }


    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // Both sides get 7 dp of padding, converted to pixels with the application context.
        int padding = DensityUtils.dip2px(AppUtil.getAppContext(), 7);
        StaggeredGridLayoutHelper helper =  new StaggeredGridLayoutHelper(2);

        helper.setPaddingLeft(padding);
        helper.setPaddingRight(padding);

        if (showTopPadding){
            helper.setPaddingTop(padding);
        }
        // Runs after the top-padding branch, so with both flags set the top padding is 10 dp, not
        // 7. The bind listener also gives the section's layout view a rounded background.
        if (showBackground){
            helper.setPaddingTop(DensityUtils.dip2px(AppUtil.getAppContext(), 10));
            helper.setLayoutViewBindListener(new BaseLayoutHelper.LayoutViewBindListener() {
                @Override
                public void onBind(View view, BaseLayoutHelper layoutHelper) {
                    view.setBackgroundResource(R.drawable.lib_transaction_bg_recommend_radius);
                }
            });
        }

        return helper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder rvHolder, final int position) {
        final BaseViewHolder holder = (BaseViewHolder) rvHolder;
        bindHolder(holder, position);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {

        // Same order as bindHolder: factory types first, then every type other than 402, including
        // 403, gets the V1 holder.
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            return holderFactory.getViewHolder(viewType, parent, LayoutInflater.from(parent.getContext()), sourceName);
        }else if (viewType != 402) {
            return new StaggeredRecommendV1ViewHolder(parent, LayoutInflater.from(parent.getContext()));
        }else {
            NewRedEnvelopeViewHolder holder = new NewRedEnvelopeViewHolder(parent, LayoutInflater.from(parent.getContext()));
            // Tapping the envelope calls listener.goToGuessLike on the listener given to the
            // three-argument constructor.
            holder.load("vcart", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.goToGuessLike();
                }
            });
            holder.setMargin(true);
            return holder;
        }
    }

    public void bindHolder(BaseViewHolder holder, final int position) {
        if (holderFactory.typeConvert.isRecommendConvertType(getItemViewType(position))) {
            holderFactory.setData((BaseRecommendViewHolder)holder, items.get(position), true);
        } else if (getItemViewType(position) != 402) {
            ((StaggeredRecommendV1ViewHolder)holder).setData((RecommendItemModel) items.get(position));
        } else {
            // a hidden red envelope card is removed from the list shortly afterwards
            if (holder.itemView.getVisibility() == View.GONE) {
                // Removal is posted 200 ms later because RecyclerView does not allow adapter data
                // to change while it is binding or laying out. The card is removed by reference,
                // since the list may have changed in the meantime.
                final RecommendItemModel envelope = items.get(position);
                holder.itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the card is bound twice while hidden, two removals are posted. The
                        // second finds nothing, remove returns false, and no refresh runs.
                        if (!CollectionUtil.isEmpty(items)) {
                            try {
                                if (items.remove(envelope)) {
                                    notifyDataSetChanged();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                },200);
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The envelope check comes first; an element matching neither branch, such as null, gets
        // 403.
        if (items.get(position) instanceof RedEnvelopeDO) {
            return 402;
        }else if (items.get(position) instanceof RecommendItemModel) {
            if (holderFactory.typeConvert.isRecommendType(items.get(position))) {
                return holderFactory.typeConvert.typeConvert(((RecommendItemModel) items.get(position)).viewType);
            } else {
                return 403;
            }
        } else {
            return 403;
        }
    }

    @WDSubscribe(route = "event_commodity_negative")
    public void removeNegativeCommodity(WDMessage message) {

        CommodityNegativeEvent event = (CommodityNegativeEvent) message.getValue();
        String activityString = event.activityString;
        String negativeId = event.itemId;
        // Compares against the activity's toString(), so only adapters in the activity that raised
        // the event react. An empty activityString or a null context skips the event.
        if (!TextUtils.isEmpty(activityString) && context != null && activityString.equals(context.toString())) {
            for (Iterator<RecommendItemModel> iterator = items.iterator(); iterator.hasNext(); ) {
                RecommendItemModel item = iterator.next();
                if (item instanceof RecommendItemModel) {
                    String id = item.itemId;
                    if (!TextUtils.isEmpty(id) && id.equals(negativeId)) {
                        // Removes only the first item with that id and returns at once, so the
                        // iterator is not used after the list changes.
                        iterator.remove();
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }


}
