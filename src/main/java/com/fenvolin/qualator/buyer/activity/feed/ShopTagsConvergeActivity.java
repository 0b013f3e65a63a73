/*
 * Shows a tag's detail page: it reads the tag name, tag id and source from the intent or the
 * inherited mParams map, sets up the collapsing header and tab strip, then requests the first page
 * of shops for the tag and turns the response into one or two pager tabs. The app bar offset
 * listener switches between expanded and collapsed styling and records the state in isCollapsed,
 * which the tab listener reads when logging tab switches. The tab listener also stores currentTab,
 * which rendering restores. Separately, a background count checks whether the three newest
 * launched activities are all these pages; if so, a close button appears that finishes all of them
 * at once.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.fragment.HomePagesAdapter;
import com.fenvolin.qualator.buyer.fragment.TagDetailChildFragment;
import com.fenvolin.qualator.buyer.home.view.TagDetailHeader;
import com.fenvolin.qualator.buyer.model.feed.ShopTagsItemBean;
import com.fenvolin.qualator.buyer.request.ShopSearchByTagRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.ForbidSlideViewPager;
import com.jalnelix.vap.android.Status;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopTagsConvergeActivity extends DefaultActivity {

    public static final int SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_REFRESH = 1;
    public static final int SEND_DYNAMIC_MESSAGE_FLOW_REQUEST_LOAD_MORE = 2;
    /**
     * Page size sent with the shop search request; only page 1 is requested here.
     */
    public static final int LIMIT = 10;

    private String tagName;
    private String tagId;
    private String from;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private PagerSlidingTabStrip tabStrip;
    private ForbidSlideViewPager viewPager;
    private ArrayList<ScrollAbleFragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private TagDetailHeader header;
    private ImageView backImage;
    private TextView titleText, closeText;
    /**
     * Index of the selected tab, updated by the tab listener and reapplied whenever
     * renderTagDetail rebuilds the pager; starts on the first tab.
     */
    private int currentTab = 0;
    /**
     * Only used as the item emitted by requestTagActivityCount; the mapping step ignores its
     * value.
     */
    private boolean shouldCountTags = false;
    private View titleDivider;
    private View divider;

    public static final String SHOP_TAGS = "tagName";
    public static final String TAG_ID = "tagId";

    /**
     * True while the app bar is scrolled past half the collapsing toolbar's height; read when
     * logging tab switches.
     */
    private boolean isCollapsed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_feed_tags_converge_layout);
        // Parsing must come before initViews, which puts tagName into the title, and both requests
        // come after the views exist because their results update them.
        parseIntentParams();
        initViews();
        requestTagActivityCount();
        requestShopTags();
    }

    private void parseIntentParams() {
        tagName = getIntent().getStringExtra(SHOP_TAGS);
        tagId = getIntent().getStringExtra(TAG_ID);
        // Intent extras win; the inherited mParams map only fills values the intent left empty.
        if (mParams != null) {
            if (TextUtils.isEmpty(tagName)){
                tagName = mParams.get(SHOP_TAGS);
            }
            if (TextUtils.isEmpty(tagId)){
                tagId = mParams.get(TAG_ID);
            }
            if (TextUtils.isEmpty(from)){
                from = mParams.get("from");
            }
        }
        // Falls back to "0" so from is not empty when passed to the fragments or reported as
        // tagType in onResume.
        if (TextUtils.isEmpty(from)){
            from = "0";
        }
    }

    private void initViews() {
        backImage = findViewById(R.id.back_img);
        divider = findViewById(R.id.divider_v);
        closeText = (TextView) findViewById(R.id.close);
        appBarLayout = findViewById(R.id.bar_layout);
        collapsingToolbar = findViewById(R.id.coordinator_layout);
        tabStrip = findViewById(R.id.pager_strip);
        viewPager = findViewById(R.id.viewpager);
        header = findViewById(R.id.header);
        titleDivider = findViewById(R.id.title_divider);
        titleText = (TextView) findViewById(R.id.my_title);
        titleText.setText(tagName);
        // The close button and its divider start hidden; showCloseButton reveals them once the
        // background count reaches three.
        closeText.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        if (collapsingToolbar != null){
            collapsingToolbar.setContentScrimColor(Color.parseColor("#ffffff"));
        }
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and becomes more negative as the bar
                // collapses; with a 400 px toolbar the threshold is -200, so an offset of -250
                // picks the collapsed style and -150 the expanded one.
                if (verticalOffset <= -collapsingToolbar.getHeight() / 2) {
                    backImage.setImageResource(R.drawable.focus_detail_back_normal);
                    titleDivider.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    closeText.setTextColor(getResources().getColor(R.color.wdb_gray00));
                    divider.setBackgroundColor(getResources().getColor(
                            R.color.wdb_gray36));
                    isCollapsed = true;
                } else {
                    backImage.setImageResource(R.drawable.focus_detial_back);
                    titleDivider.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    closeText.setTextColor(Color.WHITE);
                    divider.setBackgroundColor(Color.WHITE);
                    isCollapsed = false;
                }
            }
        });

        tabStrip.setOnPageSelectListener(new PagerSlidingTabStrip.OnPageSelectListener() {
            @Override
            public void onPageSelect(int position, boolean fromSwipe) {
                Map<String,String> stringMap = new HashMap<>();
                // Position 0 is the first tab built by renderTagDetail; any other position is
                // logged with the second tab's title.
                if (position == 0){
                    stringMap.put("tabName","好店");
                }else {
                    stringMap.put("tabName","广场");
                }
                //1 浮动的tab，0 位于顶部的tab
                stringMap.put("location",isCollapsed ? "1" : "0");
                // moveType is "0" for a swipe and "1" for a tap on the tab.
                stringMap.put("moveType", fromSwipe ? "0" : "1");
                WDUT.commitClickEvent("tab_switch",stringMap);
                // Remembered so a later re-render of the pager reopens the same tab.
                currentTab = position;
            }
        });
        setStatusBar();
    }


    /**
     * On Lollipop and newer, lets the layout extend under the status bar and makes the bar fully
     * transparent, so the header content shows through it.
     */
    public void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上版本，设置statusbar颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.argb(0, 0, 0, 0));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //4.4以上-5.0以下版本，设置statusbar颜色
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                setTranslucentView(ShopTagsConvergeActivity.this, 0);
            }
        }
    }

    /**
     * @param activity 需要设置的activity
     * @param alpha        0-255
     */
    private void setTranslucentView(Activity activity, int alpha) {
        // A view with R.id.translucent_view already in the content root is reused, so repeated
        // calls only recolor it instead of stacking new views.
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        View translucentView = contentView.findViewById(R.id.translucent_view);
        if (translucentView != null) {
            if (translucentView.getVisibility() == View.GONE) {
                translucentView.setVisibility(View.VISIBLE);
            }
            translucentView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        } else {
            // Otherwise a strip exactly as tall as the status bar is created; alpha follows
            // Color.argb, so 0 is fully transparent and 255 is opaque black.
            int statusBarHeight = getStatusBarHeight();
            translucentView = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            translucentView.setLayoutParams(params);
            translucentView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
            translucentView.setId(R.id.translucent_view);
            contentView.addView(translucentView);
        }
    }

    private int getStatusBarHeight() {
        //获取状态栏高度的资源id
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status_bar_height dimension by name and converts it to whole
        // pixels.
        return getResources().getDimensionPixelSize(resourceId);
    }


    /**
     * 查询tag活动页打开数量 （小于3 不需要关闭） （ >= 3 关闭）
     */
    private void requestTagActivityCount() {
        // map uses the emission only as a trigger to call getTagActivityCount on an io thread, and
        // the count is delivered back on the main thread where it can change views.
        Observable.just(shouldCountTags)
                .map(new Function() {
                    @Override
                    public Object apply(Object value) throws Exception {
                        return getTagActivityCount();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void onCount(Integer count) throws Exception {
                        // Three means each of the three newest launched activities is a tag page,
                        // which is when the close button is offered.
                        if (count >= 3){
                            showCloseButton();
                        }
                    }

            @Override
            public void accept(Object o) throws Exception {
                // The raw Consumer receives the Integer produced by the map step, so this cast
                // matches what getTagActivityCount returns.
                onCount((Integer) o);
            }
        });
    }

    private void showCloseButton(){
        closeText.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTagActivities();
            }
        });
    }

    /**
     * Returns null when the application is not a KDApplication, otherwise the list it keeps; the
     * loops below treat the last index as the newest entry.
     */
    public List<WeakReference<Activity>> getLaunchedActivityList() {
        List<WeakReference<Activity>> activityList = null;
        Application application = Globals.getApplication();
        if (application instanceof KDApplication) {
            activityList = ((KDApplication)application).getLaunchedActivityList();
        }
        return activityList;
    }

    /**
     * Looks only at the last three entries and only when the list has more than three; for a size
     * of 5 it checks indexes 4, 3 and 2, so the result ranges from 0 to 3 and is 0 for three or
     * fewer entries. Cleared references give null and are not counted.
     */
    public int getTagActivityCount(){
        int activityCount = 0;
        List<WeakReference<Activity>> activityList = getLaunchedActivityList();
        int size = activityList.size();
        if (size > 3){
            for (int i = size - 1;i >= size - 3; i--){
                WeakReference<Activity> reference = activityList.get(i);
                Activity activity = reference.get();
                if (activity instanceof ShopTagsConvergeActivity){
                    activityCount ++;
                }
            }
        }
        return activityCount;
    }

    /**
     * Runs only when more than three activities are listed; it walks from the second-to-last entry
     * down to index 0, finishing every tag page it finds, then finishes this page directly.
     */
    private void closeTagActivities(){
        int minSize = 3;
        List<WeakReference<Activity>> activityList = getLaunchedActivityList();
        int size = activityList.size();
        if (size > minSize){
            for (int i = size - 2;i >= 0; i--){
                WeakReference<Activity> reference = activityList.get(i);
                Activity activity = reference.get();
                if (activity instanceof ShopTagsConvergeActivity){
                    activity.finish();
                }
            }
            finish();
        }
    }


    private void requestShopTags() {
        ShopSearchByTagRequest request = new ShopSearchByTagRequest();
        request.tagName = tagName;
        // An empty tagId is left unset on the request.
        if (!TextUtils.isEmpty(tagId)){
            request.tagId = tagId;
        }
        request.limit = LIMIT;
        request.page =1;
        // The untyped onActivityResponse casts the body to ShopTagsItemBean before rendering.
        VapClient.getInstance().shopSearchByTag(request, new ActivityVapCallback(this){

            @Override
            protected void onActivityError(Status status) {

            }

            protected void handleResponse(ShopTagsItemBean response) {
                renderTagDetail(response);
            }

            @Override
            protected void onActivityResponse(Object o) {
                handleResponse((ShopTagsItemBean) o);
            }
        });
    }


    private void renderTagDetail(ShopTagsItemBean response){
        // A null body leaves the page as laid out, with no tabs.
        if (response == null){
            return ;
        }
        // Without tagInfo the header still shows tagName, with its other fields set to empty
        // strings.
        if (response.tagInfo != null){
            header.setHeaderInfo(response.tagInfo);
        }else {
            header.setTagInfo("",tagName,"","");
        }
        // Both lists are cleared so a repeated render rebuilds the tabs instead of adding to
        // earlier ones.
        tabTitles.clear();
        fragments.clear();
        TagDetailChildFragment detailFragment;
        detailFragment = new TagDetailChildFragment();
        // The first tab is always created and receives the feed parsed from this response; the
        // second tab below gets no preloaded list.
        detailFragment.setTagParams(tagId, true,tagName,from,response.parseFeedList(response.feedDatas));
        fragments.add(detailFragment);
        tabTitles.add("好店");
        // The second tab and the tab strip appear only when squareFeed has at least one item; with
        // a single tab the strip is hidden.
        if (response.squareFeed != null && response.squareFeed.size() > 0){
            tabStrip.setVisibility(View.VISIBLE);
            detailFragment = new TagDetailChildFragment();
            detailFragment.setTagParams(tagId, false, tagName,from);

            fragments.add(detailFragment);
            tabTitles.add("广场");
        }else {
            tabStrip.setVisibility(View.GONE);
        }

        HomePagesAdapter adapter = new HomePagesAdapter(getSupportFragmentManager());
        adapter.setFragments(fragments);
        adapter.setTitles(tabTitles);
        viewPager.setCanScroll(false);
        viewPager.setAdapter(adapter);
        // The strip is bound after the adapter is set, and the saved currentTab is applied to both
        // the strip and the pager so they agree.
        tabStrip.setViewPager(viewPager);
        tabStrip.setCurrentPosition(currentTab);
        tabStrip.updateTabStyle(1,1,currentTab);
        viewPager.setCurrentItem(currentTab);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Reports tagId, and the source value as tagType, each time the page resumes.
        HashMap<String,String> map = new HashMap<>(1);
        map.put("tagId",tagId);
        map.put("tagType",from);
        WDUT.updatePageProperties(map);
    }
}
