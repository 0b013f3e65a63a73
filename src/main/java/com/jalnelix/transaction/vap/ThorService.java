/*
 * Static lookups that hand out the transaction module's service interfaces. Each method takes the
 * shared ThorManager instance and asks it for one interface by class, so callers get whatever
 * implementation that manager returns. Nothing is cached or checked here.
 */
package com.jalnelix.transaction.vap;

import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.transaction.vap.buy.BuyService;
import com.jalnelix.transaction.vap.cart.CartService;
import com.jalnelix.transaction.vap.commonserver.AresServerService;
import com.jalnelix.transaction.vap.commonserver.CommonServerService;
import com.jalnelix.transaction.vap.coupon.CouponService;
import com.jalnelix.transaction.vap.njord.WarlockService;
import com.jalnelix.transaction.vap.pay.PayService;
import com.jalnelix.transaction.vap.pluto.PlutoService;
import com.jalnelix.transaction.vap.promotion.PromotionService;

public class ThorService{
    /**
     * Each call goes back to ThorManager, so callers may keep the result or fetch it again.
     */
    public static CartService getCartThorServer(){
        return ThorManager.getInstance().getService(CartService.class);
    }
    public static PromotionService getPromotionServer(){
        return ThorManager.getInstance().getService(PromotionService.class);
    }
    public static PayService getPayThorServer(){
        return ThorManager.getInstance().getService(PayService.class);
    }
    public static PlutoService getPlutoThorServer(){
        return ThorManager.getInstance().getService(PlutoService.class);
    }
    public static CouponService getCouponThorServer(){
        return ThorManager.getInstance().getService(CouponService.class);
    }
    public static AresServerService getAresThorServer(){
        return ThorManager.getInstance().getService(AresServerService.class);
    }
    public static CommonServerService getCommonThorServer(){
        return ThorManager.getInstance().getService(CommonServerService.class);
    }
    public static BuyService getBuyThorServer(){
        return ThorManager.getInstance().getService(BuyService.class);
    }
    /**
     * Returns the WarlockService interface, whatever the method name suggests.
     */
    public static WarlockService getNjordService(){
        return ThorManager.getInstance().getService(WarlockService.class);
    }
}
