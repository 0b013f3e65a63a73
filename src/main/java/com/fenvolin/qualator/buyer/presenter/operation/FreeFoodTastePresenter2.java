package com.fenvolin.qualator.buyer.presenter.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.adapter.operation.TasteAdapter;
import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteBean;
import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteItemBean;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.repository.operation.TasteDataSource;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.ListEvent;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.view.ShareDialog;

/**
 * The free tasting page: pages the tasting's dishes (ares operation.getFreeFoodTasteList) through
 * the list presenter, hands a row's sign-up to the sign-up presenter and shares the tasting from the
 * menu.
 */
public class FreeFoodTastePresenter2 extends BasePresenter<FreeFoodTasteView> {

    static final int PAGE_SIZE = 10;

    private final TasteDataSource dataSource;
    private TasteAdapter adapter;
    private TasteListPresenter tasteListPresenter;
    private SignUpPresenter signUpPresenter;
    private String themeId;
    private FreeFoodTasteBean detail;
    private int page = 1;
    private boolean hasMore = true;
    private boolean loading;

    public FreeFoodTastePresenter2(TasteDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setAdapter(TasteAdapter adapter) {
        this.adapter = adapter;
    }

    public void setTasteListPresenter(TasteListPresenter tasteListPresenter) {
        this.tasteListPresenter = tasteListPresenter;
    }

    public void setSignUpPresenter(SignUpPresenter signUpPresenter) {
        this.signUpPresenter = signUpPresenter;
    }

    /** The tasting the page was opened for ("king_meal_theme_id"). */
    public void parseIntent(Intent intent) {
        if (intent != null) {
            themeId = intent.getStringExtra("king_meal_theme_id");
        }
    }

    @Override
    public void onCreate() {
        if (getView() != null) {
            getView().showLoadingDialog();
        }
        loadData();
    }

    public void loadData() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        final int requested = page;
        dataSource.getTasteList(themeId, requested, PAGE_SIZE, new ThorCallback<FreeFoodTasteBean>() {
            @Override
            public void onSuccess(ThorStatus status, FreeFoodTasteBean result) {
                loading = false;
                FreeFoodTasteView view = getView();
                if (view == null) {
                    return;
                }
                view.dismissLoadingDialog();
                int count = result == null || result.items == null ? 0 : result.items.size();
                if (requested == 1) {
                    detail = result;
                }
                if (tasteListPresenter != null) {
                    tasteListPresenter.showPage(result, requested == 1);
                }
                hasMore = count >= PAGE_SIZE;
                page = requested + 1;
                if (requested == 1 && count == 0) {
                    view.onEmpty();
                } else {
                    view.onContentReady();
                }
                view.postRefresh();
                view.onLoadFinished(hasMore);
            }

            @Override
            public void onFailure(ThorException e) {
                loading = false;
                FreeFoodTasteView view = getView();
                if (view == null) {
                    return;
                }
                view.dismissLoadingDialog();
                if (requested != 1) {
                    view.onLoadFinished(hasMore);
                } else if (e.getCode() <= -100 && e.getCode() > -200) {
                    view.onNetworkError();
                } else if (!TextUtils.isEmpty(e.getMessage())) {
                    view.onError(false, e.getMessage());
                } else {
                    view.onLoadFailed();
                }
            }
        });
    }

    public void loadMore() {
        loadData();
    }

    /** Back to the tasting's first page, with no dishes listed. */
    public void clearData() {
        dataSource.cancel();
        loading = false;
        page = 1;
        hasMore = true;
        if (adapter != null) {
            adapter.clear();
        }
    }

    /** The loading was cancelled: the running page's answer no longer counts. */
    public void cancelLoading() {
        dataSource.cancel();
        loading = false;
        if (getView() != null) {
            getView().completeRefresh();
        }
    }

    /** The tasting's dishes changed elsewhere: the list loads again. */
    public void handleListEvent(ListEvent listEvent) {
        FreeFoodTasteView view = getView();
        if (view != null) {
            view.resetList();
            view.reload();
        }
    }

    public void onItemClick(FreeFoodTasteItemBean item) {
        if (signUpPresenter != null) {
            signUpPresenter.signUp(item, themeId);
        }
    }

    /** Shares the tasting's link to the channel picked. */
    public void onMenuClick() {
        final FreeFoodTasteBean tasting = detail;
        FreeFoodTasteView view = getView();
        if (view == null || view.getHeaderView() == null || tasting == null || TextUtils.isEmpty(tasting.htmlUrl)) {
            return;
        }
        Context context = view.getHeaderView().getTitle().getContext();
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) context;
        AppUtil.commonShare(activity, new ShareDialog.OnShareListener() {
            @Override
            public void onShare(int tag) {
                String image = TextUtils.isEmpty(tasting.sharePic) ? tasting.pic : tasting.sharePic;
                ShareJump.share(activity, tasting.name, tasting.description, image, tasting.htmlUrl, tag);
            }
        });
    }

    /** Back on the page: its rows show the sign-ups made meanwhile. */
    @Override
    public void onRestart() {
        if (getView() != null) {
            getView().postRefresh();
        }
    }

    @Override
    public void onDestroy() {
        dataSource.cancel();
        super.onDestroy();
    }
}
