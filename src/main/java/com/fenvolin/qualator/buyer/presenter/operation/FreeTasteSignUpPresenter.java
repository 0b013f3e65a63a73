package com.fenvolin.qualator.buyer.presenter.operation;

import android.os.Bundle;
import android.widget.Toast;

import com.fenvolin.qualator.buyer.model.operation.FreeFoodSignUpResultBean;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the buyer up for a free tasting with the name and phone of the dialog (ares
 * operation.freeFoodSignUp); the tasting and the login flag come as the dialog's arguments
 * "king_meal_theme_id" and "login".
 */
public class FreeTasteSignUpPresenter extends BasePresenter<FreeTasteSignUpView> {
    private String freeFoodTasteId;
    private boolean login;
    /** The running request's callback; a cancel drops it, so its answer is ignored. */
    private ThorCallback<FreeFoodSignUpResultBean> pending;

    public void readArguments(Bundle arguments) {
        if (arguments != null) {
            freeFoodTasteId = arguments.getString("king_meal_theme_id");
            login = arguments.getBoolean("login");
        }
    }

    public void submit() {
        FreeTasteSignUpView view = getView();
        if (view == null) {
            return;
        }
        Map<String, String> request = new HashMap<>();
        request.put("themeId", freeFoodTasteId);
        request.put("name", view.getName());
        request.put("phone", view.getPhone());
        request.put("login", String.valueOf(login));
        view.showLoading();
        pending = new ThorCallback<FreeFoodSignUpResultBean>() {
            @Override
            public void onSuccess(ThorStatus status, FreeFoodSignUpResultBean result) {
                if (pending != this) {
                    return;
                }
                pending = null;
                FreeTasteSignUpView view = getView();
                if (view != null) {
                    view.hideLoading();
                    if (result != null && result.isRegister) {
                        FreeTasteSignUpHost host = view.getSignUpHost();
                        view.submitSignUp();
                        if (host != null) {
                            host.onSignedUp(freeFoodTasteId, result.shopId);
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
        ThorManager.getInstance().getService(AresService.class).freeFoodSignUp(request, pending);
    }

    /** The sign-up's answer no longer counts. */
    public void cancelRequest() {
        pending = null;
        if (getView() != null) {
            getView().hideLoading();
        }
    }
}
