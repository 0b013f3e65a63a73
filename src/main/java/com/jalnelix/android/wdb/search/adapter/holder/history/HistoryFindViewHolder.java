/*
 * Shows a titled two-column grid of up to eight suggested search keywords, plus a refresh icon
 * that fetches a new set. A refresh click sets the loading flag and reads the PRODUCT search
 * cache. The cached suggestion names are then sent as recent keywords in a topic-list request. A
 * successful reply with a searchFound section goes back through bind, which replaces discoverList
 * and redraws the grid. The inner KeywordAdapter renders discoverList directly, so bind and the
 * adapter share that field. Tapping a keyword logs a click event, then opens the keyword's jump
 * URL or starts a search in the hosting SearchNewActivity.
 */
package com.jalnelix.android.wdb.search.adapter.holder.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.ScreenUtils;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.activity.SearchNewActivity;
import com.jalnelix.android.wdb.search.model.request.ProcessRequest;
import com.jalnelix.android.wdb.search.model.response.SearchSuggestBean;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.util.SuggestCacheUtil;
import com.jalnelix.android.wdb.search.util.SearchCacheAgent;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.track2.SearchSource;

public class HistoryFindViewHolder extends BaseViewHolder{

    TextView titleView;
    VIcon refreshIcon;
    RecyclerView flowRecyclerView;

    /**
     * Backing list for KeywordAdapter. bind assigns either the model's own list or a capped copy,
     * and never leaves it null.
     */
    private List<TopicListModel.SearchDiscoverBean> discoverList;
    /**
     * True from a refresh click until the topic request succeeds or fails. While it is set,
     * further refresh clicks are ignored, so only one click-started refresh runs at a time.
     */
    private boolean loading = false;


