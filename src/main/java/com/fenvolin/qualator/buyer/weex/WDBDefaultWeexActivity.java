/*
 * Hosts a Weex page in an activity with a titlebar, a loading/error view and a share button.
 * onCreate starts a render timer and reads display flags from mParams before building the views,
 * so the flags are already set when the views are configured. The loading view is shown on request
 * and hidden on dismiss; the first dismiss after onCreate or reloadPage reports the elapsed render
 * time. Page callbacks store the title and share info, update the titlebar and reveal the share
 * button, and onShare shares from the stored info.
 */
package com.fenvolin.qualator.buyer.weex;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.ListDialog;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.taobao.weex.WXSDKInstance;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCode;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.helper.WDImmersiveHelper;
import com.jalnelix.android.wdb.business.ui.loadingarch.refresh.IRefreshListener;
import com.jalnelix.android.wdb.business.ui.loadingarch.refresh.IRefreshSender;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.qualator.share.ShareJump;
import com.jalnelix.android.wdb.share.view.ShareDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import wdb.android.jalnelix.com.basewx.base.activity.WeexInterceptorActivity;
import wdb.android.jalnelix.com.basewx.extension.module.PageInfoModule;
import wdb.android.vdian.com.basewx.extension.performance.VDWeexPerformanceActivity;
import wdb.android.vdian.com.basewx.monitor.WeexWT;

public class WDBDefaultWeexActivity extends WeexInterceptorActivity implements IRefreshListener, CommonTitlebar.OnBackClickListener, ShareDialog.OnShareListener {
    private LoadingInfoView loadingView;
    /**
     * The four flags below keep these defaults unless readParams finds the matching key in
     * mParams.
     */
    private boolean showTitle = true;
    private boolean transparentStatusBar = false;
    private boolean showAutoLoading = true;
    /**
     * Set in onCreate and reloadPage; dismissLoading subtracts it from the current time once,
     * guarded by renderReported.
     */
    protected long renderStartTime;
    private boolean renderReported;
    private CommonTitlebar titlebar;
    private String pageTitle;
    private ImageView shareButton;
    private PageInfoModule.UrlShareInfo shareInfo;
    private boolean fromDebug = false;

