/*
 * Shows a group's labels so the user can move a topic to a different label. The incoming
 * LabelEvent extra supplies the topic, the group, the current tag, the topic's position, a type
 * and optional analytics data. loadLabels fetches the list, marks the row whose id equals the
 * current tag and fills LabelAdapter. Tapping a different row sends a change request, and the
 * screen finishes at once. When the server confirms, a new LabelEvent holding the chosen label,
 * the topic position and the original type is posted on EventBus.
 */
package com.jalnelix.expcommunity.activity;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.model.LabelEvent;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.ReqChangeLabel;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGetLabel;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;
import com.jalnelix.android.wdb.im.ui.view.DividerItemDecoration;
import com.jalnelix.expcommunity.view.WDLoadingLayout;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LabelSelectActivity extends AppCompatActivity {

    /**
     * Extras key under which the caller must store a serializable LabelEvent.
     */
    public static final String LABEL_BEAN = "labelInfo";
    private RecyclerView recyclerView;
    private LabelAdapter adapter;
    private WDLoadingLayout loadingLayout;
    /**
     * Overwritten in onCreate from the incoming event and passed back unchanged in the posted
     * event.
     */
    private int type = 1;

    private long groupId;
    private long tagId;
    private long topicId;
    /**
     * Index in labels of the topic's current label, or -1 when no row's id matches tagId. The
     * adapter shows the check icon only at this index.
     */
    private int selectedIndex = -1;
    private int topicPosition = -1;
    private List<LabelBean> labels = new ArrayList<>();
    /**
     * Optional analytics data; when it is null, no click event is committed after a change.
     */
    LabelEvent.LabelUT ut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_select);
        Bundle bundle = getIntent().getExtras();
        // Assumes the extras and the event's LabelRefresh are present, because every id is read
        // from that nested object.
        LabelEvent labelInfo = (LabelEvent) bundle.getSerializable(LABEL_BEAN);
        topicId = labelInfo.getLabelRefresh().getTopicId();
        groupId = labelInfo.getLabelRefresh().getGroupId();
        tagId = labelInfo.getLabelRefresh().getTagId();
        topicPosition = labelInfo.getLabelRefresh().getPositionTopic();
        type = labelInfo.getType();
        ut = labelInfo.getUt();

        initViews();

        // The callback uses adapter and loadingLayout, so initViews must assign them before this
        // call.
        loadLabels();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_list);
        loadingLayout = findViewById(R.id.loading_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // Starts with the empty field list; the fetched list later replaces it through setLabels.
        adapter = new LabelAdapter(this, labels);
        recyclerView.setAdapter(adapter);

        // The retry listener reloads the same group's labels after an error or an empty result.
        loadingLayout.showLoading(new WDLoadingLayout.RetryListener() {
            @Override
            public void onRetry() {
                loadLabels();
            }
        });
    }

    private void loadLabels() {
        ReqGetLabel reqGetLabel = new ReqGetLabel();
        reqGetLabel.groupId = groupId;

        VapClient.getInstance().getService(CommunityService.class).getLabels(reqGetLabel, new VapCallback<List<LabelBean>>() {
            @Override
            public void onError(Status status) {
                // Any request error switches the layout to its no-network state, from which retry
                // calls loadLabels again.
                loadingLayout.showNoNetwork();
            }

            @Override
            public void onResponse(List<LabelBean> labelBeans) {
                handleLabels(labelBeans);
            }

            public void handleLabels(List<LabelBean> labels) {
                // A null or empty list shows the retry state and leaves the old list and the
                // selection untouched.
                if (labels == null || labels.size() <= 0) {
                    loadingLayout.showRetry();
                    return;
                }

                // The parameter shadows the field, hence the qualified name. For ids [5, 8, 9] and
                // tagId 8, selectedIndex becomes 1. With tagId 4 it keeps its previous value,
                // which is -1 on the first load.
                LabelSelectActivity.this.labels = labels;
                for (int i = 0; i < LabelSelectActivity.this.labels.size(); i++) {
                    if (LabelSelectActivity.this.labels.get(i).id == tagId) {
                        selectedIndex = i;
                        break;
                    }
                }
                adapter.setLabels(LabelSelectActivity.this.labels);
                loadingLayout.hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * A raw adapter over a LabelBean list. createItemView only ever returns LabelViewHolder, so
     * onBindViewHolder casts without a check.
     */
    class LabelAdapter extends RecyclerView.Adapter {

        private List<LabelBean> labels;
        private LayoutInflater inflater;

        public LabelAdapter(Context Context, List<LabelBean> labels) {
            this.labels = labels;
            inflater = LayoutInflater.from(Context);
        }

        /**
         * Swaps in the given list reference, then redraws every row.
         */
        public void setLabels(List<LabelBean> labels) {
            this.labels = labels;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((LabelViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        class LabelViewHolder extends RecyclerView.ViewHolder {

            LinearLayout contentLayout;
            ImageView selectIcon;
            TextView labelText;
            TextView countText;


            public LabelViewHolder(View itemView) {
                super(itemView);
                contentLayout = itemView.findViewById(R.id.content_layout);
                selectIcon = itemView.findViewById(R.id.select_icon_img);
                labelText = itemView.findViewById(R.id.item_label);
                countText = itemView.findViewById(R.id.item_count);
            }
        }

        public LabelViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_label_select_item, parent, false);
            return new LabelViewHolder(view);
        }

        public void bindItemView(LabelViewHolder holder, final int position) {
            if (position == selectedIndex) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }

            holder.labelText.setText(labels.get(position).name);
            // The topic count is shown in parentheses, so a topicNum of 12 renders as "(12)".
            holder.countText.setText("(" + labels.get(position).topicNum + ")");

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row that is already selected sends nothing. Either way the
                    // screen finishes immediately, so the result of a change is reported only from
                    // the callback in selectLabel.
                    if (selectedIndex != position) {
                        selectLabel(position);
                    }
                    finish();
                }
            });
        }

        /**
         * Builds the change request from the field list. originalTopicTagId is set only when a
         * label was selected before: moving from index 1 (id 8) to index 2 (id 9) sends topicTagId
         * 9 and originalTopicTagId 8.
         */
        private void selectLabel(final int position) {

            ReqChangeLabel reqChangeLabel = new ReqChangeLabel();
            reqChangeLabel.groupId = groupId;
            reqChangeLabel.topicId = topicId;
            reqChangeLabel.topicTagId = LabelSelectActivity.this.labels.get(position).id;
            if (selectedIndex >= 0) {
                reqChangeLabel.originalTopicTagId = LabelSelectActivity.this.labels.get(selectedIndex).id;
            }

            // The selection moves before the server answers and is not restored on error, which
            // only shows a toast.
            selectedIndex = position;
            notifyDataSetChanged();

            VapClient.getInstance().getService(CommunityService.class).changeLabel(reqChangeLabel, new VapCallback<Boolean>() {
                @Override
                public void onError(Status status) {
                    ToastUtils2.show(LabelSelectActivity.this, status.getDescription(), Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponse(Boolean aBoolean) {
                    handleChanged(aBoolean);
                }

                // The event is posted only when the server answers true.
                public void handleChanged(Boolean result) {
                    // Analytics are committed for every response, true or false, before the result
                    // is checked; an error response skips them.
                    if(ut != null) {
                        Map<String, String> properties = new HashMap<>();
                        properties.put("name", ut.tagName);
                        properties.put("id", ut.topicId + "");
                        properties.put("groupId", ut.groupId + "");
                        properties.put("tab", ut.tab + "");
                        properties.put("topic", ut.topicType);
                        properties.put("jing", ut.jing + "");
                        WDUT.commitClickEvent(ut.valueUT, properties);
                    }

                    if (!Boolean.TRUE.equals(result)) {
                        return;
                    }

                    LabelEvent labelEvent = new LabelEvent();
                    LabelEvent.LabelRefresh refresh = new LabelEvent.LabelRefresh();
                    // Looks up the chosen label by its position in the field list as it stands
                    // when the response arrives.
                    refresh.setNewLabel(LabelSelectActivity.this.labels.get(position));
                    refresh.setPositionTopic(topicPosition);
                    labelEvent.setLabelRefresh(refresh);
                    labelEvent.setType(type);
                    EventBus.getDefault().post(labelEvent);
                }
            });
        }
    }
}
