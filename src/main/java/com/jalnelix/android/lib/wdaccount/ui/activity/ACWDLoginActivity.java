/*
 * Runs the main login entry screen: three entry views (login, register, WeChat) get padding scaled
 * from screen height, a click action and a shared long-click hook, and a two-page guide pager with
 * a tab strip sits above them. onCreate starts an asynchronous login-exception request whose
 * parsed result lands in the exception field, which the WeChat click later reads to decide whether
 * to block that login path. If the launching intent carries a code, phone and password, onCreate
 * also sends a phone login straight away. The mClickWx flag gates the WeChat request until onPause
 * clears it, and the start-activity overrides report launches to ActivityStore.
 */
package com.jalnelix.android.lib.wdaccount.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.lib.wdpermission.Permission;
import com.fenvolin.lib.wdpermission.WDPermission;
import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;
import com.jalnelix.android.lib.wdaccount.ACConfig;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.json.ACJsonConvertManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACPhoneLoginRequest;
import com.jalnelix.android.lib.wdaccount.core.response.ACLoginExceptionResponse;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.FeatureFlagUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.LoginStateUtils;
import com.jalnelix.android.lib.wdaccount.export.callback.ACMasterMsgCallback;
import com.jalnelix.android.lib.wdaccount.jverify.JVerifyManager;
import com.jalnelix.android.lib.wdaccount.ui.R;
import com.jalnelix.android.lib.wdaccount.ui.view.ACPagerSlidingTabStrip;
import com.jalnelix.android.lib.wdaccount.ui.view.ACScaleImageView;
import com.jalnelix.android.lib.wdaccount.utils.AppUtils;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主登录入口
 */
public class ACWDLoginActivity extends ACBaseActivity {

