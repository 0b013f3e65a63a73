package com.fenvolin.qualator.buyer.mvp.presenter;

import android.content.Intent;

import com.fenvolin.qualator.buyer.adapter.operation.FreeFoodTasteListAdapter;
import com.fenvolin.qualator.buyer.model.operation.FreeFoodSignUpSuccessBean;
import com.fenvolin.qualator.buyer.mvp.MvpTask;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.presenter.operation.FreeFoodTasteSuccessPresenter;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.fenvolin.qualator.buyer.view.operation.FreeFoodTasteSuccessHeader;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * The free tasting's sign-up success page: asks for the tasting's share information with its
 * shop's goods, a page at a time (ares operation.getFreeFoodSignUpSuccess), fills the header from the
 * first answer and pages the goods into the list.
 */
public class FreeFoodTastePresenter extends BasePresenter<FreeFoodTastePresenter.FreeFoodTasteView> implements MvpTask {

    /** The success page as this presenter drives it. */
    public interface FreeFoodTasteView {
        void resetList();

        void onLoadFinished(boolean hasMore);

        void showLoading();

        void showRetry();

        void showNoResult();

        void showContent();

        FreeFoodTasteSuccessHeader getHeader();
    }

    static final int PAGE_SIZE = 10;

    private FreeFoodTasteListAdapter adapter;
    private String themeId;
    private String shopId;
    private int page = 1;
    private boolean hasMore = true;
    /** The running request's callback; once the page is gone its answer is dropped. */
    private ThorCallback<FreeFoodSignUpSuccessBean> pending;

    public void setView(FreeFoodTasteView view) {
        attachView(view);
    }

    public void setAdapter(FreeFoodTasteListAdapter adapter) {
        this.adapter = adapter;
    }

    /** The tasting signed up for ("king_meal_theme_id") and its shop ("shop_id"). */
    public void parseIntent(Intent intent) {
        if (intent != null) {
            themeId = intent.getStringExtra("king_meal_theme_id");
            shopId = intent.getStringExtra("shop_id");
        }
    }

    @Override
    public void onCreate() {
        if (getView() != null) {
            getView().showLoading();
        }
        loadData();
    }

    public void loadMore() {
        loadData();
    }

    private void loadData() {
        if (pending != null || !hasMore) {
            return;
        }
        final int requested = page;
        Map<String, String> request = new HashMap<>();
        request.put("themeId", themeId);
        request.put("shopId", shopId);
        request.put("page", String.valueOf(requested));
        request.put("limit", String.valueOf(PAGE_SIZE));
        pending = new ThorCallback<FreeFoodSignUpSuccessBean>() {
            @Override
            public void onSuccess(ThorStatus status, FreeFoodSignUpSuccessBean result) {
                if (pending != this) {
                    return;
                }
                pending = null;
                FreeFoodTasteView view = getView();
                if (view == null) {
                    return;
                }
                if (requested == 1 && result != null && view.getHeader() != null) {
                    ((FreeFoodTasteSuccessPresenter) view.getHeader().getPresenter()).setData(result);
                }
                int count = result == null || result.commodities == null ? 0 : result.commodities.size();
                if (result != null && adapter != null) {
                    adapter.addItems(result.commodities);
                    adapter.notifyDataSetChanged();
                }
                hasMore = count >= PAGE_SIZE;
                page = requested + 1;
                if (requested == 1 && result == null) {
                    view.showNoResult();
                } else {
                    view.showContent();
                }
                view.onLoadFinished(hasMore);
            }

            @Override
            public void onFailure(ThorException e) {
                if (pending != this) {
                    return;
                }
                pending = null;
                FreeFoodTasteView view = getView();
                if (view == null) {
                    return;
                }
                if (requested == 1) {
                    view.showRetry();
                } else {
                    view.onLoadFinished(hasMore);
                }
            }
        };
        ThorManager.getInstance().getService(AresService.class).getFreeFoodSignUpSuccess(request, pending);
    }

    @Override
    public void onDestroy() {
        pending = null;
        super.onDestroy();
    }
}
