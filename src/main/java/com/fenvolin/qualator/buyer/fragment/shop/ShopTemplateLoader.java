package com.fenvolin.qualator.buyer.fragment.shop;

import androidx.annotation.Nullable;

import com.fenvolin.qualator.buyer.weex.TemplateLoader;

import wdb.android.jalnelix.com.basewx.vap.TemplateInfo;

/**
 * The shop page's template lookup in the form the shop fragments take it: the template found for
 * the shop goes to onTemplateLoaded, a failed lookup to downgradeToH5; cancel drops the answer.
 * The lookup itself is TemplateLoader's.
 */
public class ShopTemplateLoader {

    public interface Callback {
        void onTemplateLoaded(@Nullable TemplateInfo templateInfo);

        void downgradeToH5();
    }

    private final TemplateLoader loader;

    public ShopTemplateLoader(final Callback callback, String shopId) {
        loader = new TemplateLoader(new TemplateLoader.Callback() {
            @Override
            public void onSuccess(TemplateInfo info) {
                callback.onTemplateLoaded(info);
            }

            @Override
            public void onFailed() {
                callback.downgradeToH5();
            }
        }, shopId);
    }

    public void cancel() {
        loader.destroy();
    }
}
