package com.fenvolin.qualator.buyer.stat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reports the goods a list shows as seen (an exposure with each product_id), once the main thread
 * is free; cancel drops the reports not yet sent.
 */
public class ProductListHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public ProductListHelper(Context context) {
    }

    public void load(List<ProductInfo> items) {
        final List<ProductInfo> shown = new ArrayList<ProductInfo>(items);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ProductInfo product : shown) {
                    HashMap<String, String> args = new HashMap<String, String>(1);
                    args.put("product_id", product.itemID);
                    WDUT.trackExposure(args);
                }
            }
        });
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
