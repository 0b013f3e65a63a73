/*
 * An adapter for a RecyclerView that shows goods rows for a live room, with an optional pinned top
 * card held at index 0 of mData. Each row's cardType is its view type. Normal and top rows both
 * get a LiveGoodsHolder with the shared selection listener. Binding passes the holder a countdown
 * index (0 for the top card), a last-row flag, the source page and a top flag. setTopGoods adds,
 * replaces or removes the card at index 0. addData2 appends pages after it, and resetTopGoods
 * drops every row except that card. Each of these calls notifyDataSetChanged after it changes
 * mData.
 */
package melrelor.adapter2;

import java.util.List;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.BaseLiveListBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveTopGoodsBean;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import melrelor.holder3.LiveGoodsHolder;

public class GoodsAdapter extends BaseQuickAdapter<BaseLiveListBean> {
    /**
     * 来源页
     */
    private String sourcePage;
    /**
     * Handed to each LiveGoodsHolder when the holder is constructed, so holders built before a
     * later setListener call keep the value they were given.
     */
    private GoodsSelectListener listener;
    /**
     * The card that setTopGoods and resetTopGoods keep at index 0 of mData; null means the list
     * has no top card.
     */
    private LiveTopGoodsBean topGoods;

    @Override
    protected void convert(BaseViewHolder holder, BaseLiveListBean item, int position) {
        convertLiveItem(holder, item, position);
    }

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    public void setListener(GoodsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Positions outside mData give -1, which is not a goods type, so onCreateDefViewHolder
        // passes it to the base class.
        if (position >= 0 && position < mData.size()) {
            BaseLiveListBean item = getItem(position);
            return item.cardType;
        }
        return -1;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Both card types share one holder and one layout; whether a row is the top card is
        // decided later, at bind time.
        if (viewType == BaseLiveListBean.TYPE_ITEM || viewType == BaseLiveListBean.TYPE_TOP_ITEM) {
            return new LiveGoodsHolder(getItemView(R.layout.wdb_live_single_item_layout, parent), listener);
        }
        return super.onCreateDefViewHolder(parent, viewType);
    }

    protected void convertLiveItem(BaseViewHolder holder, BaseLiveListBean item, int position) {
        if (holder instanceof LiveGoodsHolder) {
            // The top card gets index 0, and other rows count down from the list size: with a top
            // card plus 4 rows (size 5), position 1 gets 4 and position 4 gets 1. Only position 4
            // gets the last-row flag.
            boolean isTopGoods = item.cardType == BaseLiveListBean.TYPE_TOP_ITEM;
            ((LiveGoodsHolder) holder).bind((LiveGoodsBean) item,
                    isTopGoods ? 0 : getReverseIndex(position),
                    position == mData.size() - 1,
                    sourcePage,
                    isTopGoods);
        }
    }

    private int getReverseIndex(int position) {
        // Position 0 maps to mData.size() and the last position maps to 1, so adding rows at the
        // end shifts every earlier row's number.
        return mData.size() - position;
    }

