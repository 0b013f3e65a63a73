/*
 * Turns JSON into a CircleTemplateModel and builds a CirclePosterView from its content and a QR
 * code URL. getData and getView each parse the JSON on their own, so every call yields a new
 * model. getView shrinks the view to 75% and tags it "poster".
 */
package com.jalnelix.android.wdb.share.template;

import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.share.model.CircleTemplateModel;
import com.jalnelix.android.wdb.share.model.PosterTemplate;
import com.jalnelix.android.wdb.share.view.CirclePosterView;

/**
 * 圈子模板
 */
public class CirclePosterTemplate extends PosterTemplate {

    @Override
    public Object getData(String json) {
        return parseJson(json);
    }

    @Override
    public View getView(Context context, String json, String qrCodeUrl) {
        CirclePosterView view = new CirclePosterView(context);
        view.bindData(parseJson(json).content,qrCodeUrl);
        view.setScaleX(0.75f);
        view.setScaleY(0.75f);
        // Pivot X is at about the horizontal centre and pivot Y is at the bottom edge, so the 0.75
        // scale keeps the bottom fixed and shrinks the poster toward its bottom centre.
        view.setPivotX((view.getPosterWidth()+0.5f) / 2.0f);
        view.setPivotY(view.getPosterHeight());
        view.setTag("poster");
        return view;
    }

    /**
     * decode json
     */

    public CircleTemplateModel parseJson(String json) {
        return FastJsonConverUtil.JsonToObject(json, CircleTemplateModel.class);
    }

    @Override
    public boolean needScrollUp() {
        return true;
    }
}