    public HistoryFindViewHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_history_find, parent, false));
        titleView = itemView.findViewById(R.id.search_history_title);
        refreshIcon = itemView.findViewById(R.id.search_refresh);
        refreshIcon.setSize(18);
        refreshIcon.setColor(Color.parseColor("#999999"));
        refreshIcon.setIconData("&#xe76e;");
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!loading) {
                    WDUT.trackClickEvent("refreshGuessWord");
                    loading = true;
                    refreshGuessWords();
                }
            }
        });
        flowRecyclerView = itemView.findViewById(R.id.search_history_fl);
        // This span count must match the one given to GridSpacingDecoration, or the gap would land
        // on the wrong cells. The left column gets a 21dp gap on its right.
        flowRecyclerView.setLayoutManager(new GridLayoutManager(getItemContext(), 2));
        flowRecyclerView.addItemDecoration(new GridSpacingDecoration(2, (int) ScreenUtils.dpToPx(itemView.getContext(), 21)));
    }

    public void bind(TopicListModel.SearchFoundBean s){
        titleView.setText(s.recommendTitle);
        // A null or empty list empties the grid.
        if(s.searchDiscover != null && s.searchDiscover.size() > 0) {
            // 猜你想搜最多展示8个元素，只取前八个
            if(s.searchDiscover.size() > 8) {
                // subList is only a view over the model's list, so it is copied into a new
                // ArrayList. With ten items the grid shows items 0 to 7; with five, the model's
                // list itself is kept.
                discoverList = new ArrayList(s.searchDiscover.subList(0, 8));
            } else {
                discoverList = s.searchDiscover;
            }
            // KeywordAdapter reads the discoverList field, so that field has to be assigned before
            // this call.
            refreshDiscoverAdapter(s.searchDiscover);
        } else {
            discoverList = new ArrayList<>();
            refreshDiscoverAdapter(discoverList);
        }
    }

    public void refreshGuessWords() {
        // The cache lookup answers through a callback, so the request is sent from onCacheLoaded
        // rather than from here.
        SearchCacheAgent.getInstance().getCaches(getItemContext(), SearchCacheAgent.CacheType.PRODUCT.name(), cache -> onCacheLoaded(cache));
    }

    /**
     * Turns the cached product suggestions into a list of names, skips null entries and keeps the
     * order toSuggestList returns. A null or empty cache yields an empty list, and the request is
     * still sent.
     */
    private void onCacheLoaded(LruCache cache){
        List<String> historyItemList = new ArrayList<>();
        if (cache != null && cache.size() > 0) {
            List<SearchSuggestBean> productList = SuggestCacheUtil.toSuggestList(cache);
            if (productList != null && productList.size() > 0) {
                for (SearchSuggestBean item : productList) {
                    if (item != null) {
                        historyItemList.add(item.name);
                    }
                }
            }
        }
        requestTopicList(historyItemList);
    }

    public void requestTopicList(List<String> kList){
        ProcessRequest request = new ProcessRequest();
        request.recentKeywords = kList;
        request.refreshSearchFound = true;
        // The callback is built with the item's Context cast to Activity, so this holder must be
        // shown inside an Activity.
        ThorManager.getInstance()
                .getService(FaithService.class)
                .getTopicList(request, new ThorLifecycleCallback<TopicListModel>((Activity) itemView.getContext()) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus status, TopicListModel data) {
                        handleTopicList(status, data);
                    }

                    void handleTopicList(ThorStatus status, TopicListModel data){
                        // Cleared before the null check, so a reply without data still re-enables
                        // the refresh icon.
                        loading = false;

                        if(data == null){
                            return;
                        }

                        // Only the searchFound section is used. Passing it to bind replaces the
                        // title and keywords in place.
                        if(data.searchFound != null){
                            bind(data.searchFound);
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        // On failure the current keywords stay on screen and the refresh icon
                        // works again.
                        loading = false;
                    }
                });

    }

    /**
     * The adapter is created on the first bind only. Later binds notify a full data change,
     * because discoverList may now be a different list object. Since the adapter exists only after
     * a bind, discoverList is non-null whenever the adapter counts items.
     */
    private void refreshDiscoverAdapter(List<TopicListModel.SearchDiscoverBean> list) {
        RecyclerView.Adapter a = flowRecyclerView.getAdapter();
        if (a != null) {
            a.notifyDataSetChanged();
        } else {
            flowRecyclerView.setAdapter(new KeywordAdapter());
        }
    }

    private class KeywordAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            return createItemView(viewGroup, type);
        }

        @SuppressLint("ClickableViewAccessibility")
        public KeywordViewHolder createItemView(@NonNull ViewGroup viewGroup, int type) {
            // Reuses the shared tag view at 21dp height and removes its rounded background, so
            // each keyword shows as plain text in the grid.
            TextView textView = HistoryViewFactory.createTagView(viewGroup.getContext(), 21);
            textView.setBackground(null);
            return new KeywordViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            bindItemView((KeywordViewHolder) viewHolder, i);
        }

        public void bindItemView(@NonNull KeywordViewHolder viewHolder, final int i) {
            // item is captured for the click listener below, so the title that gets logged and
            // searched is the one bound here.
            TopicListModel.SearchDiscoverBean item = discoverList.get(i);
            TextView tv = (TextView) viewHolder.itemView;
            tv.setText(item.title);
            tv.setMaxLines(1);
            tv.setMaxEms(8);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv.setPadding(0, 0, 0, 0);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            // Items flagged by isZhuGe get the pink-red text colour; all other items get dark
            // grey.
            if(discoverList.get(i).isZhuGe()) {
                tv.setTextColor(Color.parseColor("#FFFF1F50"));
            } else {
                tv.setTextColor(Color.parseColor("#FF333333"));
            }

            // Each cell fills its column's width and has 10.5dp of top margin as row spacing.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.topMargin = (int) ScreenUtils.dpToPx(itemView.getContext(), 10.5f);
            tv.setLayoutParams(params);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // keyword is always logged. materialId is added only when it is nonzero, and
                    // materialKey only when it is non-empty.
                    Map<String, Object> args = new HashMap<>(2);
                    args.put("keyword", item.title);
                    if(item.materialId != 0) {
                        args.put("materialId", item.materialId);
                    }
                    if(!TextUtils.isEmpty(item.materialKey)) {
                        args.put("materialKey", item.materialKey);
                    }
                    WDUT.trackClickEvent("searchDiscovery", args);
                    // A non-empty jumpUrl is opened through Nav. Otherwise the host runs a search
                    // with position i and the DISCOVER source, which requires the Context to be a
                    // SearchNewActivity. jumpUrl is read from discoverList at click time, while
                    // the title comes from the item captured at bind.
                    if(!TextUtils.isEmpty(discoverList.get(i).jumpUrl)) {
                        Nav.from(getItemContext()).toUri(discoverList.get(i).jumpUrl);
                    } else {
                        ((SearchNewActivity)getItemContext()).goSearch(item.title, i, SearchSource.DISCOVER);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return discoverList.size();
        }
    }

    private class KeywordViewHolder extends RecyclerView.ViewHolder {

        public KeywordViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private Context getItemContext(){
        return itemView.getContext();
    }

}
