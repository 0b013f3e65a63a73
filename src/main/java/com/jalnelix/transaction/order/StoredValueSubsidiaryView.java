/*
 * Overlay panel listing additional-payment rows that slides by animating its own bottom margin up
 * to the height of an anchor view. setAnchorView must come before setExpanded, which throws
 * otherwise. setExpanded ignores calls while an animation runs or when the state is unchanged.
 * Taps on the close icon or outside the dialog collapse it, while taps inside the dialog are
 * consumed by an empty handler. setData rebuilds the rows from a list of key, optional prefix and
 * value.
 */
package com.jalnelix.transaction.order;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.AdditionPaymentInfo;

import java.util.List;

public class StoredValueSubsidiaryView extends FrameLayout {

    private VIcon closeIcon;

    private LinearLayout contentLayout;

    private RelativeLayout dialogLayout;

    /**
     * Target state, switched when the animation starts rather than when it ends.
     */
    private boolean expanded;

    private View anchorView;

    /**
     * Holds the current animation so setExpanded can refuse new requests while it is running.
     */
    private ValueAnimator animator = null;


    public StoredValueSubsidiaryView(Context context) {
        super(context);
        initViews();
        setupListeners();
    }


    public StoredValueSubsidiaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setupListeners();
    }

    public StoredValueSubsidiaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        setupListeners();
    }

    private void setupListeners() {
        closeIcon.setIconData("&#xe738;");

        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(false);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(false);
            }
        });

        // The empty listener makes the dialog clickable, so its taps stop there instead of falling
        // through to this view's collapse listener.
        dialogLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initViews() {
        // Children are attached directly to this FrameLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_stored_value_subsidiary_layout, this);

        closeIcon = findViewById(R.id.close_img);
        contentLayout = findViewById(R.id.content_ll);
        dialogLayout = findViewById(R.id.dialog_rl);
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * The boxed Boolean is unboxed in the comparison, so passing null throws a
     * NullPointerException.
     */
    public void setExpanded(Boolean expanded) {
        if (anchorView == null) throw new IllegalArgumentException("The anchorView must not be null");

        if (animator != null && animator.isRunning()) return;

        if (this.expanded == expanded) return;

        if (expanded) {
            setVisibility(View.VISIBLE);
            this.expanded = true;
            // Values are in dip: from -412 to the anchor's height converted from px, and each
            // frame converts back to px. Example: on a density-2 screen a 100 px anchor gives 50
            // dip, so the final bottom margin is 100 px.
            animator = ValueAnimator.ofFloat(-412, AppUtil.DensityUtil.px2dip(AppUtil.getAppContext(), anchorView.getHeight()));
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The parent must give this view MarginLayoutParams; setting them every frame
                    // requests a new layout.
                    MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), (float) valueAnimator.getAnimatedValue()));
                    StoredValueSubsidiaryView.this.setLayoutParams(layoutParams);
                }
            });
        } else {
            // Visibility becomes GONE at once, before the reverse margin animation runs.
            setVisibility(View.GONE);
            this.expanded = false;
            animator = ValueAnimator.ofFloat(AppUtil.DensityUtil.px2dip(AppUtil.getAppContext(), anchorView.getHeight()), -412);
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), (float) valueAnimator.getAnimatedValue()));
                    StoredValueSubsidiaryView.this.setLayoutParams(layoutParams);
                }
            });
        }
        animator.start();
    }

    /**
     * details must be non-null; old rows are removed first so repeated calls replace them, one row
     * per entry in list order.
     */
    public void setData(List<AdditionPaymentInfo.AdditionPaymentDetail> details) {
        contentLayout.removeAllViews();
        for (int i = 0; i < details.size(); i++) {
            contentLayout.addView(createDetailView(details.get(i)));
        }
    }

    private View createDetailView(AdditionPaymentInfo.AdditionPaymentDetail detail) {
        // Inflated with the application context and attachToRoot false: this view only supplies
        // layout params, and setData adds the row to contentLayout.
        LinearLayout convertView = (LinearLayout) LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.lib_transaction_store_value_subsidiary_item, this, false);

        TextView keyTV = convertView.findViewById(R.id.key);
        keyTV.setText(detail.key);

        StringBuilder s = new StringBuilder();
        // Example: prefix "-" with value "5.00" shows "-5.00"; an empty or null prefix shows the
        // value alone.
        if (!TextUtils.isEmpty(detail.prefix)) {
            s.append(detail.prefix);
        }
        s.append(detail.value);
        TextView valueTV = convertView.findViewById(R.id.value);
        valueTV.setText(s);

        return convertView;
    }


}
