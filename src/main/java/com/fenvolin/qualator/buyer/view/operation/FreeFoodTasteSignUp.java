/*
 * A vertical sign-up control that shows a count line and a status line on a background drawable.
 * setSignUpCount writes the count into a formatted string. setEnabled switches the status label
 * and the count colour between the open state and the finished state.
 */
package com.fenvolin.qualator.buyer.view.operation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;

/**
 * 免费试吃报名控件
 */
public class FreeFoodTasteSignUp extends LinearLayout {

    private TextView countView;
    private TextView statusView;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public FreeFoodTasteSignUp(Context context) {
        super(context);
        initView(context);
    }

    public FreeFoodTasteSignUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        setBackgroundResource(R.drawable.wdb_free_food_taste_sign_up_bg);

        View.inflate(context, R.layout.wdb_free_food_taste_sign_up, this);
        countView = findViewById(R.id.wdb_sign_up_count);
        statusView = findViewById(R.id.wdb_status);
    }

    public void setSignUpCount(int count) {
        // The int count fills the placeholder in the sign-up count string resource.
        countView.setText(getResources().getString(R.string.wdb_free_food_taste_sign_up_count, count));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // statusView follows the enabled state of this control, so it changes along with it.
        statusView.setEnabled(enabled);
        // Enabled shows the eat label with the wdb_red04 count colour. Disabled shows the finished
        // label with the wdb_gray15 count colour.
        if (enabled) {
            statusView.setText(R.string.wdb_free_food_taste_eat);
            countView.setTextColor(getResources().getColor(R.color.wdb_red04));
        }
        else {
            statusView.setText(R.string.wdb_free_food_sign_up_finish);
            countView.setTextColor(getResources().getColor(R.color.wdb_gray15));
        }
    }
}
