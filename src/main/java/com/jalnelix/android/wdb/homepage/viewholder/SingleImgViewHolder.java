/*
 * Shows a full-width banner image whose aspect ratio comes from its URL and is clamped. Clicking
 * it sends a tracking event and opens the target page. bindData records position and indexes,
 * sizes and loads the image, then installs or clears the click listener.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.SingleImgModel;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通栏活动
 */
public class SingleImgViewHolder extends CardViewHolder<SingleImgModel> {

    private WdImageView imageView;

    public SingleImgViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }


    @Override
    public void initViews(View itemView) {
        imageView = itemView.findViewById(R.id.image);
    }

    @Override
    public void bindData(int index, View itemView, ViewGroup parent, final SingleImgModel model) {
        if (model == null || model.feed == null) {
            return;
        }
        setPosition(index);
        setIndexes(model.frontType, model.cardId);
        String imgUrl = model.feed.imgUrl;
        if (!TextUtils.isEmpty(imgUrl)) {
            // A ratio encoded in the URL path is tried first. A result of exactly 1.0 is treated
            // as not found, so a square path ratio also falls through to the w and h query
            // parameters.
            float ratio=WdImageUrl.from(imgUrl).getRatioInPath(1.0f);
            if(ratio==1.0f){
                //获取到长宽比例
                Uri uri = Uri.parse(imgUrl);
                try {
                    String w = uri.getQueryParameter("w");
                    String h = uri.getQueryParameter("h");
                    if (w == null || h == null) {
                        ratio=1.0f;
                    } else {
                        // Width divided by height: w=750 and h=1000 give 0.75, which
                        // applyAspectRatio lowers to 0.65. A non-numeric value throws, is caught,
                        // and leaves the ratio at 1.0.
                        ratio= Float.valueOf(w)/ Float.valueOf(h);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An empty URL skips both sizing and loading, so the view keeps its earlier size and
            // image.
            applyAspectRatio(ratio);
            imageView.load(imgUrl);
        }
        //跳转统一在holder内处理
        if (!TextUtils.isEmpty(model.feed.targetUrl)) {
            imageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("url",model.feed.targetUrl);
                                jsonObject.put("pageIndex",getPositionIndex());
                                jsonObject.put("cardType",getCardType());
                                jsonObject.put("spoor",model.spoor);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            WDUT.trackClickEvent("feed_banner",jsonObject);
                            HybridClient.toStaticH5(AppUtil.getAppContext(), model.feed.targetUrl);
                        }
                    }
            );
        } else {
            // Cleared so a recycled holder does not open the previous banner's page.
            imageView.setOnClickListener(null);
        }
    }

    //设置长宽比
    private void applyAspectRatio(float aspectRatio) {
        // Keeps the ratio between 0.50 and 0.65. A missing size gives 1.0, which becomes 0.65, and
        // 0.4 becomes 0.50.
        if(aspectRatio>0.65f){
            aspectRatio=0.65f;
        }else if(aspectRatio<0.50f){
            aspectRatio=0.50f;
        }
        imageView.setAspectRatio(aspectRatio);
    }

}
