/*
 * Builds one wallet entrance cell from a MineWalletResponse.EntrancesBean: title, optional
 * sub-title and description, and a top-right hint bubble. When the bean asks for it, the bubble
 * can shake a few times. Views are inflated once in the constructor, and setData then fills them
 * and installs a click handler. On click, the handler sends a tracking event, reports the click to
 * AresService when the bean has an infoId, and navigates to the bean's detail URL. The counter
 * fields hold the bubble animation's state between the animator's end callbacks.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.my.thor.model.collect.MineWalletResponse;

import java.util.HashMap;

public class MineWalletItem extends FrameLayout {

    private WalletTextView titleView;
    private TextView descView;
    private TextView hintView;
    private TextView subTitleView;
    /**
     * Counts the restarts already done by the current bubble animation; startBubbleAnimation
     * resets it to 0.
     */
    int bubbleRepeatCount = 0;
    /**
     * With 2 here, the bubble plays 3 times in all: the first run plus two delayed restarts.
     */
    final int bubbleMaxRepeats = 2;

    public MineWalletItem(Context context) {
        this(context, null);
    }

    public MineWalletItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineWalletItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Call only after the constructor has run initViews, because every view field is assigned
     * there; each call replaces the click listener with one bound to this bean.
     */
    public void setData(final MineWalletResponse.EntrancesBean entrancesBean) {
        // Lets child views draw past this frame's bounds, so the shaking hint bubble is not
        // clipped at the edges.
        setClipChildren(false);
        if (!TextUtils.isEmpty(entrancesBean.name)) {
            titleView.setText(entrancesBean.name);
            titleView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the title's space, so cells with and without a
            // title keep the same layout.
            titleView.setVisibility(View.INVISIBLE);
        }
        // The bubble shows only when there is tag text and bubbleStyle is non-zero. Style 1 adds
        // the shake, and any other non-zero style shows a still bubble.
        if (TextUtils.isEmpty(entrancesBean.topRightTag) || entrancesBean.bubbleStyle == 0) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(entrancesBean.topRightTag);
            if (entrancesBean.bubbleStyle == 1) {
                startBubbleAnimation();
            }
        }
        if (!TextUtils.isEmpty(entrancesBean.upMemo)) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(entrancesBean.upMemo);
        } else {
            subTitleView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(entrancesBean.downMemo)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(entrancesBean.downMemo);
        } else {
            descView.setVisibility(View.INVISIBLE);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>(8);
                params.put("name", entrancesBean.name);
                params.put("downMemo", entrancesBean.downMemo);
                params.put("upMemo", entrancesBean.upMemo);
                params.put("showStyle", entrancesBean.showStyle);
                params.put("bubbleStyle", entrancesBean.bubbleStyle);
                params.put("infoId", entrancesBean.infoId);
                params.put("url", entrancesBean.detailUrl);
                // The tag is tracked only for styles that can show the bubble, matching the
                // visibility rule applied above.
                if (entrancesBean.bubbleStyle != 0) {
                    params.put("topRightTag", entrancesBean.topRightTag);
                }
                WDUT.trackClickEvent("configure", params);
                // The server report is skipped when infoId is empty, but the tracking event above
                // and the navigation below still run.
                if (!TextUtils.isEmpty(entrancesBean.infoId)) {
                    HashMap<String, Object> map = new HashMap<>(3);
                    map.put("infoId", entrancesBean.infoId);
                    map.put("from", "Android");
                    map.put("bubbleStyle", entrancesBean.bubbleStyle);
                    ThorManager.getInstance().getService(AresService.class).reportClickEntrance(map);
                }
                Nav.from(getContext()).toUri(entrancesBean.detailUrl);
            }
        });
    }

    private void startBubbleAnimation() {
        bubbleRepeatCount = 0;
        // The keyframes swing translationX left and right around zero in pixels; the sequence is
        // played twice within one 640 ms run.
        final Animator anim = ObjectAnimator.ofFloat(hintView, "translationX",
                new float[]{-3.5f, 2.5f, -2.0f, 3.0f, -3.5f, 2.5f, -2.0f, 3.0f});
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(640L);
        anim.start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public  void onAnimationRepeat(Animator animation) {}
            @Override
            public  void onAnimationCancel(Animator animation) {}
            @Override
            public  void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each end callback restarts the same animator after a 300 ms delay until the
                // counter reaches bubbleMaxRepeats. The first run has no delay, because the delay
                // is set only after that run has started.
                if (bubbleRepeatCount < bubbleMaxRepeats) {
                    bubbleRepeatCount++;
                    anim.setStartDelay(300L);
                    anim.start();
                }
            }
        });

    }

    private void initViews() {
        // Inflated with no parent, so the root's layout_ attributes in the XML are dropped;
        // addView at the end gives it this FrameLayout's default layout params.
        View itemView = inflate(getContext(), R.layout.wdb_my_wallet_item2, null);
        hintView = itemView.findViewById(R.id.item_hint);
        LinearLayout topLayout = itemView.findViewById(R.id.item_top);
        titleView = topLayout.findViewById(R.id.item_title);
        subTitleView = topLayout.findViewById(R.id.item_sub_title);
        descView = topLayout.findViewById(R.id.item_des);
        //hintView形状
        int padding = hintView.getTotalPaddingTop();
        // Padding is read before setBackground and put back after it, because a background
        // drawable with its own padding replaces the view's padding. The top value is reused for
        // the bottom and the start value for the end.
        int padStart = hintView.getPaddingStart();
        hintView.setBackground(getResources().getDrawable(R.drawable.wdb_my_wallet_hint_bg));
        hintView.setPadding(padStart, padding, padStart, padding);
        addView(itemView);
    }
}
