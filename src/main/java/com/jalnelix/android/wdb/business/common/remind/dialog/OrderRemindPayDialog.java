/*
 * Shows an order pay reminder as an activity, built from a `RemindPayToastResp` passed as a
 * serializable extra under `REMIND_PAY_RESP` plus a source string under `REMIND_PAY_SOURCE`.
 * `onCreate` binds the views, then the click handlers, then fills the views from the extra,
 * starting a countdown and logging an exposure event. It then registers a listener that closes the
 * dialog when the app goes to the background, and records one more daily showing for the current
 * user, which is the count `RemindManager` compares against its configured maximum. The pay button
 * either opens the response's `jumpUrl` or fetches a cashier URL and navigates to it, falling back
 * to `jumpUrl`. The start and finish overrides report to `ActivityStore`.
 */
package com.jalnelix.android.wdb.business.common.remind.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.remind.request.BuyerPayUrlRequest;
import com.jalnelix.android.wdb.business.common.remind.response.BuyerPayUrlResponse;
import com.jalnelix.android.wdb.business.common.remind.response.RemindPayToastResp;
import com.jalnelix.android.wdb.business.common.remind.thor.RemindTradeService;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.login.WdLogin;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melrelor.remind.RemindDialogDayCache;

/**
 * Launched with its data in intent extras; the keys are the two public constants.
 */
public class OrderRemindPayDialog extends DefaultActivity {
    public static final String REMIND_PAY_RESP = "remind_pay_resp";
    public static final String REMIND_PAY_SOURCE = "remind_pay_source";

