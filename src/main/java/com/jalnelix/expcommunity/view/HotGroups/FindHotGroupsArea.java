/*
 * A horizontal strip of group cards under a "read more" header. setGroups drops groups whose
 * privacy value is "1" and copies the rest. It then appends a synthetic entry of type 1 as the
 * final card and hands the list to the adapter. Tapping the header or that final card opens the
 * group list. Tapping any other card opens that group's detail URL and records a click event with
 * the group id and the card position.
 */
package com.jalnelix.expcommunity.view.HotGroups;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.GroupAdapter;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.utils.DensityUtils2;
import com.jalnelix.expcommunity.vap.community.model.GroupItemInfo;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindHotGroupsArea extends LinearLayout {

    private LinearLayout readMoreView;

    private RecyclerView groupRecycler;
    private LinearLayoutManager layoutManager;

    private GroupAdapter groupAdapter;

    private Context context;

    private View rootView;

    public FindHotGroupsArea(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public FindHotGroupsArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FindHotGroupsArea(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs once from each constructor. It inflates the layout into this view, attaches the click
     * listeners, the adapter, a spacing decoration and a horizontal layout manager. The listeners
     * use the context argument, not the field.
     */
    private void initView(final Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.wd_lib_exp_find_hot_group, this);

        readMoreView = rootView.findViewById(R.id.hot_group_read_more);
        readMoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("community_group_more");
                GroupNavigator.openGroupList(context);
            }
        });


        groupRecycler = rootView.findViewById(R.id.hot_group_container);
        groupAdapter = new GroupAdapter(getContext());
        groupAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The last item is the "find more groups" entrance
                if (position == groupAdapter.getData().size() - 1) {
                    GroupNavigator.openGroupList(context);
                    WDUT.commitClickEvent("community_group_find");
                } else {
                    // Real groups occupy positions 0 to size-2, so the position indexes straight
                    // into the adapter data to read the group id for the URL and the tracking
                    // parameters.
                    GroupNavigator.openUrl(context, "weidianbuyer://wdb/group_detail?groupId=" + groupAdapter.getData().get(position).getGroupDO().getId());
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("groupId", "" + groupAdapter.getData().get(position).getGroupDO().getId());
                    params.put("index", position + "");
                    WDUT.commitClickEvent("community_group", params);
                }
            }
        });
        groupRecycler.setAdapter(groupAdapter);
        groupRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // Every card, the first one included, gets a 6dp gap on its left and no other
                // offset.
                outRect.left = DensityUtils2.dpToPx(6.0F);
            }
        });
        configureLayoutManager();
    }



    /**
     * The caller's list is changed in place by the filter, and it must not be null because addAll
     * would throw. Example: three groups, one of them private, leave two groups plus the entrance,
     * so the adapter holds three items and the entrance sits at index 2.
     */
    public void setGroups(List<GroupItemInfo> data) {
        removeHiddenGroups(data);
        List<GroupItemInfo> groups = new ArrayList<GroupItemInfo>();
        groups.addAll(data);
        GroupItemInfo lastGroupEntrance = new GroupItemInfo();
        lastGroupEntrance.setType(1);
        groups.add(lastGroupEntrance);
        groupAdapter.setNewData(groups);
    }

    private void removeHiddenGroups(List<GroupItemInfo> data) {
        if (data != null) {
            // After a removal, i is stepped back so the element that shifted into slot i is
            // checked too. With private entries at 0 and 1, both are removed. Null entries and
            // entries without a group object are kept.
            for (int i = 0 ; i < data.size(); i++) {
                if (data.get(i) != null && data.get(i).getGroupDO() != null && data.get(i).getGroupDO().getPrivacy() != null && data.get(i).getGroupDO().getPrivacy().equals("1")) {
                    data.remove(i);
                    i--;
                }
            }
        }
    }

    private void configureLayoutManager() {
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        groupRecycler.setLayoutManager(layoutManager);
    }
}
