package com.fenvolin.qualator.buyer.presenter.operation;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.interactor.operation.FreeFoodTasteSuccessInteractor;
import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.model.operation.FreeFoodSignUpSuccessBean;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.view.operation.FreeFoodTasteSuccessView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.view.ShareDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Fills the sign-up success header from the tasting's share information: the award day, the shop
 * and whether the buyer follows it; opens the shop, follows it and shares the tasting to the
 * channel tapped.
 */
public class FreeFoodTasteSuccessPresenter extends BasePresenter<FreeFoodTasteSuccessView> {

    private final FreeFoodTasteSuccessInteractor interactor;
    private FreeFoodSignUpSuccessBean data;

    public FreeFoodTasteSuccessPresenter(FreeFoodTasteSuccessInteractor interactor) {
        this.interactor = interactor;
    }

    public void setData(FreeFoodSignUpSuccessBean data) {
        this.data = data;
        FreeFoodTasteSuccessView view = getView();
        if (view == null || data == null) {
            return;
        }
        Context context = view.getShopNameView().getContext();
        view.getAwardDeadlineView().setText(context.getString(R.string.wdb_free_food_taste_award_deadline,
                interactor.formatDate(data.date)));
        view.getShopNameView().setText(data.shopName);
        ImageFetcher.loadImage(view.getShopLogoView(), data.shopLogo);
        showFollow(data.isFollow);
        boolean canShare = !TextUtils.isEmpty(data.htmlUrl);
        view.setWxFriendEnabled(canShare);
        view.setWxFriendCircleEnabled(canShare);
        view.setQzoneEnabled(canShare);
        view.setSineWeiboEnabled(canShare);
        view.setQqFriendEnabled(canShare);
    }

    private void showFollow(boolean follow) {
        FreeFoodTasteSuccessView view = getView();
        if (view != null) {
            view.getCollectButton().setEnabled(!follow);
            view.getCollectButton().setText(follow ? R.string.wdb_my_collected : R.string.wdb_my_dymanic_collect_shop);
        }
    }

    public void onEnterShopClick(Context context) {
        if (data != null && data.shopId != null) {
            Map<String, String> params = new HashMap<>();
            params.put("shop_id", data.shopId);
            WDBRoute.shopDetail(context, params);
        }
    }

    public void onCollectClick(Context context) {
        if (data == null || data.isFollow || data.shopId == null) {
            return;
        }
        interactor.collectShop(data.shopId, new ThorCallback<MoveClassifyResponse>() {
            @Override
            public void onSuccess(ThorStatus status, MoveClassifyResponse result) {
                if (result != null && (result.success || result.hasCollect)) {
                    data.isFollow = true;
                    if (getView() != null && !getView().isDetached()) {
                        showFollow(true);
                    }
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (getView() != null && !getView().isDetached()) {
                    ToastManager.appDefaultToast(getView().getShopNameView().getContext(), e);
                }
            }
        });
    }

    public void onWxFriendClick(Context context) {
        share(context, ShareDialog.SHARE_TYPE_WEIXIN_FRIEND);
    }

    public void onWxFriendCircleClick(Context context) {
        share(context, ShareDialog.SHARE_TYPE_WEIXIN_FRIENDGROUP);
    }

    public void onQqFriendClick(Context context) {
        share(context, ShareDialog.SHARE_TYPE_QQ);
    }

    public void onQzoneClick(Context context) {
        share(context, ShareDialog.SHARE_TYPE_QQ_ZONE);
    }

    public void onSineWeiboClick(Context context) {
        share(context, ShareDialog.SHARE_TYPE_SINA);
    }

    private void share(Context context, int shareType) {
        if (data == null || TextUtils.isEmpty(data.htmlUrl)) {
            return;
        }
        String image = TextUtils.isEmpty(data.sharePic) ? data.pic : data.sharePic;
        ShareJump.share(context, data.shopName, context.getString(R.string.wdb_free_food_taste_eat), image,
                data.htmlUrl, shareType);
    }
}
