/*
 * Drives a short-video RecyclerView made of title rows and video rows, and any unregistered view
 * type falls back to an empty card layout. Layouts are kept in a view-type map filled from the
 * constructor, and the holder is chosen by the row model's item type. applyVideoUrls fills
 * playback urls, and missing covers, into video models after a batch lookup, then refreshes only
 * the span of rows it touched.
 */
package melrelor.feed2;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BatchVideoUrlBean;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.PersonalVideoModel;
import com.jalnelix.android.wdb.homepage.util.VideoNetworkUtil;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.PersonalVideoViewHolder2;
import com.jalnelix.android.wdb.homepage.viewholder.ShortVideoTitleViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.Map;

public class ShortVideoAdapter extends BaseQuickAdapter<HomeBaseFeedBean> {
    /**
     * Maps view type to layout id; registerLayout creates it lazily because the constructor fills
     * it first.
     */
    protected SparseIntArray layoutIds;

    public ShortVideoAdapter(Context context) {
        mContext = context;
        registerLayouts();
        // 9999 is the fallback key that onCreateDefViewHolder uses for any view type without its
        // own case.
        registerLayout(9999, R.layout.wdb_homepage_empty_card);
    }

    private void registerLayouts() {
        registerLayout(4103, R.layout.wdb_homepage_shortvideo_video);
        registerLayout(58, R.layout.wdb_homepage_shortvideo_title);
    }

    public boolean isEmpty() {
        return mData == null || mData.size() == 0;
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public HomeBaseFeedBean getFeed(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public HomeBaseFeedBean getItem(int position) {
        return getFeed(position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case 4103:
                holder = new PersonalVideoViewHolder2(getItemView(layoutIds.get(viewType), parent));
                break;
            case 58:
                holder = new ShortVideoTitleViewHolder(getItemView(layoutIds.get(viewType), parent));
                break;
            default:
                holder = new BaseViewHolder(getItemView(layoutIds.get(9999), parent));
                break;
        }
        // the title row spans the full width
        setFullSpan(holder, viewType == 58);
        return holder;
    }

    /**
     * A repeated call for the same view type overwrites the earlier layout id.
     */
    protected void registerLayout(int viewType, int layoutId) {
        if (layoutIds == null) {
            layoutIds = new SparseIntArray();
        }
        layoutIds.put(viewType, layoutId);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, HomeBaseFeedBean baseFeedBean, int position) {
        bindViewHolder(baseViewHolder, baseFeedBean, position);
    }

    protected void bindViewHolder(BaseViewHolder holder, HomeBaseFeedBean data, int position) {
        // Only CardViewHolder rows are bound; the plain fallback holder keeps its inflated empty
        // card.
        if (holder instanceof CardViewHolder) {
            ((CardViewHolder) holder).bind(position, holder.itemView, (ViewGroup) holder.itemView.getParent(), data);
        }
    }

    public void applyVideoUrls(BatchVideoUrlBean batchVideoUrlBean) {
        int itemChangeCnt = 10;
        int firstChgPos = -1;
        int lastChgPos = -1;
        // Video id to url map. It must not be null, and an empty map ends the call before any row
        // is touched.
        Map<String, String> vid2url = batchVideoUrlBean.parseUrlMap(false);
        if (vid2url.isEmpty()) {
            return;
        }
        // fill in at most 10 video urls, starting from the top of the list
        for (int i = 0; i < mData.size() && itemChangeCnt > 0; i++) {
            HomeBaseFeedBean feed = mData.get(i);
            // Only PersonalVideoModel rows whose non-empty video id is found in the map count
            // toward the limit of ten.
            if (feed instanceof PersonalVideoModel) {
                PersonalVideoModel personalVideoModel = (PersonalVideoModel) feed;
                if (personalVideoModel.feed != null && !TextUtils.isEmpty(personalVideoModel.feed.videoId)
                        && vid2url.containsKey(personalVideoModel.feed.videoId)) {
                    if (firstChgPos == -1) {
                        firstChgPos = i;
                    }
                    lastChgPos = i;
                    personalVideoModel.feed.videoUrl = vid2url.get(personalVideoModel.feed.videoId);
                    // An existing cover is kept; only an empty cover is derived from the new video
                    // url.
                    if (TextUtils.isEmpty(personalVideoModel.feed.coverUrl)) {
                        personalVideoModel.feed.coverUrl = VideoNetworkUtil.toCoverUrl(personalVideoModel.feed.videoUrl);
                    }
                    itemChangeCnt--;
                }
            }
        }
        if (firstChgPos != -1) {
            // One notify covers the whole span, including unchanged rows in between: changes at 2,
            // 5 and 9 give firstChgPos 2, lastChgPos 9 and a count of 9 - 2 + 1 = 8.
            notifyItemRangeChanged(firstChgPos, lastChgPos - firstChgPos + 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when rows are inserted or removed.
        return position;
    }
}
