package com.fenvolin.qualator.buyer.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvolin.qualator.buyer.activity.operation.KingMealView;
import com.fenvolin.qualator.buyer.adapter.operation.KingMealListAdapter;
import com.fenvolin.qualator.buyer.data.source.KingMealDataSource;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.operation.KingMealIsEnrollResult;
import com.fenvolin.qualator.buyer.model.operation.KingMealItem;
import com.fenvolin.qualator.buyer.model.operation.KingMealListResult;
import com.fenvolin.qualator.buyer.model.operation.KingMealThemeDetail;
import com.fenvolin.qualator.buyer.mvp.base.MvpPresenter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.view.operation.KingMealListHeaderView;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.view.ShareDialog;

import java.lang.ref.WeakReference;

/**
 * The king-meal album page: pages the album's shops' meals into the list (ares
 * operation.getOverloadMealList) and fills the header from the album; a sign-up first asks whether
 * the buyer has already signed up for that meal (operation.kingMealIsEnroll) and otherwise opens the
 * sign-up dialog. A change of login reloads the album, whose sign-ups are the buyer's.
 */
public class KingMealPresenter implements MvpPresenter<KingMealView> {

    static final int PAGE_SIZE = 10;

    private String themeId;
    private final KingMealDataSource dataSource;
    private final String requestTag;
    private WeakReference<KingMealView> viewRef;
    private KingMealListAdapter adapter;
    private KingMealThemeDetail detail;
    private int page = 1;
    private boolean hasMore = true;
    private boolean loading;
    /** The running join check; a cancel drops it, so its answer is ignored. */
    private ThorCallback<KingMealIsEnrollResult> pendingCheck;

    public KingMealPresenter(String themeId, String kingMealId, KingMealDataSource dataSource, String requestTag) {
        this.themeId = themeId;
        this.dataSource = dataSource;
        this.requestTag = requestTag;
    }

    /** The album the page was opened for ("king_meal_theme_id"). */
    public void parseIntent(Intent intent) {
        if (intent != null && intent.getStringExtra("king_meal_theme_id") != null) {
            themeId = intent.getStringExtra("king_meal_theme_id");
        }
    }

    public void setAdapter(KingMealListAdapter adapter) {
        this.adapter = adapter;
    }

    private KingMealView getView() {
        return viewRef == null ? null : viewRef.get();
    }

    @Override
    public void attachView(KingMealView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void detachView() {
        dataSource.cancel(requestTag);
        pendingCheck = null;
        viewRef = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getView() != null) {
            getView().showLoading();
        }
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void loadData() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        final int requested = page;
        dataSource.getKingMealList(requestTag, themeId, requested, PAGE_SIZE, new ThorCallback<KingMealListResult>() {
            @Override
            public void onSuccess(ThorStatus status, KingMealListResult result) {
                loading = false;
                KingMealView view = getView();
                if (view == null) {
                    return;
                }
                KingMealThemeDetail data = result == null ? null : result.getData();
                int count = data == null || data.items == null ? 0 : data.items.size();
                if (requested == 1) {
                    detail = data;
                    showHeader(view.getHeader(), data);
                }
                if (data != null && adapter != null) {
                    adapter.addItems(data.items);
                }
                hasMore = count >= PAGE_SIZE;
                page = requested + 1;
                if (requested == 1 && count == 0) {
                    view.showEmpty();
                } else {
                    view.showContent();
                }
                view.postRefresh();
                view.onLoadFinished(hasMore);
            }

            @Override
            public void onFailure(ThorException e) {
                loading = false;
                KingMealView view = getView();
                if (view == null) {
                    return;
                }
                if (requested == 1) {
                    view.showError(e.getCode() <= -100 && e.getCode() > -200, e.getMessage());
                } else {
                    view.onLoadFinished(hasMore);
                }
            }
        });
    }

    private void showHeader(KingMealListHeaderView header, KingMealThemeDetail data) {
        if (header == null || data == null) {
            return;
        }
        ImageFetcher.loadImage(header.getPicView(), data.pic);
        header.getNameView().setText(data.name);
        header.getDescView().setText(data.description);
    }

    public void loadMore() {
        loadData();
    }

    /** Back to the album's first page, with no meals listed. */
    public void clearData() {
        dataSource.cancel(requestTag);
        loading = false;
        page = 1;
        hasMore = true;
        if (adapter != null) {
            adapter.clear();
        }
    }

    public void signUp(final KingMealItem item) {
        final KingMealView view = getView();
        if (view == null || item == null) {
            return;
        }
        view.showCheckingProgress();
        pendingCheck = new ThorCallback<KingMealIsEnrollResult>() {
            @Override
            public void onSuccess(ThorStatus status, KingMealIsEnrollResult result) {
                if (pendingCheck != this) {
                    return;
                }
                pendingCheck = null;
                KingMealView view = getView();
                if (view == null) {
                    return;
                }
                view.dismissCheckingProgress();
                if (result != null && result.getIsEnroll()) {
                    item.enroll = true;
                    view.updateItemView(item.kingMealId, item.shopId);
                } else {
                    view.showSignUp(item, themeId, ACHelper.isLogin());
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (pendingCheck != this) {
                    return;
                }
                pendingCheck = null;
                if (getView() != null) {
                    getView().dismissCheckingProgress();
                    AppUtil.makeToast(AppUtil.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        dataSource.checkEnroll(requestTag, themeId, item, pendingCheck);
    }

    /** The join check's answer no longer counts. */
    public void cancelCheckJoin() {
        pendingCheck = null;
        if (getView() != null) {
            getView().dismissCheckingProgress();
        }
    }

    /** Shares the album's link to the channel picked. */
    public void share(final Activity activity) {
        final KingMealThemeDetail album = detail;
        if (album == null || TextUtils.isEmpty(album.htmlUrl)) {
            return;
        }
        AppUtil.commonShare(activity, new ShareDialog.OnShareListener() {
            @Override
            public void onShare(int tag) {
                String image = TextUtils.isEmpty(album.sharePic) ? album.pic : album.sharePic;
                ShareJump.share(activity, album.name, album.description, image, album.htmlUrl, tag);
            }
        });
    }

    /** Back on the page: its rows show the sign-ups made meanwhile. */
    public void onRestart() {
        if (getView() != null) {
            getView().postRefresh();
        }
    }

    /** The buyer signed in or out: the album is loaded again with that buyer's sign-ups. */
    public void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        KingMealView view = getView();
        if (view != null && status != LoginStatusNotificationCenter.STATUS.NONE) {
            view.refreshList();
            view.reloadData();
        }
    }
}
