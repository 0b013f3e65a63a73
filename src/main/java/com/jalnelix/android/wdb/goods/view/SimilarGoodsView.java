/*
 * Full-size overlay that slides a panel up from the bottom edge by animating its own bottom
 * margin. It fetches up to 24 items for the itemId and shopId stored by setQuery and shows them in
 * a three-column grid. The four show methods switch between the grid, the error layout, the
 * spinner and the empty text, and the request callback picks one of them. setQuery only stores the
 * query. animateVisibility(true) fetches only when the adapter is empty, so changing the query
 * afterwards needs a direct loadSimilarGoods call. Taps on the backdrop or the close icon slide
 * the panel out, while dialogLayout swallows taps inside it.
 */
package com.jalnelix.android.wdb.goods.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.adapter.SimilarGoodsAdapter;
import com.jalnelix.android.wdb.goods.bean.request.PrimeItemsReq;
import com.jalnelix.android.wdb.goods.bean.response.PrimeItemsResp;
import com.jalnelix.lib.pulltorefresh.base.loadview.DefaultLoadingAnimation;
import com.jalnelix.lib.pulltorefresh.base.loadview.ILoadingAnimation;
import melrelor.api2.GoodsThorApi;

/**
 * Sliding panel that loads and shows goods similar to a given item.
 */
public class SimilarGoodsView extends FrameLayout {

    private ImageView closeImg;
    private RecyclerView contentList;

    private LinearLayout errorLayout;
    private RelativeLayout dialogLayout;
    private TextView retryText;
    private TextView noDataText;
    private ImageView loadProgress;
    private ImageView noDataImg;

    private SimilarGoodsAdapter adapter;

    private String itemId;
    private String shopId;

    /**
     * Target state, set when an animation starts rather than when it ends, so a repeat request for
     * the same state returns early.
     */
    private boolean shown;

    /**
     * Kept so that a toggle arriving while a slide runs is dropped instead of starting a second
     * animator on the same margin.
     */
    private ValueAnimator animator = null;

    public SimilarGoodsView(Context context) {
        super(context);
        initViews();
        bindListeners();
    }

    public SimilarGoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        bindListeners();
    }

    public SimilarGoodsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateVisibility(false);
            }
        });
        // Clicks that reach the overlay itself, outside the dialog, close the panel.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateVisibility(false);
            }
        });
        retryText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry sends the request again with the query saved by setQuery and then puts the
                // view back into the loading state.
                loadSimilarGoods(itemId, shopId);
                errorLayout.setVisibility(View.GONE);
                contentList.setVisibility(View.GONE);
                loadProgress.setVisibility(View.VISIBLE);
                ILoadingAnimation loadingAnimation = new DefaultLoadingAnimation(AppUtil.getAppContext());
                loadingAnimation.bind(loadProgress);
                loadingAnimation.reset();
                loadingAnimation.start();
            }
        });
        dialogLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks inside the dialog so they don't close the panel
            }
        });
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_similar_goods_layout, this);
        closeImg = findViewById(R.id.close_img);
        contentList = findViewById(R.id.content_rcy);
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        contentList.setLayoutManager(layoutManager);
        adapter = new SimilarGoodsAdapter();
        contentList.setAdapter(adapter);

        errorLayout = findViewById(R.id.error_ll);
        noDataImg = findViewById(R.id.no_data_img);
        noDataImg.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_system_error);
        retryText = findViewById(R.id.retry_tv);

        loadProgress = findViewById(R.id.load_progress);
        // The spinner stays hidden until a load starts.
        loadProgress.setVisibility(View.GONE);

        noDataText = findViewById(R.id.no_data_tv);

        dialogLayout = findViewById(R.id.dialog_rl);
    }

    private void showContent() {
        contentList.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadProgress.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
    }

    private void showError() {
        contentList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        loadProgress.setVisibility(View.GONE);
        noDataText.setVisibility(View.GONE);
    }

    private void showLoading() {
        contentList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadProgress.setVisibility(View.VISIBLE);
        // Each call binds a new animation instance to the spinner and restarts it.
        ILoadingAnimation loadingAnimation = new DefaultLoadingAnimation(AppUtil.getAppContext());
        loadingAnimation.bind(loadProgress);
        loadingAnimation.reset();
        loadingAnimation.start();
        noDataText.setVisibility(View.GONE);
    }

    private void showEmpty() {
        contentList.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loadProgress.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
    }

    public void animateVisibility(Boolean show) {
        // Both early returns make overlapping or redundant toggles no-ops.
        if (animator != null && animator.isRunning()) {
            return;
        }
        if (shown == show) {
            return;
        }
        if (show) {
            setVisibility(View.VISIBLE);
            // Fetches only when nothing is loaded yet. A null list and an empty list both count as
            // nothing.
            if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                loadSimilarGoods(itemId, shopId);
            }
            shown = true;
            // Bottom margin moves from -412dp to 51dp linearly over 200 ms. The negative start
            // keeps the panel below the bottom edge until the slide begins.
            animator = ValueAnimator.ofFloat(-412, 51);
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The cast requires the parent to give this view MarginLayoutParams; any other
                    // params type throws ClassCastException.
                    MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                    Float animatedValue = (Float) animation.getAnimatedValue();
                    params.setMargins(0, 0, 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), animatedValue));
                    setLayoutParams(params);
                }
            });
            animator.start();
        } else {
            // shown is cleared at once, but the view stays visible until the end callback, so the
            // slide-out can be seen.
            shown = false;
            animator = ValueAnimator.ofFloat(51, -412);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the overlay only after the slide finishes, so it stops taking touches.
                    setVisibility(View.GONE);
                }
            });
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                    Float animatedValue = (Float) animation.getAnimatedValue();
                    params.setMargins(0, 0, 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), animatedValue));
                    setLayoutParams(params);
                }
            });
            animator.start();
        }
    }

    public void loadSimilarGoods(String itemId, String shopId) {
        showLoading();
        PrimeItemsReq req = new PrimeItemsReq();
        req.itemId = itemId;
        req.shopId = shopId;
        // Asks for the first page only, 24 items.
        req.limit = 24;
        req.page = 1;
        ThorManager.getInstance().getService(GoodsThorApi.class).getPrimeItems(req, new ThorCallback<PrimeItemsResp>() {
            @Override
            public void onSuccess(ThorStatus status, PrimeItemsResp response) {
                handleResponse(status, response);
            }

            public void handleResponse(ThorStatus status, PrimeItemsResp response) {
                // A null response, a null list and an empty list all lead to the empty text.
                if (response == null || response.primeItemList == null || response.primeItemList.size() == 0) {
                    showEmpty();
                } else {
                    showContent();
                    // Filling the adapter also makes later calls to animateVisibility(true) skip
                    // the fetch.
                    adapter.setItems(response.primeItemList);
                }

            }

            @Override
            public void onFailure(ThorException exception) {
                // Any failure shows the error layout with its retry action.
                showError();
            }
        });
    }

    public void setQuery(String itemId, String shopId) {
        this.itemId = itemId;
        this.shopId = shopId;
    }
}
