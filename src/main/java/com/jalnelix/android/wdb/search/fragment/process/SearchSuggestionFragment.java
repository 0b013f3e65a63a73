/*
 * Shows live search suggestions for the keyword typed into the hosting SearchNewActivity. Each
 * fetch first loads a local LRU cache of past suggestions and filters it by prefix. It then asks
 * the remote SearchService for shop or product suggestions, depending on searchType. The circle,
 * topic and rank cards, the newest cached match and the remote words are merged into the shared
 * suggestions list that the inner adapter renders. Becoming visible fetches once and becoming
 * invisible clears the list; a tap either starts a search through the activity or opens a URL, and
 * both taps and row binds are logged as tracking events.
 */
package com.jalnelix.android.wdb.search.fragment.process;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.NetworkUtils;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.base.BaseKeepAliveFragment;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.activity.SearchNewActivity;
import com.jalnelix.android.wdb.search.model.request.ReqSuggestionsParam;
import com.jalnelix.android.wdb.search.model.response.SearchSuggestBean;
import com.jalnelix.android.wdb.search.model.response.SearchSuggestionsResult;
import com.jalnelix.android.wdb.search.model.response.SuggestionsBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.RankInfo;
import com.jalnelix.android.wdb.search.thor.SearchService;
import com.jalnelix.android.wdb.search.util.SearchCacheAgent;
import com.jalnelix.android.wdb.search.util.StorageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import melrelor.track2.SearchSource;
import melrelor.track2.SearchTrackHelper;

