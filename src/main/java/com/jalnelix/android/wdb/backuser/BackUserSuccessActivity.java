/*
 * Shows a completion screen that takes a share URL, shop id, share image and share text from
 * mParams and offers share, finish and "more" actions. Share tracks the click and opens a share
 * sheet through ActivityFinder.share. The listener closes the screen once a share target is
 * picked. Every other exit goes through finishAndRefresh, which posts the refresh message and then
 * finishes. The finish and start-activity overrides report to ActivityStore.
 */
package com.jalnelix.android.wdb.backuser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.vidan.android.navtomain.ActivityStore;
import melrelor.share.ActivityFinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Confirmation screen with share, finish and "more" buttons. Every exit, system back included,
 * posts "back_user_list_refresh" before closing.
 */
public class BackUserSuccessActivity extends DefaultActivity {
    private TextView shareButton;
    private TextView finishButton;
    private TextView moreButton;

    private String shareUrl;
    private String shopId;
    private String shareImg;
    private String shareContent;

    /**
     * Only onShareClick acts: choosing a share target closes the screen with a refresh straight
     * away, so the complete, error and cancel callbacks are left empty.
     */
    private WDBShareManager.ShareResultListener shareListener = new WDBShareManager.ShareLifeListener() {
        @Override
        public void onShareComplete(int shareType, Map<String, Object> shareParams) {

        }

        @Override
        public void onShareError(int shareType, Map<String, Object> shareParams, String errMsg) {

        }

        @Override
        public void onShareClick(int shareType) {
            finishAndRefresh();
        }

        @Override
        public void onShareCancel(int shareType, Map<String, Object> shareParams) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_backuser_finish_activity);
        initViews();
        // initViews must run first, because initData attaches click listeners to the buttons that
        // initViews looks up.
        initData();

    }

    private void initViews() {
        shareButton = (TextView) findViewById(R.id.wdb_share_btn);
        finishButton = (TextView) findViewById(R.id.wdb_finish_btn);
        moreButton = (TextView) findViewById(R.id.more_btn);

        final CommonTitlebar titleBar = (CommonTitlebar) findView(R.id.titlebar);
        titleBar.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finishAndRefresh();
            }
        });
    }

    private void initData() {
        // When mParams is null all four fields stay null, so the share button does nothing and
        // "more" only closes the screen.
        if (mParams != null) {
            shareUrl = mParams.get("shareUrl");
            shopId = mParams.get("shopId");
            shareImg = mParams.get("shareImg");
            shareContent = mParams.get("shareContent");
        }
        // A fixed image URL is used when no share image arrives, so the share call always gets a
        // non-empty image.
        if (TextUtils.isEmpty(shareImg)) {
            shareImg = "https://img.example/hz_img_0a80000001614f5a6c030a026860_150_150_unadjust.png";
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a URL the click is ignored entirely, including the tracking event.
                if (TextUtils.isEmpty(shareUrl)) {
                    return;
                }
                Map<String, Object> map = new HashMap<>(1);
                // String.valueOf turns a missing shop id into the text "null" rather than failing.
                map.put("shopId", String.valueOf(shopId));
                WDUT.trackClickEvent("shop_back_word", map);
                ActivityFinder.share(v.getContext(), "我是资深回头客，我为店主代言", shareContent, shareImg,
                        shareUrl + "", shareListener);
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndRefresh();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a shop id there is nothing to route to, so "more" behaves like the
                // finish button and sends no tracking event.
                if (TextUtils.isEmpty(shopId)) {
                    finishAndRefresh();
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("shopId", String.valueOf(shopId));
                WDUT.commitClickEvent("shop_back_more_saying", params);
                // The list screen is opened before this one finishes, so it is launched from a
                // live activity and sees the refresh message posted next.
                WDBRoute.backUserListTop(BackUserSuccessActivity.this, params);
                finishAndRefresh();
            }
        });
    }

    private void finishAndRefresh() {
        // The message is posted before finishing so subscribers of this route can reload while
        // this screen closes.
        WDMessager.getInstance().post("back_user_list_refresh");
        BackUserSuccessActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        finishAndRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, Object> property = new HashMap<>();
        // Concatenation gives "null" when no shop id was passed.
        property.put("shopId", shopId + "");
        WDUT.updatePageProperties(property);
    }

    @Override
    public void finish() {
        // ActivityStore is told about each finish before the activity actually closes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each start path records that this activity launched another; here the record follows the
        // super call.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // The record comes before super here because the super call's result is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
