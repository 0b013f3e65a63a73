/*
 * A RelativeLayout row that shows an item's descriptive line, an optional logo and, on the first
 * row only, a button leading to the model's first resource position. Every constructor inflates
 * the layout into this view and caches the three child views, so bind() can only be used after
 * construction. bind() first sets logo visibility and layout rules through applyPurpleVStyle, then
 * fills the count-down text, then shows or hides the button.
 */
package com.jalnelix.transaction.util.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.cart.model.ItemCartModel2;
import com.jalnelix.transaction.vap.cart.model.ItemDescDTO;
import com.jalnelix.transaction.widget.TransactionCountDownTextView;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class CartExtraView extends RelativeLayout {

    private WdImageView logoView;
    private TransactionCountDownTextView countDownView;
    private TextView goButton;

    public CartExtraView(Context context) {
        super(context);
        initViews(null, 0);
    }

    public CartExtraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs, 0);
    }

    public CartExtraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs, defStyle);
    }

    private void initViews(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_cart_extra_view, this, true);
        countDownView = findViewById(R.id.future_count_down);
        goButton = findViewById(R.id.tv_go);
        logoView = findViewById(R.id.purple_v_logo);
    }

    /**
     * pos is the row index: only pos 0 with a non-empty model.resourcePos gets the button, and
     * every other row hides it. item must be non-null here because its fields are read directly,
     * although applyPurpleVStyle tolerates null.
     */
    public void bind(final ItemCartModel2 model, ItemDescDTO item, int pos) {
        applyPurpleVStyle(item);

        // A non-zero futureTime starts a countdown. Otherwise warnMsg, or an empty string when it
        // is empty, is shown as static text together with title and desc.
        if (item.futureTime != 0) {
            countDownView.startCountDown(item.title, item.desc, item.futureTime);
        } else if (!TextUtils.isEmpty(item.warnMsg)) {
            countDownView.setPrefixSuffixText(item.title, item.desc, item.warnMsg);
        } else {
            countDownView.setPrefixSuffixText(item.title, item.desc, "");
        }
        if (!CollectionUtil.isEmpty(model.resourcePos) && pos == 0) {
            goButton.setVisibility(VISIBLE);
            // The exposure event fires only when the first resource's desc equals the fixed
            // payment literal and the context is an Activity. It fires on every bind, so binding
            // the same row again reports it again.
            if ("支付资源位".equals(model.resourcePos.get(0).desc) && getContext() instanceof Activity) {
                HashMap<String, String> m = new HashMap<>();
                m.put("arg1", "payBottonText");
                m.put("payBottonText", String.valueOf(model.resourcePos.get(0).desc));
                WDUT.trackExposure(m);
            }
            goButton.setText(model.resourcePos.get(0).text);
            // The listener reads model.resourcePos when clicked, so changes to the model after
            // bind affect both the url opened and the click event.
            goButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.from(getContext()).toUri(model.resourcePos.get(0).url);
                    if ("支付资源位".equals(model.resourcePos.get(0).desc)) {
                        Map<String, Object> utParamsMap = new HashMap<>();
                        utParamsMap.put("itemId", String.valueOf(model.itemId));
                        utParamsMap.put("url", String.valueOf(model.resourcePos.get(0).url));
                        WDUT.trackClickEvent("payButton", utParamsMap);
                    }
                }
            });
        } else {
            goButton.setVisibility(GONE);
        }
    }

    private void applyPurpleVStyle(ItemDescDTO dto) {
        // TransactionCountDownTextView.isEmptyValue on specialType chooses the style, and a null
        // dto always takes the plain branch.
        boolean isPurpleV = dto != null && TransactionCountDownTextView.isEmptyValue(dto.specialType);
        countDownView.setPurpleVStyle(isPurpleV);
        if (isPurpleV) {
            // Both branches set or clear RIGHT_OF and the left margin explicitly, so layout state
            // from an earlier bind of this view never carries over.
            LayoutParams layoutParams = (LayoutParams) countDownView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.purple_v_logo);
            layoutParams.leftMargin = dpToPx(4f);
            countDownView.setLayoutParams(layoutParams);

            // Without a logo url the logo is hidden, and the text returns to the left edge by
            // undoing the rule and margin just set.
            if (!TextUtils.isEmpty(dto.logo)) {
                logoView.setVisibility(VISIBLE);
                logoView.load(dto.logo);
            } else {
                logoView.setVisibility(GONE);
                layoutParams.removeRule(RelativeLayout.RIGHT_OF);
                layoutParams.leftMargin = 0;
                countDownView.setLayoutParams(layoutParams);
            }
        } else {
            logoView.setVisibility(GONE);
            LayoutParams layoutParams = (LayoutParams) countDownView.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.RIGHT_OF);
            layoutParams.leftMargin = 0;
            countDownView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Rounds to the nearest pixel: 4dp at density 2.625 is 10.5, and adding 0.5 gives 11.0, so the
     * result is 11.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

}
