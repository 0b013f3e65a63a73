/*
 * A full-width banner view that attaches to an activity's content view, shows a push's title and
 * description, and removes itself after three seconds or when swiped away. show inflates the
 * layout into this view, picks top-aligned layout params for the parent's type, raises its
 * elevation above existing children, attaches, starts the timer and then calls the listener's
 * onShown. onTouch treats a horizontal swipe beyond 150 px or an upward swipe beyond 150 px as
 * dismissal, and a release on the bar with route data as a tap that opens the route, reports the
 * click and dismisses. bind must run with a non-null push before show, since the views read
 * pushData's fields.
 */
package com.jalnelix.android.wdb.push.notify;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityEventCompat;

import com.fenvolin.lib.push.KDPushManager;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.jump.WXEnvJumpManager;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.helper.WDImmersiveHelper;
import com.jalnelix.android.wdb.push.PushData;
import com.jalnelix.android.wdb.push.PushMsgHandleActivity;
import com.jalnelix.android.wdb.push.R;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.net.URI;

import org.json.JSONObject;

public class InnerPushMessageBar extends FrameLayout implements View.OnTouchListener {

    /**
     * Receives the onShown and onDismissed callbacks; checked for null before each call.
     */
    private PushNotifyListener listener;
    private PushData pushData;
    /**
     * Raw payload string, passed unchanged to reportClick when the banner is tapped.
     */
    private String pushJson;

    /**
     * Swipe tracking: down coordinates come from ACTION_DOWN; deltaX holds the absolute horizontal
     * distance and deltaY the signed vertical one, negative meaning upward.
     */
    int downX = 0;
    int downY = 0;
    int deltaX = 0;
    int deltaY = 0;

    public InnerPushMessageBar(Context context) {
        super(context);
    }

    public InnerPushMessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnerPushMessageBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static InnerPushMessageBar create(Context context) {
        return new InnerPushMessageBar(context);
    }

    /**
     * A null push leaves earlier data untouched; returns this so create, bind and setListener can
     * be chained.
     */
    public InnerPushMessageBar bind(PushData push, String json) {
        if (push != null) {
            pushData = push;
            pushJson = json;
        }
        return this;
    }

