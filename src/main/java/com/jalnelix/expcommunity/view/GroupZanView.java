/*
 * Shows a topic's like summary: a count label plus up to six liker avatars, each opening that
 * user's page when tapped. setZanData hides the whole view when the list is null or empty and
 * rebuilds the avatar row from scratch on every call.
 */
package com.jalnelix.expcommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.navigation.FeedNavigator;
import com.jalnelix.expcommunity.vap.community.model.grouppage.ZanInfo;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

public class GroupZanView extends LinearLayout {

    Context context;
    TextView zanCountView;
    LinearLayout iconLayout;

    public GroupZanView(Context context) {
        this(context, null);
    }

    public GroupZanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.group_zan_view, this);
        zanCountView = findViewById(R.id.zan_count);
        iconLayout = findViewById(R.id.icon_group_layout);
    }

    /**
     * countText is displayed as given, independent of the list size, so a count of 120 with six
     * avatars still reads 120.
     */
    public void setZanData(List<ZanInfo> zanList, long countText) {
        if (zanList != null && zanList.size() > 0) {
            zanCountView.setText(countText + "个赞");
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

        // Cleared on every call so rebinding a reused view does not append more avatars.
        iconLayout.removeAllViews();
        // The cap of six counts list positions, not added avatars, so null entries leave fewer:
        // eight likers with the third null give five avatars.
        for (int i = 0; zanList != null && i < zanList.size() && i < 6; i++) {
            // Captured as final so each click listener opens its own liker's page.
            final ZanInfo zanInfo = zanList.get(i);
            if (zanList.get(i) != null) {
                View zanView = View.inflate(getContext(), R.layout.group_zan_icon, null);
                ((WdImageView) zanView.findViewById(R.id.icon)).showImgWithUri(zanList.get(i).getHeadImg());
                zanView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedNavigator.openUserPage(v.getContext(), zanInfo.getUserId(), "0");
                    }
                });
                iconLayout.addView(zanView);
            }
        }
    }
}
