/*
 * Shows a floating panel of similar items when the current item is off shelf or sold out.
 * setSource sets the type, which picks the title text, the adapter's source type, the request
 * source and the exposure tag. loadItems fetches up to 18 items and, when the result is non-empty,
 * fills a three-column grid and shows the panel. The title bar toggles setExpanded, which animates
 * the panel's bottom margin together with an arrow rotation and dims the background while open.
 * Exposure events go out per item for whichever grid positions the list reports.
 */
package com.jalnelix.android.wdb.goods.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.adapter.PrimeItemAdapter;
import com.jalnelix.android.wdb.goods.bean.request.PrimeItemsReq;
import com.jalnelix.android.wdb.goods.bean.response.PrimeItemsResp;
import com.jalnelix.android.wdb.goods.model.Recommendation.PrimeItem;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.HashMap;

import melrelor.api2.GoodsThorApi;

public class OffItemsFloatingView extends RelativeLayout {
    public static final String SOURCE_OFF_SHELF_SIM = "wd_item_off_shelf_sim";  // 下架商品相似推荐的来源
    public static final String SOURCE_SOLD_OUT_SIM = "wd_item_sold_out_sim";    // 已售罄商品相似推荐的来源

    public static final int TYPE_OFF_SHELF = 1;
    public static final int TYPE_SOLD_OUT = 2;

    private ImageView loadProgress;

    /**
     * Chooses the request source and exposure tag; calling loadItems before setSource uses
     * TYPE_OFF_SHELF.
     */
    private int type = TYPE_OFF_SHELF;


    private LinearLayout titleLayout;
    private TextView titleText;
    private ImageView arrowIcon;

    private RelativeLayout dialogLayout;

    /**
     * Last margin animator; setExpanded ignores calls while it runs, so taps during the 200 ms
     * slide are dropped.
     */
    private ValueAnimator animator = null;
    private boolean expanded = true;

    private PrimeItemAdapter adapter;
    private WdRecyclerView recyclerView;

    private View rootView;

    public OffItemsFloatingView(Context context) {
        super(context);
        initViews();
        setupClickListeners();
        setupReport();
    }

