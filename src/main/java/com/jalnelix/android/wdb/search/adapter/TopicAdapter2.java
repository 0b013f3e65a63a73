/*
 * Lists topics in a plain RecyclerView, each row showing a title, post and view counts, a cover
 * image, and a rank badge for the first three rows. All rows are redrawn through
 * notifyDataSetChanged whenever setTopics is called, and tapping a row sends a click event and
 * then opens the topic's jump URL in a hybrid page.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class TopicAdapter2 extends RecyclerView.Adapter<TopicAdapter2.TopicViewHolder> {

    /**
     * Held by reference, not copied; may be null, which getItemCount treats as zero rows.
     */
    private List<TopicListModel.TopicItemBean> topics;

    public TopicAdapter2(List<TopicListModel.TopicItemBean> topics) {
        this.topics = topics;
    }

    @Override
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_search_topic_item, parent, false);
        return new TopicViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
        holder.bind(topics.get(position),position);
    }

    /**
     * Ends by storing the given reference and redrawing all rows; when a different list was held
     * before, that earlier list is emptied first, which also empties it for any other code holding
     * it.
     */
    public void setTopics(List<TopicListModel.TopicItemBean> topics) {
        if (null == this.topics) {
            this.topics = new ArrayList<>();
        } else if (this.topics != topics) {
            this.topics.clear();
        }
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return topics == null ? 0 : topics.size();
    }

    @SuppressLint("SetTextI18n")
    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        private final View itemView;
        public final TextView titleView;
        public final TextView topicNumView;
        public final TextView viewNumView;
        public final WdImageView coverView;
        public final ImageView rankView;


        public TopicViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.title);
            topicNumView = itemView.findViewById(R.id.topic_num);
            viewNumView = itemView.findViewById(R.id.view_num);
            coverView = itemView.findViewById(R.id.topic_img);
            rankView = itemView.findViewById(R.id.rank_img);
        }

        public void bind(TopicListModel.TopicItemBean item, int position) {
            // A null item returns before any view or listener is set, so a recycled holder keeps
            // the previous row's text, image and click target.
            if (null == item ) {
                return;
            }

            titleView.setText("# " + item.title);
            topicNumView.setText(NumberFormatUtil.formatCount(item.feedCount) + "篇帖子");
            viewNumView.setText(NumberFormatUtil.formatCount(item.viewCount) + "人浏览");

            coverView.load(item.pic);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Built on each tap from the item and position captured at bind time; rank is
                    // one-based, so position 0 is sent as rank 1.
                    JSONObject eventInfo = new JSONObject();
                    try {
                        eventInfo.put("topicId", item.tagId);
                        eventInfo.put("rank", position + 1);
                        eventInfo.put("feedCnt", item.feedCount);
                        eventInfo.put("topicName", item.title);
                        eventInfo.put("hotValue", item.viewCount);
                        eventInfo.put("actionName", "rs_search");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    WDUT.trackClickEvent("tagcard", eventInfo);
                    HybridClient.toStaticH5(itemView.getContext(),item.jumpUrl);
                }
            });

            // Only positions 0 to 2 show the badge, using image level position + 1, so the third
            // row uses level 3; other rows set it GONE so a recycled holder drops a stale badge.
            if (position <= 2) {
                rankView.setVisibility(View.VISIBLE);
                rankView.setImageLevel(position + 1);
            } else {
                rankView.setVisibility(View.GONE);
            }

        }
    }
}
