/*
 * Lets the user choose a medal for a group member, or clear it, and submits the choice. The extras
 * give the group, the member's user id and the medal worn on entry; alter is 1 when that medal id
 * is positive and 0 otherwise. Fetched medals go into the medals list, which the adapter reads by
 * reference, and the add row opens MedalAddActivity, whose result is appended to the same list.
 * Row taps keep selectedIndex and each bean's isSelect flag in step and set changed. The finish
 * button sends an award request only when changed is set, then posts a MedalEvent on EventBus and
 * closes.
 */
package com.jalnelix.expcommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.compat.BaseActivity;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.model.MedalEvent;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.request.ReqAwardMedal;
import com.jalnelix.expcommunity.vap.community.model.request.ReqMedal;
import com.jalnelix.expcommunity.vap.community.model.response.ChangeMedalResponse;
import com.jalnelix.expcommunity.vap.community.model.response.MedalBean;
import com.jalnelix.expcommunity.vap.community.model.response.MedalList;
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

public class MedalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for MedalAddActivity; onActivityResult also requires result code 18 before it
     * reads the new medal.
     */
    public static final int REQUEST_MEDAL_CREATE = 17;

    private RecyclerView recyclerView;
    private MedalAdapter adapter;
    /**
     * loadMedals and onActivityResult pass this same list to setMedals, so the activity and the
     * adapter index one list.
     */
    private List<MedalBean> medals = new ArrayList<>();

    private LinearLayout addMedalLayout;
    private Button finishButton;
    private WDLoadingLayout loadingLayout;

    private String userId;
    private long groupId;
    /**
     * The medal worn on entry, where -1 means none. Extras without a medalId key yield 0, which
     * leaves alter at 0 but can still match a medal whose id is 0 during preselection.
     */
    private long medalId = -1;
    /**
     * Set by any row tap; submitMedal does nothing while it is false.
     */
    private boolean changed;
    /**
     * -1 means no medal is chosen, and submitMedal then sends -1 as the medal id.
     */
    private int selectedIndex = -1;
    private int alter = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal);
        Bundle bundle = getIntent().getExtras();
        // Without extras, groupId stays 0 and medalId stays -1, so alter becomes 0.
        if(bundle != null) {
            groupId = bundle.getLong("groupId");
            userId = bundle.getString("userId");
            medalId = bundle.getLong("medalId");
        }
        if(medalId > 0) {
            alter = 1;
        }
        else {
            alter = 0;
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics receive the group id again on every resume.
        Map<String, String> properties = new HashMap<>();
        properties.put("groupId", groupId + "");
        WDUT.updatePageProperties(properties);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_list);
        addMedalLayout = findViewById(R.id.add_medal_layout);
        finishButton = findViewById(R.id.finish_medal);
        loadingLayout = findViewById(R.id.loading_layout);

        addMedalLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        // This retry listener is the only caller of loadMedals in this class.
        loadingLayout.showLoading(new WDLoadingLayout.RetryListener() {
            @Override
            public void onRetry() {
                loadMedals();
            }
        });
    }

    private void loadMedals() {
        ReqMedal req = new ReqMedal();
        req.groupId = groupId;

        VapClient.getInstance().getService(CommunityService.class).getMedals(req, new VapCallback<MedalList>() {
            @Override
            public void onError(Status status) {
                loadingLayout.showNoNetwork();
            }

            @Override
            public void onResponse(MedalList medalBeans) {
                handleMedals(medalBeans);
            }

            public void handleMedals(MedalList bean) {
                // Default medals are listed ahead of the group's own medals.
                medals.addAll(bean.defaultMedals);
                medals.addAll(bean.groupMedals);
                adapter.setMedals(medals);
                // Nine or more medals hide the add row; for example, 6 default and 3 group medals
                // make 9.
                if (medals.size() >= 9) {
                    addMedalLayout.setVisibility(View.GONE);
                }
                loadingLayout.hideLoading();
            }
        });
        adapter = new MedalAdapter(this, medals);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Adds the divider only once, so a repeated load does not stack decorations.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code REQUEST_MEDAL_CREATE and result code 18 is handled. The
        // new medal arrives as a serializable extra under "medalBean" and is appended at the end,
        // and the add row is hidden once the count reaches 9.
        if (requestCode == REQUEST_MEDAL_CREATE && resultCode == 18) {
            MedalBean bean = (MedalBean) data.getExtras().getSerializable("medalBean");
            medals.add(bean);
            adapter.setMedals(medals);
            if(medals.size() >= 9) {
                addMedalLayout.setVisibility(View.GONE);
            }
        }
    }

    private void submitMedal() {
        if(changed) {
            WDUT.commitClickEvent("group_medal_done");
            ReqAwardMedal req = new ReqAwardMedal();
            req.groupId = groupId;
            req.memberUserId = userId;
            req.alter = alter;
            // With no selection the medal id sent is -1; otherwise it is the id of the selected
            // bean.
            if(selectedIndex == -1) {
                req.medalId = selectedIndex;
            }
            else {
                req.medalId = medals.get(selectedIndex).getId();
            }
            VapClient.getInstance().getService(CommunityService.class).awardMedal(req, new VapCallback<ChangeMedalResponse>() {
                @Override
                public void onError(Status status) {
                    // Shows the server's description, or a fixed fallback message when the
                    // description is empty; the screen stays open.
                    if(TextUtils.isEmpty(status.getDescription())) {
                        ToastUtils2.show(MedalActivity.this, "请稍后再试", Toast.LENGTH_SHORT);
                    }
                    else {
                        ToastUtils2.show(MedalActivity.this, status.getDescription(), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onResponse(ChangeMedalResponse changeMedalResponse) {
                    handleResponse(changeMedalResponse);
                }

                // The response body is not read. The event carries the member id and the selected
                // medal, or null when the medal was cleared.
                public void handleResponse(ChangeMedalResponse response) {
                    MedalEvent event = new MedalEvent();
                    event.setUserId(userId+"");
                    if(selectedIndex>=0){
                        event.setBean(medals.get(selectedIndex));
                    }else{
                        event.setBean(null);
                    }
                    EventBus.getDefault().post(event);
                    MedalActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.finish_medal) {
            submitMedal();
        } else if(v.getId() == R.id.add_medal_layout) {
            WDUT.commitClickEvent("group_medal_create");
            Bundle bundle = new Bundle();
            bundle.putLong("groupId", groupId);
            Intent intent = new Intent(this, MedalAddActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_MEDAL_CREATE);
        }
    }

    /**
     * createItemView only ever returns MedalViewHolder, so onBindViewHolder casts without a check.
     */
    class MedalAdapter extends RecyclerView.Adapter {

        private List<MedalBean> medals;
        private LayoutInflater inflater;

        public MedalAdapter(Context Context, List<MedalBean> medals) {
            this.medals = medals;
            inflater = LayoutInflater.from(Context);
        }

        public void setMedals(List<MedalBean> medals) {
            this.medals = medals;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((MedalViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return medals.size();
        }

        class MedalViewHolder extends RecyclerView.ViewHolder {

            LinearLayout contentLayout;
            ImageView selectIcon;
            TextView nameText;

            public MedalViewHolder(View itemView) {
                super(itemView);
                contentLayout = itemView.findViewById(R.id.content_layout);
                selectIcon = itemView.findViewById(R.id.select_icon_img);
                nameText = itemView.findViewById(R.id.item_label);
            }
        }

        public MedalViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.view_medal_item, parent, false);
            return new MedalViewHolder(view);
        }

        public void bindItemView(MedalViewHolder holder, final int position) {
            // Preselect the medal the member already wears, once
            if(medalId != -1 && MedalActivity.this.medals.get(position).getId() == medalId && selectedIndex == -1) {
                // Marking the bean as well keeps the icon selected on later rebinds, which read
                // isSelect below.
                holder.selectIcon.setSelected(true);
                medals.get(position).isSelect = true;
                selectedIndex = position;
            }
            holder.nameText.setText(medals.get(position).getName());
            if (medals.get(position).isSelect) {
                holder.selectIcon.setSelected(true);
            }
            else {
                holder.selectIcon.setSelected(false);
            }

            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a different row moves the selection. Tapping the selected row clears
                    // it and sets medalId to -1, so the preselect check above cannot mark it again
                    // on rebind. Example: for ids [3, 7] with medalId 7, row 1 is preselected;
                    // tapping row 1 then submits medal id -1 with alter 1.
                    if (selectedIndex != position) {
                        clearSelection();
                        selectedIndex = position;
                        medals.get(selectedIndex).isSelect = true;
                    } else {
                        clearSelection();
                        selectedIndex = -1;
                        medalId = -1;
                    }
                    changed = true;
                    // Redraws every row so the previous row's check icon is cleared as well.
                    notifyDataSetChanged();
                    WDUT.commitClickEvent("group_medal_detail");
                }
            });
        }

        /**
         * Resets the flag on every bean in the adapter's list, which is the same list the activity
         * indexes.
         */
        private void clearSelection() {
            for (MedalBean bean : medals) {
                bean.isSelect = false;
            }
        }
    }

}