    @Override
    public void onShare(int shareType) {
        // Share info only arrives through onGetPageShareInfo, so until then a toast is shown
        // instead of sharing.
        if (shareInfo == null) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "暂无分享数据");
        } else {
            // An empty image URL is passed as null rather than as an empty string.
            ShareJump.share(AppUtil.getAppContext(), shareInfo.title, shareInfo.description, !TextUtils
                    .isEmpty(shareInfo.imageUrl) ? shareInfo.imageUrl : null, shareInfo.webUrl, shareType);
        }
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showLoading();
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingView != null) {
            loadingView.dimissLoading();
            if (loadingView.getVisibility() != View.GONE) {
                loadingView.setVisibility(View.GONE);
            }
            // The report only happens while loadingView exists. Example: a timer started at 1000
            // ms and a dismiss at 1850 ms report 850 once; later dismisses report nothing until
            // reloadPage clears the flag.
            if (!renderReported) {
                renderReported = true;
                mInstance.addUserTrackParameter("actualRenderTime", System.currentTimeMillis() - renderStartTime);
            }
        }
    }

    @Override
    public void showError() {
        if (loadingView != null) {
            if (loadingView.getVisibility() != View.VISIBLE) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showError(new ThorException(ThorCode.DEFAULT_ERROR));
            // After the error is shown, a new Weex instance is created; the retry listener set in
            // initViews calls reloadPage.
            createWeexInstance();
        }
    }

    @Override
    public void onBackClick(View v) {
        finish();
    }

    @Override
    public void onGetPageTitle(String pageTitle) {
        // The title is stored so that initViews can apply it if it arrives before the titlebar is
        // looked up.
        this.pageTitle = pageTitle;
        if (titlebar != null) {
            titlebar.setTitle(this.pageTitle);
        }
    }

    @Override
    public void onGetPageShareInfo(PageInfoModule.UrlShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        // The button is added hidden in initViews, so it appears only once share info exists.
        if (shareButton != null) {
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        super.onRenderSuccess(instance, width, height);
        // Only in debug mode does a successful render dismiss the loading view here; otherwise
        // dismissLoading must be reached through another path.
        if(fromDebug){
            dismissLoading();
        }
    }

    @Override
    public void onRefresh(IRefreshSender sender) {
        reload(wxPath);
    }

    @Override
    protected void onCreate() {
        renderStartTime = System.currentTimeMillis();
        setContentView(R.layout.wdb_activity_default_weex);
        setContainer((ViewGroup) findViewById(R.id.container));
        // readParams must run before initViews, because initViews reads showTitle and fromDebug;
        // initTitlebar must follow initViews, which assigns titlebar.
        readParams();
        initViews();
        initTitlebar();
        if (transparentStatusBar) {
            // 设置透明状态栏
            WDBStatusBarUtils.setLightThemeTranslucent(this, 0);
            // The toolbar is only made immersive when showTitle left it visible.
            if (titlebar != null && titlebar.getVisibility() == View.VISIBLE) {
                // 动态设置toolbar沉浸
                WDImmersiveHelper.installToolbar(titlebar);
            }
        }
        WDUT.setPageName(this, spm);
    }

    @Override
    protected void onRequest() {
        if(showAutoLoading){
            showLoading();
        }
    }

    @Override
    protected void reloadPage() {
        // Resetting both the start time and the flag lets the reloaded page report its own render
        // time.
        renderStartTime = System.currentTimeMillis();
        renderReported = false;
        super.reloadPage();
    }

    @Override
    protected void onDowngrade() {
        HashMap params = new HashMap<>();
        params.put("id", itemId);
        WeexWT.commit(spm, 3212, "DownGrade", mInstance.getBundleUrl(), null, params);
        // Without a downgrade URL the activity stays open after the event is committed.
        if (!TextUtils.isEmpty(downgradeUrl)) {
            Bundle bundle = new Bundle();
            Nav.from(this).withExtras(bundle).toUri(downgradeUrl);
            finish();
        }
    }

    @Override
    protected int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Converts the status bar height from pixels to Weex viewport units. Example: 72
                // px × 750 / 1080 = 50. Multiplying before the integer division keeps precision.
                statusBarHeight = WDBStatusBarUtils.getStatusBarHeight(this) * mInstance.getInstanceViewPortWidth() / AppUtil.getScreenWidth(this);
            } else {
                statusBarHeight = super.getStatusBarHeight();
            }
        } catch (Exception e) {
        }
        return statusBarHeight;
    }

    private void initTitlebar() {
        // A back click reaches onBackClick, which finishes the activity.
        titlebar.setOnBackClickListener(this);
    }

    private void initViews() {
        loadingView = (LoadingInfoView) findView(R.id.weex_loading);
        if (loadingView != null) {
            loadingView.setRefreshListener(new LoadingInfoView.RefreshListener() {
                @Override
                public void onRefresh() {
                    reloadPage();
                }
            });
        }
        titlebar = findViewById(R.id.titlebar);
        titlebar.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(pageTitle)) {
            titlebar.setTitle(pageTitle);
        }
        // The share button starts hidden below and is made visible by onGetPageShareInfo.
        shareButton = titlebar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.web_share_icon, 20, 20, new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share();
                    }
                });
        if (shareButton != null) {
            shareButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (shareButton != null) {
            shareButton.setVisibility(View.GONE);
        }
        // Only debug launches get an extra button that reloads the page from wxPath.
        if(fromDebug){
            titlebar.addImageWidget(CommonTitlebar.Position.Right, R.drawable.wd_webview_refresh, 20, 20, new
                    View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reload(wxPath);
                        }
                    });
        }

        titlebar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Outside debug mode the method returns false, so the long click is not consumed.
                if(BPluginDebugUtil.isDebug()){
                    List<String> menus = new ArrayList<>();
                    menus.add("debug界面");
                    menus.add("查看性能数据");
                    ListDialog dialog = new ListDialog(WDBDefaultWeexActivity.this);
                    dialog.setTitle("请选择要执行的步骤");
                    dialog.setItems(menus, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Item 0 opens the debug screen by looking up its class by name; if
                            // the class is missing, the exception is caught and printed.
                            if(i == 0){
                                try{
                                    Intent intent = new Intent(WDBDefaultWeexActivity.this, Class.forName("com.jalnelix.android.wdb.debug.weex.WeexDebugActivity"));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }

                            }else {
                                try {
                                    // Any other item opens the performance screen, which needs the
                                    // instance id as an int; a failed parse is caught and printed.
                                    VDWeexPerformanceActivity.start(mInstance.getUIContext(), Integer.parseInt(mInstance.getInstanceId()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    dialog.show();
                    return true;
                }
                return false;
            }
        });
    }

    private void share() {
        AppUtil.share(this, this, false, false);
    }

    @Override
    public void setPageSpm(String spm) {
        super.setPageSpm(spm);
        // Keeps the analytics page name in sync when the page sets its spm after onCreate.
        WDUT.setPageName(this, spm);
    }

    private void readParams() {
        if (null != mParams) {
            // showTitle and showAutoLoading stay true unless their key is present with a value
            // other than "1"; for example, showTitle="0" or "true" hides the titlebar.
            // transparentStatusBar and fromDebug become true only with "1". A null mParams keeps
            // all four defaults.
            showTitle = !mParams.containsKey("showTitle") || "1".equals(mParams.get("showTitle"));
            transparentStatusBar = mParams.containsKey("transparentStatusBar") && "1".equals(mParams.get
                    ("transparentStatusBar"));
            showAutoLoading = !mParams.containsKey("showAutoLoading") || "1".equals(mParams.get
                    ("showAutoLoading"));
            fromDebug = mParams.containsKey("fromDebug") && "1".equals(mParams.get
                    ("fromDebug"));
        }
    }
}
