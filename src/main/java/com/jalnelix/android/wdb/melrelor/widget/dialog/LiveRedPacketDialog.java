package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.wdb.melrelor.R;

import melrelor.admin.TimeUtils;

/**
 * The room's timed red packet: when it opens, counted down each second on the server's clock.
 */
public class LiveRedPacketDialog extends DialogFragment {

    private static final long TICK_MS = 1000;

    private String currTime;
    private long dateline;
    /** The server's time when the packet was announced, and this device's clock at that moment. */
    private long serverTime;
    private long serverTimeAtElapsed;

    private TextView countdownText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
            if (dateline > currentServerTime()) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * @param currTime     the opening time as the server words it
     * @param dateline     when the packet opens (epoch ms, server clock)
     * @param curTimeStamp the server's time now (epoch ms)
     */
    public void setTimeInfo(String currTime, long dateline, long curTimeStamp) {
        this.currTime = currTime;
        this.dateline = dateline;
        this.serverTime = curTimeStamp;
        this.serverTimeAtElapsed = SystemClock.elapsedRealtime();
    }

    private long currentServerTime() {
        return serverTime + (SystemClock.elapsedRealtime() - serverTimeAtElapsed);
    }

    private void updateCountdown() {
        // TimeUtils counts against this device's clock, so the end is moved by the clock offset.
        long offset = System.currentTimeMillis() - currentServerTime();
        countdownText.setText(TimeUtils.formatRedPacketCountdown(dateline + offset));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View root = inflater.inflate(R.layout.wdb_live_dialog_red_packet, container, false);
        ((TextView) root.findViewById(R.id.red_packet_time)).setText(currTime == null ? "" : currTime);
        countdownText = root.findViewById(R.id.red_packet_countdown);
        root.findViewById(R.id.red_packet_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        handler.removeCallbacks(tick);
        tick.run();
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(tick);
        super.onStop();
    }
}
