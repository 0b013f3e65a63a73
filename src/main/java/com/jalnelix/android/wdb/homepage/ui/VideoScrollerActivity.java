/*
 * Hosts a two-page ViewPager with the video detail at index 0 and the personal page at index 1. A
 * VideoScrollerViewModel prepares the page data and drives the tab choice and the personal page's
 * user id through LiveData. The same parameters are bound to a FeedVideoViewModel shared with the
 * pages. The back key and the pages' back callbacks return to the video page before closing the
 * activity. Finishing and starting other activities are reported to ActivityStore.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.ClearFragmentPagerAdapter;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.flutter.business.PersonalFlutterFragment;
import com.jalnelix.android.wdb.homepage.model.FeedVideoBean;
import com.jalnelix.android.wdb.homepage.model.FeedVideoListBean;
import com.jalnelix.android.wdb.homepage.model.FeedVideoViewModel;
import com.jalnelix.android.wdb.homepage.model.VideoScrollerViewModel;
import com.jalnelix.android.wdb.homepage.view.FixTouchViewPager;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频流页面，左右切换：视频详情，个人主页
 */
public class VideoScrollerActivity extends DefaultActivity implements IForbidPage {

    //数据&VM
    private VideoScrollerViewModel viewModel;

    //用于承载两个fragment
    private FixTouchViewPager viewPager;
    //左侧视频详情视频
    private VideoDetailFragment detailFragment;
    //用户个人主页
    private PersonalFlutterFragment personalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.wdb_anim_slide_in_from_right_mid, R.anim.wdb_anim_slide_out_from_left);
        // initViewModel must run before setupViews, because setupViews reads viewModel for the
        // personal page's user id.
        initViewModel();
        setupViews();
    }

    /**
     * 初始化ViewModel
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(VideoScrollerViewModel.class);
        //初始化页面数据
        viewModel.getInitData(getIntent(), mParams, getPath(getIntent()));
        //参数绑定到共享ViewModel
        ViewModelProviders.of(this).get(FeedVideoViewModel.class).bindParams(mParams);

        //切换到指定tab
        viewModel.getCurrentTabLD().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer tabIndex) {
                selectTab(tabIndex);
            }
        });
        //清理页面时更新个人主页的用户id
        viewModel.getClearPageLD().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean trigger) {
                // A null or false value is ignored; only true refreshes the personal page with the
                // view model's current user id.
                if (trigger != null && trigger) {
                    personalFragment.updateUserId(viewModel.getCurrentUserId());
                }
            }
        });
    }

    /**
     * ui初始化
     */
    private void setupViews() {
        setStatusBar();
        // 设置布局
        setContentView(com.jalnelix.android.wdb.homepage.R.layout.wdb_homepage_scroller_video);

        viewPager = findViewById(com.jalnelix.android.wdb.homepage.R.id.view_pager);
        List<Fragment> fragments = new ArrayList<>();
        List<String> tabTitles = new ArrayList<>();
        if (detailFragment == null) {
            detailFragment = new VideoDetailFragment();
        }

        fragments.add(detailFragment);
        tabTitles.add("video");
        if (personalFragment == null) {
            String userId = viewModel.getCurrentUserId();
            // The personal page is built with the user id known at setup time; later changes reach
            // it only through the clear-page observer.
            personalFragment = new PersonalFlutterFragment(userId, new PersonalFlutterFragment.OnPersonalFlutterCallBack() {
                @Override
                public void onClickBack() {
                    goBack();
                }

                @Override
                public Fragment createDownGradeFragment() {
                    SellerPageFragmentNew fragment = SellerPageFragmentNew.newInstance();
                    fragment.setCloseListener(new SellerPageFragmentNew.CloseListener() {
                        @Override
                        public void onClose() {
                            goBack();
                        }
                    });
                    return fragment;
                }
            });
        }
        fragments.add(personalFragment);
        tabTitles.add("personal");
        ClearFragmentPagerAdapter adapter = new ClearFragmentPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        adapter.setTitleList(tabTitles);
        adapter.clearCacheFragments();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // onPageScrolled fires on every frame of a drag. Once a swipe from the video page
                // toward the personal page passes 18 pixels, checkPageArgs is called repeatedly,
                // not just once.
                if (position == 0 && positionOffsetPixels > 18) {
                    // 开始滑向个人主页时检查页面参数
                    if (personalFragment != null) {
                        personalFragment.checkPageArgs();
                    }
                }
            }

            @Override
            public void onPageSelected(int pos) {
                // Passes the page index selected (0 for video, 1 for personal) to the detail
                // fragment.
                detailFragment.onPlayStarted(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 页面初始化数据
        if (!TextUtils.isEmpty(mParams.get("videoUrl"))) {
            FeedVideoListBean videoListBean = new FeedVideoListBean();
            videoListBean.videoList = new ArrayList<>();
            FeedVideoBean feedVideoBean = new FeedVideoBean();
            feedVideoBean.setVideoUrl(mParams.get("videoUrl"));
            String feedIdStr = mParams.get("feedId");
            feedVideoBean.setVideoCoverUrl(mParams.get("coverImageName"));
            feedVideoBean.setAuthorId((mParams.get("authorId")));
            if (!TextUtils.isEmpty(feedIdStr)) {
                try {
                    feedVideoBean.setFeedId(Long.parseLong(feedIdStr));
                    videoListBean.videoList.add(feedVideoBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            detailFragment.applyVideoListBean(videoListBean);
        }
    }


    public void setStatusBar() {
        //状态栏
        WDBStatusBarUtils.setDarkThemeTranslucent(this, 0);
    }

    private void goBack() {
        // On the personal page, back returns to the video page; on the video page it closes the
        // activity.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(0);
        } else {
            finish();
        }
    }

    private void selectTab(int index) {
        // Indexes of 2 or more are ignored because only two pages exist; the current-item check
        // skips a redundant page change.
        if (index >= 2) {
            return;
        }
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and routed through goBack, so the default handling
        // never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean supportSlideBack() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request 2101 with result 2102, and only when the personal_profile extra is
        // not empty.
        if (requestCode == 2101
                && resultCode == 2102) {
            String desc = data.getStringExtra("personal_profile");
            if (!TextUtils.isEmpty(desc)){
                viewModel.editPersonalProfile(1, desc, "");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        // Here the start is recorded before the super call, unlike the other two start overrides,
        // which record it after starting.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
