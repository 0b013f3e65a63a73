/*
 * Builds a screenshot poster. The JSON is decoded to ShotTemplateModel, and its content gets a
 * copy of the bitmap held in WDBShareManager.shotBitmap and, when one is given, the URL passed as
 * shotUrl. PosterTemplateShotView then binds that content, with no scaling applied.
 */
package com.jalnelix.android.wdb.share.template;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.model.PosterTemplate;
import com.jalnelix.android.wdb.share.model.ShotTemplateModel;
import com.jalnelix.android.wdb.share.view.PosterTemplateShotView;

public class ShotPosterTemplate extends PosterTemplate{
    @Override
    public Object getData(String json) {
        return parseJson(json);
    }

    @Override
    public View getView(Context context, String json, String shotUrl) {
        PosterTemplateShotView shotView = new PosterTemplateShotView(context);
        ShotTemplateModel shotTemplateModel = parseJson(json);
        if (WDBShareManager.shotBitmap != null){
            // Bitmap.copy makes a separate mutable bitmap, so the model does not share pixels with
            // the static one. When that field is null, the parsed content is left as it is.
            shotTemplateModel.content.shotBitmap = WDBShareManager.shotBitmap.copy(WDBShareManager.shotBitmap.getConfig(),true);
        }
        // A non-empty shotUrl overrides the URL from the JSON; a null or empty one keeps it.
        if (!TextUtils.isEmpty(shotUrl)){
            shotTemplateModel.content.url = shotUrl;
        }
        shotView.bindData(shotTemplateModel.content);
        shotView.setTag("poster");
        return shotView;
    }

    public ShotTemplateModel parseJson(String json) {
        return FastJsonConverUtil.JsonToObject(json, ShotTemplateModel.class);
    }

    @Override
    public boolean needScrollUp() {
        return true;
    }
}
