/*
 * Adapts a list of home-feed beans into recycler rows. The constructor registers a layout for each
 * known view type in a sparse array, with type 9999 as the empty-card fallback. Each bean's item
 * type picks a holder in onCreateDefViewHolder, and binding is passed on to FeedViewHolder.bind.
 * applyVideoUrls writes fetched video URLs into matching models in list order and then refreshes
 * only the changed span of rows.
 */
package com.jalnelix.android.wdb.homepage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BatchVideoUrlBean;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.PersonalVideoModel;
import com.jalnelix.android.wdb.homepage.util.VideoCoverUtil;
import com.jalnelix.android.wdb.homepage.viewholder.FeedViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.HomeDividerCardAssembler;
import com.jalnelix.android.wdb.homepage.viewholder.ShortVideoVideoCardVH;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.Map;

public class ShortVideoListAdapter extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder holder, Object data, int index) {
        // Every item is cast to HomeBaseFeedBean, so the data list must hold only that type.
        bindFeedViewHolder(holder,(HomeBaseFeedBean) data,index);

    }

    @Override
    public Object getItem(int position) {
        // Delegates to the range-checked lookup, so an out-of-range position returns null instead
        // of throwing.
        return getFeedItem(position);
    }


    public ShortVideoListAdapter(Context context) {
        mContext = context;
        registerItemLayouts();
        // The empty-card layout is stored under 9999, which is the key the default branch of
        // onCreateDefViewHolder reads.
        registerLayout(9999, R.layout.wdb_homepage_empty_card);
    }
    private void registerItemLayouts() {
        registerLayout(4103, R.layout.wdb_homepage_shortvideo_video);
        registerLayout(58, R.layout.wdb_homepage_shortvideo_title);
    }

    public boolean isDataEmpty() {
        return mData == null || mData.size() == 0;
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public HomeBaseFeedBean getFeedItem(int position) {
        HomeBaseFeedBean homeBaseFeedBean = null;
        // Returns null when the list is null or the position falls outside 0 to size - 1.
        if (mData != null && position >= 0 && position < mData.size()) {
            homeBaseFeedBean = (HomeBaseFeedBean) mData.get(position);
        }
        return homeBaseFeedBean;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The bean's own item type is the view-type key, so it should be one of the registered
        // types, 4103 or 58.
        return ((HomeBaseFeedBean) mData.get(position)).getItemType();
    }


    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case 4103:
                holder = new ShortVideoVideoCardVH(getItemView(viewTypeLayouts.get(viewType), parent));
                break;
            case 58:
                holder = new HomeDividerCardAssembler(getItemView(viewTypeLayouts.get(viewType), parent));
                break;
            default:
                // Any unregistered type is shown with the empty-card layout rather than failing to
                // inflate.
                holder = new BaseViewHolder(getItemView(viewTypeLayouts.get(9999), parent));
                break;
        }
        // Only holders of type 58 request full span.
        setFullSpan(holder, viewType == 58);
        return holder;
    }



    protected void registerLayout(int layoutType, int layoutResId) {
        // The field has no initializer, so the array is created on the first registration.
        if (viewTypeLayouts == null) {
            viewTypeLayouts = new SparseIntArray();
        }
        viewTypeLayouts.put(layoutType, layoutResId);
    }

    protected void bindFeedViewHolder(BaseViewHolder viewHolder, final HomeBaseFeedBean homeBaseFeedBean, int position) {
        // Holders that are not FeedViewHolder instances are left unbound.
        if (!(viewHolder instanceof FeedViewHolder)) {
            return;
        }
        FeedViewHolder feedViewHolder = (FeedViewHolder) viewHolder;
        int pos = position;
        View itemView = viewHolder.itemView;
        ViewGroup parent = (ViewGroup) viewHolder.itemView.getParent();
        feedViewHolder.bind(pos,itemView,parent,homeBaseFeedBean);
    }

    /**
     * 批量填充视频url，每次最多填充10个
     */
    public void applyVideoUrls(BatchVideoUrlBean models) {
        // When no URLs come back, no row is changed or notified.
        Map<String, String> urlMap = models.parseUrlMap(false);
        if (urlMap.isEmpty()) {
            return;
        }
        int applyCount = 10;
        int startIndex = -1;
        int endIndex = -1;
        // Rows are scanned from the top, and the loop stops after ten matches. For example,
        // matches at rows 2, 5 and 9 give start 2, end 9 and a range of 8 rows, including the five
        // rows in between that did not change.
        for (int i = 0; i < mData.size() && applyCount > 0; i++) {

            Object data = mData.get(i);

            if (data instanceof PersonalVideoModel) {
                PersonalVideoModel model = (PersonalVideoModel) data;
                if (model.feed != null && !TextUtils.isEmpty(model.feed.videoId) && urlMap.containsKey(model.feed.videoId)) {
                    applyCount--;
                    if (startIndex == -1)
                        startIndex = i;
                    endIndex = i;
                    model.feed.videoUrl = urlMap.get(model.feed.videoId);
                    // A cover already set is kept; otherwise one is derived from the new video
                    // URL.
                    if (TextUtils.isEmpty(model.feed.coverUrl)) {
                        model.feed.coverUrl = VideoCoverUtil.getVideoCoverUrl(model.feed.videoUrl);
                    }
                }
            }
        }
        if (startIndex != -1) {
            // Notifies the span from the first to the last updated row; nothing is notified when
            // no model matched.
            notifyItemRangeChanged(startIndex, endIndex - startIndex + 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so a row keeps its id only while it stays at the same position.
        return position;
    }
    protected SparseIntArray viewTypeLayouts;
}
