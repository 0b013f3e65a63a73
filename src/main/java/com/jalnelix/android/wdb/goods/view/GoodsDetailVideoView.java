/*
 * Reports analytics for the video player on the item detail page. Taps on the player and play
 * requests both go out as click events under one event name, told apart only by clickType. A
 * prepared video is logged as an exposure, using the videoUrl and callbacks supplied by
 * GoodsVideoView.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.util.UTUtil;

import java.util.HashMap;
import java.util.Map;

public class GoodsDetailVideoView extends GoodsVideoView {


    public GoodsDetailVideoView(Context context) {
        this(context, null);
        WDMessager.getInstance().register(this);
    }

    public GoodsDetailVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        WDMessager.getInstance().register(this);
    }

    public GoodsDetailVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        WDMessager.getInstance().register(this);
    }

    @Override
    protected void onPlayerClicked() {
        Map<String,String> params = new HashMap<>();
        params.put("videoUrl",videoUrl);
        // clickType "0" marks a tap on the player itself, while onPlayRequested sends "1" under
        // the same event name.
        params.put("clickType","0");
        WDUT.commitClickEvent("item_detail_video",params);
    }

    @Override
    public void onPlayRequested() {
        Map<String,String> params = new HashMap<>();
        params.put("videoUrl",videoUrl);
        params.put("clickType","1");
        WDUT.commitClickEvent("item_detail_video",params);
    }

    @Override
    public void onVideoPrepared() {
        HashMap<String,String> params = new HashMap<>();
        params.put("videoUrl",videoUrl);
        // location "1" marks this detail-page video; the head video reports the same exposure id
        // with location "0".
        params.put("location","1");
        UTUtil.commitItemExposure(2201,params);
    }
}
