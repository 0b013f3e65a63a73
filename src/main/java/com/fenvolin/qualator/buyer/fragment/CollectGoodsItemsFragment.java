/*
 * Lists the user's favourite products page by page from VapClient.getCollectItems and returns a
 * tapped product to the calling activity. Pull-down calls loadPage(100), which restarts at page 1
 * and replaces the rows. Pull-up calls loadPage(101), which appends the next page. Results go to
 * onItemsLoaded or onLoadError, which share page and switch between the list and LoadingInfoView.
 * A tap first runs checkItemRisk: a risk flag shows a dialog and keeps the screen open, while any
 * other outcome, including an error or a null reply, returns the product with RESULT_OK and
 * finishes the host.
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

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.CollectGoodsAdapter;
import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.fenvolin.qualator.buyer.model.commodity.FavProductBean;
import com.fenvolin.qualator.buyer.model.feed.ItemRiskBean;
import com.fenvolin.qualator.buyer.request.GetFavProductRequest;
import com.fenvolin.qualator.buyer.request.feed.ItemRiskRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.tool.NumberParser;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.vap.android.Status;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

public class CollectGoodsItemsFragment extends DefaultFragment implements AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener, PullToRefreshBase.OnPullRefreshListener<ListView> {
    private View rootView;

    private PullAndAutoLoadListView listView;
    private LoadingInfoView loadingInfoView;
    private View selectItemLayout;
    private String shopId;

    private CollectGoodsAdapter adapter;

    /**
     * Next page to request; loadPage(100) resets it to 1 and onItemsLoaded increments it after
     * each result that does not show the empty view.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built once, and shopId is read from the host activity's intent.
        if (rootView == null) {
            shopId = getActivity().getIntent().getStringExtra("shopId");
            rootView = inflater.inflate(R.layout.wdb_shopitems_activity, null);
            rootView.findViewById(R.id.titlebar).setVisibility(View.GONE);
            loadingInfoView = rootView.findViewById(R.id.loadinginfoview);
            listView = rootView.findViewById(R.id.listview);
            selectItemLayout = rootView.findViewById(R.id.select_item_layout);
            selectItemLayout.setVisibility(View.GONE);

            listView.setOnRefreshListener(this);
            listView.setOnItemClickListener(this);
            loadingInfoView.setRefreshListener(this);

            adapter = new CollectGoodsAdapter(getActivity());
            listView.setAdapter(adapter);
            listView.setRefreshing(false);
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is looked up through the parent's adapter rather than the field, and any item
        // that is not a ProductInfo is ignored.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof ProductInfo) {
            final ProductInfo info = (ProductInfo) item;
            ItemRiskRequest request = new ItemRiskRequest(info.itemID, info.shopId);
            VapClient.getInstance().checkItemRisk(request, new FragmentVapCallback(this) {
                @Override
                protected void onFragmentResponse(Object response) {
                    ItemRiskBean riskBean = (ItemRiskBean) response;
                    handleRisk(riskBean);
                }

                public void handleRisk(ItemRiskBean riskBean) {
                    // A null reply is treated as no risk, so the product is still returned.
                    if (riskBean == null) {
                        returnProduct(info);
                    } else if (riskBean.risk) {
                        showRiskDialog();
                    } else {
                        returnProduct(info);
                    }
                }

                @Override
                protected void onFragmentError(Status status) {
                    // A failed risk check does not block the choice; the product is returned
                    // anyway.
                    returnProduct(info);
                }
            });
            // The click event is committed as soon as the request is sent, before its outcome is
            // known.
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "collect");
            WDUT.commitClickEvent("send_pic_additem_item", params);
        }
    }

    private void showRiskDialog() {
        CommonDialog.newInstance().setTitleText("提示").
                setBodyText("该商品有违规记录，暂时不能发布动态，换个商品吧~").
                setCommonButtonText("确定").setCommonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).showDialog(getActivity());
    }

    /**
     * 返回所选商品
     */
    private void returnProduct(final ProductInfo item) {
        // The caller receives id, name, img, a fixed tag string and a price extra computed by
        // NumberParser.parseDivision from itemPrice and 100.0; finishing the host ends the screen.
        Intent intent = new Intent();
        intent.putExtra("id", item.itemID);
        intent.putExtra("tag", "点击购买");
        intent.putExtra("name", item.itemName);
        intent.putExtra("price", NumberParser.parseDivision(item.itemPrice, 100.0));
        intent.putExtra("img", item.itemMainPic);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * The full-screen loading view is shown only while no rows are displayed. Code 100 restarts at
     * page 1, and any other code keeps the current page; each request asks for 32 items.
     */
    public void loadPage(final int msgType) {
        if (adapter == null || adapter.getCount() == 0) {
            showLoadingView();
        }
        if (msgType == 100) {
            page = 1;
        }
        GetFavProductRequest request = new GetFavProductRequest();
        request.setLimit(32);
        request.setPage(page);
        VapClient.getInstance().getCollectItems(request, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object response) {
                FavProductBean favProductBean = (FavProductBean) response;
                handleItems(favProductBean);
            }

            protected void handleItems(FavProductBean favProductBean) {
                onItemsLoaded(msgType, favProductBean);
            }

            @Override
            protected void onFragmentError(Status status) {
                onLoadError(msgType, status);
            }
        });
    }

    /**
     * Retry from LoadingInfoView only ends the list's loading states and sends no request.
     */
    @Override
    public void onRefresh() {
        listView.onLoadComplete();
        listView.setRefreshing(false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadPage(100);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadPage(101);
    }

    /**
     * The empty view needs an empty response and either an empty adapter or a refresh, so an
     * empty later page keeps the rows. page advances after every other result, even an empty
     * append.
     */
    private void onItemsLoaded(int msgType, FavProductBean response) {
        // Example: an append that returns an empty page while rows exist goes to the else branch,
        // adds nothing, calls onNoMoreData, and still advances page, so the next append asks for
        // the page after it.
        if ((msgType == 100 || adapter == null || adapter.getCount() == 0) && (response.item == null || response.item.size() == 0)) {
            showEmptyView();
        } else {
            listView.setVisibility(View.VISIBLE);
            loadingInfoView.setVisibility(View.GONE);
            if (msgType == 100) {
                adapter.setNewData(response.item);
            } else if (msgType == 101) {
                adapter.addData(response.item);
            }
            // The list stops asking for more pages when this reply is empty or isLastPage holds.
            if (response.item == null || response.item.isEmpty() || isLastPage(response)) {
                listView.onNoMoreData();
            } else {
                listView.onLoadComplete();
            }
            page++;
        }

    }

    /**
     * A failed refresh ends the pull-down state, while a failed append pauses auto-loading so it
     * does not retry at once. The error view replaces the list only when no rows exist.
     */
    private void onLoadError(int msgType, Status status) {
        if (listView != null) {
            if (msgType == 100) {
                listView.onLoadComplete();
            } else {
                listView.pauseAutoLoading();
            }
            if (adapter == null || adapter.getCount() == 0) {
                showErrorView(status);
            } else {
                ToastManager.appDefaultToast(getContext(), status);
            }
        }
    }

    /**
     * True only when the reply has lastPage set and its last item is down, deleted or prevented; a
     * null or empty reply gives false.
     */
    public boolean isLastPage(FavProductBean response) {
        if (response == null || response.item == null || response.item.isEmpty()) {
            return false;
        }
        ProductInfo lastData = response.item.get(response.item.size() - 1);
        // 最后一条已下架、删除或被屏蔽
        boolean isHasItemAndAllOnsale = lastData.isDown() || lastData.isItemDelete() || lastData.isPrevent();

        return isHasItemAndAllOnsale && response.lastPage;
    }

    /**
     * Hides the list behind the spinner; loadPage calls it only while nothing is shown.
     */
    private void showLoadingView() {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
    }

    /**
     * Used only when a reply has no items and no rows are kept, so hiding the list loses nothing.
     */
    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showMessage("暂无商品", R.drawable.wdb_tip);
    }

    /**
     * Called from onLoadError only when the adapter has no rows.
     */
    private void showErrorView(Status pageData) {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(1, pageData);
    }

}
