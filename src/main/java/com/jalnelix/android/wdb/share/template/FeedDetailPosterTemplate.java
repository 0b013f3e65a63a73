/*
 * Builds the feed detail poster from FeedDetailTemplateModel. It binds the whole model and the QR
 * URL to FeedDetailPosterView and scales the view to 75% about a point 40% down its height.
 * parseJson also records whether the content type is 0, and needScrollUp reports that flag, so it
 * reflects the last JSON parsed through getData or getView.
 */
package com.jalnelix.android.wdb.share.template;

import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.share.model.FeedDetailTemplateModel;
import com.jalnelix.android.wdb.share.model.PosterTemplate;
import com.jalnelix.android.wdb.share.view.FeedDetailPosterView;

/**
 * 圈子详情
 */
public class FeedDetailPosterTemplate extends PosterTemplate {

    /**
     * Stays false until parseJson runs, so needScrollUp returns false before any data has been
     * parsed.
     */
    private boolean isTextType = false;

    @Override
    public Object getData(String json) {
        return parseJson(json);
    }

    @Override
    public View getView(Context context, String json, String qrCodeUrl) {
        FeedDetailPosterView view = new FeedDetailPosterView(context);
        view.bindData(parseJson(json),qrCodeUrl);
        view.setScaleX(0.75f);
        view.setScaleY(0.75f);
        view.setPivotX((view.getPosterWidth()+0.5f) / 2.0f);
        view.setPivotY(view.getPosterHeight() * 0.4f);
        view.setTag("poster");
        return view;
    }

    /**
     * decode json
     */

    public FeedDetailTemplateModel parseJson(String json) {
        FeedDetailTemplateModel environmentTemplateModel = FastJsonConverUtil.JsonToObject(json, FeedDetailTemplateModel.class);
        isTextType = (environmentTemplateModel.content.type == 0);
        return environmentTemplateModel;
    }

    @Override
    public boolean needScrollUp() {
        return isTextType;
    }
}
