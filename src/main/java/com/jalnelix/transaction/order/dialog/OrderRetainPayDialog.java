/*
 * Shows a retention dialog built from a RetainInfoResp passed in the intent, with a title, an
 * optional item block and a reason line whose middle part is highlighted. Both buttons end the
 * dialog with RESULT_OK and a boolean TO_ORDER extra, false for close and true for pay. The back
 * key is ignored, so one of the buttons must be tapped. onCreate binds views and listeners before
 * reading the intent, because a missing RetainInfoResp is handled by clicking the close button.
 */
package com.jalnelix.transaction.order.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.commonserver.model.RetainInfoResp;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 保留支付窗口
 */
public class OrderRetainPayDialog extends DefaultActivity {

    /**
     * Intent extra keys for the serialized RetainInfoResp, the list of shop ids and the boolean
     * result flag.
     */
    public static final String RETAIN_INFO_RESP = "remind_pay_resp";
    public static final String SHOR_IDS = "shop_ids";
    public static final String TO_ORDER = "to_order";

    /**
     * 标题文案
     */
    private TextView titleText;

    /**
     * 商品信息布局，如果 {@link RetainInfoResp#itemTitle } 为空，则隐藏商品信息布局
     */
    private LinearLayout commodityInfoLayout;

    /**
     * 商品图片
     */
    private WDImageView commodityPicImg;

    /**
     * 商品名称
     */
    private TextView commodityNameText;

    /**
     * 推荐文案
     */
    private TextView recommendReasonText;

    /**
     * 取消
     */
    private TextView closeBtn;

    /**
     * 继续付款
     */
    private TextView payBtn;

    private RetainInfoResp retainInfo;
    private ArrayList<String> shopIds;
    /**
     * Holds the shop ids joined with "_". It stays null when retainInfo is missing, because
     * parseIntentData returns before building it.
     */
    private String shopIdsKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_order_retain_pay_dialog);
        initViews();
        bindClickListeners();
        parseIntentData();
        trackWindowShown();
    }

    private void trackWindowShown() {
        // Skips tracking when no retain info arrived, since the dialog is already closing by then.
        if (retainInfo == null) {
            return;
        }
        TraceInfo.TraceBuilder traceInfo = new TraceInfo.TraceBuilder();
        traceInfo.setEventId(2201);
        traceInfo.setArg1("detainWindow");
        HashMap<String, String> args = new HashMap<>();
        args.put("windowType", retainInfo.strategyType + "");
        args.put("shopId", shopIdsKey);
        traceInfo.setArgs(args);
        WDUT.commitEvent(traceInfo);
    }

    /**
     * type is 0 for close and 1 for pay; windowType is added only when retainInfo exists.
     */
    private void trackClick(int type) {
        HashMap<String, String> args = new HashMap<>();
        if (retainInfo != null) {
            args.put("windowType", retainInfo.strategyType + "");
        }
        args.put("clickType", type + "");
        args.put("shopId", shopIdsKey);
        WDUT.commitClickEvent("detainWindow", args);
    }

    /**
     * 绑定数据
     *
     * @param resp
     */
    private void bindRetainInfo(RetainInfoResp resp) {

        titleText.setText(resp.titleText);

        // The item block appears only when itemTitle is non-empty, and the image is then loaded
        // from imgHead without a check of its own.
        if (!TextUtils.isEmpty(resp.itemTitle)) {
            commodityInfoLayout.setVisibility(View.VISIBLE);
            commodityPicImg.load(resp.imgHead);
            commodityNameText.setText(resp.itemTitle);
        } else {
            commodityInfoLayout.setVisibility(View.GONE);
        }

        SpannableStringBuilder reasonTextBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(resp.leftText)) {
            reasonTextBuilder.append(resp.leftText);
        }

        // middleText gets a leading space when leftText exists and a trailing space when rightText
        // exists, and it is stored back into resp, so the span lengths below include the spaces.
        // For left "Only", middle "2" and right "left", the text is "Only 2 left" and the span
        // runs from 4 to 7, covering " 2 ".
        if (!TextUtils.isEmpty(resp.middleText)) {
            if (!TextUtils.isEmpty(resp.leftText)) {
                resp.middleText = " " + resp.middleText;
            }
            if (!TextUtils.isEmpty(resp.rightText)) {
                resp.middleText += " ";
            }
            reasonTextBuilder.append(resp.middleText);
        }

        if (!TextUtils.isEmpty(resp.rightText)) {
            reasonTextBuilder.append(resp.rightText);
        }

        // Color and bold cover only the middle part; with an empty middleText, start equals end
        // and nothing is styled.
        reasonTextBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF1F50")),
                TextUtils.isEmpty(resp.leftText) ? 0 : resp.leftText.length(),
                (TextUtils.isEmpty(resp.leftText) ? 0 : resp.leftText.length()) + (TextUtils.isEmpty(resp.middleText) ? 0 : resp.middleText.length()),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        reasonTextBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                TextUtils.isEmpty(resp.leftText) ? 0 : resp.leftText.length(),
                (TextUtils.isEmpty(resp.leftText) ? 0 : resp.leftText.length()) + (TextUtils.isEmpty(resp.middleText) ? 0 : resp.middleText.length()),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        recommendReasonText.setText(reasonTextBuilder);

    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick(0);
                finishWithResult(false);
            }
        });

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick(1);
                finishWithResult(true);
            }
        });
    }

    private void finishWithResult(boolean toShopCart) {
        // Reuses the launching intent as the result that carries TO_ORDER.
        Intent intent = getIntent();
        intent.putExtra(TO_ORDER, toShopCart);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void parseIntentData() {
        retainInfo = (RetainInfoResp) getIntent().getSerializableExtra(RETAIN_INFO_RESP);
        if (retainInfo == null) {
            // performClick runs the close listener, which tracks click type 0 and finishes with
            // false; this needs bindClickListeners to have run first.
            closeBtn.performClick();
            return;
        }

        shopIds = getIntent().getStringArrayListExtra(SHOR_IDS);
        StringBuilder builder = new StringBuilder();
        // A null list gives an empty key, and ["a", "b", "c"] gives "a_b_c".
        for (int i = 0; shopIds != null && i < shopIds.size(); i++) {
            if (builder.length() == 0) {
                builder.append(shopIds.get(i));
            } else {
                builder.append("_");
                builder.append(shopIds.get(i));
            }
        }

        shopIdsKey = builder.toString();
        bindRetainInfo(retainInfo);
    }

    /**
     * 初始化 view
     */
    private void initViews() {
        titleText = findViewById(R.id.title_tv);
        commodityInfoLayout = findViewById(R.id.commodity_info_ll);
        commodityPicImg = findViewById(R.id.commodity_pic_img);
        commodityNameText = findViewById(R.id.tv_commodity_name);
        recommendReasonText = findViewById(R.id.tv_recommend_reason);
        closeBtn = findViewById(R.id.close_btn);
        payBtn = findViewById(R.id.pay_btn);
    }

    /**
     * Reports to ActivityStore before finishing, and the start overrides below record each start;
     * startActivityIfNeeded records before starting, the other two after.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();

    }

    /**
     * Without a call to super, back never finishes the activity, so a result is set only through
     * the two buttons.
     */
    @Override
    public void onBackPressed() {
        //不可点击back键取消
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
