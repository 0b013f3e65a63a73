/*
 * Builds the fallback poster. It parses the JSON into SharePosterDefault and passes the extension
 * info from the PosterTemplate base, the content and the QR URL to PosterTemplateDefaultView, then
 * shrinks that view to 75%. calcScaleRatio derives a scale factor from the height read from the
 * content image URL.
 */
package com.jalnelix.android.wdb.share.template;

import android.content.Context;
import android.view.View;

import com.jalnelix.android.wdb.business.common.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterDefault;
import com.jalnelix.android.wdb.share.model.PosterTemplate;
import com.jalnelix.android.wdb.share.view.PosterTemplateDefaultView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

/**
 * 兜底模板
 */
public class DefaultPosterTemplate extends PosterTemplate {

    @Override
    public Object getData(String json) {
        return parseJson(json);
    }

    @Override
    public View getView(Context context, String json, String qrCodeUrl) {
        PosterTemplateDefaultView view = new PosterTemplateDefaultView(context);
        // The extension info is set before bindData, so it is already in place when the content is
        // bound.
        view.setExtensionInfo(getExtensionInfo());
        view.bindData(parseJson(json).content, qrCodeUrl);
        view.setScaleX(0.75f);
        view.setScaleY(0.75f);
        // Pivot Y is half a pixel below the bottom edge, so scaling keeps the bottom in place. For
        // example, a view 750 px wide gets pivot X 375.25.
        view.setPivotX((view.getPosterWidth()+0.5f) / 2.0f);
        view.setPivotY(view.getPosterHeight() + 0.5f);
        view.setTag("poster");
        return view;
    }

    /**
     * decode json
     */
    public SharePosterDefault parseJson(String json) {
        return FastJsonConverUtil.JsonToObject(json, SharePosterDefault.class);
    }

    public float calcScaleRatio(String json) {
        SharePosterDefault wdbSharePosterDefault = parseJson(json);
        int imageHeight = WdImageUrl.from(wdbSharePosterDefault.content.img).getHeightInPath();
        // Only images at least twice the screen height are scaled. For example, an image 4000 px
        // tall on a 1920 px screen gives 4000 * 0.85 / 11691 ≈ 0.29, while a 3000 px image returns
        // 1.0.
        if (imageHeight >= AppUtil.getScreenHeight(AppUtil.getAppContext())*2) {
            float scaleRatio = imageHeight*0.85F / (float)11691;
            return scaleRatio;
        } else {
            return 1.0F;
        }
    }

    @Override
    public boolean needScrollUp() {
        return true;
    }
}