    public InnerPushMessageBar setListener(final PushNotifyListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * Reached from the timeout, a swipe or a tap; the listener hears of the dismissal before the
     * view is removed.
     */
    public void dismiss() {
        if (listener != null) {
            listener.onDismissed(pushData);
        }

        detach();
    }

    /**
     * The parent is whatever group show attached this view to; when already detached it is null
     * and nothing is removed.
     */
    private void detach() {
        clearAnimation();

        ViewGroup decorView = (ViewGroup) getParent();

        if (decorView != null) {
            decorView.removeView(this);
        }
    }

    /**
     * Attaches to android.R.id.content, so the banner overlays the activity's content area from
     * its top edge.
     */
    public void show(Activity activity) {
        ViewGroup decor = activity.findViewById(android.R.id.content);
        ViewGroup.MarginLayoutParams marginParams = buildLayoutParams(AppUtil.getAppContext(), activity, decor);

        attachToGroup(marginParams, decor);
    }

    /**
     * Inflating with attachToRoot true puts the layout's views inside this bar, and the returned
     * view is this bar itself.
     */
    private ViewGroup.MarginLayoutParams buildLayoutParams(Context context, Activity activity, ViewGroup decor) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View snackbarView = inflater.inflate(R.layout.wdb_push_inner_notify, this, true);

        bindViews(context, activity, snackbarView);

        ViewGroup.MarginLayoutParams params = createLayoutParams(decor, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return params;
    }

    /**
     * An empty title or description hides its view, so the banner only takes the height of the
     * text present.
     */
    private void bindViews(Context context, Activity activity, View snackbarView) {
        TextView contentText = snackbarView.findViewById(R.id.txt_title);
        TextView hintText = snackbarView.findViewById(R.id.txt_content);

        if (!TextUtils.isEmpty(pushData.title)) {
            contentText.setText(pushData.title);
        } else {
            contentText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(pushData.description)) {
            hintText.setText(pushData.description);
        } else {
            hintText.setVisibility(View.GONE);
        }

        WDImmersiveHelper.installToolbar(snackbarView.findViewById(R.id.ly_header));
    }

    /**
     * Top-aligned params matched to the parent's type; any other parent type throws
     * IllegalStateException, which propagates out of show.
     */
    private static ViewGroup.MarginLayoutParams createLayoutParams(ViewGroup parent, int width, int height) {
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.gravity = Gravity.TOP;
            return lp;
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            return lp;
        } else if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.gravity = Gravity.TOP;
            return lp;
        } else {
            throw new IllegalStateException("Requires FrameLayout or RelativeLayout for the parent of Snackbar");
        }
    }

    private void attachToGroup(ViewGroup.MarginLayoutParams params, ViewGroup group) {
        // Remove ourselves from the group in case we are already attached to it
        group.removeView(this);
        // The bar takes the highest elevation among existing children so it draws above raised
        // siblings; with children at 0 and 8 it ends at 8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = group.getChildAt(i);
                float nextElevation = v.getElevation();
                if (nextElevation > this.getElevation()) {
                    this.setElevation(nextElevation);
                }
            }
        }

        // Add our view
        group.addView(this, params);
        // The touch listener is set after adding, so gestures are handled only while attached.
        setOnTouchListener(this);

        // Bring myself to the front
        bringToFront();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Older platforms may not lay out the new child on their own
            group.requestLayout();
            group.invalidate();
        }
        sendAccessibilityEvent(this);
        // The three-second timer starts at attach and is not reset by touches.
        scheduleAutoDismiss();

        // onShown fires only after the view is added and the timer scheduled.
        if (listener != null) {
            listener.onShown(pushData);
        }
    }

    private void scheduleAutoDismiss() {
        // 3 * 1000 gives a delay of 3000 ms; postDelayed on this view runs the dismissal on the UI
        // thread.
        postDelayed(() -> onAutoDismissTimeout(), 3 * 1000);
    }

    private void onAutoDismissTimeout() {
        dismiss();
    }

    /**
     * Sends a focus event sourced from the banner so accessibility services notice it; an
     * IllegalStateException from sending is ignored.
     */
    private void sendAccessibilityEvent(final View view) {
        final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        AccessibilityEventCompat.asRecord(event).setSource(view);
        try {
            view.sendAccessibilityEventUnchecked(event);
        } catch (IllegalStateException ex) {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                downX = (int) event.getX();// 获取相对View的坐标。
                downY = (int) event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:

                int tempX = (int) event.getX();// 获取相对View的坐标。
                int tempY = (int) event.getY();
                deltaX = Math.abs(tempX - downX);
                // deltaY stays signed so only upward motion can reach the dismiss threshold; with
                // a down at y=100 and a move to y=-60, deltaY is -160 and the release dismisses.
                deltaY = tempY - downY;
                break;
            case MotionEvent.ACTION_UP:

                tempX = (int) event.getX();// 获取相对View的坐标。
                tempY = (int) event.getY();
                downX = tempX;
                downY = tempY;

                // A sideways or upward swipe dismisses the bar; a tap opens the pushed route
                if (deltaX > 150 || deltaY < -150) {
                    dismiss();
                } else if (tempY <= getHeight()) {
                    if (pushData.route_data != null) {
                        openRoute();
                        dismiss();
                    }
                }
                return true;
        }

        return false;
    }

    /**
     * Normalizes route_data to a full URI: "shop/123" parses with no scheme and gets the app's own
     * scheme prefix; a string URI.create rejects is prefixed unless it already starts with http,
     * https or that scheme.
     */
    private void openRoute() {
        String route_data = pushData.route_data;
        // create方法有时会出现异常，只针对无法进行跳转的数据格式进行处理
        try {
            URI uri = URI.create(route_data.trim());
            if (uri.getScheme() == null) {
                route_data = "weidianbuyer://" + route_data;
            }
        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
            if (!(route_data.startsWith("http") || route_data.startsWith("https") || route_data.startsWith("weidianbuyer"))) {
                route_data = "weidianbuyer://" + route_data;
            }
        }

        LogUtil.getLogger().d("======> PushMsgHandleActivity handlePush：" + route_data);
        WXEnvJumpManager.clearClipIfNeed(AppUtil.getAppContext());
        Bundle bundle = new Bundle();
        bundle.putInt("pushWake", 1);
        bundle.putString("wt_spoor", this.pushData.wt);
        // Extras mark the launch as woken by a push and carry the wt value; if navigation fails
        // for a non-web route, the home screen opens with the "follow" argument instead.
        boolean success = Nav.from(AppUtil.getAppContext()).withExtras(bundle).toUri(route_data);
        if (!success && !route_data.toLowerCase().startsWith("http")
                && !route_data.toLowerCase().startsWith("https")) {
            WDBRoute.home(AppUtil.getAppContext(), "follow");
        }

        reportClick(pushJson);
    }

    /**
     * pushType comes from the payload's "pushType" field when it names a valid enum value,
     * otherwise GETUI; any parse or report error is logged and swallowed.
     */
    private void reportClick(String pushBodyJsonString) {
        try {
            JSONObject pushBodyJson = new JSONObject(pushBodyJsonString);
            PushConstants.PushType pushType = null;
            if (PushMsgHandleActivity.isValidEnum(PushConstants.PushType.class, pushBodyJson.optString("pushType"))) {
                pushType = PushConstants.PushType.valueOf(pushBodyJson.optString("pushType"));
            }
            if (pushType == null) {
                pushType = PushConstants.PushType.GETUI;
            }
            KDPushManager.getInstance(AppUtil.getAppContext()).notifyOnPushMessageClicked(pushType, pushBodyJsonString);
        } catch (Exception e) {
            LogUtil.getLogger().w(e.getMessage(), e);
        }
    }
}
