/*
 * Shows the wallet strip: a fixed bag button that opens the wallet home, and a horizontal list of
 * entrance cells. The cells use MineWalletAdapter in a PagerGridRecyleView. bindData hides the
 * strip for null or empty data; otherwise it stores the response, reports exposure, and sizes the
 * cells from the screen width. fillEntrances creates the pager on the first bind and only
 * refreshes layout manager and adapter data on later binds. When there are four entrances or
 * fewer, scrolling is disabled and the line indicator is hidden.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.popmenu.DestinyUtil;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.my.thor.model.collect.MineWalletResponse;
import com.jalnelix.android.wdb.my.ui.adapter.MineWalletAdapter;
import com.jalnelix.android.wdb.my.ui.widget.pagelayout.PagerGridRecyleView;

import java.util.HashMap;
import java.util.List;

public class MineWalletView extends LinearLayout implements View.OnClickListener {

    LinearLayout walletLayout;
    FrameLayout itemsContainer;
    View bagView;
    LineIndicator lineIndicator;
    LinearLayout indicatorLayout;
    LinearLayout itemsLayout;
    View badgeView;

    PagerGridRecyleView<ExposureRecyclerScrollListener> pagerView;
    private MineWalletAdapter adapter;

    /**
     * Last response that had entrances; the bag click reads homeUrl and showHomePoint from it, and
     * it stays unchanged when bindData hides the view.
     */
    MineWalletResponse walletData;

    public MineWalletView(Context context) {
        this(context, null);
    }

    public MineWalletView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineWalletView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View walletView = inflate(getContext(), R.layout.wdb_my_wallet_view2, this);
        walletLayout = walletView.findViewById(R.id.ll_wallet);
        itemsContainer = walletView.findViewById(R.id.fl_items);
        bagView = walletView.findViewById(R.id.wdb_wallet_bag);
        indicatorLayout = walletView.findViewById(R.id.ll_line_indicator);
        lineIndicator = indicatorLayout.findViewById(R.id.line_indicator);
        itemsLayout = itemsContainer.findViewById(R.id.ll_items);
        badgeView = bagView.findViewById(R.id.wallet_badge);
        VIcon bagIcon = bagView.findViewById(R.id.icon_wallet_bag);
        // Sets the bag glyph by its icon-font code.
        bagIcon.setIconData("&#xe769;");
        bagView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Does nothing until bindData has stored a response, so an early click neither tracks nor
        // navigates.
        if (v.getId() == R.id.wdb_wallet_bag && walletData != null) {
            HashMap<String, Object> params = new HashMap<>(3);
            params.put("url", walletData.homeUrl);
            params.put("upMemo", "我的钱包");
            params.put("downMemo", "查看优惠");
            WDUT.trackClickEvent("my_packet", params);
            // Clears the badge flag on the cached response as well as hiding the badge, so a
            // rebind with this same object keeps the badge hidden.
            walletData.showHomePoint = false;
            badgeView.setVisibility(View.GONE);
            ThorManager.getInstance().getService(AresService.class).clickPoint();
            Nav.from(getContext()).toUri(walletData.homeUrl);
        }
    }

    public void bindData(MineWalletResponse data) {
        List<MineWalletResponse.EntrancesBean> entrances = data == null ? null : data.entrances;
        // A null response, a null list or an empty list all hide the strip and return before
        // anything else changes.
        if (data == null || entrances == null || entrances.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        walletData = data;
        HashMap<String, String> params = new HashMap<>(3);
        params.put("url", data.homeUrl);
        params.put("upMemo", "我的钱包");
        params.put("downMemo", "查看优惠");
        WDUT.trackExposure(params, WDUT.getCurPage(), "my_packet");
        // At most four cells are counted, plus one more for the bag. With six entrances, cellCount
        // is 5, the padding is 6 * 9 + 24 = 78 dp, and each width is (screen width minus 78 dp)
        // divided by 5.
        int cellCount = Math.min(4, entrances.size()) + 1;
        float padding = (cellCount + 1) * 9.0f + 24.0f;
        double itemWidth = (AppUtil.getScreenWidth(getContext()) - DestinyUtil.dpToPx(getContext(), padding)) / cellCount;
        int itemW = itemWidth(itemWidth);
        // The bag is one cell's width plus 15 dp. For example, on a 1080 px screen at density 3,
        // 78 dp is 234 px, the cell is 169 px and the bag is 169 + 45 = 214 px.
        int bagWidth = itemW + (int) DestinyUtil.dpToPx(getContext(), 15);
        bagView.setLayoutParams(new LayoutParams(bagWidth, LayoutParams.WRAP_CONTENT));

        if (data.showHomePoint) {
            badgeView.setVisibility(VISIBLE);
        } else {
            badgeView.setVisibility(GONE);
        }

        // With four entrances or fewer, no indicator row is shown under the cells, and this bottom
        // padding is applied in its place.
        if (entrances.size() <= 4) {
            walletLayout.setPadding(0, 0, 0, (int) DestinyUtil.dpToPx(getContext(), 15));
        } else {
            walletLayout.setPadding(0, 0, 0, 0);
        }
        fillEntrances(entrances, itemW);
    }

    /**
     * Drops the fractional part; 169.2 becomes 169.
     */
    private int itemWidth(double itemWidth) {
        return Double.valueOf(itemWidth).intValue();
    }

    private void fillEntrances(List<MineWalletResponse.EntrancesBean> entrances, int itemWidth) {
        // Returns without touching the pager when itemsLayout already holds child views.
        if (itemsLayout.getChildCount() > 0) {
            return;
        }
        //屏幕放得下
        final boolean noScroll = entrances.size() <= 4;
        // The container takes all width left over beside the bag, through a weight of 1 and a
        // width of 0.
        itemsContainer.setClipChildren(false);
        itemsContainer.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        // The first bind builds the pager, the scroll-exposure listener and the indicator link.
        // Later binds only swap the layout manager and push new data into the existing adapter.
        if (pagerView == null) {
            //动态添加
            pagerView = new PagerGridRecyleView<>(getContext());
            pagerView.setClipChildren(false);
            // The anonymous layout manager captures noScroll, which is why a new one is installed
            // on each rebind in the else branch.
            pagerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollHorizontally() {
                    if (noScroll) {
                        return false;
                    } else {
                        return super.canScrollHorizontally();
                    }
                }
            });
            itemsContainer.addView(pagerView);
            // Creates the adapter if needed and attaches it; the exposure callback below reads the
            // adapter field when it runs, so it sees this adapter.
            setupPager(pagerView, entrances, itemWidth);

            ExposureRecyclerScrollListener scrollListener = new ExposureRecyclerScrollListener(pagerView);
            scrollListener.setTriggerRecycleToReport(new ExposureReportListener() {
                @Override
                public void triggerReport(int fromIndex, int toIndex) {
                    // Guards callbacks that fire before an adapter exists.
                    if (adapter == null) {
                        return;
                    }
                    int index = fromIndex;
                    // fromIndex and toIndex are both included, so a range of 2 to 4 reports three
                    // entrances; null entries are skipped.
                    while (index <= toIndex) {
                        MineWalletResponse.EntrancesBean entranceBean = (MineWalletResponse.EntrancesBean) adapter.getData().get(index);
                        if (entranceBean != null) {
                            HashMap<String, String> params = new HashMap<>(8);
                            params.put("name", entranceBean.name);
                            params.put("downMemo", entranceBean.downMemo);
                            params.put("upMemo", entranceBean.upMemo);
                            params.put("showStyle", entranceBean.showStyle + "");
                            params.put("bubbleStyle", entranceBean.bubbleStyle + "");
                            params.put("infoId", entranceBean.infoId);
                            params.put("url", entranceBean.detailUrl);
                            if (entranceBean.bubbleStyle != 0) {
                                params.put("topRightTag", entranceBean.topRightTag);
                            }
                            WDUT.trackExposure(params, WDUT.getCurPage(), "configure");
                        }
                        index++;
                    }
                }
            }, 500, 0.6f);
            pagerView.setOnScrollListener(scrollListener);
            lineIndicator.bindRecyclerView(pagerView);
            if (!noScroll) {
                indicatorLayout.setVisibility(View.VISIBLE);
            } else {
                indicatorLayout.setVisibility(View.GONE);
            }
            // Requests an exposure report for the cells already on screen.
            pagerView.callReport();
        } else {
            pagerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollHorizontally() {
                    if (noScroll) {
                        return false;
                    } else {
                        return super.canScrollHorizontally();
                    }
                }
            });
            if (!noScroll) {
                indicatorLayout.setVisibility(View.VISIBLE);
            } else {
                indicatorLayout.setVisibility(View.GONE);
            }
            // Width is set before the new data, so the cells built from that data get the current
            // size.
            adapter.setItemWidth(itemWidth);
            adapter.setNewData(entrances);
        }
    }

    private void setupPager(PagerGridRecyleView pagerView, List<MineWalletResponse.EntrancesBean> entrances, int itemWidth) {
        if (adapter == null) {
            adapter = new MineWalletAdapter();
        } else {
            // When the adapter already holds an equal list, it returns before adding the data
            // again or reattaching the adapter.
            if (adapter.entrances != null && adapter.entrances.equals(entrances)) {
                return;
            }
        }
        adapter.setItemWidth(itemWidth);
        // The entrances are appended through addData, and the adapter is then set on the given
        // pager.
        adapter.addData(entrances);
        pagerView.setAdapter(adapter);
    }
}
