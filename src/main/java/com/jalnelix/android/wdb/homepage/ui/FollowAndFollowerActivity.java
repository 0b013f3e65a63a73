/*
 * Shows a user's follow and fans lists in a pager with a tab indicator and a title bar naming the
 * user. onCreate runs initViews, initData, initTabs in that order: the views must exist before the
 * title observer or the tab setup touch them, and the view model must load mParams before
 * isHostPage and sourceType are read. On the host's own page both tabs and the indicator are
 * shown; otherwise one tab chosen by sourceType is shown with the indicator hidden. Tab changes
 * are tracked once per change, and the start and finish overrides notify ActivityStore.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jalnelix.android.lib.components.navigation.WDBTitleBar;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.PersoanlFollowerVM;
import com.jalnelix.android.wdb.homepage.widget.ColorTransitionPagerTitleView;
import com.jalnelix.android.wdb.homepage.widget.CommonLineIndicator;
import com.jalnelix.android.wdb.homepage.widget.CommonNavigator;
import com.jalnelix.android.wdb.homepage.widget.MagicIndicator;
import com.jalnelix.android.wdb.homepage.widget.NavigatorAdapter;
import com.jalnelix.android.wdb.homepage.widget.PagerIndicator;
import com.jalnelix.android.wdb.homepage.widget.PagerTitleView;
import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;
import com.jalnelix.android.wdb.homepage.widget.SimplePagerTitleView;
import com.jalnelix.android.wdb.homepage.widget.IndicatorBinder;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.feed2.ScrollFragmentPagerAdapter;

public class FollowAndFollowerActivity extends DefaultActivity implements View.OnClickListener {

    /**
     * Tab types passed to the list fragments' newInstance; 0 is the follow list and 1 the fans
     * list.
     */
    public final static int TAB_TYPE_FOLLOW = 0;
    public final static int TAB_TYPE_FANS = 1;

    private WDBTitleBar titleBar;

    private ForbidSlideViewPager viewPager;

    private PersoanlFollowerVM viewModel;

    private MagicIndicator indicator;

    private View topDivider;

    private List<String> titles;
    private ArrayList<ScrollAbleFragment> fragments;
    private ScrollFragmentPagerAdapter pagerAdapter;

    /**
     * Starts at -1 so the first tracked selection is always reported; trackTabClick skips an index
     * equal to this one.
     */
    private int selectedTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_homepage_personal_follower);
        initViews();
        initData();
        initTabs();
    }

    private void initData() {
        viewModel = ViewModelProviders.of(this).get(PersoanlFollowerVM.class);
        viewModel.getInitData(mParams);
        // The title uses the live-data name when it is non-empty, otherwise falls back to
        // viewModel.userName; if both are empty the title is left as it was.
        viewModel.getUserNameLD().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String data) {
                if (!TextUtils.isEmpty(data)) {
                    titleBar.setTitle(data);
                } else {
                    if (viewModel != null && !TextUtils.isEmpty(viewModel.userName)) {
                        titleBar.setTitle(viewModel.userName);
                    }
                }
            }
        });
    }

    private void initTabs() {
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
        // The host gets a follow tab built by PersonalFollowerV2Fragment and a fans tab built by
        // PersonalFollowerFragment. Both get a second argument of 0, while the single-tab branch
        // passes 1.
        if (isHostPage()) {
            topDivider.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            fragments.add(PersonalFollowerV2Fragment.newInstance(TAB_TYPE_FOLLOW, 0));
            titles.add("关注");
            fragments.add(PersonalFollowerFragment.newInstance(TAB_TYPE_FANS, 0));
            titles.add("粉丝");
        } else {
            topDivider.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            // "0" selects the follow list; any other sourceType value gives the fans list.
            if (viewModel.sourceType.equals("0")) {
                fragments.add(PersonalFollowerFragment.newInstance(TAB_TYPE_FOLLOW, 1));
                titles.add("关注");
            } else {
                fragments.add(PersonalFollowerFragment.newInstance(TAB_TYPE_FANS, 1));
                titles.add("粉丝");
            }
        }


        CommonNavigator commonNavigator = new CommonNavigator(AppUtil.getAppContext());
        // Passes true to setAdjustMode before the adapter is set.
        commonNavigator.setAdjustMode(true);

        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context, true);
                simplePagerTitleView.setText(titles.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#999999"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                simplePagerTitleView.setTextSizes(16, 16);
                // A tap reports the index with type "1" and then moves the pager. If the resulting
                // indicator selection fires for the same index, trackTabClick does not report it a
                // second time.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackTabClick(index, "1");

                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                CommonLineIndicator commonLineIndicator = new CommonLineIndicator(context);
                commonLineIndicator.setMode(2);
                // Passes the indicator colour as an opaque ARGB literal; width and height are
                // converted from dp to pixels for the given context.
                commonLineIndicator.setColor(0xFFF2263F);
                commonLineIndicator.setLineWidth(AppUtil.DensityUtil.dip2px(context, 21f));
                commonLineIndicator.setLineHeight(AppUtil.DensityUtil.dip2px(context, 3f));
                return commonLineIndicator;
            }
        });

        // The pager adapter is created only once and holds the same fragment and title lists built
        // above.
        if (pagerAdapter == null) {
            pagerAdapter = new ScrollFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        }

        viewPager.setAdapter(pagerAdapter);
        indicator.setNavigator(commonNavigator);
        indicator.setOnIndicatorSelectedListener(new MagicIndicator.OnIndicatorSelectedListener() {
            @Override
            public void onIndicatorSelected(int index) {
                // Selections not caused by a title tap, such as pager changes, are reported with
                // type "2".
                trackTabClick(index, "2");
            }
        });
        // Binding links the indicator and the pager so that changing one moves the other.
        IndicatorBinder.bindMagicIndicator(indicator, viewPager);

        selectInitialTab();
    }

    /**
     * Index 0 reports the "his_follow" event and any other index reports "his_fans"; the type
     * value says how the change happened.
     */
    private void trackTabClick(int index, String type) {
        if (selectedTab == index) {
            return;
        }
        selectedTab = index;

        JSONObject data = new JSONObject();
        String spmb = "his_fans";
        if (index == 0) {
            spmb = "his_follow";
        }
        try {
            data.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WDUT.trackClickEvent(spmb, data);
    }

    /**
     * A numeric sourceType of 0 or 1 picks the starting page, so "1" opens on the second tab and
     * "5" stays on 0; a non-numeric value makes Integer.valueOf throw. With no titles the pager is
     * left untouched.
     */
    private void selectInitialTab() {
        int itemIndex = 0;
        if (mParams != null && mParams.containsKey("sourceType")) {
            int target = Integer.valueOf(mParams.get("sourceType"));
            if (target <= 1) {
                itemIndex = target;
            }
        }
        if (titles.size() == 0) {
            return;
        }
        viewPager.setCurrentItem(itemIndex);
    }

    /**
     * An explicit isHost parameter wins, with any non-zero number meaning host. Otherwise the page
     * is the host's only when a user is logged in and the login user id equals viewModel.userId.
     */
    private boolean isHostPage() {
        boolean isHost = false;
        if (mParams != null && mParams.containsKey("isHost")) {
            isHost = Integer.valueOf(mParams.get("isHost")) != 0;
        } else {
            if (WdLogin.getInstance().isLogin()) {
                isHost = WdLogin.getInstance().getUserId().equals(viewModel.userId);
            }
        }

        return isHost;
    }

    private void initViews() {
        topDivider = findViewById(R.id.top_divider);
        indicator = findViewById(R.id.pager_strip);
        titleBar = findViewById(R.id.titlebar);
        viewPager = findViewById(R.id.viewpager);
        titleBar.getLeftBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void finish() {
        // ActivityStore.detectAppTask is called before super.finish.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public String spm() {
        return "fans_list";
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each way of starting another activity is reported to ActivityStore.recordStartNext; here
        // and in startActivityForResult it is recorded after the start, but in
        // startActivityIfNeeded before it.
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, @Nullable Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