    /**
     * Time of the last accepted register click. Being static, it is shared by every instance of
     * this screen and starts at 0, so the first click always passes the 1500 ms check.
     */
    private static long mLastClickTime;
    /**
     * Minimum gap in milliseconds between accepted register clicks; a click 1500 ms or less after
     * the previous accepted one is ignored.
     */
    private static final int INTERVAL_TIME = 1500;
    /**
     * Set on the first WeChat click so sendWxLoginRequest runs once. It stays true until onPause
     * resets it, so further taps while the screen stays in front do nothing.
     */
    private boolean mClickWx = false;
    private View mWeixinEntryr;
    /**
     * Null until the login-exception request succeeds with a non-empty body, and still null if
     * that body is empty; while it is null the WeChat click skips its status check.
     */
    private ACLoginExceptionResponse exception;
    private WDPermission mWdPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWdPermission = new WDPermission(this);
        // Only the success path is handled here, and the response is parsed when it arrives, so a
        // WeChat tap before it returns sees no status data.
        requestLoginException(new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    exception = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(response, ACLoginExceptionResponse.class);
                }
            }
        });

        // Padding is a fixed fraction of screen height, rounded to the nearest pixel by adding 0.5
        // before the int cast; for example, height 2000 gives 32.98, then 33.48, then 33.
        float pageHorizontalPadding = AppUtils.getScreenHeight(getApplicationContext()) * 0.016491754f;
        int iconVerticalPadding = (int) (pageHorizontalPadding + 0.5f);

        View login = findViewById(R.id.ac_login);
        login.setPadding(0, iconVerticalPadding, 0, iconVerticalPadding);
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ACWDLoginActivity.this, ACLoginHomeActivity.class);
                startActivity(intent);
            }
        });
        login.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return processIconLongClick();
            }
        });

        View register = findViewById(R.id.ac_register);
        register.setPadding(0, iconVerticalPadding, 0, iconVerticalPadding);
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Debounce: the click is handled only if more than INTERVAL_TIME has passed since
                // the last accepted one, and rejected clicks do not move the timestamp.
                if (System.currentTimeMillis() - mLastClickTime > INTERVAL_TIME) {
                    //监控
                    ACMonitorManager.INSTANCE.getMonitor().trackEvent("REGISTER", "login-register-click");

                    // When the feature flag asks for it, READ_PHONE_STATE is requested first; a
                    // grant leads to loginAuth and a denial to gotoOriginPage. Otherwise loginAuth
                    // runs directly.
                    if (FeatureFlagUtils.needPhoneStatePermission()) {
                        mWdPermission.request(new VDCommonPDefaultListener() {
                            @Override
                            public void onPermissionGranted() {
                                JVerifyManager.INSTANCE.loginAuth(ACWDLoginActivity.this, null ,-1);

                            }

                            @Override
                            public void onPermissionDenied(WDPermission wdPermission, List<Permission> permissions) {
                                JVerifyManager.INSTANCE.gotoOriginPage(ACWDLoginActivity.this, null ,-1);
                            }
                        }, Manifest.permission.READ_PHONE_STATE);
                    } else {
                        JVerifyManager.INSTANCE.loginAuth(ACWDLoginActivity.this, null ,-1);
                    }

                    // Stamped once the permission request has been issued, not when it resolves,
                    // so the debounce window counts from the tap.
                    mLastClickTime = System.currentTimeMillis();
                }

            }
        });
        register.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return processIconLongClick();
            }
        });
        mWeixinEntryr = findViewById(R.id.ac_wxlogin);
        mWeixinEntryr.setPadding(0, iconVerticalPadding, 0, iconVerticalPadding);
        mWeixinEntryr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A server-side status can switch WeChat login off. loginStatus holds a JSON
                // object, and an explicit false under "login_wechat" shows showCopy as a toast and
                // returns without setting mClickWx. A missing key or true falls through to the
                // request.
                if (exception != null && !TextUtils.isEmpty(exception.loginStatus)) {
                    try {
                        Map<String, Boolean> loginStatusMap = ACJsonConvertManager.INSTANCE.getJsonConverter().fromJson(exception.loginStatus, Map.class);
                        if (loginStatusMap != null
                                && loginStatusMap.get("login_wechat") != null
                                && !loginStatusMap.get("login_wechat")) {
                            ACException acException = new ACException(1, "", exception.showCopy);
                            ACToastUtils.show(ACWDLoginActivity.this, getErrorDesc(acException));
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        //未知异常
                        ACMonitorManager.INSTANCE.getMonitor().trackError("loginStatus", e.getMessage());
                    }
                }
                if (!mClickWx) {
                    mClickWx = true;
                    sendWxLoginRequest();
                }
            }
        });
        mWeixinEntryr.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return processIconLongClick();
            }
        });
        // Visibility is only ever set to VISIBLE here, so the layout's own initial visibility
        // decides what shows when WeChat login is unavailable.
        if (LoginStateUtils.isWxLoginAvailable()) {
            mWeixinEntryr.setVisibility(View.VISIBLE);
        }

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new GuideAdapter());
        ACPagerSlidingTabStrip index = findViewById(R.id.pager_index);
        index.setViewPager(viewPager);

        // Runs after all views are wired; it returns early unless the launching intent carries all
        // three auto-login extras.
        autoLoginIfNeeded();
    }

    /**
     * Shared by all three entry views. When a listener is configured it is invoked, and returning
     * true consumes the long press so no click follows; otherwise false lets the view handle it
     * normally.
     */
    private boolean processIconLongClick() {
        if (ACConfig.getInstance().getAcwdHomePageIconLongClickListener() != null) {
            ACConfig.getInstance().getAcwdHomePageIconLongClickListener().onIconLongClick();
            return true;
        }
        return false;
    }

    //处理自动登录
    private void autoLoginIfNeeded() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String code = intent.getStringExtra("autoLoginCode");
        String phone = intent.getStringExtra("autoLoginPhone");
        String pwd = intent.getStringExtra("autoLoginPwd");
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
            return;
        }
        ACPhoneLoginRequest request = new ACPhoneLoginRequest();
        request.code = code;
        request.phone = phone;
        request.pwd = pwd;
        showLoading();
        ACCoreConfig.getInstance().getNetworkManager().execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String response) {
                // On success the loading indicator is dismissed and loginSuccess is called only
                // from onTaskFinish, that is, once the page event callback reports its work done.
                ACConfig.getInstance().getPageEventCallback().onLoginSuccess(new ACMasterMsgCallback() {

                    @Override
                    public void onTaskFinish() {
                        dismissLoading();
                        loginSuccess();
                    }
                });
            }

            @Override
            public void onError(ACException exception) {
                // Base handling runs first, then the loading indicator is removed and the text
                // from getErrorDesc is shown as a toast.
                super.onError(exception);
                dismissLoading();
                ACToastUtils.show(ACWDLoginActivity.this, getErrorDesc(exception));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the WeChat guard so a new tap is accepted after the user comes back to this
        // screen.
        mClickWx = false;
    }

    @Override
    public void onBackPressed() {
        //监控
        ACMonitorManager.INSTANCE.getMonitor().trackEvent("PWLOGIN", "login-back");
        super.onBackPressed();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the view is returned to the base class.
        return inflater.inflate(R.layout.acwd_login_activity, container, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoginStateUtils.onLoginPageResume(this);
        // Logs the guard state on every resume, so the log shows whether a WeChat request was
        // still marked in progress.
        AppUtils.getLogger().i("微信登录-onResume-mClickWx：" + mClickWx);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    @Override
    protected boolean isNeedAppbar() {
        return false;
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
    public boolean startActivityIfNeeded(Intent intent, int requestCode, @Nullable Bundle options) {
        // Recorded before the super call, so the record happens even when super returns false and
        // starts nothing.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * Both guide pages are built eagerly in the constructor and reused; the pager only adds and
     * removes the same cached views.
     */
    private class GuideAdapter extends PagerAdapter implements ACPagerSlidingTabStrip.PageIconProvider {

        ArrayList<View> views = new ArrayList<View>(3);
        int screenWidth;

        public GuideAdapter() {
            try {
                screenWidth = AppUtils.getScreenWidth(getApplicationContext());
                // Side padding is a fixed fraction of screen width with 0.5 added before the int
                // cast; for example, width 1080 gives 156.32, then 156.82, then 156.
                float horizontalPadding = 0.14473684f * screenWidth + 0.5f;

                View firstPage = getLayoutInflater().inflate(R.layout.ac_login_guide_view, null);
                firstPage.setPadding((int) horizontalPadding, 0, (int) horizontalPadding, 0);
                ((ACScaleImageView) firstPage.findViewById(R.id.image1)).setImageResource(R.drawable.ac_login_ic_guide_header1);
                ((ACScaleImageView) firstPage.findViewById(R.id.image2)).setImageResource(R.drawable.ac_login_ic_guide_content1);

                View secondPage = getLayoutInflater().inflate(R.layout.ac_login_guide_view, null);
                secondPage.setPadding((int) horizontalPadding, 0, (int) horizontalPadding, 0);
                ((ACScaleImageView) secondPage.findViewById(R.id.image1)).setImageResource(R.drawable.ac_login_ic_guide_header3);
                ((ACScaleImageView) secondPage.findViewById(R.id.image2)).setImageResource(R.drawable.ac_login_ic_guide_content3);

                views.add(firstPage);
                views.add(secondPage);
            } catch (Throwable e) {
                //异常
                AppUtils.getLogger().e("ACWDLoginActivity GuideAdapter error", e);
            }
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public int getPageIconResId(int position) {
            // Every position uses the same indicator icon.
            return R.drawable.ac_login_ic_guide_index;
        }

    }

}