    /**
     * 设置带货置顶卡片
     */
    public void setTopGoods(LiveGoodsBean item) {
        LiveTopGoodsBean oldTopGoods = topGoods;
        LiveTopGoodsBean newTopGoods = null;
        // An item that is null or has an empty item id counts as a request to clear the top card.
        if (item != null && !TextUtils.isEmpty(item.getItemId())) {
            // A bean that is already a LiveTopGoodsBean is used as given; any other bean is copied
            // field by field, and the copy goes into mData.
            newTopGoods = item instanceof LiveTopGoodsBean ? (LiveTopGoodsBean) item : toTopGoods(item);
        }
        topGoods = newTopGoods;
        // Only three transitions change mData. If there was no old card and there is no new one,
        // nothing is changed and nothing is notified.
        if (oldTopGoods == null && newTopGoods != null) {
            // 不存在老置顶商品，需要新增
            mData.add(0, newTopGoods);
            notifyDataSetChanged();
        } else if (oldTopGoods != null && newTopGoods == null) {
            // 存在老置顶商品，需要删除
            if (!mData.isEmpty()) {
                // The isEmpty guard keeps remove(0) from throwing if mData was emptied while
                // topGoods still held a card.
                mData.remove(0);
            }
            notifyDataSetChanged();
        } else if (oldTopGoods != null && newTopGoods != null) {
            // 存在老置顶商品，新置顶商品需要替换老置顶商品
            mData.set(0, newTopGoods);
            // Relies on index 0 still holding the old card, so the new card overwrites it and no
            // second row is added.
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a page of goods rows after those shown (and after the top card).
     */
    public void addData2(List<? extends BaseLiveListBean> goods) {
        // A null or empty page returns early, without a redraw.
        if (goods == null || goods.isEmpty()) {
            return;
        }
        // New rows go to the end, so a top card at index 0 stays first.
        mData.addAll(goods);
        notifyDataSetChanged();
    }

    public LiveTopGoodsBean getTopGoods() {
        return topGoods;
    }

    public void resetTopGoods() {
        LiveTopGoodsBean topGoodsBean = topGoods;
        // The old rows are dropped and only the top card is put back. For example, a top card plus
        // 20 rows becomes a single row, and with no top card the list ends empty.
        mData.clear();
        if (topGoodsBean != null) {
            mData.add(topGoodsBean);
        }
        notifyDataSetChanged();
    }

    private LiveTopGoodsBean toTopGoods(LiveGoodsBean item) {
        // Copies each listed LiveGoodsBean field into a new LiveTopGoodsBean. A field that is not
        // listed here is not carried to the pinned card. isPlaying is copied as a field, not
        // through a setter.
        LiveTopGoodsBean topGoodsBean = new LiveTopGoodsBean();
        topGoodsBean.setItemId(item.getItemId());
        topGoodsBean.setShopId(item.getShopId());
        topGoodsBean.setItemName(item.getItemName());
        topGoodsBean.setImgHead(item.getImgHead());
        topGoodsBean.setPrice(item.getPrice());
        topGoodsBean.setMinPrice(item.getMinPrice());
        topGoodsBean.setMaxPrice(item.getMaxPrice());
        topGoodsBean.setPromotionPrice(item.getPromotionPrice());
        topGoodsBean.setMinPromotionPrice(item.getMinPromotionPrice());
        topGoodsBean.setMaxPromotionPrice(item.getMaxPromotionPrice());
        topGoodsBean.setPointPrice(item.getPointPrice());
        topGoodsBean.setPoint(item.getPoint());
        topGoodsBean.setMinPoint(item.getMinPoint());
        topGoodsBean.setMinPointPrice(item.getMinPointPrice());
        topGoodsBean.setMaxPoint(item.getMaxPoint());
        topGoodsBean.setMaxPointPrice(item.getMaxPointPrice());
        topGoodsBean.setSold(item.getSold());
        topGoodsBean.setStock(item.getStock());
        topGoodsBean.setStatus(item.getStatus());
        topGoodsBean.setEndTime(item.getEndTime());
        topGoodsBean.setIndex(item.getIndex());
        topGoodsBean.setJumpDetail(item.isJumpDetail());
        topGoodsBean.setPromotionTag(item.getPromotionTag());
        topGoodsBean.setPromotionExpire(item.getPromotionExpire());
        topGoodsBean.setOperate(item.getOperate());
        topGoodsBean.setItemType(item.getItemType());
        topGoodsBean.setItemGuessCpsFee(item.getItemGuessCpsFee());
        topGoodsBean.setFeeRatio(item.getFeeRatio());
        topGoodsBean.setH5ItemUrl(item.getH5ItemUrl());
        topGoodsBean.setLiveId(item.getLiveId());
        topGoodsBean.setIsReplay(item.getIsReplay());
        topGoodsBean.setLiveName(item.getLiveName());
        topGoodsBean.setLiveStatus(item.getLiveStatus());
        topGoodsBean.setRoomId(item.getRoomId());
        topGoodsBean.setItemExplainState(item.getItemExplainState());
        topGoodsBean.setItemExplainUrl(item.getItemExplainUrl());
        topGoodsBean.setExplaining(item.getExplaining());
        topGoodsBean.isPlaying = item.isPlaying;
        return topGoodsBean;
    }

    public interface GoodsSelectListener {
        void onGoodsSelected(LiveGoodsBean goods);
    }
}
