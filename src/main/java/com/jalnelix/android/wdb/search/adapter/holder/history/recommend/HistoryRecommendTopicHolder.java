package com.jalnelix.android.wdb.search.adapter.holder.history.recommend;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.activity.SearchNewActivity;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;

import melrelor.track2.SearchSource;

/**
 * A recommended topic on the search history page: its rank, title and reason; a tap searches the
 * topic's title in the content tab.
 */
public class HistoryRecommendTopicHolder extends RecyclerView.ViewHolder {

    private final TextView rankView;
    private final TextView titleView;
    private final TextView reasonView;

    public HistoryRecommendTopicHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_history_recommend_topic, parent, false));
        rankView = itemView.findViewById(R.id.topic_rank);
        titleView = itemView.findViewById(R.id.topic_title);
        reasonView = itemView.findViewById(R.id.topic_reason);
    }

    public void bindTopic(final TopicListModel.TopicItemBeanNew topic, final int index) {
        if (topic == null) {
            return;
        }
        rankView.setText(String.valueOf(index + 1));
        titleView.setText(topic.title);
        reasonView.setText(topic.recommendReason);
        reasonView.setVisibility(TextUtils.isEmpty(topic.recommendReason) ? View.GONE : View.VISIBLE);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getContext() instanceof SearchNewActivity && !TextUtils.isEmpty(topic.title)) {
                    ((SearchNewActivity) v.getContext()).goSearch(topic.title, index, SearchSource.DISCOVER,
                            SearchTabConfig.getInstance().hasTab(SearchTabConfig.SAYING_TAB)
                                    ? SearchTabConfig.SAYING_TAB : SearchTabConfig.PRODUCT_TAB);
                }
            }
        });
    }
}
