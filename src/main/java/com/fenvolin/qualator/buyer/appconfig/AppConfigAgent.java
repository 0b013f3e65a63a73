/*
 * Connects the app to ConfigCenter in two ways. A listener on the "imageConfig" key feeds the
 * config text into WdImage's format settings. A lookup returns the "safe_mode_config" string for
 * an Application. The nested bean holds two path strings read from snake_case JSON keys.
 */
package com.fenvolin.qualator.buyer.appconfig;

import android.app.Application;
import android.util.Log;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.WdImage;

import java.io.Serializable;

public class AppConfigAgent {

    public static class ShareUrlConfigBean implements Serializable {
        /**
         * The JSONField names map the snake_case JSON keys onto these camelCase fields when
         * fastjson reads or writes the bean.
         */
        @JSONField(name = "shop_detail_minipath")
        public String shopDetailMinipath;
        @JSONField(name = "goods_detail_minipath")
        public String goodsDetailMinipath;

        @Override
        public String toString() {
            return "ShareUrlConfigBean{" +
                    "goodsDetailMinipath=" + goodsDetailMinipath +
                    ", shopDetailMinipath='" + shopDetailMinipath + '\'' +
                    '}';
        }
    }

    /**
     * The callback turns the same config text into two settings: the AppUtil.getImageCenterIsWebP
     * result goes to setImgFormat, and the AppUtil.getImageCenterUrlFormat result goes to
     * setIsUrlFormat.
     */
    public static void addImageConfigListener() {
        ConfigCenter.getInstance().addConfigChangedListener("imageConfig",
                new ConfigCenter.OnConfigChangedListener() {
                    @Override
                    public void configChanged(String key, Object configJson) {
                        Log.i("imageConfig", configJson.toString());
                        WdImage.getInstance().setImgFormat(AppUtil.getImageCenterIsWebP(configJson.toString()));
                        WdImage.getInstance().setIsUrlFormat(AppUtil.getImageCenterUrlFormat(configJson.toString()));
                    }
                });

    }
    /**
     * A null application short-circuits to "" without touching ConfigCenter. Otherwise the value
     * comes from getConfigSync for the "safe_mode_config" key, requested as a String.
     */
    public static String getSafeModeConfig(Application application){

        return application == null ? "" : ConfigCenter.getInstance().getConfigSync(application, "safe_mode_config", String.class);
    }
}
