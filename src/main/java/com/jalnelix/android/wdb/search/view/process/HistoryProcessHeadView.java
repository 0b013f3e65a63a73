package com.jalnelix.android.wdb.search.view.process;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.ui.FlowLayout;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.activity.SearchNewActivity;
import com.jalnelix.android.wdb.search.model.response.SearchSuggestBean;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;
import com.jalnelix.android.wdb.search.util.SearchCacheAgent;
import com.jalnelix.android.wdb.search.util.SuggestCacheUtil;

import java.util.List;

import melrelor.track2.SearchSource;

/**
 * Header of the search history page: the searched keywords (newest first, with a clear button)
 * and the recommended topics. A keyword starts its search again; a topic opens its page.
 */
public class HistoryProcessHeadView extends LinearLayout {

    /** Search pages (input and result) open at the moment. */
    private static int sOpenPages = 0;

    private final View historyLayout;
    private final FlowLayout historyFlow;
    private final View topicLayout;
    private final LinearLayout topicContainer;
    private String searchTag;

    public HistoryProcessHeadView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.wdb_search_history_head, this, true);
        historyLayout = findViewById(R.id.history_layout);
        historyFlow = findViewById(R.id.history_flow);
        topicLayout = findViewById(R.id.topic_layout);
        topicContainer = findViewById(R.id.topic_container);
        findViewById(R.id.history_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchCacheAgent.getInstance().clearSuggestCache(getContext(),
                        SearchCacheAgent.CacheType.PRODUCT.name());
                showHistory(null);
            }
        });
        historyLayout.setVisibility(GONE);
        topicLayout.setVisibility(GONE);
    }

    public static synchronized void increaseNum() {
        sOpenPages++;
    }

    public static synchronized void decreaseNum() {
        if (sOpenPages > 0) {
            sOpenPages--;
        }
    }


    /** The result tab that a keyword of this header searches in. */
    public void setSearchTag(String searchTag) {
        this.searchTag = searchTag;
    }

    /** Loads the searched keywords from the history cache and shows them. */
    public void getHistory() {
        SearchCacheAgent.getInstance().getCaches(getContext(), SearchCacheAgent.CacheType.PRODUCT.name(),
                cache -> showHistory(cache));
    }

    private void showHistory(LruCache cache) {
        historyFlow.removeAllViews();
        List<SearchSuggestBean> history = SuggestCacheUtil.toSuggestList(cache);
        for (int i = 0; i < history.size(); i++) {
            final SearchSuggestBean bean = history.get(i);
            if (bean == null || TextUtils.isEmpty(bean.name)) {
                continue;
            }
            final int position = i;
            TextView word = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.wdb_search_history_word, historyFlow, false);
            word.setText(bean.name);
            word.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() instanceof SearchNewActivity) {
                        SearchNewActivity activity = (SearchNewActivity) getContext();
                        if (TextUtils.isEmpty(searchTag)) {
                            activity.goSearch(bean.name, position, SearchSource.HISTORY);
                        } else {
                            activity.goSearch(bean.name, position, SearchSource.HISTORY, searchTag);
                        }
                    }
                }
            });
            historyFlow.addView(word);
        }
        historyLayout.setVisibility(historyFlow.getChildCount() > 0 ? VISIBLE : GONE);
    }

    /** Shows the recommended topics; each opens its jumpUrl. */
    public void setTopics(List<TopicListModel.TopicItemBean> topics) {
        topicContainer.removeAllViews();
        if (topics != null) {
            for (final TopicListModel.TopicItemBean topic : topics) {
                if (topic == null || TextUtils.isEmpty(topic.title)) {
                    continue;
                }
                TextView item = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.wdb_search_history_topic, topicContainer, false);
                item.setText(topic.title);
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(topic.jumpUrl)) {
                            Nav.from(getContext()).toUri(topic.jumpUrl);
                        }
                    }
                });
                topicContainer.addView(item);
            }
        }
        topicLayout.setVisibility(topicContainer.getChildCount() > 0 ? VISIBLE : GONE);
    }
}
