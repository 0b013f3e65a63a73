/*
 * Bottom popup listing recommended shops. showWithLoading shows the popup and lets the loading
 * layout trigger loadShops, which requests the first page of up to 20 shops and either fills the
 * scroll view or clears it when the list is empty. Showing through showAtLocation dims the host
 * window to half alpha and dismiss restores full alpha, so the two pair up. On Android N and later
 * showAsDropDown stretches the popup to the bottom of the screen.
 */
package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.follow.R;
import com.fenvolin.qualator.buyer.model.feed.FeedRecShopsBean;
import com.jalnelix.android.wdb.follow.request.FollowBasePageRequest;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import melrelor.feedapi.FeedApiProvider;

public class ShopPopupWindow extends PopupWindow {

    private FollowRecShopsScrollView shopsScrollView;
    private WDLoadingLayout loadingLayout;

    /**
     * Kept for the window-alpha calls in showAtLocation and dismiss.
     */
    private Context context;

    public ShopPopupWindow(Context context) {
        super(context);
        initPopup(context);
    }

    private void initPopup(final Context context) {
        this.context = context;
        // Inflated with a null parent, so the root's own layout size is replaced by the
        // MATCH_PARENT width and WRAP_CONTENT height set below.
        View contentView = LayoutInflater.from(context).inflate(R.layout.wdb_follow_reco_shops, null);
        shopsScrollView = contentView.findViewById(R.id.content);
        shopsScrollView.setBackgroundColor(context.getResources().getColor(R.color.wdb_follow_white));
        loadingLayout = contentView.findViewById(R.id.loading_layout);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setAnimationStyle(R.style.wdb_follow_time_choose_anim);
    }

    private void loadShops() {
        FollowBasePageRequest request = new FollowBasePageRequest();
        request.setPage(1);
        request.setLimit(20);
        FeedApiProvider.getFeedApi().recommendShop(request, new ThorCallback<FeedRecShopsBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, FeedRecShopsBean feedRecShopsBean) {
                handleShops(thorStatus, feedRecShopsBean);
            }

            public void handleShops(ThorStatus thorStatus, FeedRecShopsBean feedRecShopsBean) {
                // The loading state ends on every success, including an empty or missing list,
                // which clears any shops shown before.
                loadingLayout.showData();
                if (feedRecShopsBean == null || feedRecShopsBean.shopList == null || feedRecShopsBean.shopList.isEmpty()) {
                    shopsScrollView.removeAll();
                    return;
                }
                shopsScrollView.setData(feedRecShopsBean.shopList);
            }

            @Override
            public void onFailure(ThorException e) {
                // With no shops on screen the retry view replaces the list; if earlier shops are
                // still shown they stay and only a toast with the error description appears.
                if (shopsScrollView == null || shopsScrollView.isEmpty()) {
                    loadingLayout.showRetry();
                    return;
                }
                ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getDescription());
            }
        });
    }

    public void showWithLoading(View parent) {
        // showLoadingOnlyFirst decides when onLoading fires and so when loadShops runs; the popup
        // is shown right after either way.
        loadingLayout.showLoadingOnlyFirst(new WDLoadingLayout.LoadingCallback() {
            @Override
            public void onLoading() {
                loadShops();
            }
        });
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        FollowCommonUtil.setWindowAlpha(0.5f, context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        FollowCommonUtil.setWindowAlpha(1.0f, context);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Before N the height stays WRAP_CONTENT; from N it is the screen height minus the
        // anchor's visible bottom, for example 1920 - 400 = 1520 pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }
}
