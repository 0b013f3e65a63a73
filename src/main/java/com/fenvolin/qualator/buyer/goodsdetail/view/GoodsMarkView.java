/*
 * Shows an item's evaluation card: a rank label, up to three scored evaluation types, and a
 * progress circle that sweeps up to the average score once. bindEvaluation fills the text and
 * stores aveScore, detailUrl and sellerDesc, which onClick and the animation read later. A local
 * broadcast receiver is registered at inflation and again on each attach, and it calls
 * startAnimationOnce when the visibility action arrives. The started flag stops later broadcasts
 * from replaying the sweep, so bindEvaluation must run before that first broadcast, or the one
 * allowed run animates a score of 0.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.compat.BaseApplication;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.router.Router;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.List;

public class GoodsMarkView extends LinearLayout implements View.OnClickListener {

    private Context context;
    MarkProgressCircle progressCircle;
    private TextView rankView;
    private View questionView;
    private View rootView;

    /**
     * Nine labels filled in textViewIds order: slots 0-2 are type names, 3-5 scores and 6-8
     * percentages, so evaluation type i writes slots i, i+3 and i+6.
     */
    private TextView[] scoreViews = new TextView[9];

    private int[] textViewIds = {
            R.id.one_title,
            R.id.two_title,
            R.id.three_title,
            R.id.one_score,
            R.id.two_score,
            R.id.three_score,
            R.id.one_percent,
            R.id.two_percent,
            R.id.three_percent};

    private GoodsDetailResponse.ItemEvaluation evaluation;
    private String detailUrl;
    /**
     * maxScore is the scale the average score is drawn against, and progress holds the score after
     * it is clamped to that scale.
     */
    private int progress = 0, aveScore = 0, maxScore = 100;
    private String sellerDesc;
    /**
     * Set after the first animation and never cleared, so one instance animates only once.
     */
    private boolean started = false;

    private MarkVisibleReceiver receiver = new MarkVisibleReceiver();

    public GoodsMarkView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public GoodsMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(this.context, R.layout.wdb_goods_mark_view, this);
        progressCircle = this.findViewById(R.id.progress_bar);
        rankView = findViewById(R.id.rank);
        questionView = findViewById(R.id.question);
        rootView = findViewById(R.id.root_view);

        // The bound of 9 matches both arrays, and textViewIds' order decides which label lands in
        // each slot.
        for (int i = 0; i < 9; i++) {
            scoreViews[i] = (TextView) findViewById(textViewIds[i]);
        }
        registerVisibilityReceiver();
    }

    @Override
    public void onClick(View v) {
        // The question icon opens the seller description with sellerDesc under the "des" key. The
        // card itself logs a click event and opens detailUrl only when it is non-empty.
        switch (v.getId()) {
            case R.id.question:
                Bundle bundle = new Bundle();
                bundle.putString("des", sellerDesc);
                Router.openSellerDescription(context, bundle);
                break;
            case R.id.root_view:
                WDUT.commitClickEvent("item_evaluation");
                if (!TextUtils.isEmpty(detailUrl)) {
                    HybridRouter.openUrl(context, detailUrl);
                }
                break;
        }
    }

    public void bindEvaluation(GoodsDetailResponse.ItemEvaluation evaluation) {
        // A null evaluation leaves the view and all stored values as they were.
        if (evaluation == null) {
            return;
        }
        this.evaluation = evaluation;
        aveScore = this.evaluation.getAveScore();
        sellerDesc = this.evaluation.getSafeSellerDesc();
        rankView.setText("第" + evaluation.getRanking() + "名");

        if (evaluation.getEvaTypes() != null && evaluation.getEvaTypes().size() > 0) {
            List<GoodsDetailResponse.EvaTypes> evaList = evaluation.getEvaTypes();
            // At most three types are shown. With two types, only slots 0, 1, 3, 4, 6 and 7 are
            // written, and the third column keeps its layout text.
            int size = Math.min(evaList.size(), 3);

            for (int i = 0; i < size; i++) {
                GoodsDetailResponse.EvaTypes eva = evaList.get(i);
                scoreViews[i].setText(eva.getEvaName());
                scoreViews[i + 3].setText(eva.getEvaScore() + "分");
                scoreViews[i + 6].setText("优于" + eva.getAdvantage());
            }
        }
        questionView.setOnClickListener(this);
        // The root click listener is attached only when the URL is non-empty. A later bind with an
        // empty URL keeps the earlier detailUrl and listener.
        if (!TextUtils.isEmpty(evaluation.getEvaDetailUrl())) {
            detailUrl = evaluation.getEvaDetailUrl();
            rootView.setOnClickListener(this);
        }
    }

    /**
     * Clamps the score to maxProgress and animates a float from 0 to the matching angle over one
     * second. Each frame goes through postProgress.
     */
    private void animateProgress(int progress, int maxProgress) {
        this.progress = progress;
        if (this.progress > maxProgress) {
            this.progress = maxProgress;
        }
        progressCircle.setMax(this.progress);
        progressCircle.setStartAngle(maxProgress);
        // For example, a score of 80 out of 100 gives 80 * 360 / 100 = 288.
        final float endValue = this.progress * 360f / maxProgress;
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, endValue);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                // Scales the animated value by 360 / maxProgress. postProgress scales it back by
                // maxProgress / 360, so setProgress gets roughly the animated value, truncated to
                // an int: 288 becomes 1036 here and 287 there.
                int curProgress = (int) (value / maxProgress * 360);
                postProgress(curProgress, maxProgress);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // this.progress already holds the clamped score. The final value uses the same
                // conversion as the updates, so the circle stays at the swept value.
                progressCircle.setMax(GoodsMarkView.this.progress);
                postProgress((int) (endValue / maxProgress * 360), maxProgress);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Posting defers the start to a later pass of the calling thread's message loop. new
        // Handler() binds to that thread's Looper, so the caller must have one.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                valueAnimator.start();
            }
        });

    }

    /**
     * Moves the circle update onto the UI thread through BaseApplication and requests a redraw,
     * which lets the animator's callbacks stay thread-agnostic.
     */
    final void postProgress(final int curProgress, final int maxProgress) {
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressCircle.setProgress(curProgress * maxProgress / 360);
                progressCircle.postInvalidate();
            }
        });
    }

    /**
     * Listens on the app's local broadcast manager for the visibility action in the default
     * category.
     */
    private void registerVisibilityReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.action.mark_view.visible");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        AppUtil.getLocalBroadcastManager().registerReceiver(receiver, intentFilter);
    }

    public void startAnimationOnce() {
        if (!started) {
            animateProgress(aveScore, maxScore);
            started = true;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        if (receiver != null) {
            AppUtil.getLocalBroadcastManager().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onViewRemoved(child);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Unregistering first keeps a re-attach from registering the same receiver twice.
        if (receiver != null) {
            AppUtil.getLocalBroadcastManager().unregisterReceiver(receiver);
            registerVisibilityReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The receiver reference is kept here, so the next onAttachedToWindow registers it again.
        if (receiver != null) {
            AppUtil.getLocalBroadcastManager().unregisterReceiver(receiver);
        }
        super.onDetachedFromWindow();
    }

    private class MarkVisibleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action again before starting, and startAnimationOnce ignores every call
            // after the first.
            if (TextUtils.equals("com.android.action.mark_view.visible", intent.getAction())) {
                startAnimationOnce();
            }
        }
    }
}
