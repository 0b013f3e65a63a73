/*
 * Shows the feed for one topic tag. The tag comes from the intent extra, or from mParams when the
 * extra is empty. The tag fills the header titles and is sent to the tag-detail service, which
 * returns a background image, share fields and a description. The response callback rebuilds the
 * tabs each time: a featured tab only when selectedFeedList has items, then always a latest tab.
 * Each tab is a FocusFragment given the tag and a select flag, and the previously chosen tab index
 * is reapplied. Pull-down refresh repeats the same request. The collapsing app-bar offset is
 * tracked and passed to the refresh container, together with the current fragment's own scroll
 * offset when tabs change. Clicks handle back, share (carried out by onShare with the stored share
 * fields) and joining the topic after a login check.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.FocusTabPagerAdapter;
import com.fenvolin.qualator.buyer.dialog.JoinTopicDialog;
import com.fenvolin.qualator.buyer.fragment.FocusFragment;
import com.fenvolin.qualator.buyer.model.feed.FocusTagDetail;
import com.fenvolin.qualator.buyer.request.FeedSearchByTagRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.lib.pulltorefresh.base.WdViewContainer;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;
import com.qualator.share.ShareHelper;
import com.qualator.share.link.CopyLinkShare;
import com.qualator.share.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedTagsConvergeActivity extends DefaultActivity implements View.OnClickListener, ShareDialog.ShareListener {
    private TextView smallTitle;
    private TextView bigTitle;
    private AppBarLayout appBarLayout;
    private WDImageView backgroundImage;
    private PagerSlidingTabStrip tabStrip;
    private ForbidSlideViewPager viewPager;
    private CollapsingToolbarLayout collapsingToolbar;
    private Button emptyAddButton;
    private ImageView backImage, shareImage;
    private TextView titleContent;

    /**
     * FEED_TAGS is the key for the intent extra, for the mParams lookup and for the tag argument
     * given to each FocusFragment. FEED_SELECT tells a fragment whether it shows the featured list
     * (true) or the latest list (false).
     */
    public static final String FEED_TAGS = "tagName";
    public static final String FEED_SELECT = "is_select";
    private String tagName;
    private List<String> tabTitles = new ArrayList<>();
    private List<FocusFragment> tabFragments = new ArrayList<>();
    /**
     * Index of the selected tab, updated in onPageSelected. Reloads keep it, so a refresh reopens
     * the same tab.
     */
    private int currentTab = 0;
    private boolean initialized = false;
    private WdViewContainer refreshContainer;

    /**
     * The share fields are filled only by a tag-detail response. Until then shareUrl is null and
     * onShare returns without sharing.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareDesc;
    private String shareImg;
    /**
     * Last offset reported by the app bar: 0 when fully expanded, more negative as it collapses.
     * It is kept so a tab change can add the new fragment's scroll offset to it.
     */
    private int verticalOffset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_shop_tags_converge_layout);
        tagName = getIntent().getStringExtra(FEED_TAGS);
        refreshContainer = findViewById(R.id.view_container);
        // The intent extra takes priority. mParams is read only when the extra is missing or
        // empty.
        if (TextUtils.isEmpty(tagName) && mParams != null) {
            tagName = mParams.get(FEED_TAGS);
        }
        initViews();
        initRefresh();
        loadTagDetail();
        // Runs after both sources have been checked, so it receives the final tag name.
        SybeZa.INSTANCE.getDelegate().matchKeyword(this, tagName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> map = new HashMap<>(2);
        // Records the tag as a page property every time the page returns to the foreground, not
        // only on creation.
        map.put("topicName", tagName);
        WDUT.updatePageProperties(map);
    }

    private void initViews() {
        smallTitle = findViewById(R.id.title);
        bigTitle = findViewById(R.id.title_bigger);
        appBarLayout = findViewById(R.id.bar_layout);
        backgroundImage = findViewById(R.id.top_background_img);
        tabStrip = findViewById(R.id.pagerStrip);
        viewPager = findViewById(R.id.viewpager);
        collapsingToolbar = findViewById(R.id.coordinator_layout);
        emptyAddButton = findViewById(R.id.empty_add_btn);
        backImage = (ImageView) findViewById(R.id.back_img);
        shareImage = (ImageView) findViewById(R.id.share_img);
        titleContent = findViewById(R.id.title_content);
        backImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        emptyAddButton.setOnClickListener(this);
        // The big title wraps the tag in '#' characters. For example, tag "food" shows "#food#" in
        // the big title and "food" in the small title.
        bigTitle.setText("#" + tagName + "#");
        smallTitle.setText(tagName);
        if (collapsingToolbar != null) {
            collapsingToolbar.setContentScrimColor(Color.parseColor("#ffffff"));
        }
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffsetParam) {
                verticalOffset = verticalOffsetParam;
                refreshContainer.setVerticalOffset(verticalOffsetParam);
                // The switch point is half the collapsing toolbar's height. With a 400px toolbar,
                // offsets of -200 or lower show the small title and the normal icon set, and -199
                // up to 0 show the big title and the other icon set. The offset is also passed on
                // each change so the refresh container tracks the header position.
                if (verticalOffsetParam <= -collapsingToolbar.getHeight() / 2) {
                    smallTitle.setVisibility(View.VISIBLE);
                    bigTitle.setVisibility(View.GONE);
                    shareImage.setImageResource(R.drawable.focus_detial_share_normal);
                    backImage.setImageResource(R.drawable.focus_detail_back_normal);
                } else {
                    smallTitle.setVisibility(View.GONE);
                    bigTitle.setVisibility(View.VISIBLE);
                    shareImage.setImageResource(R.drawable.focus_detial_share);
                    backImage.setImageResource(R.drawable.focus_detial_back);
                }
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reports tab selection with type "1" for position 0 and "0" for any other
                // position.
                Map<String, String> map = new HashMap<>();
                if (position == 0) {
                    map.put("type", "1");
                } else {
                    map.put("type", "0");
                }
                WDUT.commitClickEvent("follow_topic_tab",map);
                currentTab = position;
                // The refresh container gets the app-bar offset plus the newly visible fragment's
                // scroll offset, so its pull handling follows the list now on screen.
                refreshContainer.setVerticalOffset(verticalOffset + tabFragments.get(position).getScrollOffset());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setStatusBar();
    }

    private void initRefresh() {
        // Pull-down reloads the tag detail, which rebuilds the tabs. Pull-up has no action here.
        refreshContainer.setOnRefreshListener(new OnRefreshListener() {
            public void onPullDownToRefresh() {
                loadTagDetail();
            }

            public void onPullUpToRefresh() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
    }

    private void loadTagDetail() {
        FeedSearchByTagRequest feedSearchByTagRequest = new FeedSearchByTagRequest();
        feedSearchByTagRequest.tagName = tagName;
        // The response is cast to FocusTagDetail. On error only the refresh indicator is ended,
        // and the existing tabs and share fields stay as they were.
        VapClient.getInstance().getService(AresService.class).getTagDetail(feedSearchByTagRequest, new VapCallback() {
            public void onResponse(Object obj) {
                handleTagDetail((FocusTagDetail) obj);
            }

            public void handleTagDetail(FocusTagDetail focusTagDetail) {
                backgroundImage.showImgWithUri(focusTagDetail.tagInfo.backImage);
                shareUrl = focusTagDetail.tagInfo.h5ShareUrl;
                shareTitle = focusTagDetail.tagInfo.h5ShareTitle;
                shareDesc = focusTagDetail.tagInfo.h5ShareDesc;
                shareImg = focusTagDetail.tagInfo.h5ShareImg;
                // Both lists are emptied before rebuilding so a refresh does not duplicate tabs. A
                // new adapter built from the same list instances is set further down.
                tabTitles.clear();
                tabFragments.clear();
                titleContent.setText(focusTagDetail.tagInfo.tagDetailDesc);
                // The featured tab ("精选") goes first only when selectedFeedList has items.
                // Otherwise the tab strip is hidden, and the latest tab alone sits at index 0.
                if (focusTagDetail.selectedFeedList != null && focusTagDetail.selectedFeedList.size() > 0) {
                    tabStrip.setVisibility(View.VISIBLE);
                    FocusFragment hotFragment = new FocusFragment();
                    Bundle splendidBundle = new Bundle();
                    splendidBundle.putString(FEED_TAGS, tagName);
                    splendidBundle.putBoolean(FEED_SELECT, true);
                    hotFragment.setArguments(splendidBundle);
                    tabFragments.add(hotFragment);
                    tabTitles.add("精选");
                } else {
                    tabStrip.setVisibility(View.GONE);
                }

                // The latest tab ("最新") is always added, so tabFragments ends with one or two
                // entries.
                FocusFragment splendidFragment = new FocusFragment();
                Bundle hotBundle = new Bundle();
                hotBundle.putString(FEED_TAGS, tagName);
                hotBundle.putBoolean(FEED_SELECT, false);
                splendidFragment.setArguments(hotBundle);
                tabFragments.add(splendidFragment);
                tabTitles.add("最新");
                viewPager.setCanScroll(false);
                viewPager.setAdapter(new FocusTabPagerAdapter(getSupportFragmentManager(), tabFragments, tabTitles));
                tabStrip.setViewPager(viewPager);
                // Reapplies the saved index to both the strip and the pager after the new adapter
                // is attached.
                tabStrip.setCurrentPosition(currentTab);
                viewPager.setCurrentItem(currentTab);
                // The refresh indicator is ended only after the views are rebuilt.
                refreshContainer.onRefreshComplete();
            }

            public void onError(Status status) {
                refreshContainer.onRefreshComplete();
            }
        });
    }

    /**
     * On Lollipop and later, this lays content out behind the status bar and paints the bar fully
     * transparent. On KitKat, it sets the translucent-status flag instead and adds a
     * status-bar-height overlay with alpha 0.
     */
    public void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                View decorView = window.getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.argb(0, 0, 0, 0));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                setTranslucentView(this, 0);
            }
        }
    }

    /**
     * Reuses an existing view with id translucent_view, making it visible and recoloring it. Only
     * when none exists does it create one, full width and status-bar high, and add it to the
     * content root. This way, repeated calls never stack overlays.
     */
    private void setTranslucentView(Activity activity, int colorAlpha) {
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        View mTranslucentView = contentView.findViewById(R.id.translucent_view);
        if (mTranslucentView != null) {
            if (mTranslucentView.getVisibility() == View.GONE) {
                mTranslucentView.setVisibility(View.VISIBLE);
            }
            mTranslucentView.setBackgroundColor(Color.argb(colorAlpha, 0, 0, 0));
        } else {
            View view = new View(this);
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            view.setLayoutParams(lp);
            view.setBackgroundColor(Color.argb(colorAlpha, 0, 0, 0));
            view.setId(R.id.translucent_view);
            contentView.addView(view);
        }
    }

    private int getStatusBarHeight() {
        // Looks up the system dimension "status_bar_height" by name in the android package and
        // returns it in pixels.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.share_img: {
                // The activity is passed as both arguments. It implements
                // ShareDialog.ShareListener, whose onShare below performs the actual share.
                AppUtil.share(this, this, true, false, false);
                break;
            }
            case R.id.empty_add_btn: {
                // When checkLogin returns true, the dialog opens at once. Otherwise loginHandler,
                // whose callback also opens the dialog, is handed over for the login path.
                if (AppUtil.checkLogin(this, loginHandler)) {
                    showJoinDialog();
                }
                break;
            }
        }
    }

    private void showJoinDialog() {
        // The multi-line text is guidance on how posts get featured: line count, relevance to the
        // shop, and clear images without watermarks.
        JoinTopicDialog.show(this, tagName, true,
                "动态如何被精选：\n" +
                        "1、字数控制在6-10行内，多行文字请换行；\n" +
                        "2、图/文/商品/标签密切相关，符合店铺定位；\n" +
                        "3、图片清晰无水印/马赛克，3/4/6/9张为佳。\n");
        WDUT.commitClickEvent("follow_topic_join");
    }

    /**
     * Bound to the main looper, so showJoinDialog runs on the UI thread whichever thread sends the
     * message. Returning true marks the message as handled.
     */
    private Handler loginHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            showJoinDialog();
            return true;
        }
    });

    @Override
    public void onShare(int platform) {
        // No share happens without a URL, which means none before a successful tag-detail load.
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }
        // Each share value falls back when empty: the title to the tag name, the description to
        // fixed text and the image to a fixed image address.
        String shareTitle = !TextUtils.isEmpty(this.shareTitle) ? this.shareTitle : tagName;
        String shareContent = !TextUtils.isEmpty(this.shareDesc) ? this.shareDesc : "分享示例商城有意思的话题";
        String shareImg = !TextUtils.isEmpty(this.shareImg) ? this.shareImg : "https://img.example/hz_img_0341000001606d8d89b50a02685e_200_200_unadjust.png";
        ShareHelper.share(
                AppUtil.getAppContext(),
                shareTitle,
                shareContent,
                shareImg,
                shareUrl,
                platform);
        // platform 7 additionally copies the share link
        if (platform == 7) {
            CopyLinkShare.copyLink(this, shareUrl);
        }
    }
}
