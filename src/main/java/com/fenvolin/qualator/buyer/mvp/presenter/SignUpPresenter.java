package com.fenvolin.qualator.buyer.mvp.presenter;

import android.os.Bundle;
import android.widget.Toast;

import com.fenvolin.qualator.buyer.activity.operation.KingMealView;
import com.fenvolin.qualator.buyer.model.operation.CheckKingMealStatusResultBean;
import com.fenvolin.qualator.buyer.model.operation.KingMealItem;
import com.fenvolin.qualator.buyer.mvp.base.MvpView;
import com.fenvolin.qualator.buyer.mvp.base.Presenter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the buyer up for a shop's king meal with the name and phone of the dialog (ares
 * operation.kingMealSignUp); the meal, its album and the login flag come as the dialog's
 * arguments "item", "king_meal_theme_id" and "login".
 */
public class SignUpPresenter extends Presenter<SignUpPresenter.SignUpView> {

    /**
     * The sign-up dialog.
     */
    public interface SignUpView extends MvpView {
        String getName();

        String getPhone();

        void showLoading();

        void hideLoading();

        void closeDialog();

        KingMealView getOperationCallback();
    }

    private String themeId;
    private String kingMealId;
    private KingMealItem item;
    private boolean login;
    /** The running request's callback; a cancel or dismiss drops it, so its answer is ignored. */
    private ThorCallback<CheckKingMealStatusResultBean> pending;

    public SignUpPresenter(String themeId, String kingMealId) {
        this.themeId = themeId;
        this.kingMealId = kingMealId;
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        item = (KingMealItem) arguments.getSerializable("item");
        login = arguments.getBoolean("login");
        if (arguments.getString("king_meal_theme_id") != null) {
            themeId = arguments.getString("king_meal_theme_id");
        }
        if (item != null && item.kingMealId != null) {
            kingMealId = item.kingMealId;
        }
    }

    public void confirm() {
        final SignUpView view = getView();
        if (view == null || item == null) {
            return;
        }
        Map<String, String> request = new HashMap<>();
        request.put("themeId", themeId);
        request.put("kingMealId", kingMealId);
        request.put("shopId", item.shopId);
        request.put("name", view.getName());
        request.put("phone", view.getPhone());
        request.put("login", String.valueOf(login));
        view.showLoading();
        pending = new ThorCallback<CheckKingMealStatusResultBean>() {
            @Override
            public void onSuccess(ThorStatus status, CheckKingMealStatusResultBean result) {
                if (pending != this) {
                    return;
                }
                pending = null;
                SignUpView view = getView();
                if (view != null) {
                    view.hideLoading();
                    if (result != null && result.isRegistered) {
                        // The dialog's meal is the list's row (the page hands it on whole): it shows signed up.
                        item.enroll = true;
                        KingMealView host = view.getOperationCallback();
                        view.closeDialog();
                        if (host != null) {
                            host.updateItemView(kingMealId, item.shopId);
                        }
                    }
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (pending != this) {
                    return;
                }
                pending = null;
                if (getView() != null) {
                    getView().hideLoading();
                    AppUtil.makeToast(AppUtil.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        ThorManager.getInstance().getService(AresService.class).kingMealSignUp(request, pending);
    }

    public void cancel() {
        pending = null;
        if (getView() != null) {
            getView().closeDialog();
        }
    }

    /** The loading was cancelled: the answer of the running request no longer counts. */
    public void cancelRequest() {
        pending = null;
        if (getView() != null) {
            getView().hideLoading();
        }
    }

    public void onDialogDismiss() {
        pending = null;
    }
}
