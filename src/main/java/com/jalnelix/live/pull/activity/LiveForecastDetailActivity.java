/*
 * Shows details for one upcoming live session identified by liveId, taken from a deep-link URI or
 * from intent extras. onCreate reads the id, sets up the toolbar and views, then shows the loading
 * overlay, which triggers its retry listener at once. loadLiveInfo sends the id to LiveApi, and
 * markNotice and unmarkNotice switch the reminder button between its two looks.
 */
package com.jalnelix.live.pull.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.widget.TextView;

import com.jalnelix.live.base.tools.DrawableTinter;
import com.jalnelix.live.base.tools.LiveLoadingLayout;
import com.jalnelix.live.pull.LiveConfig;
import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.api.LiveApi;
import com.jalnelix.live.pull.bean.req.ReqLiveInfoBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class LiveForecastDetailActivity extends LiveBaseActivity {

    private Toolbar toolbar;

    LiveLoadingLayout loadingLayout;

    WdImageView headerPhoto;

    TextView shopName;
    TextView shopEntry;

    TextView liveTime;
    TextView liveNotice;
    TextView liveTitle;
    TextView liveDescription;

    WdImageView coverImage;

    /**
     * -1 when no usable id was found.
     */
    int liveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_pull_activity_live_forecast_detail);
        parseLiveId();
        initToolbar();
        initViews();
        // Runs last because showLoading invokes DetailRetryListener synchronously, so liveId and
        // all views must already be set.
        loadingLayout.showLoading(new DetailRetryListener(this));
    }

    private void initToolbar() {
        toolbar = findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView tvTitle = findView(R.id.tv_title);
        tvTitle.setTextColor(LiveConfig.getInstance().getThemeColor());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            Drawable navDrawable = DrawableTinter.tint(
                    getResources().getDrawable(R.drawable.live_pull_icon_back),
                    LiveConfig.getInstance().getThemeColor());
            toolbar.setNavigationIcon(navDrawable);
            toolbar.setNavigationOnClickListener(new DetailNavClickListener(this));
        }
    }

    private void parseLiveId() {
        final Intent intent = getIntent();
        final Uri uri = intent.getData();
        // URI query parameters take precedence over extras, and liveId is checked before id.
        // Example: a URI with ?id=42 gives 42 without looking at extras.
        if (uri != null) {
            String param = uri.getQueryParameter("liveId");
            if (param == null) {
                param = uri.getQueryParameter("id");
            }
            if (param != null) {
                // The value must be a decimal int; any other value gives -1.
                try {
                    liveId = Integer.parseInt(param);
                } catch (NumberFormatException e) {
                    liveId = -1;
                }
                // Returning here means a present but unparsable parameter, such as liveId=abc,
                // stays -1 even if the extras hold an id.
                return;
            }
        }
        // Without a URI parameter, the liveId extra is tried, then id; an explicit liveId extra of
        // -1 also falls through to id.
        liveId = intent.getIntExtra("liveId", -1);
        if (liveId == -1) {
            liveId = intent.getIntExtra("id", -1);
        }
    }

    private void initViews() {
        loadingLayout = findView(R.id.loading_layout);
        headerPhoto = findView(R.id.img_header_photo);
        shopName = findView(R.id.tv_shop_name);
        shopEntry = findView(R.id.tv_shop_entry);
        liveTime = findView(R.id.tv_live_time);
        liveNotice = findView(R.id.tv_live_notice);
        liveTitle = findView(R.id.tv_live_title);
        liveDescription = findView(R.id.tv_live_description);
        coverImage = findView(R.id.img_cover);
    }

    final void loadLiveInfo() {
        ReqLiveInfoBean reqBean = new ReqLiveInfoBean();
        // Sends whatever liveId holds, -1 included.
        reqBean.setId(liveId);
        LiveApi.getInstance().getLiveInfo(reqBean, new DetailInfoCallback(this, this));
    }

    final void markNotice() {
        // Reminded state: label 已提醒, gray text and the has-notice background.
        liveNotice.setText("已提醒");
        liveNotice.setTextColor(Color.parseColor("#999999"));
        liveNotice.setBackgroundDrawable(getResources().getDrawable(R.drawable.live_pull_live_has_notice));
    }

    final void unmarkNotice() {
        // Not-reminded state: label 提醒我, white text and the not-notice background.
        liveNotice.setText("提醒我");
        liveNotice.setTextColor(Color.parseColor("#FFFFFF"));
        liveNotice.setBackgroundDrawable(getResources().getDrawable(R.drawable.live_pull_live_not_notice));
    }

}
