/*
 * Sends a user who is not logged in to the login page. Once login succeeds, or the user comes back
 * to this screen, it asks the server whether the account is new and routes to the new-user page or
 * to home, then finishes. Login success arrives through the registered PostProcessor. A return to
 * the screen is detected in onResume, which then polls isTopActivity through checkLoginRunnable.
 * Both paths meet in proceed, and its proceeded flag limits the user check and routing to one run.
 * A user who is already logged in goes straight to home.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.fenvolin.compat.KDApplication;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.UserCheckerResult;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.processor.PostProcessor;
import com.vidan.android.navtomain.ActivityStore;

import melrelor.protocol.ServerApi;

public class ForceLoginBridgeActivity extends DefaultActivity {
    final String forceLoginKey = "force_login";
    PostProcessor postProcessor;
    /**
     * This is the number of polls after which proceed is forced, whichever activity is on top.
     */
    final int maxRetries = 3;
    int retryCount = 0;
    private boolean forceLogin = false;
    /**
     * launchedLogin, restarted and paused together let onResume tell a return from another screen
     * apart from the first resume.
     */
    private boolean launchedLogin = false;
    private boolean restarted = false;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean paused = false;
    /**
     * proceed sets this flag so that the user check and routing run only once.
     */
    private boolean proceeded = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callbacks are registered and the parameters read before the login page opens, so the
        // hook is already in place and forceLogin is already parsed when jumpToLoginPage uses it.
        registerActivityCallbacks();
        readParams();

        setContentView(R.layout.activity_new_user_force_login);

        // The processor is registered before the login page opens, and onDestroy unregisters it.
        postProcessor = response -> {
            onLoginSuccess(response);
        };
        WdLogin.getInstance().registerPostProcessor(postProcessor);

        FileUtil.saveBoolean(getApplication(), "has_show_select_tag", true);
        if (!WdLogin.getInstance().isLogin()) {
            launchedLogin = true;
            WdLogin.getInstance().jumpToLoginPage(this, forceLogin);
        } else {
            // An already logged-in user goes home with "follow", and the activity closes without
            // running the user check.
            WDBRoute.home(this, "follow");
            finish();
        }
    }

    private void onLoginSuccess(LoginResponse response) {
        proceed();
    }

    private void registerActivityCallbacks() {
        getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // For the named login activity class, a HookKeyBackView with id
                // android.R.id.button1 is added to the activity's decor view. onActivityStarted
                // later finds the view by that id and gives it focus.
                if (activity.getClass().getName().equals("cn.jiguang.verifysdk.CtLoginActivity")) {
                    FrameLayout root = (FrameLayout) activity.getWindow().getDecorView();
                    // 在这里对登录页进行定制
                    if (root != null) {
                        HookKeyBackView view = new HookKeyBackView(activity);
                        view.setId(android.R.id.button1);
                        root.addView(view);
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (activity.getClass().getName().equals("cn.jiguang.verifysdk.CtLoginActivity")) {
                    FrameLayout root = (FrameLayout) activity.getWindow().getDecorView();
                    if (root != null) {
                        HookKeyBackView view = root.findViewById(android.R.id.button1);
                        if (view == null) {
                            return;
                        }
                        // In touch mode a view must be focusable in touch mode, otherwise
                        // requestFocus has no effect.
                        view.setFocusableInTouchMode(true);
                        view.requestFocus();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (proceeded) {
            return;
        }
        // Polling starts only on a resume that follows a pause, and only when login was launched
        // or the activity was restarted. The first resume after onCreate has paused set to false.
        // Pending posts are removed first so that polls do not stack up.
        if (paused && (launchedLogin || restarted)) {
            handler.removeCallbacks(checkLoginRunnable);
            handler.postDelayed(checkLoginRunnable, 150);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
    }

    Runnable checkLoginRunnable = new Runnable() {
        @Override
        public void run() {
            // retryCount goes up on every run. Runs at counts 0, 1 and 2 only check the top
            // activity; the fourth run, at count 3, forces proceed. Any later call to proceed
            // returns at once.
            if (retryCount++ >= maxRetries) {
                proceed();
            }
            if (isTopActivity()) {
                proceed();
            } else {
                // While this activity is not on top, the check runs again after 150 ms.
                handler.removeCallbacks(checkLoginRunnable);
                handler.postDelayed(checkLoginRunnable, 150);
            }
        }
    };

    private boolean isTopActivity() {
        try {
            Application app = getApplication();
            if (app instanceof KDApplication) {
                KDApplication kdApplication = (KDApplication) app;
                // The result is false when the application is not a KDApplication, when the top
                // activity has no component name, or when the lookup throws.
                if (kdApplication.getTopicActivity().getComponentName() == null) {
                    return false;
                }
                return kdApplication.getTopicActivity().getComponentName().equals(getComponentName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // Pending polls are stopped and the login processor is detached before the activity is
        // destroyed.
        handler.removeCallbacks(checkLoginRunnable);
        WdLogin.getInstance().unRegisterPostProcessor(postProcessor);
        super.onDestroy();
    }

    private void proceed() {
        if (proceeded) {
            return;
        }
        proceeded = true;
        // Any pending poll is cancelled before the user check begins.
        handler.removeCallbacks(checkLoginRunnable);
        checkUserAndJump();
    }

    private void checkUserAndJump() {
        // The new-user flag comes from ServerApi.checkUser. A failed request, or a user who is not
        // logged in, is treated as a new user.
        if (WdLogin.getInstance().isLogin()) {
            ThorManager.getInstance()
                    .getService(ServerApi.class)
                    .checkUser(new ThorLifecycleCallback(this) {
                        @Override
                        public void onSuccessWithLifecycle(ThorStatus status, Object o) {
                            handleUserResult(status, (UserCheckerResult) o);
                        }

                        public void handleUserResult(ThorStatus status, UserCheckerResult result) {
                            jump(result.getNewUser());
                        }

                        @Override
                        public void onFailureWithLifecycle(ThorException e) {
                            //取不到新用户标记位,按照新用户处理
                            jump(true);
                        }
                    });
        } else {
            //取不到新用户标记位,按照新用户处理
            jump(true);
        }
    }

    private void jump(boolean newUser) {
        if (newUser) {
            // New users are routed to the dynamic new-user page with this activity's mParams;
            // other users go home with "follow". The bridge closes 150 ms after either route.
            RouteUtils.route(AppUtil.getAppContext(),
                    RouteUtils.getRouteURL("dynamic/new_user_page", mParams),
                    null,
                    null,
                    null,
                    null);
        } else {
            WDBRoute.home(ForceLoginBridgeActivity.this, "follow");
        }
        // 延迟关闭当前页面
        handler.postDelayed(() -> finishActivity(), 150);
    }

    private void finishActivity() {
        finish();
    }

    private void readParams() {
        if (mParams == null || mParams.isEmpty()) {
            return;
        }
        // Only the exact value "1" turns forceLogin on. A null or empty mParams leaves it false.
        forceLogin = "1".equals(mParams.get(forceLoginKey));
    }

    @Override
    public void finish() {
        // The activity reports to ActivityStore before the finish is carried out. The start
        // overrides below record each launch with ActivityStore in the same way.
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
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
