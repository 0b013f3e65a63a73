/*
 * Closing screen that reads the share URL, shop id and share image from the route parameters and
 * offers share, finish and "more" buttons. The title-bar back, the system back, the finish button,
 * a chosen share platform and the more button all leave through finishWithRefresh.
 * finishWithRefresh posts "back_user_list_refresh" before closing, so list screens listening on
 * MessageBus can reload.
 */
package com.fenvolin.qualator.buyer.backuser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.MessageBus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.share.ShareHelper;
import com.qualator.share.copy.CopyLinkShare;
import com.qualator.share.view.ShareDialog;

import java.util.HashMap;
import java.util.Map;

public class BackUserSuccessActivity extends DefaultActivity {

    private TextView shareButton;
    private TextView finishButton;
    private TextView moreButton;

    private String shopId;
    private String shareUrl;
    private String shareImage;
    private String shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_back_user_fish);
        initViews();
        initData();
    }

    private void initViews() {
        shareButton = findViewById(R.id.wdb_share_btn);
        finishButton = findViewById(R.id.wdb_finish_btn);
        moreButton = findViewById(R.id.more_btn);
        CommonTitlebar titlebar = (CommonTitlebar) findView(R.id.titlebar);
        titlebar.setOnBackClickListener(new CommonTitlebar.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finishWithRefresh();
            }
        });
    }

    private void initData() {
        // Every route value stays null when there are no parameters, and the empty checks below
        // handle that.
        if (mParams != null) {
            shareUrl = mParams.get("shareUrl");
            shopId = mParams.get("shopId");
            shareImage = mParams.get("shareImg");
            shareContent = mParams.get("shareContent");
        }
        // A fixed image is used when no share image was passed.
        if (TextUtils.isEmpty(shareImage)) {
            shareImage = "https://img.example/share_icon.png";
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no share URL, the share button does nothing.
                if (!TextUtils.isEmpty(shareUrl)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("shopId", String.valueOf(shopId));
                    WDUT.commitClickEvent("shop_back_word", params);
                    AppUtil.share(BackUserSuccessActivity.this, new ShareDialog.ShareListener() {
                        @Override
                        public void onShare(int platform) {
                            // 7: 复制链接
                            if (platform == 7) {
                                CopyLinkShare.copyLink(BackUserSuccessActivity.this, "" + shareUrl);
                            } else {
                                ShareHelper.share(BackUserSuccessActivity.this, "我是资深回头客，我为店主代言", "我在微店发现了个好店主，亲亲抱抱举高高", shareImage, "" + shareUrl, platform);
                            }
                            // The screen closes after any platform is picked, copy-link included.
                            finishWithRefresh();
                        }
                    }, true, false, false);
                }
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithRefresh();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a shop id, the button just closes the screen; with one, it opens the
                // list screen for that shop and then closes.
                if (TextUtils.isEmpty(shopId)) {
                    finishWithRefresh();
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("shopId", String.valueOf(shopId));
                    WDUT.commitClickEvent("shop_back_more_saying", params);
                    WDBRoute.backUserListTop(BackUserSuccessActivity.this, params);
                    finishWithRefresh();
                }
            }
        });
    }

    private void finishWithRefresh() {
        // Posted before finish, so the list refresh is requested even though this screen is going
        // away.
        MessageBus.getInstance().post("back_user_list_refresh");
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back presses go through the same refresh-and-finish path instead of the default close.
        finishWithRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> map = new HashMap<>();
        // String concatenation turns a missing shopId into the text "null".
        map.put("shopId", "" + shopId);
        WDUT.updatePageProperties(map);
    }
}
