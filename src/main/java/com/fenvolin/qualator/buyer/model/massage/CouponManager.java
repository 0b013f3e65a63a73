package com.fenvolin.qualator.buyer.model.massage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, for the massage screens of one visit, the services loaded so far (by id) and the
 * user's coupon, so a mechanic's page and the order form can find them again.
 */
public class CouponManager {
    private static final CouponManager INSTANCE = new CouponManager();

    private final Map<Long, MassageProduct> products = new LinkedHashMap<>();
    private CouponInfo2 coupon;

    private CouponManager() {
    }

    public static CouponManager getInstance() {
        return INSTANCE;
    }

    public CouponInfo2 getCoupon() {
        return coupon;
    }

    public void setCoupon(CouponInfo2 coupon) {
        this.coupon = coupon;
    }

    public void saveCoupon(CouponInfo2 coupon) {
        setCoupon(coupon);
    }

    /**
     * Stores the loaded services, replacing those with the same id.
     */
    public void putProducts(List<MassageProduct> list) {
        if (list == null) {
            return;
        }
        for (MassageProduct product : list) {
            if (product != null) {
                products.put(product.getId(), product);
            }
        }
    }

    public void saveCoupons(List<MassageProduct> list) {
        putProducts(list);
    }

    /**
     * The stored services with the given ids, in the order of the ids; unknown ids are left out.
     */
    public ArrayList<MassageProduct> getProducts(long[] ids) {
        ArrayList<MassageProduct> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        for (long id : ids) {
            MassageProduct product = products.get(id);
            if (product != null) {
                result.add(product);
            }
        }
        return result;
    }
}