public class SearchSuggestionFragment extends BaseKeepAliveFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private SuggestionAdapter adapter;
    /**
     * Last keyword read from the activity. currentKeyword sets it to "" rather than null. It is
     * sent as keyWord in click and exposure events.
     */
    private String keyword;
    /**
     * Tab type supplied through setSearchType. It picks the shop or product request in
     * fetchSuggestions and is sent as the type field in tracking events.
     */
    private String searchType;
    /**
     * Kept across view recreation so the same inflated tree is reused instead of being inflated
     * again.
     */
    private View rootView;
    /**
     * The only backing list for the adapter. updateData and clearData change it in place, so the
     * adapter always reads the current rows through this field.
     */
    private List<SearchSuggestBean> suggestions = new ArrayList<>();
    /**
     * Makes onVisible fetch only once per visible period. onInVisible resets it.
     */
    private boolean suggestionsLoaded = false;

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the cached tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_search_fragment, container, false);
        }
        // A view can have only one parent, so the cached tree is detached from its previous
        // container before the framework attaches it again. Otherwise adding it would throw.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the cached tree so the old container no longer holds it after the fragment is
        // gone.
        if(null != rootView && null != rootView.getParent()) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onViewCreated2(View rootView, Bundle savedInstanceState) {
        super.onViewCreated2(rootView, savedInstanceState);
        // The list and adapter are wired before refresh runs, because refresh may call
        // adapter.notifyDataSetChanged.
        listView = rootView.findViewById(R.id.suggest_list);
        adapter = new SuggestionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refresh();
    }

    @Override
    public void onViewRecreated(View rootView, Bundle savedInstanceState) {
        super.onViewRecreated(rootView, savedInstanceState);

        // refresh fetches only for a non-empty keyword of at most 20 characters while online. The
        // next call fetches the current keyword regardless of length or network state.
        refresh();
        fetchSuggestions(currentKeyword());
    }

    /**
     * Prefers the live text of the activity's input box. When the host is not a SearchNewActivity
     * it falls back to the stored keyword. The result is normalised to "" and stored back into the
     * field, so later tracking uses the same value.
     */
    private String currentKeyword() {
        String text = (getActivity() != null && getActivity() instanceof SearchNewActivity)
                ? ((SearchNewActivity) getActivity()).getInputKeyword() : keyword;
        keyword = TextUtils.isEmpty(text) ? "" : text;
        return keyword;
    }

    /**
     * Does nothing when the keyword is empty or there is no network, so the previous rows stay. A
     * keyword longer than 20 characters empties the list instead of fetching: a 21-character input
     * clears it, while a 20-character input is sent.
     */
    public void refresh() {
        String keyword = currentKeyword();
        if (!TextUtils.isEmpty(keyword) && NetworkUtils.hasNetWork(getContext())) {
            if (keyword.length() > 20) {
                suggestions.clear();
                adapter.notifyDataSetChanged();
            } else {
                fetchSuggestions(keyword);
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The flag is set as soon as the asynchronous request is issued. A second onVisible before
        // onInVisible therefore never refetches, even if the first request failed.
        if (!suggestionsLoaded) {
            loadSuggestions(currentKeyword());
            suggestionsLoaded = true;
        }
    }

    /**
     * Plain delegate to fetchSuggestions with no extra handling.
     */
    private void loadSuggestions(final String keyword) {
        fetchSuggestions(keyword);
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        // The adapter is null if the view was never created. Clearing here means stale rows are
        // not shown when the fragment becomes visible again.
        if (adapter != null) {
            adapter.clearData();
        }
        suggestionsLoaded = false;
    }

    /**
     * Dispatches on searchType: the shop tab uses the shop endpoint, the goods tab uses the
     * product endpoint with rank info, and every other value uses the product endpoint without
     * rank info.
     */
    public void fetchSuggestions(String keyword) {
        if (SearchTabConfig.getInstance().isShop(searchType)) {
            fetchShopSuggestions(keyword);
        } else if (SearchTabConfig.getInstance().isGood(searchType)) {
            fetchProductSuggestions(keyword, true);
        } else {
            fetchProductSuggestions(keyword, false);
        }
    }

    /**
     * Runs in two asynchronous steps: the cache load callback, then the network request made
     * inside it. The cached matches are computed before the request, so both the success path and
     * the failure path can show them.
     */
    private void fetchProductSuggestions(final String keyword, final boolean rankQuery) {
        SearchCacheAgent.getInstance().getCaches(getContext(), SearchCacheAgent.CacheType.PRODUCT.name(), new StorageUtil.ResultCallback<LruCache<String, SearchSuggestBean>>() {
            @Override
            public void call(LruCache<String, SearchSuggestBean> res) {
                onCacheLoaded(res);
            }

            public void onCacheLoaded(final LruCache<String, SearchSuggestBean> cache) {
                ReqSuggestionsParam reqSuggestionsParam = new ReqSuggestionsParam();
                reqSuggestionsParam.keyword = keyword;
                reqSuggestionsParam.queryRankInfo = rankQuery;

                // Sets forceAllTab only when the tab configuration contains the whole tab.
                if (SearchTabConfig.getInstance().hasTab(SearchTabConfig.WHOLE_TAB)) {
                    reqSuggestionsParam.forceAllTab = true;
                }

                // Declared final so both callbacks below can use it.
                final List<SearchSuggestBean> cachedMatches = filterCachedSuggestions(keyword, cache);

                // The callback is built with this fragment as its lifecycle argument.
                ThorManager.getInstance().getService(SearchService.class).searchSuggestions(reqSuggestionsParam, new ThorLifecycleCallback<SearchSuggestionsResult>(SearchSuggestionFragment.this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, SearchSuggestionsResult searchSuggestionsResult) {
                        handleResult(thorStatus, searchSuggestionsResult);
                    }

                    public void handleResult(ThorStatus thorStatus, SearchSuggestionsResult searchSuggestionsResult) {
                        // A null result returns early, so the current rows stay and the cached
                        // matches are not shown.
                        if (searchSuggestionsResult == null) {
                            return;
                        }
                        List<SuggestionsBean> suggestionsBeans = searchSuggestionsResult.searchSuggests;
                        // Only the goods-tab query passes rankInfo on. Topic and circle info are
                        // passed in both cases.
                        if (rankQuery) {
                            showSuggestions(searchSuggestionsResult.rankInfo, searchSuggestionsResult.topicInfo, searchSuggestionsResult.circleInfo, suggestionsBeans, cachedMatches);
                        } else {
                            showSuggestions(null, searchSuggestionsResult.topicInfo, searchSuggestionsResult.circleInfo, suggestionsBeans, cachedMatches);
                        }
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        // On failure the user still sees the error toast and the cached match,
                        // because an empty remote list is merged with cachedMatches.
                        ToastManager.appDefaultToast(Globals.getApplication(), e);
                        showSuggestions(null, null, null, new ArrayList<SuggestionsBean>(), cachedMatches);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Follows the same cache-then-request flow as the product path, reading the same cache
     * category. It does not set queryRankInfo or forceAllTab.
     */
    private void fetchShopSuggestions(final String keyword) {
        SearchCacheAgent.getInstance().getCaches(getContext(), SearchCacheAgent.CacheType.PRODUCT.name(), new StorageUtil.ResultCallback<LruCache<String, SearchSuggestBean>>() {
            @Override
            public void call(LruCache<String, SearchSuggestBean> res) {
                onCacheLoaded(res);
            }

            public void onCacheLoaded(LruCache<String, SearchSuggestBean> cache) {
                ReqSuggestionsParam reqSuggestionsParam = new ReqSuggestionsParam();
                reqSuggestionsParam.keyword = keyword;
                final List<SearchSuggestBean> cachedMatches = filterCachedSuggestions(keyword, cache);

                ThorManager.getInstance().getService(SearchService.class).searchShopSuggestions(reqSuggestionsParam, new ThorLifecycleCallback<SearchSuggestionsResult>(SearchSuggestionFragment.this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, SearchSuggestionsResult searchSuggestionsResult) {
                        handleResult(thorStatus, searchSuggestionsResult);
                    }

                    public void handleResult(ThorStatus thorStatus, SearchSuggestionsResult searchSuggestionsResult) {
                        if (searchSuggestionsResult == null) {
                            return;
                        }
                        List<SuggestionsBean> suggestionsBeans = searchSuggestionsResult.searchSuggests;
                        // Shop results never include rank, topic or circle cards; only remote
                        // words and the cached match are shown.
                        showSuggestions(null, null, null, suggestionsBeans, cachedMatches);
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        ToastManager.appDefaultToast(Globals.getApplication(), e);
                        showSuggestions(null, null, null, new ArrayList<SuggestionsBean>(), cachedMatches);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Returns cached entries whose non-empty name starts with the keyword. The match is
     * case-sensitive, and an empty keyword matches every named entry. LruCache.snapshot orders
     * entries from least to most recently accessed, so walking backwards puts the most recent
     * match first. For example, with names "shoe", "hat" and "shirt" (shirt most recent) and
     * keyword "sh", the result is ["shirt", "shoe"].
     */
    private List<SearchSuggestBean> filterCachedSuggestions(String keyword, LruCache<String, SearchSuggestBean> cache) {
        List<SearchSuggestBean> cachedMatches = new ArrayList<>();
        Map<String, SearchSuggestBean> caches = cache.snapshot();

        int size = caches.size();
        // listIterator(size) starts after the last element, so hasPrevious/previous walk from the
        // newest entry to the oldest.
        ListIterator<Map.Entry<String, SearchSuggestBean>> iter = new ArrayList<>(caches.entrySet()).listIterator(size);
        while (iter.hasPrevious()) {
            Map.Entry<String, SearchSuggestBean> entry = iter.previous();
            if (!TextUtils.isEmpty(entry.getValue().name) && entry.getValue().name.startsWith(keyword)) {
                cachedMatches.add(entry.getValue());
            }
        }

        return cachedMatches;
    }

    /**
     * Builds the card rows and hands them to the adapter with the remote words and cached matches.
     * It assumes the host is a SearchNewActivity because it casts getActivity directly.
     */
    public void showSuggestions(RankInfo rankInfo, SearchSuggestionsResult.TopicInfo topicInfo, SearchSuggestionsResult.CircleInfo circleInfo, List<SuggestionsBean> searchSuggests, List<SearchSuggestBean> caches) {
        // If the input box was cleared while the request was in flight, a late response is dropped
        // and the list is left as it is.
        if (TextUtils.isEmpty(((SearchNewActivity) getActivity()).getInputKeyword())) {
            return;
        }

        List<SearchSuggestBean> suggests = new ArrayList<>();

        // Cards are added in a fixed order: circle, then topic, then rank. This order is the order
        // of the rows at the top of the list.
        if (circleInfo != null) {
            SearchSuggestBean searchSuggestBean = new SearchSuggestBean();
            searchSuggestBean.type = "circle";
            searchSuggestBean.name = circleInfo.circleName;
            searchSuggestBean.id = circleInfo.circleId;
            searchSuggestBean.soldDesc = circleInfo.getNumStr();
            searchSuggestBean.jumpUrl = circleInfo.detailPage;
            searchSuggestBean.materialId = circleInfo.materialId;
            searchSuggestBean.materialKey = circleInfo.materialKey;
            suggests.add(searchSuggestBean);
        }
        if (topicInfo != null) {
            SearchSuggestBean searchSuggestBean = new SearchSuggestBean();
            searchSuggestBean.type = "topic";
            searchSuggestBean.name = topicInfo.topicName;
            searchSuggestBean.id = topicInfo.id;
            searchSuggestBean.soldDesc = topicInfo.getNumStr();
            searchSuggestBean.jumpUrl = topicInfo.jumpUrl;
            searchSuggestBean.materialId = topicInfo.materialId;
            searchSuggestBean.materialKey = topicInfo.materialKey;
            suggests.add(searchSuggestBean);
        }
        // The rank card has no id, unlike the circle and topic cards.
        if (null != rankInfo) {
            SearchSuggestBean rankItem = new SearchSuggestBean();
            rankItem.type = "rank";
            rankItem.name = rankInfo.name;
            rankItem.soldDesc = rankInfo.soldDesc;
            rankItem.jumpUrl = rankInfo.jumpUrl;
            rankItem.materialId = rankInfo.materialId;
            rankItem.materialKey = rankInfo.materialKey;
            suggests.add(rankItem);
        }

        // updateData replaces the whole list and notifies the ListView.
        adapter.updateData(suggests, searchSuggests, caches);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions beyond the row count. Rows with an empty name are also ignored below.
        if (position < adapter.getCount()) {
            SearchSuggestBean suggestItem = (SearchSuggestBean) adapter.getItem(position);
            String suggestValue = suggestItem.name;

            if (TextUtils.isEmpty(suggestValue)) {
                return;
            }
            // Normal words log the typed keyword, the chosen word and its jumpType. They then
            // search through the activity, in the tab that tabForType derives from jumpType.
            if ("normal".equals(suggestItem.type)) {
                HashMap<String, String> map = new HashMap<>();
                map.put("keyWord", keyword);
                map.put("recWord", suggestValue);
                map.put("type", getSearchType());
                map.put("jumpType", String.valueOf(suggestItem.jumpType));
                WDUT.commitClickEvent("SS_rec", map);
                String source = SearchSource.NORMAL;

                ((SearchNewActivity) getActivity()).goSearch(suggestValue, position, source, tabForType(suggestItem.jumpType));
            } else if ("history".equals(suggestItem.type)) {
                // History entries log without recWord but still search through the activity with
                // the same tab mapping.
                HashMap<String, String> map = new HashMap<>();
                map.put("keyWord", keyword);
                map.put("type", getSearchType());
                WDUT.commitClickEvent("SS_his_sug", map);
                String source = SearchSource.HISTORY;

                ((SearchNewActivity) getActivity()).goSearch(suggestValue, position, source, tabForType(suggestItem.jumpType));
            } else if ("rank".equals(suggestItem.type)) {
                // Rank, topic and circle cards open their jumpUrl and then log the click; they
                // never start a search. Items of any other type do nothing.
                Nav.from(getContext()).toUri(suggestItem.jumpUrl);
                HashMap<String, String> map = new HashMap<>();
                map.put("chartName", suggestItem.name);
                map.put("url", suggestItem.jumpUrl);
                WDUT.commitClickEvent("SS_chart", map);
            } else if ("topic".equals(suggestItem.type)) {
                Nav.from(getContext()).toUri(suggestItem.jumpUrl);
                HashMap<String, String> map = new HashMap<>();
                map.put("chartName", suggestItem.name);
                map.put("keyWord", keyword);
                map.put("materialKey", suggestItem.materialKey);
                // materialId is converted with String.valueOf, so the map always holds a string
                // for it.
                map.put("materialId", String.valueOf(suggestItem.materialId));
                map.put("topicId", suggestItem.id);
                map.put("topicName", suggestItem.name);
                map.put("actionName", "rs_search");

                WDUT.commitClickEvent("associational_word", map);
            } else if ("circle".equals(suggestItem.type)) {
                Nav.from(getContext()).toUri(suggestItem.jumpUrl);
                HashMap<String, String> map = new HashMap<>();
                map.put("circleName", suggestItem.name);
                map.put("circleId", suggestItem.id);
                map.put("keyWord", keyword);
                map.put("materialKey", suggestItem.materialKey);
                map.put("materialId", String.valueOf(suggestItem.materialId));
                map.put("actionName", "rs_search");
                // Circle clicks are logged under their own event name, with circle fields instead
                // of topic fields.
                WDUT.commitClickEvent("circleWord", map);
            }
        }
    }

    private String getSearchType() {
        return searchType;
    }

    public void setSearchType(String type) {
        this.searchType = type;
    }

    /**
     * Maps a suggestion's jumpType code to a tab constant. Codes outside 1 to 5, including 0, stay
     * on the product tab. For example, 4 gives CIRCLE_TAB and 7 gives PRODUCT_TAB.
     */
    private String tabForType(int type) {
        String tab = SearchTabConfig.PRODUCT_TAB;

        if (type == 1) {//店铺
            tab = SearchTabConfig.SHOP_TAB;
        } else if (type == 2) {//说说
            //如果当前的tab没有说说，则强制跳到综合tab
            if (SearchTabConfig.getInstance().hasTab(SearchTabConfig.SAYING_TAB)) {
                tab = SearchTabConfig.SAYING_TAB;
            } else {
                tab = SearchTabConfig.WHOLE_TAB;
            }
        } else if (type == 3) {//粉丝
            tab = SearchTabConfig.USER_TAB;
        } else if (type == 4) {//圈子
            tab = SearchTabConfig.CIRCLE_TAB;
        } else if (type == 5) {//综合
            tab = SearchTabConfig.WHOLE_TAB;
        }

        return tab;
    }

    /**
     * Reads the outer suggestions list directly instead of holding its own copy.
     */
    private class SuggestionAdapter extends BaseAdapter {

        @Override
        public int getItemViewType(int position) {
            // Rank, circle and topic rows use the card layout (type 0). All other rows, including
            // normal words and cached entries, use the word layout (type 1).
            if (suggestions.get(position).type.equals("rank") || suggestions.get(position).type.equals("circle")
                    || suggestions.get(position).type.equals("topic")) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values returned by getItemViewType, so the
            // ListView recycles each layout only into rows of the same type.
            return 2;
        }

        @Override
        public int getCount() {
            return suggestions == null ? 0 : suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            return suggestions == null ? null : suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is only the position, so it changes whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case 0:
                    convertView = createRankItemView(position, convertView);
                    break;
                case 1:
                    convertView = createSuggestItemView(position, convertView);
                    break;
            }

            // Every row is forced to full width and a 45dp height, replacing whatever layout
            // params the inflated view had.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AppUtil.DensityUtil.dip2px(getContext(), 45.0F));
            convertView.setLayoutParams(params);
            return convertView;
        }

        /**
         * 排行榜、话题、圈子类型
         */
        private View createRankItemView(int position, View convertView) {

            // Exposure is logged every time a card row is bound, so scrolling a card back into
            // view logs it again.
            if (suggestions.get(position).type.equals("topic")) {
                SearchSuggestBean suggestItem = suggestions.get(position);
                HashMap<String, String> map = new HashMap<>();
                map.put("associational_word", "1");
                map.put("keyWord", keyword);
                map.put("actionName", "rs_search");
                map.put("materialKey", suggestItem.materialKey);
                map.put("materialId", String.valueOf(suggestItem.materialId));
                map.put("topicId", suggestItem.id);
                map.put("topicName", suggestItem.name);

                WDUT.trackExposure(map, "search_input", "associational_word");
            } else if (suggestions.get(position).type.equals("circle")) {
                SearchSuggestBean suggestItem = suggestions.get(position);
                HashMap<String, String> map = new HashMap<>();
                map.put("circleId", suggestItem.id);
                map.put("circleName", suggestItem.name);
                map.put("keyWord", keyword);
                map.put("materialId", String.valueOf(suggestItem.materialId));

                WDUT.trackExposure(map, "search_input", "circleWord");
            } else {
                //排行榜曝光
                HashMap<String, String> map = new HashMap<>();
                map.put("chartName", suggestions.get(position).name);

                // Rank cards report through SearchTrackHelper, while topic and circle cards report
                // through WDUT.
                SearchTrackHelper.commitExposure(2201, map, "search_input");
            }

            // Inflates a fresh view on every bind and ignores convertView, so card rows are never
            // recycled.
            convertView = LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_process_rank, null);
            TextView rankName = convertView.findViewById(R.id.rank_item_text);
            TextView saleDesc = convertView.findViewById(R.id.sold_desc_tv);
            ImageView iconView = convertView.findViewById(R.id.left_ic);
            // The icon is chosen by type: topic and circle have their own icons, and anything else
            // gets the rank icon.
            if (suggestions.get(position).type.equals("topic")) {
                iconView.setImageResource(R.drawable.wdb_search_ic_topic);
            } else if (suggestions.get(position).type.equals("circle")) {
                iconView.setImageResource(R.drawable.wdb_search_ic_circle);
            } else {
                iconView.setImageResource(R.drawable.wdb_search_ic_rank);
            }
            rankName.setText(suggestions.get(position).name);
            saleDesc.setText(suggestions.get(position).soldDesc);
            return convertView;
        }

        /**
         * 常规推荐词类型
         */
        private View createSuggestItemView(int position, View convertView) {
            // Word rows reuse recycled views by keeping their subviews in a ViewHolder stored as
            // the view's tag.
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(Globals.getApplication()).inflate(R.layout.wdb_search_suggest_item, null);
                // If setting the background throws, the error is only printed and the row still
                // renders without that background.
                try {
                    convertView.setBackgroundResource(R.drawable.wdb_search_cover_item_bg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.suggestion_item_text);
                holder.tagsLayout = (LinearLayout) convertView.findViewById(R.id.layout_options);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.suggestion_item_icon_type);

                // The search icon is set only when the view is inflated; recycled views keep the
                // icon they already have.
                VIcon icon = convertView.findViewById(R.id.suggestion_item_icon_search);
                icon.setColor(0xFF999999);
                icon.setIconData("&#xe79e;");

                holder.divider = convertView.findViewById(R.id.layout_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String suggestText = suggestions.get(position).name;

            holder.titleText.setText(suggestText);
            // Recycled rows still hold the previous row's tag views, so they are removed before
            // new ones are added.
            holder.tagsLayout.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(Globals.getApplication());
            if (suggestText.length() > 15) {
                //推荐词超过15个字符时不显示标签
            } else {
                if (suggestions.get(position).tags != null) {
                    // Shows at most three tags. For example, a word with five tags displays only
                    // the first three.
                    int tagSize = Math.min(3, suggestions.get(position).tags.size());
                    for (int i = 0; i < tagSize; i++) {
                        TextView tagView = (TextView) inflater.inflate(R.layout.wdb_search_suggestionl_item_tag, null);
                        tagView.setBackgroundResource(R.drawable.wdb_search_bg_search_suggestion_rectangle_tv);
                        tagView.setText(suggestions.get(position).tags.get(i));

                        // Only tags after the first get a 6dp left margin, so the first tag sits
                        // flush against the text.
                        if (i != 0) {
                            LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lP.setMargins(AppUtil.DensityUtil.dip2px(getContext(), 6.0F), 0, 0, 0);
                            tagView.setLayoutParams(lP);
                        }
                        holder.tagsLayout.addView(tagView);
                    }
                }
            }

            SearchSuggestBean suggestItem = suggestions.get(position);
            // Exposure is logged on every bind, just as for card rows.
            trackExposure(suggestItem);

            // Checks all tags, not only the displayed ones. A word longer than 15 characters, or
            // one whose content tag is its fourth, still shows the type icon.
            boolean isContentSearch = false;
            if (suggestItem.tags != null) {
                for (String tag : suggestItem.tags) {
                    if ("内容".equals(tag)) {
                        isContentSearch = true;
                        break;
                    }
                }
            }
            holder.typeIcon.setVisibility(isContentSearch ? View.VISIBLE : View.GONE);
            // The divider is hidden only under the last row of the whole list.
            holder.divider.setVisibility(position == suggestions.size() - 1 ? View.GONE : View.VISIBLE);
            return convertView;
        }

        /**
         * Uses the same event names as the matching clicks: history rows report under SS_his_sug,
         * and every other row reports under SS_rec.
         */
        private void trackExposure(SearchSuggestBean suggestItem) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("keyWord", keyword);
            map.put("materialKey", suggestItem.materialKey);
            map.put("materialId", String.valueOf(suggestItem.materialId));
            map.put("id", suggestItem.id);
            map.put("recWord", suggestItem.name);
            map.put("type", getSearchType());
            map.put("jumpType", String.valueOf(suggestItem.jumpType));
            if ("history".equals(suggestItem.type)) {
                WDUT.trackExposure(map, "search_input", "SS_his_sug");
            } else {
                WDUT.trackExposure(map, "search_input", "SS_rec");
            }
        }

        /**
         * Rebuilds the list in order: the cards, then at most one cached match (the first, which
         * is the most recent), then each remote word converted to a normal-type bean. For example,
         * circle and rank cards, three cached matches and five remote words give 2 + 1 + 5 = 8
         * rows.
         */
        public void updateData(List<SearchSuggestBean> suggests, List<SuggestionsBean> searchSuggests, List<SearchSuggestBean> caches) {
            suggestions.clear();

            if (suggests != null && !suggests.isEmpty()) {
                suggestions.addAll(suggests);
            }
            if (caches != null && !caches.isEmpty()) {
                suggestions.add(caches.get(0));
            }
            if (searchSuggests != null && searchSuggests.size() > 0) {
                for (int index = 0; index < searchSuggests.size(); index++) {
                    // Converted remote words copy only the name, tags and jumpType. Their other
                    // fields keep the bean's defaults.
                    SearchSuggestBean suggestBean = new SearchSuggestBean();
                    suggestBean.name = searchSuggests.get(index).getSuggestName();
                    suggestBean.type = "normal";
                    suggestBean.tags = searchSuggests.get(index).getSuggestTags();
                    suggestBean.jumpType = searchSuggests.get(index).jumpType;

                    suggestions.add(suggestBean);
                }
            }
            notifyDataSetChanged();
        }

        public void clearData() {
            // Notifies only when rows were actually removed, so an already empty list causes no
            // redraw.
            if (suggestions.size() > 0) {
                suggestions.clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the subviews of one word row. It is stored as the row's tag so a recycled row skips
     * findViewById.
     */
    final class ViewHolder {
        public TextView titleText;
        public LinearLayout tagsLayout;
        public ImageView typeIcon;
        public View divider;
    }

}
