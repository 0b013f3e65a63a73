/*
 * Error panel that inflates a network-error layout into itself and exposes a retry button and a
 * tip text. A tap on the retry button is forwarded to a RetryCallback if one has been set. The tip
 * text can be set from a string or a resource id.
 */
package com.fenvolin.payment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvolin.payment.R;

public class ErrorView extends FrameLayout {

    private RetryCallback callback;
    private Button retryButton;
    private TextView errorText;
    public ErrorView(Context context) {
        super(context);
        initView();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){

        // Inflating with attachToRoot set to true makes the layout a child of this frame, so the
        // findViewById calls below can find its views.
        LayoutInflater.from(getContext()).inflate(R.layout.pay_net_error_layout, this, true);

        retryButton = findViewById(R.id.btn_retry);
        errorText = findViewById(R.id.text_error_tips);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is read when the button is clicked, so setCallback may be called at
                // any time, and taps before it is set do nothing.
                if(callback != null){
                    callback.onRetry();
                }
            }
        });

    }

    public void setCallback(RetryCallback callback){
        this.callback = callback;
    }

    public void setErrorTip(String text){
        errorText.setText(text);
    }

    public void setErrorTip(int resId){
        errorText.setText(resId);
    }

    public static interface RetryCallback {
        void onRetry();
    }

}
