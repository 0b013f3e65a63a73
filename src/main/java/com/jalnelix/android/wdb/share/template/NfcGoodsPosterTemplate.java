/*
 * Builds the NFC goods poster. The JSON is decoded to NfcGoodsTemplateModel, its content and the
 * QR URL are bound to NfcGoodsPosterView, and the view is scaled to 75% and tagged "poster".
 * needScrollUp is always true for this template.
 */
package com.jalnelix.android.wdb.share.template;

import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.share.model.NfcGoodsTemplateModel;
import com.jalnelix.android.wdb.share.model.PosterTemplate;
import com.jalnelix.android.wdb.share.view.NfcGoodsPosterView;

/**
 * NFC商品模板
 */
public class NfcGoodsPosterTemplate extends PosterTemplate{

    @Override
    public Object getData(String json) {
        return parseJson(json);
    }

    @Override
    public View getView(Context context, String json, String qrCodeUrl) {
        NfcGoodsPosterView view = new NfcGoodsPosterView(context);
        view.bindData(parseJson(json).content,qrCodeUrl);
        view.setScaleX(0.75f);
        view.setScaleY(0.75f);
        view.setPivotX((view.getPosterWidth()+0.5f) / 2.0f);
        // Scaling is about a point near the horizontal centre and 40% down the height, which stays
        // fixed while the rest of the view moves toward it.
        view.setPivotY(view.getPosterHeight() * 0.4f);
        view.setTag("poster");
        return view;
    }

    /**
     * decode json
     */

    public NfcGoodsTemplateModel parseJson(String json) {
        return FastJsonConverUtil.JsonToObject(json, NfcGoodsTemplateModel.class);
    }

    @Override
    public boolean needScrollUp() {
        return true;
    }
}
