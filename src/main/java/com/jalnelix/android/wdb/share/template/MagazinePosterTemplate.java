/*
 * Builds the magazine poster by decoding the JSON to MagazineTemplateModel and handing the
 * content's userItemBadges list to a MagazineTemplatePager. Unlike the other templates here,
 * getView applies no scaling, pivot or "poster" tag, and needScrollUp is false.
 */
package com.jalnelix.android.wdb.share.template;

import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.share.model.MagazineTemplateModel;
import com.jalnelix.android.wdb.share.model.PosterTemplate;
import com.jalnelix.android.wdb.share.view.MagazineTemplatePager;

/**
 *   杂志模板类
 *
 */
public class MagazinePosterTemplate extends PosterTemplate {

    @Override
    public Object getData(String json) {
        return parseJson(json);
    }

    @Override
    public View getView(Context context, String json, String qrCodeUrl) {
        MagazineTemplateModel model = parseJson(json);
        MagazineTemplatePager view = new MagazineTemplatePager(context);
        // Only the badge list reaches the pager; no other content field is read here.
        view.setList(model.content.userItemBadges);
        return view;
    }

    /**
     * decode json
     */
    public MagazineTemplateModel parseJson(String json) {
        return FastJsonConverUtil.JsonToObject(json, MagazineTemplateModel.class);
    }

    @Override
    public boolean needScrollUp() {
        return false;
    }
}
