/*
 * Shows the search history page: a header view plus a list filled from recent product searches.
 * Each load reads the PRODUCT keyword cache, turns it into a keyword list and sends that in a
 * topic-list request. A non-empty topic list goes to the header; otherwise a search-found item and
 * a combined topic and shop recommendation become the list rows. The root view is created once and
 * reused when the fragment's view is rebuilt, and visible rows are reported through
 * SearchTrackingHelper.
 */
package com.jalnelix.android.wdb.search.fragment.process;

import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.BaseKeepAliveFragment;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.request.ProcessRequest;
import com.jalnelix.android.wdb.search.model.response.SearchSuggestBean;
import com.jalnelix.android.wdb.search.model.response.process.BaseHistoryBean;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;
import com.jalnelix.android.wdb.search.model.response.process.TopicShopRecommendModel;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.util.SearchCacheAgent;
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper;
import com.jalnelix.android.wdb.search.util.SuggestCacheUtil;
import com.jalnelix.android.wdb.search.view.process.HistoryProcessHeadView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.ArrayList;
import java.util.List;

import melrelor.history.HistoryAdapter;

public class SearchHistoryFragment extends BaseKeepAliveFragment {

    private HistoryProcessHeadView headView;

    private WdRecyclerView recyclerView;

    private HistoryAdapter adapter;

    /**
     * Kept so a tag set before the header exists can still reach it; see setSearchTag2.
     */
    private String searchTag;

    private View rootView;

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflated only once; later calls return the same view, keeping its state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_search_fragment_search_history, container, false);
        }
        // A view can have only one parent, so it is detached from its previous container before
        // being returned for attaching again.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the retained root so the old container no longer holds it.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onViewCreated2(View view, Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        // The header is built here, so onResume depends on this method having run first.
        headView = new HistoryProcessHeadView(getContext());
        headView.setSearchTag(searchTag);
        recyclerView = view.findViewById(R.id.recyclerview);
        adapter = new HistoryAdapter();
        // Pull-to-refresh is turned off; rows are set only through refreshList.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addHeaderView(headView);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisibleItemPosition, int endViewVisiblePosition) {
                // Passes the visible position range and the adapter to the exposure tracker.
                SearchTrackingHelper.trackHistoryExposure(2201, firstVisibleItemPosition, endViewVisiblePosition, adapter);
            }
        }, 500);

        loadCacheKeywords();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header's history each time the screen resumes.
        headView.getHistory();
    }

    @Override
    public void onViewRecreated(View view, Bundle savedInstanceState) {
        super.onViewRecreated(view, savedInstanceState);
        // Reloads the data for the rebuilt view.
        loadCacheKeywords();
    }

    private void refreshList(List<BaseHistoryBean> keys) {
        // An empty list leaves the rows shown before unchanged, so a response that has neither
        // recommendation does not clear them.
        if (CollectionUtil.isEmpty(keys)) {
            return;
        }
        // The exposure filter is cleared before the new data goes in, so the fresh rows are
        // reported again by callReport.
        recyclerView.clearExpouseFilter();
        adapter.setNewData(keys);
        recyclerView.callReport();
    }

    public void loadCacheKeywords() {
        SearchCacheAgent.getInstance().getCaches(getContext(),
                SearchCacheAgent.CacheType.PRODUCT.name(), cache -> {
                    onCacheLoaded(cache);
                });
    }

    private void onCacheLoaded(LruCache cache) {
        List<String> cachedKeywords = new ArrayList<>();
        // A null or empty cache still leads to a request, with an empty keyword list.
        if (cache != null && cache.size() > 0) {
            List<SearchSuggestBean> historyArray;
            historyArray = SuggestCacheUtil.toSuggestList(cache);
            if (historyArray != null && historyArray.size() > 0) {
                for (SearchSuggestBean searchSuggestBean : historyArray) {
                    // Null entries are skipped; each remaining entry adds its name, in the order
                    // toSuggestList returns them.
                    if (searchSuggestBean != null){
                        cachedKeywords.add(searchSuggestBean.name);
                    }
                }
            }
        }
        requestTopics(cachedKeywords);
    }

    public void requestTopics(List<String> cachedKeywords) {
        ProcessRequest processRequest = new ProcessRequest();
        processRequest.recentKeywords = cachedKeywords;
        // The callback is bound to this fragment; a failure is ignored and the page stays as it
        // was.
        ThorManager.getInstance().getService(FaithService.class).getTopicList(processRequest, new ThorLifecycleCallback<TopicListModel>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, TopicListModel topicListModel) {
                handleTopicList(status, topicListModel);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
            }

            public void handleTopicList(ThorStatus status, TopicListModel topicListModel) {
                if (topicListModel == null) {
                    return;
                }
                // Topics take priority: when present they go only to the header and the list rows
                // are not touched.
                if (topicListModel.topicList != null && topicListModel.topicList.size() > 0) {
                    if (headView != null){
                        headView.setTopics(topicListModel.topicList);
                    }
                } else {
                    List<BaseHistoryBean> baseHistoryBeans = new ArrayList<>();
                    if(topicListModel.searchFound != null) {
                        baseHistoryBeans.add(topicListModel.searchFound);
                    }
                    // The combined row needs a shop list and a non-empty recommended topic list;
                    // for example, with no topics, a searchFound item and a null shopRecommend,
                    // the list gets one row.
                    if (topicListModel.shopRecommend!= null &&topicListModel.shopRecommend.shopList != null &&
                            topicListModel.topicRecommend != null && topicListModel.topicRecommend.topicList != null &&
                            topicListModel.topicRecommend.topicList.size()>0) {
                        baseHistoryBeans.add(new TopicShopRecommendModel(topicListModel.topicRecommend, topicListModel.shopRecommend,topicListModel.bucketInfo));
                    }
                    refreshList(baseHistoryBeans);
                }
            }
        });
    }

    public void setSearchTag2(String tag) {
        // Stored for a header created later, and forwarded at once to one that already exists.
        this.searchTag = tag;
        if (headView != null){
            headView.setSearchTag(tag);
        }
    }

    public void reload() {
        // Runs the whole cache-then-request load again.
        loadCacheKeywords();
    }
}
