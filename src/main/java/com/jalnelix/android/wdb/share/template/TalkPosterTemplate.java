/*
 * Builds the one-line text poster. The JSON is decoded to TalkTemplateModel and only its content
 * is bound to TalkPosterView. The view is scaled to 75% about a point near its horizontal centre
 * and 40% down its height, and tagged "poster".
 */
package com.jalnelix.android.wdb.share.template;

import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.share.model.PosterTemplate;
import com.jalnelix.android.wdb.share.model.TalkTemplateModel;
import com.jalnelix.android.wdb.share.view.TalkPosterView;

/**
 * 一言模板
 */
public class TalkPosterTemplate extends PosterTemplate {

    @Override
    public Object getData(String json) {
        return parseJson(json);
    }

    @Override
    public View getView(Context context, String json, String qrCodeUrl) {
        TalkPosterView view = new TalkPosterView(context);
        view.bindData(parseJson(json).content);
        view.setScaleX(0.75f);
        view.setScaleY(0.75f);
        // For example, a view 750 px wide and 1200 px tall pivots at (375.25, 480).
        view.setPivotX((view.getPosterWidth()+0.5f) / 2.0f);
        view.setPivotY(view.getPosterHeight() * 0.4f);
        view.setTag("poster");
        return view;
    }

    /**
     * decode json
     */

    public TalkTemplateModel parseJson(String json) {
        return FastJsonConverUtil.JsonToObject(json, TalkTemplateModel.class);
    }

    @Override
    public boolean needScrollUp() {
        return true;
    }
}
