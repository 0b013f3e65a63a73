/*
 * Bottom dialog that invites the user to follow a shop, showing the logo and name from its
 * arguments and a five-second countdown before it closes itself. createContentView starts the
 * countdown and the auto-dismiss on a main-looper handler. Tapping the button notifies the
 * listener's onFollow. showFollowed swaps the pending timers for a one-second close. The
 * listener's onDismissed is called from onDismiss.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.melrelor.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveTracker;

public class LiveFocusGuideDialog extends LiveBaseBottomDialog {

    private static final String ARG_LOGO_KEY = "arg_logo";
    private static final String ARG_NAME_KEY = "arg_name";
    private static final long AUTO_DISMISS_DELAY_MS = 5 * 1000L;
    private static final long COUNTDOWN_INTERVAL_MS = 1 * 1000L;

    private WdImageView shopLogo;
    private TextView shopName;
    private TextView focusButton;
    private TextView countdownText;

    /**
     * Reset in createContentView so a rebuilt view starts again from 5 and matches the initial
     * label.
     */
    private int countdown = 5;
    /**
     * Every task posted here is removed in onDestroyView and in showFollowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private FocusGuideListener listener;

    public interface FocusGuideListener {
        void onFollow();

        void onDismissed();
    }

    public static LiveFocusGuideDialog newInstance(String logoUrl, String name) {
        Bundle args = new Bundle();
        args.putString(ARG_LOGO_KEY, logoUrl);
        args.putString(ARG_NAME_KEY, name);
        LiveFocusGuideDialog dialog = new LiveFocusGuideDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(FocusGuideListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.wdb_live_dialog_focus_guide, container, false);
        shopLogo = view.findViewById(R.id.shop_logo);
        shopName = view.findViewById(R.id.shop_name);
        focusButton = view.findViewById(R.id.focus_btn);
        countdownText = view.findViewById(R.id.countdown_text);
        Bundle args = getArguments();
        if (args != null) {
            shopLogo.load(args.getString(ARG_LOGO_KEY));
            shopName.setText(args.getString(ARG_NAME_KEY));
        }
        focusButton.setOnClickListener(this::onFocusClick);
        countdown = 5;
        countdownText.setText("5s后消失");
        // Timeline: the label shows 5s, and the task shows 4, 3, 2 and 1 at seconds one to four.
        // At second five the count reaches 0 and stops, and the dismiss posted below runs.
        handler.postDelayed(countdownTask, COUNTDOWN_INTERVAL_MS);
        handler.postDelayed(this::dismissAllowingStateLoss, AUTO_DISMISS_DELAY_MS);
        LiveTracker.trackLiveModuleExposure(LiveRoomState.getInstance(), "float");
        return view;
    }

    private void onFocusClick(View v) {
        // The button is disabled before notifying, so repeated taps call onFollow only once; it is
        // not re-enabled here.
        focusButton.setEnabled(false);
        if (listener != null) {
            listener.onFollow();
        }
        
        LiveTracker.trackLiveClick(LiveRoomState.getInstance(), "float_follow");
    }

    public void showFollowed() {
        // The view may not exist yet, so the label change is skipped, but the close below still
        // runs.
        if (focusButton != null) {
            focusButton.setText("已关注");
            focusButton.setEnabled(false);
            focusButton.setBackgroundResource(R.drawable.wdb_live_focus_btn);
        }
        // Removes both the countdown and the five-second dismiss, so only the one-second close
        // remains.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::dismissAllowingStateLoss, 1000L);
    }

    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            // Stops reposting once the count reaches zero or the label is gone.
            if (countdown > 0 && countdownText != null) {
                countdownText.setText(countdown + "s后消失");
                handler.postDelayed(this, COUNTDOWN_INTERVAL_MS);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Clears pending tasks so neither the countdown nor the dismiss runs against a destroyed
        // view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for every dismissal: the auto-dismiss, the close after following, or the user
        // closing the dialog.
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
