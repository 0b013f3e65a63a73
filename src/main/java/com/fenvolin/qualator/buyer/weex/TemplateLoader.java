package com.fenvolin.qualator.buyer.weex;

import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import wdb.android.jalnelix.com.basewx.vap.GetShopTemplateInfoRequest;
import wdb.android.jalnelix.com.basewx.vap.TemplateInfo;
import wdb.android.jalnelix.com.basewx.vap.WeexService;

/**
 * Asks the server which Weex template a shop's page uses; the answer goes to the callback
 * unless destroy() came first.
 */
public class TemplateLoader {
    public interface Callback {
        void onSuccess(TemplateInfo info);

        void onFailed();
    }

    private Callback mCallback;

    public TemplateLoader(Callback callback, String shopId) {
        this.mCallback = callback;
        GetShopTemplateInfoRequest request = new GetShopTemplateInfoRequest();
        request.shopId = shopId;
        ThorManager.getInstance().getService(WeexService.class).getShopTemplateInfoThor(request, new ThorCallback<TemplateInfo>() {
            @Override
            public void onSuccess(ThorStatus status, TemplateInfo info) {
                if (mCallback != null) {
                    mCallback.onSuccess(info);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (mCallback != null) {
                    mCallback.onFailed();
                }
            }
        });
    }

    public void destroy() {
        mCallback = null;
    }
}
