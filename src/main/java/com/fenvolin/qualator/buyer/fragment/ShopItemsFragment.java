/*
 * Lists a shop's items so one can be picked and handed back to the calling activity. The view is
 * inflated once and reused. Pull-down calls loadItems(1), which sends page 0 with zero offsets.
 * Pull-up calls loadItems(2), which continues from the page and two offsets that handleItemsResult
 * saves after each non-empty response. Tapping an item first asks the server whether it is a risk:
 * a risk flag opens FeedRiskDialog, while no result, no risk or a failed check all finish the
 * activity with the item's fields in the result intent.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ShopItemAdapter;
import com.fenvolin.qualator.buyer.dialog.FeedRiskDialog;
import com.fenvolin.qualator.buyer.model.feed.FeedBaseItem;
import com.fenvolin.qualator.buyer.model.feed.FeedItemsResult;
import com.fenvolin.qualator.buyer.model.feed.ItemRiskBean;
import com.fenvolin.qualator.buyer.request.feed.FeedItemsQueryParam;
import com.fenvolin.qualator.buyer.request.feed.ItemRiskRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;
import com.qualator.network.vap.core.VapCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopItemsFragment extends DefaultFragment
        implements  AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener, PullToRefreshBase.OnPullRefreshListener<ListView> {

    private String shopId;

    private ShopItemAdapter adapter;
    private LoadingInfoView loadingInfoView;
    private PullAndAutoLoadListView listView;
    /**
     * Page for the next append. A refresh resets it to 1 before incrementing it, so after a
     * non-empty refresh the next pull-up asks for page 2.
     */
    private int page = 1;
    /**
     * Both offsets come from result.offset. An append sends them back unchanged, and a refresh
     * sends them as 0.
     */
    private int wdOffset = 0;
    private int fxOffset = 0;

    private View rootView;
    private View selectItemLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView is kept when the view is re-created, so inflating, finding views and wiring
        // listeners happen only on the first call.
        if (rootView == null) {
            shopId = getActivity().getIntent().getStringExtra("shopId");
            rootView = inflater.inflate(R.layout.wdb_shopitems_activity, null);
            rootView.findViewById(R.id.titlebar).setVisibility(View.GONE);
            loadingInfoView = rootView.findViewById(R.id.loadinginfoview);
            listView = rootView.findViewById(R.id.listview);
            selectItemLayout = rootView.findViewById(R.id.select_item_layout);

            listView.setOnRefreshListener(this);
            listView.setOnItemClickListener(this);
            loadingInfoView.setRefreshListener(this);
            selectItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDUT.commitClickEvent("send_pic_additem_search");
                    Bundle bundle = new Bundle();
                    bundle.putString("shopId", shopId);
                    // Page type 1004 is also the request code, so the search result comes back to
                    // the hosting activity under 1004.
                    bundle.putInt("pageType", 1004);
                    WDBRoute.searchGoodsResultInShopResult(getActivity(), bundle, 1004);
                }
            });
            adapter = new ShopItemAdapter(getActivity());
            listView.setAdapter(adapter);
            listView.setRefreshing(false);
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter, so the position matches what was tapped
        // even when the list wraps its adapter with headers; anything that is not a FeedBaseItem
        // is ignored.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof FeedBaseItem) {
            final FeedBaseItem feedItem = (FeedBaseItem) item;
            ItemRiskRequest request = new ItemRiskRequest(feedItem.itemId, shopId);
            // Selection waits for the risk check. A null bean, risk false and any error all lead
            // to returnSelectedItem, and only risk true shows the dialog instead.
            VapClient.getInstance().checkItemRisk(request, new VapCallback() {
                @Override
                public void onResponse(Object o) {
                    ItemRiskBean riskBean = (ItemRiskBean) o;
                    if (riskBean == null) {
                        returnSelectedItem(feedItem);
                    } else {
                        if (riskBean.risk) {
                            showFeedRiskDialog();
                        } else {
                            returnSelectedItem(feedItem);
                        }
                    }
                }

                @Override
                public void onError(Status status) {
                    returnSelectedItem(feedItem);
                }
            });
            // The click event is committed at once, before the risk check replies, so it counts
            // taps whether or not an item is returned.
            Map<String, String> extra = new HashMap<>();
            extra.put("type", "inshop");
            WDUT.commitClickEvent("send_pic_additem_item", extra);
        }
    }

    private void showFeedRiskDialog() {
        // The risk reply arrives asynchronously and the fragment may be detached or without an
        // activity by then; in that case nothing is shown.
        if (isDetached() || getActivity() == null) {
            return;
        }
        FeedRiskDialog feedRiskDialog = new FeedRiskDialog();
        feedRiskDialog.show(getFragmentManager(), "FeedRiskDialog");
    }

    private void returnSelectedItem(FeedBaseItem feedItem) {
        // Same asynchronous guard as showFeedRiskDialog, because finish() needs the activity.
        if (isDetached() || getActivity() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("id", feedItem.itemId);
        intent.putExtra("tag", "点击购买");
        intent.putExtra("name", feedItem.itemName);
        // The price is passed through NumberParser.parseDivision with 100.0, not as the raw
        // itemPrice value.
        intent.putExtra("price", NumberParser.parseDivision(feedItem.itemPrice, 100.0));
        intent.putExtra("img", feedItem.itemMainPic);
        intent.putExtra("is_distributor", feedItem.isFx ? 1 : 0);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    public void loadItems(final int type) {
        // The full loading view replaces only an empty list; with items shown, the pull header or
        // footer shows progress instead.
        if (adapter == null || adapter.getCount() == 0) {
            showLoadingState();
        }
        // Locals are used so the saved page and offsets change only when a response arrives; a
        // failed request leaves them as they were.
        int localFxOffset = fxOffset;
        int localWdOffset = 0;
        int localPage = page;
        // type 1 is a refresh and starts over from the beginning
        if (type == 1) {
            // Example: a non-empty refresh leaves page at 2, a non-empty append then leaves it at
            // 3, so the next append sends page 3 with the offsets from the last response.
            localPage = 0;
            localFxOffset = 0;
        } else {
            localWdOffset = wdOffset;
        }

        FeedItemsQueryParam param = new FeedItemsQueryParam();
        // Each request asks for 20 items.
        param.setLimit(String.valueOf(20));
        param.setPage(String.valueOf(localPage));
        param.setFxOffset(String.valueOf(localFxOffset));
        param.setWdOffset(String.valueOf(localWdOffset));
        VapClient.getInstance().feedGetFeedItems(param, new FragmentVapCallback(this) {
            @Override
            public void onFragmentResponse(Object response) {
                FeedItemsResult result = (FeedItemsResult) response;
                handleItemsResult(result, type);
            }

            @Override
            public void onFragmentError(Status status) {
                handleLoadError(type, status);
            }
        });
    }

    private void handleLoadError(int type, Status status) {
        // A refresh error ends the pull header and an append error marks the footer failed. The
        // error view replaces the list only when nothing is shown; otherwise a toast keeps the
        // list visible.
        if (listView != null) {
            if (type == 1) {
                listView.onRefreshComplete();
            } else {
                listView.onAutoLoadFailed();
            }

            if (adapter == null || adapter.getCount() == 0) {
                showErrorState(status);
            } else {
                ToastManager.appDefaultToast(Globals.getApplication(), status);
            }
        }
    }

    private void handleItemsResult(FeedItemsResult result, int type) {
        // The empty state is shown when the response is empty and the list is empty or this is a
        // refresh. An empty append to a filled list ends auto-loading instead.
        if ((type == 1 || adapter == null || adapter.getCount() == 0) && (result.getItems() == null || result.getItems().size() == 0)) {
            showEmptyState();
        } else {
            List<FeedBaseItem> list = result.getItems();
            listView.setVisibility(View.VISIBLE);
            loadingInfoView.setVisibility(View.GONE);
            // A refresh replaces the data, scrolls to the top and resets page and both offsets
            // before the increment below.
            if (type == 1) {
                page = 1;
                fxOffset = 0;
                wdOffset = 0;
                adapter.setData(list);
                listView.setSelection(0);
            } else if (type == 2) {
                adapter.addData(list);
            }
            // Only a non-empty page advances page and takes both offsets from result.offset; an
            // empty append keeps them and calls onAutoLoadEnd.
            if (list != null && list.size() != 0) {
                listView.onRefreshComplete();
                page++;
                fxOffset = result.offset.getFxOffset();
                wdOffset = result.offset.getWdOffset();
            } else {
                listView.onAutoLoadEnd();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Retry from the LoadingInfoView resets only the pull state here and does not call
        // loadItems itself.
        listView.onRefreshComplete();
        listView.setRefreshing(false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadItems(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadItems(2);
    }

    private void showLoadingState() {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
    }

    private void showEmptyState() {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showMessage("暂无商品", R.drawable.wdb_tip, 18.0F);
    }

    private void showErrorState(Status status) {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(1, status);
    }
}
