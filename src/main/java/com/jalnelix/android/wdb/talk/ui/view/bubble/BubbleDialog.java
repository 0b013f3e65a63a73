package com.jalnelix.android.wdb.talk.ui.view.bubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A popup bubble beside a clicked view: above it (TOP) or below it (BOTTOM), in the order of the
 * given positions, the first side with room wins when autoPosition is set. The bubble keeps
 * relativeOffset px from the view, lines up with the view's right edge for a sent message
 * (sendRight) or its left edge otherwise, and stays margin px inside the screen.
 */
public class BubbleDialog extends Dialog {

    public enum Position {
        TOP, BOTTOM
    }

    private BubbleLayout bubbleLayout;
    private View clickedView;
    private Auto auto;
    private int relativeOffset;
    private Position[] positions = {Position.TOP};
    private boolean sendRight;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int margin;
    private boolean softShowUp;

    public BubbleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    public BubbleDialog setBubbleLayout(BubbleLayout bubbleLayout) {
        this.bubbleLayout = bubbleLayout;
        return this;
    }

    public BubbleDialog setBubbleContentView(View view) {
        if (bubbleLayout == null) {
            bubbleLayout = new BubbleLayout(getContext());
        }
        bubbleLayout.removeAllViews();
        bubbleLayout.addView(view);
        return this;
    }

    public BubbleDialog setClickedView(View view) {
        this.clickedView = view;
        return this;
    }

    /** Leaves the soft keyboard as it is while the bubble shows. */
    public BubbleDialog softShowUp() {
        this.softShowUp = true;
        return this;
    }

    public BubbleDialog autoPosition(Auto auto) {
        this.auto = auto;
        return this;
    }

    public BubbleDialog setRelativeOffset(int offset) {
        this.relativeOffset = offset;
        return this;
    }

    public BubbleDialog setPosition(Position[] positions) {
        if (positions != null && positions.length > 0) {
            this.positions = positions;
        }
        return this;
    }

    public BubbleDialog setSendRight(boolean sendRight) {
        this.sendRight = sendRight;
        return this;
    }

    public BubbleDialog setLayout(int width, int height, int margin) {
        this.width = width;
        this.height = height;
        this.margin = margin;
        return this;
    }

    @Override
    public void show() {
        if (bubbleLayout == null || clickedView == null) {
            return;
        }
        if (bubbleLayout.getParent() == null) {
            setContentView(bubbleLayout, new ViewGroup.LayoutParams(width, height));
        }
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (softShowUp) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        bubbleLayout.setArrow(false, -1);
        bubbleLayout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - 2 * margin, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        int bubbleWidth = bubbleLayout.getMeasuredWidth();
        int bubbleHeight = bubbleLayout.getMeasuredHeight();
        int[] location = new int[2];
        clickedView.getLocationOnScreen(location);
        int viewTop = location[1];
        int viewBottom = viewTop + clickedView.getHeight();

        Position position = positions[0];
        if (auto == Auto.UP_AND_DOWN) {
            for (Position p : positions) {
                boolean room = p == Position.TOP ? viewTop - relativeOffset - bubbleHeight >= margin
                        : viewBottom + relativeOffset + bubbleHeight <= screenHeight - margin;
                if (room) {
                    position = p;
                    break;
                }
            }
        }
        int y = position == Position.TOP ? viewTop - relativeOffset - bubbleHeight : viewBottom + relativeOffset;
        int x = sendRight ? location[0] + clickedView.getWidth() - bubbleWidth : location[0];
        x = Math.max(margin, Math.min(screenWidth - margin - bubbleWidth, x));
        bubbleLayout.setArrow(position == Position.BOTTOM, location[0] + clickedView.getWidth() / 2f - x);

        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = x;
        params.y = Math.max(0, y);
        params.width = width;
        params.height = height;
        window.setAttributes(params);
        super.show();
    }
}
