/*
 * Shows a tag detail screen: a collapsing header and toolbar above a TagDetailFragment, plus, when
 * getUserId returns true, a side drawer listing recently viewed tags. onCreate runs four steps in
 * order. loadData creates the view model from the intent and mParams. initViews builds the layout
 * and chooses the drawer setup from the view model. observeData binds the header, close button and
 * history list to LiveData. requestUpdates asks the view model to publish. The toolbar icons
 * switch between a light and a dark style as the app bar collapses. finish and the activity-start
 * overrides report to ActivityStore.
 */
package com.jalnelix.android.wdb.homepage.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.helper.WDImmersiveHelper;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.ShopTagsItemBean;
import com.jalnelix.android.wdb.homepage.model.TagDetailViewModel;
import com.jalnelix.android.wdb.homepage.util.ShareDialogHelper;
import com.jalnelix.android.wdb.homepage.view.GuideView;
import com.jalnelix.android.wdb.homepage.view.TagDetailHeader;
import com.jalnelix.android.wdb.homepage.view.TagHistroyGuidView;
import com.jalnelix.android.wdb.homepage.widget.HomeDrawerLayout;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.feed2.TagHistoryAdapter;

/**
 * 标签详情页
 */
public class TagDetailActivity extends DefaultActivity implements View.OnClickListener, ShareDialog.OnShareListener {

    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView shareImage, searchImage, backImage;
    private TextView titleText, closeText;
    private View closeDivider;
    private TagDetailHeader header;
    private View titleDivider;
    private AppBarLayout appBarLayout;
    private HomeDrawerLayout drawerLayout;
    private View returnButton, openButton;
    private View emptyView;
    /**
     * Built once in setupHistorySearch and replayed on the return button each time the drawer
     * opens.
     */
    private TranslateAnimation translateAnimation;
    private TagHistoryAdapter adapter;
    private TagDetailViewModel viewModel;
    private TagDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because initViews and observeData both read viewModel.
        loadData();
        initViews();
        observeData();
        // Runs after the observers are attached, so the updates it triggers reach them.
        requestUpdates();
    }

    private void loadData() {
        viewModel = ViewModelProviders.of(this).get(TagDetailViewModel.class);
        viewModel.loadBaseData(getIntent(), mParams);
    }

    private void initViews() {
        setContentView(R.layout.wdb_homepage_tag_detail_layout2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        WDImmersiveHelper.installToolbar(toolbar).apply();
        backImage = findViewById(R.id.back_img);
        closeDivider = findViewById(R.id.divider_v);
        closeText = findViewById(R.id.close);
        appBarLayout = findViewById(R.id.bar_layout);
        collapsingToolbar = findViewById(R.id.coordinator_layout);
        header = findViewById(R.id.header);
        titleDivider = findViewById(R.id.title_divider);
        titleText = findViewById(R.id.my_title);
        shareImage = findViewById(R.id.share_img);
        searchImage = findViewById(R.id.search_img);
        drawerLayout = findViewById(R.id.drawer);

        closeText.setVisibility(View.GONE);
        closeDivider.setVisibility(View.GONE);
        if (collapsingToolbar != null) {
            collapsingToolbar.setContentScrimColor(Color.WHITE);
            // Passing null clears any insets listener on the collapsing toolbar.
            ViewCompat.setOnApplyWindowInsetsListener(collapsingToolbar, null);
        }

        searchImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The offset is zero when the bar is fully expanded and negative as it collapses.
                // For a toolbar 300px tall the threshold is -100: at -120 the dark icons and the
                // title show, and at -50 the white icons show with the title hidden.
                if (offset <= -collapsingToolbar.getHeight() / 3) {
                    backImage.setImageResource(R.drawable.wdb_homepage_ic_back_normal);
                    titleDivider.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.VISIBLE);
                    closeText.setTextColor(getResources().getColor(R.color.wdb_homepage_black00));
                    closeDivider.setBackgroundColor(getResources().getColor(R.color.wdb_homepage_gray36));
                    shareImage.setImageResource(R.drawable.wdb_homepage_focus_detial_share_normal);
                    searchImage.setImageResource(R.drawable.wdb_homepage_search_gray);
                } else {
                    backImage.setImageResource(R.drawable.wdb_homepage_ic_back);
                    titleDivider.setVisibility(View.GONE);
                    titleText.setVisibility(View.GONE);
                    closeText.setTextColor(Color.WHITE);
                    closeDivider.setBackgroundColor(Color.WHITE);
                    shareImage.setImageResource(R.drawable.wdb_homepage_focus_detial_share);
                    searchImage.setImageResource(R.drawable.wdb_homepage_search_white);
                }
            }
        });

        setStatusBar();
        // 是否登陆
        if (viewModel.getUserId()) {
            setupHistorySearch();
        } else {
            hideMaskViews();
        }
        fragment = TagDetailFragment.newInstance();
        // commitNow adds the fragment synchronously, before onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
    }

    private void showGuide() {
        // Does nothing once the stored flag "tag_history_show" is true. GuideView's
        // showIfFirstTime applies its own first-time check on top of this.
        boolean shown = FileUtil.loadBoolean(this, "tag_history_show", false);
        if (shown) {
            return;
        }
        int navigationHeight = AppUtil.getNavigationBarHeight(this);
        TagHistroyGuidView wrapper = new TagHistroyGuidView(this);
        GuideView.GuideClickListener listener = new GuideView.GuideClickListener() {
            @Override
            public void onGuideClick() {
                drawerLayout.open();
            }
        };
        GuideView.Builder2 builder = new GuideView.Builder2(this)
                .setCustomView(wrapper).setDirection2(GuideView.Direction.RIGHT)
                .setBgColor2(getResources().getColor(R.color.wdb_homepage_shadow))
                .setOnClickListener(listener).setNavigationHeight2(navigationHeight);
        builder.build().showIfFirstTime();
        // Starts the hand animation 500ms after the guide is built. The guide's click opens the
        // drawer.
        wrapper.postDelayed(new Runnable() {
            @Override
            public void run() {
                wrapper.startHandAnimation();
            }
        }, 500);
    }

    private void observeData() {
        viewModel.getShowCloseLD().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean value) {
                showCloseButton(value);
            }
        });
        // The history observer is only registered on the same condition as setupHistorySearch.
        // emptyView and adapter are assigned only there and stay null otherwise.
        if (viewModel.getUserId()) {
            viewModel.getTagHistoryLD().observe(this, new Observer<List<ShopTagsItemBean.TagDetailInfo>>() {
                @Override
                public void onChanged(@Nullable List<ShopTagsItemBean.TagDetailInfo> list) {
                    if (list == null || list.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    emptyView.setVisibility(View.GONE);
                    adapter.setTags(list, viewModel.getCityName());
                }
            });
        }
        viewModel.getTagInfoLD().observe(this, new Observer<ShopTagsItemBean.TagDetailInfo>() {
            @Override
            public void onChanged(@Nullable ShopTagsItemBean.TagDetailInfo info) {
                updateHeader(info);
            }
        });
    }

    private void requestUpdates() {
        viewModel.updateTagHistory();
        viewModel.updateCloseBtn();
    }

    private void updateHeader(ShopTagsItemBean.TagDetailInfo info) {
        // With no detail info, the header falls back to the plain tag name from the view model,
        // with empty strings for the other fields.
        if (info == null) {
            String tagName = viewModel.getTagName();
            header.bindTag("", tagName, "", "");
            titleText.setText(tagName);
            return;
        }
        titleText.setText(info.tag);
        header.setHeaderInfo(info);
    }

    private void showCloseButton(boolean show) {
        // Only ever shows the close control. A false value leaves it hidden, as initViews set it.
        if (!show) {
            return;
        }
        closeText.setVisibility(View.VISIBLE);
        closeDivider.setVisibility(View.VISIBLE);
        closeText.setOnClickListener(this);
    }

    private void hideMaskViews() {
        findViewById(R.id.mask_view).setVisibility(View.INVISIBLE);
        findViewById(R.id.drawer_menu).setVisibility(View.INVISIBLE);
    }

    private void setupHistorySearch() {
        GridView gridView = findViewById(R.id.gride);
        TextView tipView = findViewById(R.id.title_tv);
        returnButton = findViewById(R.id.return_btn);
        openButton = findViewById(R.id.open);
        emptyView = findViewById(R.id.empty);
        findViewById(R.id.mask_view).setOnClickListener(this);
        openButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        SpannableString spannableString = new SpannableString("#你最近浏览过的标签");
        // Colours only the first character, the leading '#', red. The span covers the range 0 to
        // 1.
        spannableString.setSpan(new ForegroundColorSpan(AppUtil.getAppContext().getResources().getColor(R.color.wdb_homepage_red)),
                0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (translateAnimation == null) {
            // Slides the return button in from one of its own widths to the left, to its resting
            // place, over 500ms.
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0F);
            translateAnimation.setDuration(500);
        }
        drawerLayout.setOnDrawerListener(new HomeDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(boolean isOpen, int duration) {
                if (isOpen) {
                    openButton.setVisibility(View.INVISIBLE);
                    returnButton.startAnimation(translateAnimation);
                    returnButton.setVisibility(View.VISIBLE);
                } else {
                    openButton.setVisibility(View.VISIBLE);
                    returnButton.clearAnimation();
                    returnButton.setVisibility(View.GONE);
                }
                setDrawerOpen(isOpen);
                viewModel.commitHistoryEvent(isOpen, duration);
            }
        });

        // The shake starts as soon as the drawer is set up, before it has ever been opened.
        setDrawerOpen(true);
        tipView.setText(spannableString);
        adapter = new TagHistoryAdapter(this);
        gridView.setAdapter(adapter);
        showGuide();
    }

    private void setDrawerOpen(boolean boo) {
        if (boo) {
            // Posted to the drawer's queue, so the shake starts after the current work on the main
            // thread, not within it.
            drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    drawerLayout.startShakeAnimation();
                }
            });
        } else {
            drawerLayout.stopShakeAnimation();
        }
    }

    public void setStatusBar() {
        //黑色字体，透明statusbar
        WDBStatusBarUtils.setLightThemeTranslucent(this, 0, Color.BLACK);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        } else if (v.getId() == R.id.share_img) {
            ShareDialogHelper.showSimpleShareDialog(this, this);
        } else if (v.getId() == R.id.close) {
            closeTag();
        } else if (v.getId() == R.id.return_btn) {
            drawerLayout.close(0);
        } else if (v.getId() == R.id.open) {
            drawerLayout.open();
        } else if (v.getId() == R.id.mask_view) {
            drawerLayout.close(2);
        } else if (v.getId() == R.id.search_img) {
            // Opens search with an empty keyword, after recording the click.
            WDUT.commitClickEvent("tag_search");
            Map<String, String> params = new HashMap<>();
            params.put("keyword", "");
            WDBRoute.searchNew(this, params);
        }
    }

    @Override
    public void onShare(int platform) {
        viewModel.shareTag(platform);
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.updatePage();
    }

    @Override
    protected void onStop() {
        // Closes an open drawer when the activity stops, so that close also goes through the
        // drawer listener.
        if (drawerLayout != null && drawerLayout.isOpen()) {
            drawerLayout.close();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops any running shake before the activity is torn down.
        setDrawerOpen(false);
        super.onDestroy();
    }

    private void closeTag() {
        // The view model clears its activity stack before this screen finishes.
        viewModel.destroyStackActivities();
        finish();
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // In the framework Activity, plain startActivity calls also reach this overload, so they
        // are recorded here as well.
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before the call, because the result of super is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
