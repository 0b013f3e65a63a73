/*
 * Shows a full-screen lottery participation popup built from a serialized LotteryDialogState
 * passed in the fragment arguments. It renders the prize, one built-in-code row per condition, a
 * hint, a primary action and a minutes/seconds countdown. onCreateDialog inflates the layout,
 * binds the first state and prepares a once-per-second task; onStart posts that task and onStop
 * removes it, so the countdown runs only while the fragment is started. Each tick asks the
 * ParticipationListener for a fresh state and rebinds only the countdown, hint and action,
 * dismissing once the listener returns null or an invisible state. The listener comes only from
 * setListener and is not kept in the arguments, so without it the ticks stop and clicks do
 * nothing.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryConditionState;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryDialogState;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.List;

public class LotteryParticipationDialog extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the first state and readState reads it back.
     */
    private static final String STATE_ARG_KEY = "lottery_state";
    /**
     * Handler() without arguments uses the looper of the thread that constructs the fragment; the
     * countdown task is posted to and removed from it.
     */
    private final Handler handler = new Handler();
    private ParticipationListener listener;
    private View rootView;
    private TextView minutesView;
    private TextView secondsView;
    /**
     * Set only by dismissDialog and never reset; onDismiss checks it to skip onDismissed for
     * dismissals the caller asked for itself.
     */
    private boolean dismissedByAction;
    /**
     * Created in onCreateDialog, so it is null until the dialog exists, and onStart and onStop
     * skip it before that.
     */
    private Runnable countdownTask;

    /**
     * Callbacks to the host: action taps, dismissals the host did not request, and the latest
     * state that the countdown task polls each second.
     */
    public interface ParticipationListener {
        void onActionClick();

        void onDismissed();

        LotteryDialogState provideState();
    }

    public static LotteryParticipationDialog newInstance(LotteryDialogState state) {
        LotteryParticipationDialog dialog = new LotteryParticipationDialog();
        Bundle args = new Bundle();
        args.putSerializable(STATE_ARG_KEY, state);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ParticipationListener listener) {
        this.listener = listener;
    }

    /**
     * Dismisses without firing onDismissed, and allows state loss so it does not throw if the host
     * has already saved its state.
     */
    public void dismissDialog() {
        dismissedByAction = true;
        dismissAllowingStateLoss();
    }

    /**
     * Rebinds the whole view, conditions included; calls made before onCreateDialog, or with null,
     * are ignored because rootView is still null.
     */
    public void updateState(LotteryDialogState state) {
        if (rootView != null && state != null) {
            bindState(rootView, state);
        }
    }

    /**
     * Falls back to the hidden state only when there are no arguments at all; arguments without
     * the key yield null, which bindState tolerates.
     */
    private LotteryDialogState readState() {
        Bundle args = getArguments();
        if (args == null) {
            return LotteryDialogState.hidden();
        }
        return (LotteryDialogState) args.getSerializable(STATE_ARG_KEY);
    }

    public LotteryDialogState getState() {
        return readState();
    }

    /**
     * Rebuilds the condition rows from scratch on each call; removeAllViews clears the previous
     * rows so repeated binds do not duplicate them, and an empty list hides the container.
     */
    private void bindState(View root, LotteryDialogState state) {
        if (state == null) {
            return;
        }
        WdImageView prizeImage = root.findViewById(R.id.lottery_prize_image);
        prizeImage.load(state.getPrizeImageUrl());
        ((TextView) root.findViewById(R.id.lottery_prize_name)).setText(state.getPrizeName());
        ((TextView) root.findViewById(R.id.lottery_prize_quantity)).setText(state.getPrizeQuantityText());

        LinearLayout conditions = root.findViewById(R.id.lottery_conditions);
        conditions.removeAllViews();
        List<LotteryConditionState> conditionList = state.getConditions();
        for (int index = 0; index < conditionList.size(); index++) {
            conditions.addView(createConditionRow(conditionList.get(index), index, conditionList.size()));
        }
        conditions.setVisibility(conditionList.isEmpty() ? View.GONE : View.VISIBLE);
        bindActions(state);
    }

    /**
     * The countdown is bound first and on its own, since it only needs the two cached TextViews,
     * while the hint and action need rootView.
     */
    private void bindActions(LotteryDialogState state) {
        bindCountdown(state);
        if (rootView == null) {
            return;
        }
        TextView hint = rootView.findViewById(R.id.lottery_participation_hint);
        hint.setText(state.getParticipationHintText());
        // An empty hint becomes GONE so it takes no space in the layout.
        hint.setVisibility(state.getParticipationHintText().isEmpty() ? View.GONE : View.VISIBLE);
        TextView action = rootView.findViewById(R.id.lottery_primary_action);
        action.setText(state.getPrimaryActionText());
        action.setEnabled(state.isPrimaryActionEnabled());
        // Alpha is reset to fully opaque on every bind, whether or not the action is enabled.
        action.setAlpha(1f);
    }

    /**
     * The null checks cover a bind that happens before onCreateDialog has looked up the two views.
     */
    private void bindCountdown(LotteryDialogState state) {
        if (minutesView != null) {
            minutesView.setText(state.getCountdownMinutes());
        }
        if (secondsView != null) {
            secondsView.setText(state.getCountdownSeconds());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent; setContentView below gives it one.
        rootView = LayoutInflater.from(requireContext()).inflate(R.layout.wdb_live_lottery_participation_dialog, null, false);
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        // A back press cancels the dialog, which still runs onDismiss and reports onDismissed,
        // while touches outside are ignored.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.6f);
        }

        // The countdown views are cached before bindState, so its first bindCountdown call already
        // fills them.
        LotteryDialogState state = readState();
        minutesView = rootView.findViewById(R.id.lottery_countdown_minutes);
        secondsView = rootView.findViewById(R.id.lottery_countdown_seconds);
        bindState(rootView, state);

        rootView.findViewById(R.id.lottery_close).setOnClickListener(this::onCloseClicked);
        rootView.findViewById(R.id.lottery_primary_action).setOnClickListener(this::onActionClicked);

        // Refreshes the countdown every second; dismisses once the listener reports no visible state.
        countdownTask = new Runnable() {
            @Override
            public void run() {
                // With no listener the loop ends and does not reschedule itself until the next
                // onStart posts it again.
                if (listener == null) {
                    return;
                }
                LotteryDialogState latest = listener.provideState();
                if (latest == null || !latest.isVisible()) {
                    // This dismissal leaves dismissedByAction false, so onDismiss reports it
                    // through onDismissed.
                    dismissAllowingStateLoss();
                    return;
                }
                bindActions(latest);
                // The next run is one second after this tick; onStop removes any pending run, and
                // onStart starts the loop again at once.
                handler.postDelayed(this, 1000);
            }
        };
        return dialog;
    }

    /**
     * A plain dismiss, so onDismiss reports it to the listener through onDismissed.
     */
    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * The dialog stays open; only the listener is told about the tap.
     */
    private void onActionClicked(View view) {
        if (listener != null) {
            listener.onActionClick();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window != null) {
            // Makes the window full screen over the transparent background set in onCreateDialog;
            // the visible card size comes from the layout.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Runs on every start, after the window size has been set.
        ViewScaler.applyScale(rootView);
        if (countdownTask != null) {
            // Posted without delay, so the first tick happens right away on each start.
            handler.post(countdownTask);
        }
    }

    @Override
    public void onStop() {
        if (countdownTask != null) {
            // Stops the ticks while the fragment is stopped, so the listener is not polled and
            // views are not rebound in the background.
            handler.removeCallbacks(countdownTask);
        }
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!dismissedByAction && listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Builds one row 44dp high: the title takes the remaining width on the left, then a status
     * group holds a done icon (satisfied), a 0 to 100 progress bar (unsatisfied and condition type
     * 2) or nothing, followed by the status text. Satisfied rows also get the completed background
     * and medium-weight text.
     */
    private View createConditionRow(LotteryConditionState condition, int index, int count) {
        FrameLayout container = new FrameLayout(requireContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(44)));

        LinearLayout row = new LinearLayout(requireContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(dpToPx(12), 0, dpToPx(12), 0);
        if (condition.isSatisfied()) {
            row.setBackgroundResource(R.drawable.wdb_live_lottery_condition_completed_bg);
        }
        container.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView title = new TextView(requireContext());
        title.setText(buildConditionText(condition, index, count));
        title.setTextColor(Color.parseColor(condition.isSatisfied() ? "#00A76F" : "#E61C1C1E"));
        title.setTextSize(12f);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTypeface(Typeface.create(condition.isSatisfied() ? "sans-serif-medium" : "sans-serif", Typeface.NORMAL));
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout statusRow = new LinearLayout(requireContext());
        statusRow.setGravity(Gravity.CENTER_VERTICAL);
        statusRow.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(statusRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (condition.isSatisfied()) {
            ImageView done = new ImageView(requireContext());
            done.setImageResource(R.drawable.wdb_live_lottery_condition_done);
            LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(dpToPx(14), dpToPx(14));
            doneParams.gravity = Gravity.CENTER_VERTICAL;
            doneParams.rightMargin = dpToPx(4);
            statusRow.addView(done, doneParams);
        } else if (condition.getConditionType() == 2) {
            ProgressBar progress = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
            progress.setIndeterminate(false);
            progress.setMax(100);
            progress.setProgress(condition.getProgressPercent());
            progress.setProgressDrawable(getResources().getDrawable(R.drawable.wdb_live_lottery_condition_progress));
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dpToPx(40), dpToPx(8));
            progressParams.rightMargin = dpToPx(6);
            statusRow.addView(progress, progressParams);
        }

        TextView status = new TextView(requireContext());
        status.setText(condition.getStatusText());
        status.setTextColor(Color.parseColor(condition.isSatisfied() ? "#00A76F" : "#CC616573"));
        status.setTextSize(12f);
        status.setIncludeFontPadding(false);
        status.setGravity(Gravity.CENTER_VERTICAL);
        status.setTypeface(Typeface.create(condition.isSatisfied() ? "sans-serif-medium" : "sans-serif", Typeface.NORMAL));
        statusRow.addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(16)));

        // A divider is drawn at the bottom of every row except the last; with count 3, rows 0 and
        // 1 get one.
        if (index < count - 1) {
            View divider = new View(requireContext());
            divider.setBackgroundColor(Color.parseColor("#26AEAEBD"));
            FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(1));
            dividerParams.gravity = Gravity.BOTTOM;
            dividerParams.leftMargin = dpToPx(12);
            dividerParams.rightMargin = dpToPx(12);
            container.addView(divider, dividerParams);
        }
        return container;
    }

    /**
     * A single condition keeps its title unchanged. Otherwise the title gets a prefix with the
     * 1-based index, and a leading label matched by the regex (either colon form plus whitespace)
     * is removed. For condition type 2 the method finds "current/target" in the text and puts one
     * space on each side of it; when unsatisfied, only the current value is colored. Example:
     * title "Send 2/10 gifts", current 2, target 10 gives targetText "2/10", the padded text
     * "...Send  2/10  gifts", and a span from start+1 to start+2 over "2".
     */
    private CharSequence buildConditionText(LotteryConditionState condition, int index, int count) {
        if (count == 1) {
            return condition.getTitle();
        }
        String prefix = "条件" + (index + 1) + ": ";
        String title = condition.getTitle().replaceFirst("^参与条件[:：]\\s*", "");
        String text = prefix + title;
        if (condition.getConditionType() != 2) {
            return text;
        }

        String currentValue = String.valueOf(condition.getCurrentAmount());
        String targetText = currentValue + "/" + condition.getTargetAmount();
        int start = text.indexOf(targetText);
        // If the text does not contain that exact "current/target" string, the prefixed text is
        // returned without spacing or color.
        if (start < 0) {
            return text;
        }

        String spaced = text.substring(0, start) + " " + targetText + " " + text.substring(start + targetText.length());
        if (condition.isSatisfied()) {
            return spaced;
        }
        SpannableString spannable = new SpannableString(spaced);
        // Plus one for the space inserted before targetText.
        int highlightStart = start + 1;
        int highlightEnd = highlightStart + currentValue.length();
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00A76F")), highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Rounds to the nearest pixel: at density 2.625, 12dp gives 31.5 + 0.5 = 32px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
