package com.jalnelix.android.wdb.business.common.remind.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.remind.response.RemindPayBarResp;

import java.util.Locale;

/**
 * The bar over the cart that reminds of an order waiting for payment: its text and the time left
 * (mm:ss), counting down; it hides when the time is up, and a tap opens the order's pay page.
 */
public class RemindPayBar extends AppCompatTextView {
    private CountDownTimer timer;
    private RemindPayBarResp data;

    public RemindPayBar(Context context) {
        this(context, null);
    }

    public RemindPayBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null && !TextUtils.isEmpty(data.jumpUrl)) {
                    HybridClient.request(v.getContext(), data.jumpUrl);
                }
            }
        });
    }

    public void setData(RemindPayBarResp resp) {
        this.data = resp;
        cancelTimer();
        if (resp == null || resp.leftTime == null || resp.leftTime <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        show(resp.leftTime);
        timer = new CountDownTimer(resp.leftTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                setVisibility(GONE);
            }
        };
        timer.start();
    }

    private void show(long millisLeft) {
        long seconds = millisLeft / 1000;
        String time = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        String text = data == null || data.text == null ? "" : data.text;
        setText(text + " " + time);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }
}