    private RemindPayToastResp mRemindPayResp;
    private TextView titleTv;
    private TextView countDownTimeTv;
    private CountDownTimer countDownTimer;
    /**
     * Remaining payment time in milliseconds, used directly as the countdown length.
     */
    private Long mLeftTime;
    private WDImageView commodityPicImg;
    private TextView commodityNameTv;
    private TextView commodityPriceTv;
    private TextView commodityNumTv;
    private TextView commodityReasonTv;
    private TextView closeBtn;
    private TextView payBtn;
    private String mSource;
    private AppStatusManager.AppStatusCallback mAppStatusCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_common_activity_order_remind_pay_dialog);
        // Views must be bound before `initIntent`, because `setData` writes into them.
        initView();
        initClick();
        initIntent();
        initAppStatusListener();
        // Counts this showing against today's total for the logged-in user.
        RemindDialogDayCache.getInstance().recordDailyCount(this, WdLogin.getInstance().getUserId());
    }

    /**
     * When the app moves to the background, the callback unregisters itself and closes the dialog.
     * `onDestroy` also unregisters it for the other ways the dialog can close.
     */
    private void initAppStatusListener() {
        mAppStatusCallback = new AppStatusManager.AppStatusCallback() {
            @Override
            public void onForeground() {

            }

            @Override
            public void onBackground() {
                AppStatusManager.getInstance().removeAppStatusCallback(mAppStatusCallback);
                finish();
            }

            @Override
            public void onApplicationForeground() {

            }

            @Override
            public void onApplicationBackground() {

            }
        };
        AppStatusManager.getInstance().addAppStatusCallback(mAppStatusCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppStatusManager.getInstance().removeAppStatusCallback(mAppStatusCallback);
    }

    /**
     * With a null `leftTime`, the activity finishes right after setting the title, leaving the
     * other views and the exposure event untouched.
     */
    private void setData(RemindPayToastResp remindPayToastResp) {
        titleTv.setText(remindPayToastResp.titleText);
        mLeftTime = remindPayToastResp.leftTime;
        if (mLeftTime == null) {
            finish();
            return;
        }
        // Ticks every 1000 ms and formats the remaining milliseconds through `getFormatTime`.
        countDownTimer = new CountDownTimer(mLeftTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownTimeTv.setText(getFormatTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Reaching zero only shows "00:00"; the dialog stays open.
                countDownTimeTv.setText("00:00");
            }
        };
        countDownTimer.start();
        if (remindPayToastResp.orderInfo != null) {
            // Only the first item of the order is shown, together with the order's total price and
            // quantity.
            commodityPicImg.load(remindPayToastResp.orderInfo.itemInfos.get(0).imgHead);
            commodityNameTv.setText(remindPayToastResp.orderInfo.itemInfos.get(0).itemTitle);
            commodityPriceTv.setText("\u00A5" + remindPayToastResp.orderInfo.totalPrice);//¥
            commodityNumTv.setText("共" + remindPayToastResp.orderInfo.quantity + "件");
        }

        // Builds the reason line as left + middle + right text, with the middle part highlighted
        // in color and bold.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(remindPayToastResp.leftText)) {
            builder.append(remindPayToastResp.leftText);
        }
        if (!TextUtils.isEmpty(remindPayToastResp.middleText)) {
            // Pads the middle text with a space on each side and writes it back to the response,
            // so the span lengths below include the padding. For example, left "Only " (5 chars)
            // and middle "2" padded to " 2 " (3 chars) give a span from 5 to 8.
            remindPayToastResp.middleText = " " + remindPayToastResp.middleText + " ";
            builder.append(remindPayToastResp.middleText);
        }
        if (!TextUtils.isEmpty(remindPayToastResp.rightText)) {
            builder.append(remindPayToastResp.rightText);
        }

        // Starts the span where the left text ends and runs it through the padded middle text;
        // with no middle text the span has zero length.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1F50")),
                TextUtils.isEmpty(remindPayToastResp.leftText) ? 0 : remindPayToastResp.leftText.length(),
                (TextUtils.isEmpty(remindPayToastResp.leftText) ? 0 : remindPayToastResp.leftText.length())
                        + (TextUtils.isEmpty(remindPayToastResp.middleText) ? 0 : remindPayToastResp.middleText.length()),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new StyleSpan(Typeface.BOLD),
                TextUtils.isEmpty(remindPayToastResp.leftText) ? 0 : remindPayToastResp.leftText.length(),
                (TextUtils.isEmpty(remindPayToastResp.leftText) ? 0 : remindPayToastResp.leftText.length())
                        + (TextUtils.isEmpty(remindPayToastResp.middleText) ? 0 : remindPayToastResp.middleText.length()),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        commodityReasonTv.setText(builder);

        // Exposure event. It reads `mRemindPayResp` rather than the parameter, so that field must
        // be assigned before `setData` runs.
        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setEventId(2201).setArg1("orderPayPush");
        HashMap<String, String> args = new HashMap<>();
        if (mRemindPayResp.orderInfo != null) {
            args.put("orderId", mRemindPayResp.orderInfo.orderId);
        }
        args.put("type", mRemindPayResp.strategyType + "");
        traceBuilder.setArgs(args);
        traceBuilder.setPage("cart");
        WDUT.commitEvent(traceBuilder);
    }

    /**
     * Formats milliseconds as [HH:]MM:SS, with the hour part only above one hour. For example,
     * 3,725,000 ms gives hour 1, minute 2 and second 5, printed as "01:02:05", while 125,000 ms
     * prints "02:05".
     */
    private String getFormatTime(Long time) {
        long hour = time / (60 * 60 * 1000);
        long min = (time - hour * 60 * 60 * 1000) / (60 * 1000);
        long second = (time - hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
        StringBuilder sb = new StringBuilder();
        if (time > 60 * 60 * 1000) {
            if (hour < 10) {
                sb.append("0").append(hour);
            } else {
                sb.append(hour);
            }
            sb.append(":");
        }
        if (min < 10) {
            sb.append("0").append(min);
        } else {
            sb.append(min);
        }
        sb.append(":");
        if (second < 10) {
            sb.append("0").append(second);
        } else {
            sb.append(second);
        }
        return sb.toString();
    }

    /**
     * Both buttons close the dialog and log event 2101, with option "0" for close and "1" for pay,
     * plus the strategy type, source and order id when present.
     */
    private void initClick() {
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setEventId(2101).setArg1("orderPayPush");
                HashMap<String, String> args = new HashMap<>();
                args.put("type", mRemindPayResp.strategyType + "");
                args.put("option", "0");
                if (mRemindPayResp.orderInfo != null) {
                    args.put("orderId", mRemindPayResp.orderInfo.orderId);
                }
                args.put("source", mSource);
                traceBuilder.setArgs(args);
                WDUT.commitEvent(traceBuilder);
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A payType of 1 opens `jumpUrl`; 2 fetches a cashier URL for the order; any other
                // value only closes the dialog. `finish` runs right after the request is sent, so
                // the pay callbacks complete after the dialog is closing.
                if (mRemindPayResp.payType == 1) {
                    HybridClient.request(AppUtil.getAppContext(), mRemindPayResp.jumpUrl);
                } else if (mRemindPayResp.payType == 2) {
                    pay(mRemindPayResp.orderInfo.orderId);
                }
                finish();
                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder().setEventId(2101).setArg1("orderPayPush");
                HashMap<String, String> args = new HashMap<>();
                args.put("type", mRemindPayResp.strategyType + "");
                args.put("option", "1");
                if (mRemindPayResp.orderInfo != null) {
                    args.put("orderId", mRemindPayResp.orderInfo.orderId);
                }
                args.put("source", mSource);
                traceBuilder.setArgs(args);
                WDUT.commitEvent(traceBuilder);
            }
        });
    }

    private void initIntent() {
        // The response must be set before `setData`, which reads this field for the exposure
        // event.
        mRemindPayResp = (RemindPayToastResp) getIntent().getSerializableExtra(REMIND_PAY_RESP);
        setData(mRemindPayResp);
        mSource = getIntent().getStringExtra(REMIND_PAY_SOURCE);
    }

    private void initView() {
        titleTv = findViewById(R.id.title_tv);
        countDownTimeTv = findViewById(R.id.tv_count_down_time);
        commodityPicImg = findViewById(R.id.commodity_pic_img);
        commodityNameTv = findViewById(R.id.tv_commodity_name);
        commodityPriceTv = findViewById(R.id.tv_commodity_price);
        commodityNumTv = findViewById(R.id.tv_commodity_num);
        commodityReasonTv = findViewById(R.id.tv_recommend_reason);
        closeBtn = findViewById(R.id.close_btn);
        payBtn = findViewById(R.id.pay_btn);
    }

    /**
     * Requests a cashier URL for this single order with installments off ("0").
     */
    private void pay(String orderId) {
        BuyerPayUrlRequest request = new BuyerPayUrlRequest();
        List<String> orderIds = new ArrayList<>();
        orderIds.add(orderId);
        request.setOrder_ids(orderIds);
        request.setUse_installment("0");

        ThorManager.getInstance().getService(RemindTradeService.class)
                .payUrl(request, new ThorCallback<BuyerPayUrlResponse>() {
                    @Override
                    public void onSuccess(ThorStatus status, BuyerPayUrlResponse response) {
                        payForUnMergerOrder(response);
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        // On failure, falls back to the response's `jumpUrl`.
                        HybridClient.request(AppUtil.getAppContext(), mRemindPayResp.jumpUrl);
                    }
                });
    }

    private void payForUnMergerOrder(BuyerPayUrlResponse response) {
        // On SUCCESS, opens the in-app cashier by deep link carrying the URL-encoded cashier URL.
        // If navigation cannot route that link, the cashier URL is opened in the hybrid client;
        // any other operation type opens `jumpUrl`.
        if (response.getOperation_type() == BuyerPayUrlResponse.SUCCESS) {
            // 本地收银台，跳转到收银台
            Uri uri = Uri.parse("weidianbuyer://wdb/pay?url=" + Uri.encode(response.getCashier_url()));
            if (!Nav.from(Globals.getApplication()).toUri(uri)) {
                HybridClient.request(this, response.getCashier_url());
            }
        } else {
            HybridClient.request(AppUtil.getAppContext(), mRemindPayResp.jumpUrl);
        }

    }

    @Override
    public boolean startActivityIfNeeded(final Intent intent, int requestCode, Bundle options) {
        // Every start path and `finish` notify `ActivityStore`; here the record comes before the
        // start, in the other two start overrides after it.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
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
    public void finish() {
        // Runs before `super.finish()`, so the task is checked while this activity is still
        // finishing.
        ActivityStore.detectAppTask(this);
        super.finish();
    }
}
