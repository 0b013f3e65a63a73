package com.jalnelix.expcommunity.activity;

import android.graphics.Color;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.msg.ForbidMessagePage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.expcommunity.R;
import com.fenvolin.qualator.buyer.fragment.FragmentTabAdapter;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.fragment.GroupManageListFragment;
import com.jalnelix.expcommunity.fragment.MessageFragment;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.NullReqOrRes;
import com.jalnelix.expcommunity.vap.community.model.response.MessageCountInfo;
import com.jalnelix.expcommunity.widget.ForbidSlideViewPager;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.List;

@ForbidMessagePage
@NavAuth
public class GroupMessageListActivity extends BaseActivity {
    private PagerSlidingTabStrip tabStrip;
    private FragmentTabAdapter fragmentAdapter;
    private ForbidSlideViewPager viewPager;
    TextView manageUnreadView;
    TextView messageUnreadView;
    int tabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message_detail);
        if (TextUtils.equals("/group_message", getDecodedDataString(getIntent())))
            tabIndex = 0;
        else if (TextUtils.equals("/group_manage", getDecodedDataString(getIntent())))
            tabIndex = 1;
        putSpmIntoIntent();
    }

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void putSpmIntoIntent() {
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabStrip = findViewById(R.id.pagerStrip);
        viewPager = findViewById(R.id.viewpager);
        manageUnreadView = findViewById(R.id.unread_count_manage);
        messageUnreadView = findViewById(R.id.unread_count_message);
        messageUnreadView.setVisibility(View.GONE);
        manageUnreadView.setVisibility(View.GONE);
        initFragmentPager();
    }

    @Override
    protected boolean shouldUseTransparentStatusBar() {
        return false;
    }

    public void initFragmentPager() {
        List<Fragment> fragments = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        NullReqOrRes params = new NullReqOrRes();
        VapClient.getInstance().getService(CommunityService.class).getMessageCount(params, new VapCallback() {
            @Override
            public void onResponse(Object data) {
                handleCountInfo((MessageCountInfo) data);
            }

            public void handleCountInfo(MessageCountInfo result) {
                if (tabIndex != 0) {
                    setUnreadCount(messageUnreadView, result.unReadNumForMyMessages);
                }
                if (tabIndex != 1) {
                    setUnreadCount(manageUnreadView, result.unReadNumForMyNotice);
                }
            }

            @Override
            public void onError(Status status) {
                Log.e("expcommunity", status.getMessage() + status.getDescription());
            }
        });
        fragments.add(0, new MessageFragment());
        titleList.add(0, "小组评论");
        fragments.add(1, new GroupManageListFragment());
        titleList.add(1, "小组通知");
        fragmentAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, titleList);
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setCanScroll(false);
        viewPager.setInitPageIndex(tabIndex);
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
                tabStrip.setCurrentPosition(position);
                tabStrip.updateTabStyle(1, 0, position);
                ((TextView) tabStrip.getTabsContainer().getChildAt(position)).setTextColor(Color.BLACK);
                if (position == 1) {
                    setUnreadCount(manageUnreadView, 0);
                    ((TextView) tabStrip.getTabsContainer().getChildAt(0)).setTextColor(Color.GRAY);
                    WDUT.commitClickEvent("msg_notice");
                } else if (position == 0) {
                    setUnreadCount(messageUnreadView, 0);
                    ((TextView) tabStrip.getTabsContainer().getChildAt(1)).setTextColor(Color.GRAY);
                    WDUT.commitClickEvent("msg_comment");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        tabStrip.setViewPager(viewPager);
        tabStrip.setCurrentPosition(tabIndex);
        tabStrip.updateTabStyle(1, 0, tabIndex);
        ((TextView) tabStrip.getTabsContainer().getChildAt(tabIndex)).setTextColor(Color.BLACK);
        tabStrip.setOnPageChangeListener(listener);
    }

    private void setUnreadCount(TextView tv, int count) {
        if (count == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            if (count > 99) {
                tv.setText("99+");
            } else
                tv.setText("" + count);
        }
    }
}
