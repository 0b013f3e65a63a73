/*
 * Shows a full-screen lottery result popup from a serialized LotteryResultState in the fragment
 * arguments, switching between a winning and a losing layout. onCreateDialog reads the state once,
 * binds it, and captures that same object for the action button. bindState sets widths, margins,
 * padding, art and background for the outcome, then after layout copies the card container's
 * measured size onto the card background. When a ResultListener is set it hears about every
 * dismissal, whether from the close button, a back press or another caller.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.lottery.LotteryResultState;
import com.jalnelix.android.wdb.melrelor.widget.GradientGlowDrawable;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class LotteryResultDialog extends DialogFragment {

    private static final String STATE_ARG_KEY = "lottery_result_state";
    private View contentView;
    private ResultListener listener;

    public interface ResultListener {
        void onActionClick(LotteryResultState state);

        void onDismissed();
    }

    public static LotteryResultDialog newInstance(LotteryResultState state) {
        LotteryResultDialog dialog = new LotteryResultDialog();
        Bundle args = new Bundle();
        args.putSerializable(STATE_ARG_KEY, state);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Missing arguments and a missing key both fall back to hidden(), so callers never get null.
     */
    public LotteryResultState getState() {
        Bundle args = getArguments();
        LotteryResultState state = args == null ? null : (LotteryResultState) args.getSerializable(STATE_ARG_KEY);
        return state == null ? LotteryResultState.hidden() : state;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // contentView is kept for onStart, which scales only the content rather than the whole
        // root.
        View root = LayoutInflater.from(requireContext()).inflate(R.layout.wdb_live_lottery_result_dialog, null, false);
        contentView = root.findViewById(R.id.lottery_result_dialog_content);
        LotteryResultState state = getState();
        bindState(root, state);

        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A winning result dims the screen behind slightly less, 0.5 instead of 0.6.
            window.setDimAmount(state.isWinning() ? 0.5f : 0.6f);
        }

        root.findViewById(R.id.lottery_result_close).setOnClickListener(this::onCloseClicked);
        // The lambda holds the state read above, so the listener receives the same object that was
        // bound.
        root.findViewById(R.id.lottery_result_action).setOnClickListener(view -> onActionClicked(state, view));
        return dialog;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onActionClicked(LotteryResultState state, View view) {
        if (listener != null) {
            listener.onActionClick(state);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Applied on each start after the window becomes full screen; contentView was set in
        // onCreateDialog, which runs before onStart.
        ViewScaler.applyScale(contentView);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // There is no flag here, unlike the participation dialog, so the listener is told about
        // every dismissal.
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Both branches set the same properties, so the result does not depend on the values the
     * layout starts with. A win makes the container 398dp around a 298dp card with 50dp vertical
     * margins; a loss makes both 298dp with no margins.
     */
    private void bindState(View root, LotteryResultState state) {
        FrameLayout cardContainer = root.findViewById(R.id.lottery_result_card_container);
        View cardBackground = root.findViewById(R.id.lottery_result_card_background);
        FrameLayout card = root.findViewById(R.id.lottery_result_card);
        ImageView art = root.findViewById(R.id.lottery_result_art);
        View prize = root.findViewById(R.id.lottery_result_prize);
        View decoration = root.findViewById(R.id.lottery_result_decoration);
        View winBackground = root.findViewById(R.id.lottery_result_win_background);
        View content = root.findViewById(R.id.lottery_result_content);
        TextView title = root.findViewById(R.id.lottery_result_title);
        TextView action = root.findViewById(R.id.lottery_result_action);

        title.setText(state.getTitle());
        action.setText(state.getPrimaryActionText());
        prize.setVisibility(state.isWinning() ? View.VISIBLE : View.GONE);
        winBackground.setVisibility(state.isWinning() ? View.VISIBLE : View.GONE);
        if (state.isWinning()) {
            setWidthDp(cardContainer, 398);
            setWidthDp(card, 298);
            setTopMargin(card, 50);
            setBottomMargin(card, 50);
            setTopMargin(content, 66);
            setBottomPadding(content, 21);
            applyTopAndSideMargins(action, 32, 6);
            // A win uses a software layer for the glow drawable; a loss resets to no layer with a
            // plain drawable resource.
            cardBackground.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            cardBackground.setBackground(new GradientGlowDrawable(requireContext()));
            // The negative margin moves the close button 18dp upward from where it would otherwise
            // sit.
            setTopMargin(root.findViewById(R.id.lottery_result_close), -18);
            // Width and height are changed in place without setLayoutParams; this works because
            // the view is not yet attached and its first layout pass reads them.
            art.getLayoutParams().width = dpToPx(180);
            art.getLayoutParams().height = dpToPx(153);
            art.setImageResource(R.drawable.wdb_live_lottery_result_winning_art_32c6e7);
            decoration.setVisibility(View.VISIBLE);
            ((WdImageView) root.findViewById(R.id.lottery_result_prize_image)).load(state.getPrizeImageUrl());
            ((TextView) root.findViewById(R.id.lottery_result_prize_name)).setText(state.getPrizeName());
        } else {
            setWidthDp(cardContainer, 298);
            setWidthDp(card, 298);
            setTopMargin(card, 0);
            setBottomMargin(card, 0);
            cardBackground.setLayerType(View.LAYER_TYPE_NONE, null);
            cardBackground.setBackgroundResource(R.drawable.wdb_live_lottery_result_losing_bg);
            setTopMargin(root.findViewById(R.id.lottery_result_close), 32);
            art.getLayoutParams().width = dpToPx(190);
            art.getLayoutParams().height = dpToPx(155);
            art.setImageResource(R.drawable.wdb_live_lottery_result_losing_art_6ebfee);
            decoration.setVisibility(View.GONE);
            setTopMargin(content, 75);
            setBottomPadding(content, 14);
            applyTopAndSideMargins(action, 40, 0);
        }
        // Called for both outcomes after every size change above, so the copied size includes
        // them.
        matchSizeAfterLayout(cardContainer, cardBackground);
    }

    /**
     * Needs MarginLayoutParams, meaning a parent whose params support margins, or the cast throws.
     * Forcing the width to MATCH_PARENT lets the side margins inset the action from both edges.
     */
    private void applyTopAndSideMargins(View view, int topDp, int sideDp) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.topMargin = dpToPx(topDp);
        params.leftMargin = dpToPx(sideDp);
        params.rightMargin = dpToPx(sideDp);
        view.setLayoutParams(params);
    }

    private void setFixedSize(View view, int widthDp, int heightDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = dpToPx(widthDp);
        params.height = dpToPx(heightDp);
        view.setLayoutParams(params);
    }

    private void setTopMargin(View view, int topDp) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = dpToPx(topDp);
        view.setLayoutParams(params);
    }

    private void setBottomMargin(View view, int bottomDp) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = dpToPx(bottomDp);
        view.setLayoutParams(params);
    }

    /**
     * Also resets the height to WRAP_CONTENT, replacing any fixed height from the layout.
     */
    private void setWidthDp(View view, int widthDp) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = dpToPx(widthDp);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }

    /**
     * Keeps the other three paddings as they are.
     */
    private void setBottomPadding(View view, int bottomDp) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), dpToPx(bottomDp));
    }

    // After layout, gives the target the measured size of the source.
    private void matchSizeAfterLayout(View source, View target) {
        // post defers the copy until the hierarchy has been attached and measured; read here in
        // onCreateDialog, the measured sizes would still be 0.
        source.post(() -> copySize(target, source));
    }

    /**
     * Uses the measured size, not the laid-out size, and writes it as exact pixel dimensions.
     */
    private static void copySize(View target, View source) {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.width = source.getMeasuredWidth();
        params.height = source.getMeasuredHeight();
        target.setLayoutParams(params);
    }

    /**
     * Same rounding as in the participation dialog: 298dp at density 3 is 894px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
