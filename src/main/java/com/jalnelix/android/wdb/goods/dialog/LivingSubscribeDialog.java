/*
 * Shows a live-stream reservation dialog activity. It reads the live id, shop logo, start time and
 * subscription state from the Intent, logs an exposure event, and renders the logo, a coloured
 * start-time line and a reserve button. Tapping the button logs a click; with notifications
 * enabled it sends a subscribeLive request, otherwise it shows a push-permission tip and sets
 * awaitingNotificationPermission so that onResume can send the request once the user returns. A
 * true response sets RESULT_OK with a "subscribe" extra and finishes, a false one toasts and
 * finishes, and a failure toasts and leaves the dialog open.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.compat.permission.FontBaseActivity;
import com.fenvolin.qualator.buyer.push.PushTipDialogActivity;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.request.SubscriptionReq;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.api2.GoodsThorApi;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 直播预约弹层
 */
public class LivingSubscribeDialog extends FontBaseActivity {
    private WdImageView logoImage;
    private TextView startTimeText;
    private TextView subscribeButton;
    private ImageView closeButton;

    private String shopperLogo;
    /**
     * Epoch milliseconds from the "startTime" extra, or -1 when the extra is absent; passed to
     * formatStartTime.
     */
    private Long startTime;
    /**
     * Taken from the "isSubscribe" extra. It decides the exposure type and, once in setupViews,
     * whether the button is active.
     */
    private boolean subscribed;

