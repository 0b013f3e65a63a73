/*
 * Handles a widget tap. It opens the webUrl extra, records the tap and finishes at once without
 * showing any content of its own. Inside the package named BUYER_PACKAGE the URL goes to the Nav
 * router; any other host app starts the buyer app through a shopapp webview deep link that carries
 * the URL. The start and finish overrides report to ActivityStore, and touches go to the
 * SwipeWindowHelper first.
 */
package com.jalnelix.android.lib.raisewidget;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.raisewidget.util.LogUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.swipeback.ISwipeBack;
import com.jalnelix.swipeback.util.SwipeWindowHelper;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;

/**
 * 小组件点击后的中转页，打开链接并上报点击来源
 */
public class RaiseWidgetWebActivity extends AppCompatActivity implements ISwipeBack {

    private static final String TAG = "RaiseWidgetWebActivity";

    /**
     * Name of the tap source; without it, trackWidgetClick records nothing.
     */
    static final String EXTRA_RAISE_WIDGET_FROM = "raise_widget_from";

    /**
     * A missing value reads as true, which maps to type 0 in the click event.
     */
    static final String EXTRA_RAISE_WIDGET_IS_INIT = "raise_widget_is_init";

    static final String EXTRA_WEB_URL = "webUrl";

    static final String EXTRA_FLAG_CLEAR_BACK_HISTORY = "flag_clear_back_history";

    // 买家的包名：
    private static final String BUYER_PACKAGE = "com.example.shopapp";

    private SwipeWindowHelper swipeHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any error while opening the link is logged, and tracking and finish still happen.
        try {
            String webUrl = getIntent().getStringExtra(EXTRA_WEB_URL);
            // An empty or missing URL skips navigation, but the tap is still tracked and the
            // activity still finishes.
            if (!TextUtils.isEmpty(webUrl)) {
                if (getPackageName().equals(BUYER_PACKAGE)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(EXTRA_FLAG_CLEAR_BACK_HISTORY, true);
                    // FLAG_ACTIVITY_PREVIOUS_IS_TOP keeps this finishing activity from being taken
                    // as the top one when the new page is placed.
                    Nav.from(this)
                            .withFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP)
                            .withExtras(bundle)
                            .toUri(webUrl);
                } else {
                    // 买家包名外界 启动 买家app 的代码
                    Uri.Builder builder = Uri.parse("shopapp://app/webview").buildUpon();
                    // appendQueryParameter URL-encodes the web URL into the url parameter.
                    builder.appendQueryParameter("url", webUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(builder.build());
                    // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
        } catch (Throwable e) {
            LogUtil.e(TAG, e);
        }
        trackWidgetClick(getIntent());
        finish();

        // Created even though finish() was already called, because onDestroy and
        // dispatchTouchEvent use swipeHelper without a null check.
        swipeHelper = new SwipeWindowHelper(this, this);

    }

    static void trackWidgetClick(Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            String from = intent.getStringExtra(EXTRA_RAISE_WIDGET_FROM);
            boolean isInit = intent.getBooleanExtra(EXTRA_RAISE_WIDGET_IS_INIT, true);
            if (TextUtils.isEmpty(from)) {
                return;
            }
            // Removing the extras makes a second call with the same intent return early, so one
            // tap is tracked once.
            intent.removeExtra(EXTRA_RAISE_WIDGET_FROM);
            intent.removeExtra(EXTRA_RAISE_WIDGET_IS_INIT);
            HashMap<String, Object> extras = new HashMap<>(1);
            extras.put("name", from);
            // Example: from "x" with no init flag gives name x and type 0, and isInit false gives
            // type 1.
            extras.put("type", isInit ? 0 : 1);
            WDUT.trackClickEvent("widget_click", extras);

        } catch (Throwable ignore) {
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeHelper.processTouchEvent(ev)) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        swipeHelper.destroy();
        super.onDestroy();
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
        // This records before delegating, while the two overrides above record after the start.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void superEventDispatch(MotionEvent e) {
        // Hands events to the normal dispatch. Calling super bypasses the override above, so the
        // events do not return to processTouchEvent.
        super.dispatchTouchEvent(e);
    }


    @Override
    public boolean supportSlideBack() {
        // Swipe-back is always allowed for this activity.
        return true;
    }
}
