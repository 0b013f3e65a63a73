/*
 * Shows a "discover" block in the search history screen: a title plus a two-column grid of up to
 * eight clickable keyword tags. bindFoundData stores the tags in discoverList, which the inner
 * TagAdapter reads directly, and showTags either installs that adapter or tells it to redraw.
 * Tapping the refresh icon gathers recently searched product keywords from SearchCacheAgent, sends
 * them in a topic-list request, and feeds the response back into bindFoundData. The refreshing
 * flag blocks overlapping refreshes and is cleared when the request succeeds or fails. Tapping a
 * tag reports a click event, then follows its jumpUrl or starts an in-app search.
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
import com.jalnelix.android.wdb.search.util.SearchCacheAgent;
import com.jalnelix.android.wdb.search.util.SuggestCacheUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.track2.SearchSource;

public class HistorySearchFindHolder extends BaseViewHolder {

    TextView titleView;
    RecyclerView tagRecycler;
    VIcon refreshIcon;
    /**
     * Shared by bindFoundData and TagAdapter; the adapter's count and bound items come only from
     * this list.
     */
    private List<TopicListModel.SearchDiscoverBean> discoverList;
    /**
     * Set on tap and cleared in both request callbacks, so a refresh cannot start again while one
     * is in flight.
     */
    private boolean refreshing = false;

    public HistorySearchFindHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_history_find, parent, false));
        titleView = itemView.findViewById(R.id.search_history_title);
        tagRecycler = itemView.findViewById(R.id.search_history_fl);
        refreshIcon = itemView.findViewById(R.id.search_refresh);
        refreshIcon.setSize(18);
        refreshIcon.setColor(Color.parseColor("#999999"));
        refreshIcon.setIconData("&#xe76e;");
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!refreshing) {
                    WDUT.trackClickEvent("refreshGuessWord");
                    refreshing = true;
                    loadCachedKeywords();
                }
            }
        });
        // Two spans here and the decoration's column count of 2 must stay equal, otherwise the
        // 21dp gap lands on the wrong items.
        tagRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        tagRecycler.addItemDecoration(new HistoryGridItemDecoration(2, (int) ScreenUtils.dpToPx(itemView.getContext(), 21)));
    }

    /**
     * Lists longer than eight are cut to their first eight, copied into a new ArrayList so the
     * stored list does not depend on the server list; shorter lists are kept as the same
     * reference. A null or empty list becomes an empty list so getItemCount returns zero.
     */
    public void bindFoundData(TopicListModel.SearchFoundBean searchFound) {
        titleView.setText(searchFound.recommendTitle);
        if (searchFound.searchDiscover != null && searchFound.searchDiscover.size() > 0) {
            if (searchFound.searchDiscover.size() > 8) {
                discoverList = new ArrayList<>(searchFound.searchDiscover.subList(0, 8));
            } else {
                discoverList = searchFound.searchDiscover;
            }

            // The adapter reads discoverList rather than this argument, so at most eight tags
            // appear even when the server sends more.
            showTags(searchFound.searchDiscover);
        } else {
            // 隐藏起来
            discoverList = new ArrayList<>();
            showTags(discoverList);
            tagRecycler.removeAllViews();
        }
    }

    /**
     * The cache result arrives through a callback, and only then does the network request start,
     * so the order is cache lookup, keyword extraction, request.
     */
    @SuppressLint("CheckResult")
    public void loadCachedKeywords() {
        SearchCacheAgent.getInstance().getCaches(getContext(), SearchCacheAgent.CacheType.PRODUCT.name(), lruCache -> {
            handleCache(lruCache);

        });
    }

    /**
     * Keywords keep the order returned by SuggestCacheUtil and null beans are skipped; a null or
     * empty cache still sends a request, with an empty keyword list.
     */
    private void handleCache(LruCache lruCache) {

        List<String> keywords = new ArrayList<>();

        if (lruCache != null && lruCache.size() > 0) {
            List<SearchSuggestBean> list = SuggestCacheUtil.toSuggestList(lruCache);
            if (list != null && list.size() > 0) {
                for (SearchSuggestBean bean : list) {
                    if (bean != null) {
                        keywords.add(bean.name);
                    }
                }
            }
        }

        requestTopicList(keywords);
    }

    /**
     * refreshSearchFound asks the service for a new discover block; the callback is tied to the
     * holder's context, which must be an Activity for the cast to succeed.
     */
    public void requestTopicList(List<String> recentKeywords) {
        ProcessRequest request = new ProcessRequest();
        request.recentKeywords = recentKeywords;
        request.refreshSearchFound = true;
        ThorManager.getInstance().getService(FaithService.class).getTopicList(request, new ThorLifecycleCallback<TopicListModel>((Activity) itemView.getContext()) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, TopicListModel o) {
                handleTopicModel(status, o);
            }

            public void handleTopicModel(ThorStatus status, TopicListModel model) {
                // Cleared before the null check so a null model does not leave the refresh icon
                // blocked.
                refreshing = false;
                if (model == null) {
                    return;
                }

                // Only the discover part of the response is used; a missing searchFound leaves the
                // current tags on screen.
                if (model.searchFound != null) {
                    bindFoundData(model.searchFound);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                refreshing = false;
            }
        });
    }

    private class TagViewHolder extends RecyclerView.ViewHolder{

        public TagViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTagView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTagView((TagViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return discoverList.size();
        }

        /**
         * Each tag is a TextView with its background removed, so only text and colour mark it.
         */
        public TagViewHolder createTagView(@NonNull ViewGroup parent, int index) {
            TextView textView = HistoryViewFactory.createTagView(parent.getContext(), 21);
            textView.setBackground(null);
            return new TagViewHolder(textView);
        }

        /**
         * Tags stay on a single line, at most eight ems wide, and are cut off with an ellipsis at
         * the end; the click listener is reattached on every bind so it always carries the current
         * bean and index.
         */
        public void bindTagView(@NonNull TagViewHolder holder, int index) {
            TopicListModel.SearchDiscoverBean bean = discoverList.get(index);
            TextView textView = (TextView) holder.itemView;
            textView.setText(bean.title);
            textView.setMaxLines(1);
            textView.setMaxEms(8);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT); //靠左居中
            textView.setPadding(0, 0, 0, 0);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            if (discoverList.get(index).isZhuGe()) { // 诸葛流量推荐通用色值 #FFFF1F50
                textView.setTextColor(Color.parseColor("#FFFF1F50"));
            } else {
                textView.setTextColor(Color.parseColor("#FF333333"));
            }

            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 10.5dp top margin sets the vertical gap between rows, since the grid decoration
            // only adds horizontal space.
            lp.topMargin = (int) ScreenUtils.dpToPx(itemView.getContext(), 10.5f);
            textView.setLayoutParams(lp);

            textView.setOnClickListener(view -> onTagClicked(bean, index, view));
        }

        /**
         * materialId is reported only when it is non-zero and materialKey only when it is
         * non-empty; the HashMap grows past its initial capacity of 2 when all three keys are
         * present.
         */
        private void onTagClicked(TopicListModel.SearchDiscoverBean bean, int index, View view) {
            Map<String, Object> map = new HashMap<>(2);
            map.put("keyword", bean.title);
            if (bean.materialId != 0) {
                map.put("materialId", bean.materialId);
            }
            if (!TextUtils.isEmpty(bean.materialKey)) {
                map.put("materialKey", bean.materialKey);
            }
            WDUT.trackClickEvent("searchDiscovery", map);
            // A non-empty jumpUrl takes priority; otherwise the context must be a
            // SearchNewActivity, which runs the search with the tag title, its position and the
            // DISCOVER source.
            if (!TextUtils.isEmpty(discoverList.get(index).jumpUrl)) {
                Nav.from(getContext()).toUri(discoverList.get(index).jumpUrl);
            } else {
                ((SearchNewActivity) getContext()).goSearch(bean.title, index, SearchSource.DISCOVER);
            }
        }


    }

    /**
     * The first call installs a TagAdapter; later calls only notify it, which is enough because it
     * reads discoverList directly.
     */
    private void showTags( List<TopicListModel.SearchDiscoverBean> list) {

        RecyclerView.Adapter adapter = tagRecycler.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            tagRecycler.setAdapter(new TagAdapter());
        }
    }

    private Context getContext() {
        return itemView.getContext();
    }
}
