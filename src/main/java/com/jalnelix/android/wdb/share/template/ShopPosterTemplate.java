/*
 * Builds the shop poster from ShopDetailTemplateModel, binding the whole model and the QR URL to
 * ShopPosterView. The view is shown at 75% scale about a point near its horizontal centre and 80%
 * down its height, and tagged "poster".
 */
package com.jalnelix.android.wdb.share.template;

import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.share.model.PosterTemplate;
import com.jalnelix.android.wdb.share.model.ShopDetailTemplateModel;
import com.jalnelix.android.wdb.share.view.ShopPosterView;

/**
 * 店铺
 */
public class ShopPosterTemplate extends PosterTemplate{

    @Override
    public Object getData(String json) {
        return parseJson(json);
    }

    @Override
    public View getView(Context context, String json, String qrCodeUrl) {
        ShopPosterView view = new ShopPosterView(context);
        // parseJson runs again here, so this view gets a model separate from any model returned by
        // getData.
        view.bindData(parseJson(json),qrCodeUrl);
        view.setScaleX(0.75f);
        view.setScaleY(0.75f);
        view.setPivotX((view.getPosterWidth()+0.5f) / 2.0f);
        view.setPivotY(view.getPosterHeight() * 0.8f);
        view.setTag("poster");
        return view;
    }

    /**
     * decode json
     */

    public ShopDetailTemplateModel parseJson(String json) {
        return FastJsonConverUtil.JsonToObject(json, ShopDetailTemplateModel.class);
    }

    @Override
    public boolean needScrollUp() {
        return true;
    }
}
