package com.fenvolin.qualator.buyer.interactor.operation;

import com.fenvolin.qualator.buyer.model.MoveClassifyResponse;
import com.fenvolin.qualator.buyer.request.UpdateShopToClassifyRequest;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.wdb.business.common.group.collect.SyveVanControlCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What the sign-up success header asks: following the tasting's shop (as the app follows a shop)
 * and the day of the award.
 */
public class FreeFoodTasteSuccessInteractor {

    public void collectShop(String shopId, ThorCallback<MoveClassifyResponse> callback) {
        UpdateShopToClassifyRequest request = new UpdateShopToClassifyRequest();
        request.shopId = shopId;
        SyveVanControlCenter.getInstance().collectShop(request, callback, false);
    }

    /** A time in epoch milliseconds as the header shows it. */
    public String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
