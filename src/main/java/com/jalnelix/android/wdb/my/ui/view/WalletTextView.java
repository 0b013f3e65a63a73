/*
 * Shows an amount in two text views. Text starting with a digit is split right after its last
 * digit, with the leading part in larger type and the rest in smaller. Other text goes whole into
 * the first view and the second is hidden. Both sizes grow by one on screens wider than 375 dp.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WalletTextView extends ConstraintLayout {

    TextView integerView;
    TextView decimalView;
    boolean isWideScreen = false;

    public WalletTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public WalletTextView(Context context) {
        this(context, null);
    }

    public WalletTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.wdb_my_wallet_text, this);
        integerView = view.findViewById(R.id.wdb_tv_price1);
        decimalView = view.findViewById(R.id.wdb_tv_price2);

        // Screen width converted from pixels to dp, checked once at inflation.
        isWideScreen = AppUtil.DensityUtil.px2dip(getContext(), AppUtil.getScreenWidth(getContext())) > 375;

    }

    public void setText(String text) {

        integerView.setTypeface(AppUtil.getmPriceTypeface());
        decimalView.setTypeface(AppUtil.getmPriceTypeface());
        if (startsWithDigit(text)) {
            // The first digit found in the reversed text is the original's last digit.
            StringBuffer sb = new StringBuffer(text).reverse();
            Pattern p = Pattern.compile("\\d");
            Matcher matcher = p.matcher(sb.toString());
            decimalView.setVisibility(VISIBLE);
            int len = text.length();
            int splitIndex = 1;
            // Split right after the last digit of the text
            if (matcher.find()) {
                // matcher.end() is one past that digit in the reversed text: "12.5元" (length 5)
                // reverses to "元5.21" with end 1, so splitIndex is 1 + 5 − 1 = 5, giving "12.5"
                // and "元".
                splitIndex = splitIndex + len - matcher.end();
            }
            integerView.setText(text.substring(0, splitIndex));
            decimalView.setText(text.substring(splitIndex));

            integerView.setTextSize(isWideScreen ? 17 : 16);
            decimalView.setTextSize(isWideScreen ? 12 : 11);
        } else {
            decimalView.setVisibility(GONE);
            integerView.setText(text);
            integerView.setTextSize(15);
        }
    }

    private boolean startsWithDigit(String text) {
        // Null or empty text returns false, so setText shows it in the single-view form.
        return !TextUtils.isEmpty(text) && Pattern.compile("\\d").matcher("" + text.charAt(0)).matches();
    }

}