    /**
     * Set when the push tip was shown because notifications were off; onResume consumes it on the
     * next resume.
     */
    private boolean awaitingNotificationPermission;
    private Long liveId;
    private String shopId;
    private String itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_goods_activity_living_subscribe_dilalog);
        // Runs before setupViews so that the fields it reads (subscribed, startTime, shopperLogo)
        // are already filled.
        readIntentAndTrack();
        initViews();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume after the push tip acts on it: enabled notifications lead straight
        // to subscribe(liveId), otherwise a failure toast is shown. The flag is cleared on every
        // resume either way.
        if (awaitingNotificationPermission) {
            if (NotificationsUtils.isNotificationEnabled(this)) {
                subscribe(liveId);
            } else {
                ToastManager.appDefaultToast(this, "设置失败");
            }
        }
        awaitingNotificationPermission = false;
    }

    private void readIntentAndTrack() {
        // -1 marks a missing live id. In that case finish is requested and the method returns
        // before reading the other extras or logging exposure.
        liveId = getIntent().getLongExtra("liveId", -1);
        if (liveId == -1) {
            finish();
            return;
        }

        shopperLogo = getIntent().getStringExtra("shopperLogo");
        startTime = getIntent().getLongExtra("startTime", -1);
        subscribed = getIntent().getBooleanExtra("isSubscribe", false);
        itemId = getIntent().getStringExtra("itemId");
        shopId = getIntent().getStringExtra("shopId");

        HashMap<String, String> map = new HashMap<>();
        map.put("shopId", shopId);
        map.put("itemId", itemId);
        //1 未关注
        if (subscribed) {
            map.put("type", "2");
        } else {
            map.put("type", "1");
        }
        map.put("arg1", "live_attention");
        UTUtil.commitItemExposure(2201, map);
    }


    private void setupViews() {
        // A user who has already reserved gets a non-clickable button at 40% opacity with no click
        // listener, so no request can be sent from it.
        if (subscribed) {
            subscribeButton.setClickable(false);
            subscribeButton.setText("已预约成功");
            subscribeButton.setAlpha(0.4f);
        } else {
            subscribeButton.setClickable(true);
            subscribeButton.setText("预约直播提醒");
            subscribeButton.setAlpha(1f);
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    HashMap<String, String> map = new HashMap<>();
                    map.put("itemId",itemId);
                    map.put("shopId", shopId);
                    WDUT.commitClickEvent("live_attention", map);

                    // Notification state is checked at tap time. When it is off, the request is
                    // deferred until onResume sees notifications enabled.
                    if (!NotificationsUtils.isNotificationEnabled(LivingSubscribeDialog.this)) {
                        showPushTip();
                        awaitingNotificationPermission = true;
                    } else {
                        subscribe(liveId);
                    }
                }
            });
        }



        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both the start time and the logo are set whatever the subscription state.
        startTimeText.setText(formatStartTime(startTime));
        logoImage.load(shopperLogo);

    }

    private void initViews() {
        logoImage  = findViewById(R.id.logo_img);
        startTimeText  = findViewById(R.id.tv_start_time);
        subscribeButton  = findViewById(R.id.subscribe_btn);
        closeButton  = findViewById(R.id.subscribe_close_btn);
    }


    /**
     * Sends only the live id. Toasts use the application context, and onSuccess calls finish
     * whether the response is true or false.
     */
    private void subscribe(Long liveId) {

        SubscriptionReq subscriptionReq = new SubscriptionReq();
        subscriptionReq.id = liveId;

        ThorManager.getInstance().getService(GoodsThorApi.class).subscribeLive(subscriptionReq,
                new ThorCallback<Boolean>() {

                    @Override
                    public void onSuccess(ThorStatus status, Boolean response) {
                        handleSubscribeResult(status, response);
                    }

                    private void handleSubscribeResult(ThorStatus status, Boolean response) {
                        if (response) {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "预约成功，将在直播开始时提醒你 ");
                            Intent intent = new Intent();
                            // The caller sees RESULT_OK with subscribe=true only on a true
                            // response; a false response finishes without setting a result here.
                            intent.putExtra("subscribe", true);
                            setResult(RESULT_OK, intent);
                        } else {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), "网络有点弱，请重试");
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        // A failed request only shows the exception's description, and the dialog
                        // stays open so the user can tap again.
                        ToastManager.appDefaultToast(AppUtil.getAppContext(), exception.getDescription());
                    }
                });
    }

    /**
     * Returns an empty builder if formatting fails. Today and tomorrow are decided by full
     * calendar date.
     */
    private SpannableStringBuilder formatStartTime(Long times) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        Integer day = 0;
        Integer todayDay = 0;
        Integer tomorrowDay = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            // All values are yyyyMMdd date strings parsed back to integers.
            todayDay = Integer.valueOf(dateFormat.format(System.currentTimeMillis()));
            // Calendar.add rolls tomorrow correctly across month and year ends, so comparing the
            // integers matches whole local calendar dates.
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            tomorrowDay = Integer.valueOf(dateFormat.format(tomorrow.getTime()));
            day = Integer.valueOf(dateFormat.format(times));
        } catch (Exception e) {
            return spannableStringBuilder;
        }

        // Today's case: with a time of 09:30 the text is 今天09:30准时开播, and the span [2, 7) covers
        // just the time after the two-character day word. EXCLUSIVE_INCLUSIVE means text inserted
        // at the span's end would also take the colour.
        if (todayDay.equals(day)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            spannableStringBuilder.append("今天");
            spannableStringBuilder.append(dateFormat.format(times));
            spannableStringBuilder.append("准时开播");
            // 今天
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#1EC196")), 2,
                    dateFormat.format(times).length() + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else if (tomorrowDay.equals(day)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            spannableStringBuilder.append("明天");
            spannableStringBuilder.append(dateFormat.format(times));
            spannableStringBuilder.append("准时开播");
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#1EC196")), 2,
                    dateFormat.format(times).length() + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            // Any other day uses MM月dd日HH:mm, an 11-character prefix. The span [0, 11) therefore
            // colours the whole date and time and leaves 准时开播 uncoloured.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日HH:mm", Locale.getDefault());
            spannableStringBuilder.append(dateFormat.format(times));
            spannableStringBuilder.append("准时开播");
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#1EC196")), 0,
                    dateFormat.format(times).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannableStringBuilder;
    }

    private void showPushTip() {
        PushTipDialogActivity.showNow("直播开始，第一时间通知我", this,"2");
    }


    @Override
    public void finish() {
        // Same ActivityStore reporting as in the freight dialog: detectAppTask runs before
        // super.finish(), and recordStartNext runs after each superclass start call except
        // startActivityIfNeeded, where it comes first.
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
