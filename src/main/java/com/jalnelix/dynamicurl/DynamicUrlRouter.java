/*
 * Holds the routing rules that DynamicUrlInterceptor matches against. init loads the rules
 * synchronously from the config center, swaps in freshly parsed rules whenever that key changes,
 * and registers the interceptor with Nav.
 */
package com.jalnelix.dynamicurl;

import android.app.Application;

import com.fenvolin.nav.Nav;
import com.qualator.configcenter.ConfigCenter;

import melrelor.json2.JsonUtils2;

public class DynamicUrlRouter {

    private RouterItem[] items;

    private static final String CONFIG_KEY = "dynamic_url_items";

    private static class InstanceHolder{
        private static DynamicUrlRouter instance = new DynamicUrlRouter();
    }

    public static DynamicUrlRouter getInstance(){
        return InstanceHolder.instance;
    }

    public RouterItem[] getItems(){
        return items;
    }

    public void init(Application application){

        ConfigCenter center = ConfigCenter.getInstance();

        items = center.getConfigSync(CONFIG_KEY,RouterItem[].class);
        //监听变化
        center.addConfigChangedListener(CONFIG_KEY, new ConfigCenter.OnConfigChangedListener() {
            @Override
            public void configChanged(String s, Object o) {
                if(o != null){
                    // A null change keeps the previous rules; otherwise the whole array is
                    // replaced, not merged.
                    items = JsonUtils2.parseObject(o.toString(),RouterItem[].class);
                }
            }
        });

        Nav.registerHooker(new DynamicUrlInterceptor(application));
    }

}
