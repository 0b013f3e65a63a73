/*
 * Runs as a dialog-style activity that lets the user reserve a reminder for an upcoming live
 * broadcast. onCreate reads the live id, start time, shop logo and subscription flag from the
 * intent, then shows the start time and logo and sets the button state. If notifications are
 * disabled, a tap first shows a push prompt and sets pendingSubscribe, and the next onResume sends
 * the request only if notifications are now enabled. The activity closes on any server reply, and
 * it sets a result with a "subscribe" extra only when the reply is true. A request failure shows a
 * toast and keeps the activity open. The finish and start overrides report to ActivityStore.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.push.PushTipDialogActivity;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NotificationsUtils;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.request.SubscriptionReq;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import melrelor.feedapi.FeedApi;

/**
 * 直播预约dialog
 */
public class LivingSubscribeDialog extends DefaultActivity {

    private WdImageView logoImage;
    private TextView startTimeText;
    private TextView subscribeButton;
    private ImageView closeButton;


    private boolean subscribed;
    /**
     * Set when the user is sent to enable notifications; the next onResume reads and clears it, so
     * the request is tried once on return.
     */
    private boolean pendingSubscribe;

    private String shopperLogo;
    private Long startTime;
    private Long liveId;

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.wdb_follow_activity_living_subscribe_dilalog);
        // A finish() inside readIntent (no live id) ends onCreate here; the views are not set up.
        readIntent();
        if (isFinishing()) {
            return;
        }
        findViews();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingSubscribe) {
            if (NotificationsUtils.isNotificationEnabled(this)) {
                subscribe(liveId);
            } else {
                ToastManager.appDefaultToast(this, "设置失败");
            }
        }
        // Cleared on every resume, so leaving and returning again does not repeat the attempt.
        pendingSubscribe = false;
    }

    private void readIntent() {
        liveId = getIntent().getLongExtra("liveId", -1L);
        // liveId is boxed but the literal is primitive, so this compares values; a missing extra
        // yields -1 and closes the activity.
        if (liveId == -1L) {
            finish();
            return;
        }
        shopperLogo = getIntent().getStringExtra("shopperLogo");
        startTime = getIntent().getLongExtra("startTime", -1L);

        subscribed = getIntent().getBooleanExtra("isSubscribe", false);
    }

    private void setupViews() {
        // An already subscribed live gets a dimmed, unclickable button with no click listener, so
        // only the close button does anything.
        if (subscribed) {
            subscribeButton.setClickable(false);
            subscribeButton.setText("已预约成功");
            subscribeButton.setAlpha(0.4f);
        } else {
            subscribeButton.setClickable(true);
            subscribeButton.setText("预约直播提醒");
            subscribeButton.setAlpha(1.0f);

            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NotificationsUtils.isNotificationEnabled(LivingSubscribeDialog.this)) {
                        showNotificationPrompt();
                        // The flag is read in the next onResume, which then decides whether the
                        // request is sent.
                        pendingSubscribe = true;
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

        startTimeText.setText(formatStartTime(startTime));
        logoImage.load(shopperLogo);
    }

    private void findViews() {
        logoImage = findViewById(R.id.logo_img);
        startTimeText = findViewById(R.id.tv_start_time);
        subscribeButton = findViewById(R.id.subscribe_btn);
        closeButton = findViewById(R.id.subscribe_close_btn);
    }

    /**
     * Sends the request through the FeedApi service. Each outcome shows its toast with the
     * application context, so the message can outlive this activity.
     */
    private void subscribe(Long liveId) {
        SubscriptionReq subscriptionReq = new SubscriptionReq();
        subscriptionReq.id = liveId;
        ThorManager.getInstance().getService(FeedApi.class).subscription(subscriptionReq, new
                ThorCallback<Boolean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Boolean aBoolean) {
                handleSubscribeResult(thorStatus,aBoolean);
            }

            @Override
            public void onFailure(ThorException e) {
                // On a request failure the activity stays open, so the user can tap again.
                ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
            }

            public void handleSubscribeResult(ThorStatus s, Boolean aBoolean) {

                // A true reply sets a result carrying subscribe=true for the caller that used
                // startActivityForResult. A false reply only shows a retry toast, and both paths
                // finish.
                if (aBoolean) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "预约成功，将在直播开始时提醒你 ");
                    Intent intent = new Intent();
                    intent.putExtra("subscribe", true);
                    setResult(-1, intent);
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "网络有点弱，请重试");
                }
                finish();
            }
        });
    }

    /**
     * Compares calendar days as yyyyMMdd integers in the default time zone and picks one of three
     * texts; only the time or the date part is coloured.
     */
    private SpannableStringBuilder formatStartTime(Long time) {
        SpannableStringBuilder span = new SpannableStringBuilder("");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // The full date is compared, so "tomorrow" is the next calendar day, across months too.
        Integer nowDay = Integer.valueOf(sdf.format(System.currentTimeMillis()));
        Integer liveDay = Integer.valueOf(sdf.format(time));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        if (nowDay.equals(liveDay)) {
            //今天
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            span.append("今天").append(dateFormat.format(time)).append("准时开播");
            // "今天" is two characters and HH:mm is five, so the span covers indices 2 to 7, the
            // time only. With EXCLUSIVE_INCLUSIVE, text inserted at the end of the span also takes
            // the colour.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#1EC196")), 2,
                    dateFormat.format(time).length() + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        } else if (Integer.valueOf(sdf.format(tomorrow.getTime())).equals(liveDay)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            span.append("明天").append(dateFormat.format(time)).append("准时开播");
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#1EC196")), 2,
                    dateFormat.format(time).length() + 2,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日HH:mm", Locale.getDefault());
            span.append(dateFormat.format(time)).append("准时开播");
            // MM月dd日HH:mm yields 11 characters, so the span colours indices 0 to 11, which is the
            // whole date and time but not the trailing words.
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#1EC196")), 0,
                    dateFormat.format(time).length() + 0,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return span;
    }

    private void showNotificationPrompt() {
        PushTipDialogActivity.showNow("直播开始，第一时间通知我", this, "2");
    }

    @Override
    public void finish() {
        // ActivityStore is told before the activity actually finishes; the early finish in
        // readIntent also passes through here.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each start path records with ActivityStore. This one and startActivityForResult record
        // after the start, while startActivityIfNeeded records before it, whether or not anything
        // starts.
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
