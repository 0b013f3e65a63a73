/*
 * Shows a ranked list of topics, one row per TopicItemBean, each with a title prefixed by "# ",
 * formatted post and view counts, an image, and a rank badge on the first three rows. Tapping a
 * row sends a tagcard click event through WDUT and then opens the topic's jumpUrl through
 * HybridClient. The list is held by reference, whether it comes from the constructor or from
 * setTopicItems, and each row is read from it at bind time.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw RecyclerView.Adapter, so onBindViewHolder casts the holder to TopicVH; the cast holds
 * because every holder comes from createTopicVH.
 */
public class TopicAdatper extends RecyclerView.Adapter {
    /**
     * Holds the caller's list, not a copy, so changes made to it elsewhere show on the next bind;
     * null means no rows.
     */
    private List<TopicListModel.TopicItemBean> topicItems;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopicVH(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTopicVH((TopicVH) holder, position);
    }

    public TopicAdatper(List<TopicListModel.TopicItemBean> topicItems) {
        this.topicItems = topicItems;
    }

    public TopicVH createTopicVH(ViewGroup parent, int viewType) {
        // viewType is ignored and every row uses the same layout, inflated without attaching so
        // that RecyclerView can add it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_search_topic_item, parent, false);
        return new TopicVH(view);
    }

    public void bindTopicVH(TopicVH topicDeatilVH, int position) {
        final TopicVH topicVH = (TopicVH) topicDeatilVH;

        // position is passed on because it drives both the rank badge and the reported rank.
        topicVH.bindTopic(topicItems.get(position), position);
    }

    @Override
    public int getItemCount() {
        return topicItems == null ? 0 : topicItems.size();
    }

    public static class TopicVH extends RecyclerView.ViewHolder {
        public final TextView titleView, topicNumView, viewNumView;

        public final WdImageView topicImage;

        public final ImageView rankImage;

        private final View rootView;

        /**
         * Views are looked up once here and reused on every rebind of a recycled holder.
         */
        public TopicVH(View itemView) {
            super(itemView);
            this.rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title);
            topicNumView = (TextView) itemView.findViewById(R.id.topic_num);
            viewNumView = (TextView) itemView.findViewById(R.id.view_num);
            topicImage = itemView.findViewById(R.id.topic_img);
            rankImage = itemView.findViewById(R.id.rank_img);
        }

        public void bindTopic(final TopicListModel.TopicItemBean topic, final int position) {
            // A null topic returns before any view is touched, so a recycled row keeps the
            // previous topic's text, image and click action.
            if (topic == null) {
                return;
            }
            // For a title of Tea the row reads "# Tea"; the count lines append 篇帖子 and 人浏览 to the
            // counts formatted by NumberFormatUtil.
            this.titleView.setText("# " + topic.title);
            this.topicNumView.setText(NumberFormatUtil.formatCount(topic.feedCount) + "篇帖子");
            this.viewNumView.setText(NumberFormatUtil.formatCount(topic.viewCount) + "人浏览");

            topicImage.load(topic.pic);

            // A new listener replaces the old one on each bind and captures this bind's topic and
            // position.
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject ut = new JSONObject();
                    try {
                        ut.put("topicId", topic.tagId);
                        // Rank is one-based: the row at position 0 reports rank 1.
                        ut.put("rank", position + 1);
                        ut.put("feedCnt", topic.feedCount);
                        ut.put("topicName", topic.title);
                        ut.put("hotValue", topic.viewCount);
                        ut.put("actionName", "rs_search");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The event is sent even if a put failed, carrying the fields added before the
                    // failure, and the page then opens in the same click.
                    WDUT.trackClickEvent("tagcard", ut);
                    HybridClient.toStaticH5(TopicVH.this.rootView.getContext(), topic.jumpUrl);
                }
            });

            // 点缀
            if (position <= 2) {
                // Positions 0 to 2 show the badge at image levels 1 to 3, which picks the
                // level-specific drawable. Later rows hide it with GONE, which is needed because a
                // recycled holder may still show a badge.
                rankImage.setVisibility(View.VISIBLE);
                rankImage.setImageLevel(position + 1);
            } else {
                rankImage.setVisibility(View.GONE);
            }
        }

        ;
    }

    /**
     * The old list is left untouched, and then the field points at the caller's list. The adapter reads
     * that list directly afterwards, and null gives zero rows.
     */
    public void setTopicItems(List<TopicListModel.TopicItemBean> list) {
        if (topicItems == null) {
            topicItems = new ArrayList<>();
        } else {
            topicItems = new ArrayList<>();
        }

        topicItems = list;

        // Redraws every row from the new list.
        notifyDataSetChanged();
    }
}