    public OffItemsFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        setupClickListeners();
        setupReport();
    }

    public OffItemsFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        setupClickListeners();
        setupReport();
    }

    private void setupReport() {
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstPos, int lastPos) {
                // Both ends are inclusive, e.g. positions 3 to 5 send three events; each position
                // is read back through the adapter and cast to PrimeItem.
                for (int pos = firstPos; pos <= lastPos; pos++) {
                    PrimeItem item = (PrimeItem) adapter.getItem(pos);
                    reportItemExposure(item);
                }
            }
        });
    }


    private void reportItemExposure(PrimeItem item) {
        HashMap<String, String> map = new HashMap<>();
        map.put("itemId", item.itemId);
        map.put("spoor", item.spoor);
        map.put("adsk", item.adsk);
        map.put("pageItemId", item.itemId);
        map.put("shopId", item.shopId);
        // Both types send event 2201 on the current page and differ only in the last tag; any
        // other type sends nothing.
        if (type == TYPE_SOLD_OUT) {
            UTUtil.commitItemExposure(2201, map, WDUT.getCurPage(), "sell_to_similar");
        } else if (type == TYPE_OFF_SHELF) {
            UTUtil.commitItemExposure(2201, map, WDUT.getCurPage(), "shelf_to_similar");
        }
    }

    private void setupClickListeners() {
        titleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each title tap asks for the opposite state; setExpanded drops it if an animation
                // is still running.
                if (!expanded) {
                    setExpanded(true);
                } else {
                    setExpanded(false);
                }
            }
        });

        // 拦截点击，避免穿透到底层
        dialogLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(Boolean show) {
        if (animator != null && animator.isRunning()) {
            return;
        }
        // show is unboxed in this comparison, so it must not be null.
        if (expanded == show) {
            return;
        }
        if (show) {
            expanded = !expanded;
            // The margin moves from 93 dp minus 60% of the screen height up to 51 dp. With density
            // 3 and a 2400 px screen that is about 279 − 1440 = −1161 px rising to 153 px over 200
            // ms.
            animator = ValueAnimator.ofFloat(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 93) - computeDialogHeight(getContext()), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 51));
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The cast requires a parent that hands out MarginLayoutParams; each frame
                    // rewrites only the bottom margin and re-applies the params to trigger layout.
                    MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, ((Float) animation.getAnimatedValue()).intValue());
                    setLayoutParams(layoutParams);
                }
            });

            ObjectAnimator rotation = ObjectAnimator.ofFloat(arrowIcon, "rotation", 0, 180);
            rotation.setDuration(200);
            rotation.start();
            animator.start();
            // Semi-transparent backdrop while expanded; collapsing sets it back to transparent.
            this.setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            expanded = !expanded;
            // Collapsing runs the same range in reverse, ending at the negative margin.
            animator = ValueAnimator.ofFloat(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 51), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 93) - computeDialogHeight(getContext()));
            animator.setDuration(200);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, ((Float) animation.getAnimatedValue()).intValue());
                    setLayoutParams(layoutParams);
                }
            });

            ObjectAnimator rotation = ObjectAnimator.ofFloat(arrowIcon, "rotation", 180, 0);
            rotation.setDuration(200);
            rotation.start();
            animator.start();
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        // While expanded, a tap on the root outside the dialog collapses the panel, and the
        // dialog's empty click handler consumes taps inside it so they never reach the root. When
        // collapsed, the root is made non-clickable again.
        if (show) {
            rootView.setClickable(true);
            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setExpanded(false);
                }
            });
        } else {
            rootView.setClickable(false);
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_off_goods_layout, this);
        titleLayout = findViewById(R.id.ll_off_title);
        titleText = findViewById(R.id.title_content_tv);
        arrowIcon = findViewById(R.id.img_off_title);
        recyclerView = findViewById(R.id.off_goods_content_rcy);
        // Pull-to-refresh is off; with clipping off, the 21 dp bottom padding lets the last row
        // scroll clear of the edge while items still draw through the padding.
        recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
        recyclerView.getContentView().setClipToPadding(false);
        recyclerView.getContentView().setPadding(0, 0, 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 21));
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PrimeItemAdapter();
        recyclerView.setAdapter(adapter);

        loadProgress = findViewById(R.id.load_progress);
        loadProgress.setVisibility(GONE);

        dialogLayout = findViewById(R.id.dialog_rl);

        ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
        // Dialog height is fixed at construction from the screen height, the same value the margin
        // animation subtracts.
        layoutParams.height = computeDialogHeight(getContext());

        dialogLayout.setLayoutParams(layoutParams);

        rootView = findViewById(R.id.root_view);
    }

    private int computeDialogHeight(Context context) {
        // 60% of the screen height, truncated: 2400 px gives 1440.
        return (int) (0.6 * AppUtil.getScreenHeight(context));
    }

    public void loadItems(String itemId) {
        PrimeItemsReq req = new PrimeItemsReq();
        req.itemId = itemId;
        // Types other than the two constants leave source unset.
        if (type == TYPE_OFF_SHELF) {
            req.source = SOURCE_OFF_SHELF_SIM;
        } else if (type == TYPE_SOLD_OUT) {
            req.source = SOURCE_SOLD_OUT_SIM;
        }
        req.limit = 18;
        ThorManager.getInstance().getService(GoodsThorApi.class).getSellOutSimItems(req, new ThorCallback<PrimeItemsResp>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, final PrimeItemsResp itemsResp) {
                handleResult(thorStatus, itemsResp);
            }

            public void handleResult(ThorStatus thorStatus, final PrimeItemsResp itemsResp) {
                // A null or empty list hides the whole view and its title; a failed call below
                // changes nothing at all.
                if (itemsResp == null || itemsResp.primeItemList == null || itemsResp.primeItemList.size() == 0) {
                    setVisibility(GONE);
                    setTitleShow(false);
                    return;
                }
                setTitleShow(true);
                setVisibility(VISIBLE);
                // Expands only if the panel is currently collapsed, since expanded starts true.
                setExpanded(true);
                recyclerView.setVisibility(VISIBLE);
                loadProgress.setVisibility(GONE);
                adapter.setNewData(itemsResp.primeItemList);
                // Runs after setNewData so the exposure report reads the new items.
                recyclerView.callReport();
                // A server title replaces the one setSource wrote only when it is non-empty.
                if (!TextUtils.isEmpty(itemsResp.itemListTitle)) {
                    titleText.setText(itemsResp.itemListTitle);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                return;
            }
        });
    }

    private void setTitleShow(boolean show) {
        if (show) {
            titleLayout.setVisibility(VISIBLE);
        } else {
            titleLayout.setVisibility(GONE);
        }
    }

    public void setSource(int type) {
        this.type = type;
        // adapter is created in initViews, which every constructor runs before this can be called.
        if (adapter != null) {
            adapter.setSourceType(type);
        }

        // Any other type clears the title.
        switch (type) {
            case TYPE_OFF_SHELF:
                titleText.setText("商品已下架，快来看看其它相似商品吧");
                break;
            case TYPE_SOLD_OUT:
                titleText.setText("商品已售罄，快来看看其它相似商品吧");
                break;
            default:
                titleText.setText("");
                break;
        }
    }
}
