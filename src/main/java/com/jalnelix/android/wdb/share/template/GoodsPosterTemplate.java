/*
 * Builds the goods poster. The JSON is decoded to SharePosterTemplateOne, and its content and the
 * QR URL are bound to GoodsPosterView, which is scaled to 75% and tagged "poster". getData and
 * getView parse separately, so each returns its own model.
 */
package com.jalnelix.android.wdb.share.template;

import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterTemplateOne;
import com.jalnelix.android.wdb.share.model.PosterTemplate;
import com.jalnelix.android.wdb.share.view.GoodsPosterView;

/**
 * 创建海报模板类，用于生成描述海报View的Bean类
 *
 */
public class GoodsPosterTemplate extends PosterTemplate {

    @Override
    public Object getData(String json) {
        return parseJson(json);
    }

    @Override
    public View getView(Context context, String json, String qrCodeUrl) {
        GoodsPosterView view = new GoodsPosterView(context);
        view.bindData(parseJson(json).content,qrCodeUrl);
        view.setScaleX(0.75f);
        view.setScaleY(0.75f);
        view.setPivotX((view.getPosterWidth()+0.5f) / 2.0f);
        // With pivot Y at 40% of the height, that point stays fixed while the view shrinks. For
        // example, a poster 1190 px tall keeps the row at 476 px in place.
        view.setPivotY(view.getPosterHeight() * 0.4f);
        view.setTag("poster");
        return view;
    }

    /**
     * decode json
     */

    public SharePosterTemplateOne parseJson(String json) {
        return FastJsonConverUtil.JsonToObject(json, SharePosterTemplateOne.class);
    }

    @Override
    public boolean needScrollUp() {
        return true;
    }
}
