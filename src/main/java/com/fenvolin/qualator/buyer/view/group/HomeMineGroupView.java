/*
 * A home-screen section that inflates one layout holding a new-comment notice, a banner and a
 * group list, and shows or hides each part from the data given to its three setters. Each setter
 * handles only its own part and hides it on empty input, so they can be called in any order and
 * repeatedly. Tapping the notice records a click event, hides the notice and opens the group
 * message page through GroupNavigator, using the context saved by the constructor.
 */
package com.fenvolin.qualator.buyer.view.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.group.HomeMyGroupBean;
import com.fenvolin.qualator.buyer.model.group.MineGroupBannerBean;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.navigation.GroupNavigator;

import java.util.List;

public class HomeMineGroupView extends LinearLayout {

    private RelativeLayout commentCountLayout;

    private TextView commentCountText;

    private HomeMineBannerView mineGroupBanner;

    private HomeMineGroupListView mineGroupList;

    public HomeMineGroupView(Context context) {
        this(context,null);
    }

    public HomeMineGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned before initView, because the click listener set up there reads this field when
        // the notice is tapped.
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_home_mine_group_view,this);
        commentCountLayout = findViewById(R.id.comment_count_layout);
        commentCountText = findViewById(R.id.comment_count);
        mineGroupBanner = findViewById(R.id.mine_group_banner);
        mineGroupList = findViewById(R.id.mine_group);
        commentCountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("hgroup_notice");
                // The notice is hidden at once on tap; a later setDataMsg with a positive count
                // shows it again.
                commentCountLayout.setVisibility(GONE);
                GroupNavigator.openUrl(context, "weidianbuyer://wdb/group_message");
            }
        });
    }

    public void setData(List<HomeMyGroupBean> list) {
        // Null and an empty list both hide the list, and a hidden list keeps whatever data it was
        // last given.
        if (list != null && list.size() > 0) {
            mineGroupList.setData(list);
            mineGroupList.setVisibility(VISIBLE);
        }else {
            mineGroupList.setVisibility(GONE);
        }
    }

    public void setDataMsg(int count) {
        if (count > 0) {
            commentCountLayout.setVisibility(VISIBLE);
            // The count is put in front of a fixed suffix, so a count of 3 shows as "3条新评论"; zero
            // or negative counts hide the whole notice.
            commentCountText.setText(count + "条新评论");
        } else {
            commentCountLayout.setVisibility(GONE);
        }
    }

    public void setDataBanner(List<MineGroupBannerBean> list) {
        if (list != null && list.size() > 0) {
            mineGroupBanner.setVisibility(VISIBLE);
            mineGroupBanner.setScale(0.347f);
            // Autoplay starts only after the pager has been given its pages, and this sequence
            // repeats on every non-empty call.
            mineGroupBanner.setPagerAdapter(list);
            mineGroupBanner.startAutoPlay();
        } else {
            mineGroupBanner.setVisibility(GONE);
        }
    }

    /**
     * Set by the two-argument constructor, which the one-argument constructor also reaches.
     */
    Context context;

}
