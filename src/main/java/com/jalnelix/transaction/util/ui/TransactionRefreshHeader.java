/*
 * Pull-to-refresh header that shows an arrow, a spinner and a status line, driven by
 * PtrFrameLayout through the PtrUIHandler callbacks. Construction inflates the layout, then
 * loadStyle reads the arrow image, the two flip animations and the four status texts from styles
 * named in the theme. As a pull moves through prepare, position changes, refresh begin, complete
 * and reset, the callbacks swap the text and toggle the spinner. Position changes rotate the arrow
 * when the pull crosses the refresh offset, and begin, complete and reset hide the arrow through
 * resetArrow.
 */
package com.jalnelix.transaction.util.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnelix.transaction.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class TransactionRefreshHeader extends FrameLayout implements PtrUIHandler {
    private TextView titleView;
    private ProgressBar progressBar;
    private ImageView arrowView;
    private RotateAnimation flipAnimation;
    private RotateAnimation flipReverseAnimation;
    private String flipText;
    private String flipReverseText;
    private String refreshingText;
    private String completeText;
    private Context context;

    public TransactionRefreshHeader(Context context) {
        super(context);
        this.initView(context, (AttributeSet) null);
    }

    public TransactionRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }

    public TransactionRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context, attrs);
    }

    protected void initView(Context context, AttributeSet attrs) {
        // This must be set before loadStyle, which reads its styles through this field.
        this.context = context;
        // Inflating with this header as root attaches the layout's views to it, so the lookups
        // below can find them.
        View v = LayoutInflater.from(this.getContext()).inflate(R.layout.lib_transaction_refresh_header, this);
        this.titleView = v.findViewById(R.id.refresh_header_title);
        this.arrowView = v.findViewById(R.id.header_rotate_view);
        this.progressBar = v.findViewById(R.id.header_loading_progressbar);
        this.loadStyle(attrs);
        this.setVisibility(View.VISIBLE);
    }

    private void loadStyle(AttributeSet attrs) {
        // In the reads below, index 0 is the image or animation (src) and index 1 is the text of
        // each referenced style, in this array's order.
        int[] attrsArray = new int[]{android.R.attr.src, android.R.attr.text};
        TypedArray ta = this.context.getTheme().obtainStyledAttributes(attrs, R.styleable.lib_transaction, 0, 0);
        // Index 5 of the lib_transaction styleable names the refreshing style, with a default
        // style as fallback; its src becomes the arrow image.
        TypedArray arr = this.context.obtainStyledAttributes(ta.getResourceId(Integer.valueOf(5), R.style.lib_transaction_Ptr_Refreshing_Style), attrsArray);
        int id = arr.getResourceId(0, R.drawable.lib_transaction_ptr_rotate_arrow);
        this.arrowView.setImageResource(id);
        // The style's text must hold the refreshing and complete texts separated by a comma: "A,B"
        // gives refreshingText A and completeText B, and without a comma completeText stays null.
        // If the style sets no text, getText returns null and this line throws.
        String[] refreshingComplete = arr.getText(1).toString().split(",");
        if (refreshingComplete.length > 0) {
            this.refreshingText = refreshingComplete[0];
        }

        if (refreshingComplete.length > 1) {
            this.completeText = refreshingComplete[1];
        }

        arr.recycle();
        // Indices 7 and 8 name the flip and reverse-flip styles, and both fall back to the release
        // style. Each src must be a rotate animation, or the cast fails.
        arr = this.context.obtainStyledAttributes(ta.getResourceId(Integer.valueOf(7), R.style.lib_transaction_Ptr_Release_Style), attrsArray);
        id = arr.getResourceId(0, R.drawable.lib_transaction_ptr_flip_anim);
        this.flipAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, id);
        // fillAfter keeps the arrow at its end angle after the rotation finishes.
        this.flipAnimation.setFillAfter(true);
        this.flipText = arr.getText(1).toString();
        arr.recycle();
        arr = this.context.obtainStyledAttributes(ta.getResourceId(Integer.valueOf(8), R.style.lib_transaction_Ptr_Release_Style), attrsArray);
        id = arr.getResourceId(0, R.drawable.lib_transaction_ptr_flip_reverse_anim);
        this.flipReverseAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, id);
        this.flipReverseAnimation.setFillAfter(true);
        this.flipReverseText = arr.getText(1).toString();
        arr.recycle();
        ta.recycle();
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        this.resetArrow();
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        this.arrowView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
        // In pull-to-refresh mode the reverse-flip text is shown from the start; otherwise the
        // flip text is shown.
        if (frame.isPullToRefresh()) {
            this.titleView.setText(this.flipReverseText);
        } else {
            this.titleView.setText(this.flipText);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        this.titleView.setText(this.refreshingText);
        this.resetArrow();
        this.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        this.titleView.setText(this.completeText);
        this.resetArrow();
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Despite its name, this holds the frame's offset to refresh, the pull distance that
        // triggers a refresh.
        int mOffsetToLoadMore = frame.getOffsetToRefresh();
        int currentPos = ptrIndicator.getCurrentPosY();
        int lastPos = ptrIndicator.getLastPosY();
        // Status 2 is the frame's prepare status. The check passes only on the move that carries
        // the header past the offset while the user is still touching.
        if (currentPos > mOffsetToLoadMore && lastPos <= mOffsetToLoadMore && isUnderTouch && status == 2) {
            this.showFlipReverseText(frame);
        }

        // Example with offset 100: a last position of 105 and a current one of 95 means the pull
        // fell back below the offset, so the prepare text returns and the arrow rotates back.
        if (currentPos < mOffsetToLoadMore && lastPos >= mOffsetToLoadMore) {
            if (isUnderTouch && status == 2) {
                this.showPrepareText(frame);
                if (this.arrowView != null) {
                    this.arrowView.clearAnimation();
                    this.arrowView.startAnimation(this.flipReverseAnimation);
                }
            }
        } else if (currentPos > mOffsetToLoadMore && lastPos <= mOffsetToLoadMore && isUnderTouch && status == 2) {
            this.showFlipReverseText(frame);
            if (this.arrowView != null) {
                this.arrowView.clearAnimation();
                this.arrowView.startAnimation(this.flipAnimation);
            }
        }

    }

    private void showFlipReverseText(PtrFrameLayout ptrFrameLayout) {
        // In pull-to-refresh mode the title text is left as it is.
        if (!ptrFrameLayout.isPullToRefresh()) {
            this.titleView.setVisibility(View.VISIBLE);
            this.titleView.setText(this.flipReverseText);
        }

    }

    private void showPrepareText(PtrFrameLayout ptrFrameLayout) {
        this.titleView.setVisibility(View.VISIBLE);
        if (ptrFrameLayout.isPullToRefresh()) {
            this.titleView.setText(this.flipReverseText);
        } else {
            this.titleView.setText(this.flipText);
        }

    }

    private void resetArrow() {
        // Clearing the animation drops the fillAfter rotation, so the arrow starts from its
        // resting angle next time it is shown.
        this.arrowView.clearAnimation();
        this.arrowView.setVisibility(View.INVISIBLE);
    }
}
