/*
 * Holds one process-wide object that starts the Weex engine and keeps app-level hooks for other
 * code to read. init sets custom options, starts the engine with its adapters, and registers the
 * custom components and modules. It then posts a task to the bridge thread that reads the engine's
 * module-factory map by reflection into moduleFactoryMap. The protocol verifier, jump-ignore list,
 * default page protocol and JS-exception listeners are plain fields that are set and read through
 * accessors, and nothing here calls them. Listeners may be registered before or after init.
 */
package wdb.android.vdian.com.basewx;

import android.app.Application;
import android.net.Uri;

import com.fenvolin.nav.Nav;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.bridge.ModuleFactory;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.taobao.weex.utils.BoxShadowUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wdb.android.jalnelix.com.basewx.blacklist.WeexBlackList;
import wdb.android.vdian.com.basewx.processor.WeexValidateProcessor;
import wdb.android.vdian.com.basewx.extension.adapter.WeexImageAdapter;
import wdb.android.vdian.com.basewx.extension.adapter.WeexJSExceptionAdapter;
import wdb.android.vdian.com.basewx.extension.adapter.WeexUtAdapter;
import wdb.android.vdian.com.basewx.extension.preprocessor.WeexNavPreprocessor;
import wdb.android.vdian.com.basewx.extension.component.img.WDImageComponent;
import wdb.android.vdian.com.basewx.extension.component.txt.component.RichWXText;
import wdb.android.jalnelix.com.basewx.extension.component.video.WDVideoComponent;
import wdb.android.jalnelix.com.basewx.extension.module.ConsoleModule;
import wdb.android.jalnelix.com.basewx.extension.module.CookieModule;
import wdb.android.jalnelix.com.basewx.extension.module.ImagePreviewModule;
import wdb.android.jalnelix.com.basewx.extension.module.LoginModule;
import wdb.android.jalnelix.com.basewx.extension.module.NavModule;
import wdb.android.jalnelix.com.basewx.extension.module.PageInfoModule;
import wdb.android.jalnelix.com.basewx.extension.module.ShareModule;
import wdb.android.jalnelix.com.basewx.extension.module.ShopShareInfoModule;
import wdb.android.jalnelix.com.basewx.extension.module.ThorModule;
import wdb.android.jalnelix.com.basewx.extension.module.UserTrackModule;
import wdb.android.jalnelix.com.basewx.extension.module.VapModule;
import wdb.android.jalnelix.com.basewx.extension.module.WXEventModule;
import wdb.android.jalnelix.com.basewx.extension.module.WXLoadingModule;
import wdb.android.jalnelix.com.basewx.extension.module.WeexShareInfoModule;
import wdb.android.vdian.com.basewx.extension.so.VDWeexSOLoader;
import wdb.android.jalnelix.com.basewx.util.WeexConfig;
import wdb.android.vdian.com.basewx.util.ErrorToastUtil;

public class VDWeex {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile VDWeex mInstance;
    private WeexProtocolVerifier verifier;
    private List<WeexJsExceptionListener> jsExceptionListeners;
    //Weex拦截器不做处理的activity
    private List<String> weexJumpIgnoreClzName = new ArrayList<>();
    //默认页面协议
    private String defaultPageProtocol;
    /**
     * Starts empty. After init, once the posted reflective read succeeds, it points at the
     * engine's own map object rather than a copy, so modules the engine adds later show up here
     * too.
     */
    public Map<String, ModuleFactory> moduleFactoryMap = new HashMap<>();

    private VDWeex() {

    }

    /**
     * The first null check avoids taking the lock after the object exists. The second check,
     * inside the lock, stops two threads that both saw null from creating two instances.
     */
    public static VDWeex getInstance() {
        if (mInstance == null) {
            synchronized (VDWeex.class) {
                if (mInstance == null) {
                    mInstance = new VDWeex();
                }
            }
        }
        return mInstance;
    }

    /*
     * 注册weex协议校验器
     * */
    public void registerWeexProtocolVerifier(WeexProtocolVerifier verifier) {
        this.verifier = verifier;
    }

    /**
     * Appends with no de-duplication. The getter returns this same mutable list, so callers see
     * later additions and can change it.
     */
    public void addJumpIgnoreClzName(String clzName) {
        weexJumpIgnoreClzName.add(clzName);
    }

    public List<String> getWeexJumpIgnoreClzName() {
        return weexJumpIgnoreClzName;
    }

    public void setDefaultPageProtocol(String pageProtocol) {
        defaultPageProtocol = pageProtocol;
    }

    public String getDefaultPageProtocol() {
        return defaultPageProtocol;
    }

    /**
     * Any exception stops the remaining setup steps, is only printed, and this is still returned.
     * Listeners registered before this call are kept because an existing list is not replaced.
     */
    public VDWeex init(Application application) {
        try {
            ErrorToastUtil.init(application);
            if (jsExceptionListeners == null) {
                jsExceptionListeners = new ArrayList<>();
            }
            // These options are set before initialize below, so they are already in place when the
            // engine starts.
            WXSDKEngine.addCustomOptions("appId", application.getPackageName());
            WXSDKEngine.addCustomOptions("appName", "WDBuyer");
            WXSDKEngine.addCustomOptions("appGroup", "WDAPP");

            WXSDKEngine.initialize(application,
                                   new InitConfig.Builder().setImgAdapter(new WeexImageAdapter())
                                           .setUtAdapter(new WeexUtAdapter())
                                           .setJSExceptionAdapter(new WeexJSExceptionAdapter())
                                           .setSoLoader(new VDWeexSOLoader()).build()
            );

            //========================自定义组件注册===============================
            //自定义image
            WXSDKEngine.registerComponent("image", WDImageComponent.class);
            //自定义video
            WXSDKEngine.registerComponent("video", WDVideoComponent.class);
            // Components are registered by tag name, so templates using "image", "video" or
            // "vd-rich-text" are built with these classes.
            WXSDKEngine.registerComponent("vd-rich-text", RichWXText.class);
            //========================自定义module注册===============================
            //自定义Event
            WXSDKEngine.registerModule("event", WXEventModule.class);
            //自定义nav
            WXSDKEngine.registerModule("nav", NavModule.class);
            // Each string is the name that JS code uses to look up the module, and it maps to the
            // class that handles its calls.
            WXSDKEngine.registerModule("vap", VapModule.class);
            WXSDKEngine.registerModule("thor", ThorModule.class);
            WXSDKEngine.registerModule("ut", UserTrackModule.class);
            WXSDKEngine.registerModule("share", ShareModule.class);
            WXSDKEngine.registerModule("login", LoginModule.class);
            WXSDKEngine.registerModule("pageInfo", PageInfoModule.class);
            WXSDKEngine.registerModule("shopShareInfo", ShopShareInfoModule.class);
            WXSDKEngine.registerModule("weexShareInfo", WeexShareInfoModule.class);
            WXSDKEngine.registerModule("previewImages", ImagePreviewModule.class);
            WXSDKEngine.registerModule("loading", WXLoadingModule.class);
            WXSDKEngine.registerModule("console", ConsoleModule.class);
            WXSDKEngine.registerModule("cookie", CookieModule.class);

            // What counts as valid is decided inside WeexValidateProcessor; here it is only handed
            // to the SDK manager.
            WXSDKManager.getInstance().registerValidateProcessor(new WeexValidateProcessor());
            // Called after all the registrations, but the read itself runs later on the bridge
            // thread, so moduleFactoryMap may still be empty when init returns.
            collectAllModules();
            //register NavPreProcessors;
            Nav.registerPreprocessor(new WeexNavPreprocessor());
            //Weex checkconfig 变化监听
            WeexConfig.listenConfigChanging();
            //Weex Blacklist
            WeexBlackList.getBlackList(application);
            // The check reads the blacklist loaded by the previous call. When it matches,
            // box-shadow rendering is turned off globally for the engine.
            if (WeexBlackList.isInShadowBlackList()) {
                BoxShadowUtil.setBoxShadowEnabled(false);
            }
        } catch (WXException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning this lets callers chain further calls onto init.
        return this;
    }

    //从weex engine中拿到所有的modules
    private void collectAllModules() {
        // The reflective read is queued on the Weex bridge thread instead of running on the
        // caller's thread.
        WXBridgeManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    //WXModuleManager
                    Class clz = Class.forName("com.taobao.weex.bridge.WXModuleManager");
                    try {
                        Field map = clz.getDeclaredField("sModuleFactoryMap");
                        map.setAccessible(true);

                        // For a static field the argument to get is ignored. The result is the
                        // engine's own map reference, cast without a check.
                        VDWeex.getInstance().moduleFactoryMap = (Map<String, ModuleFactory>)map.get(clz);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The list is created here when this runs before init, and init keeps it, so such a
     * registration is retained. The list is not synchronized.
     */
    public boolean registerJSExceptionListener(WeexJsExceptionListener listener) {
        if (jsExceptionListeners == null) {
            jsExceptionListeners = new ArrayList<>();
        }
        return jsExceptionListeners.add(listener);
    }

    public boolean unRegisterJSExceptionListener(WeexJsExceptionListener listener) {
        // Returns false both when no list exists yet and when the listener is not in it, and does
        // not create the list.
        return jsExceptionListeners != null && jsExceptionListeners.remove(listener);
    }

    /**
     * Returns null if neither init nor registerJSExceptionListener has run yet. Otherwise it
     * returns the live list itself.
     */
    public List<WeexJsExceptionListener> getJsExceptionListeners() {
        return jsExceptionListeners;
    }

    public WeexProtocolVerifier getVerifier() {
        return verifier;
    }

    /**
     * A return of true allows the URI and false refuses it. This class only stores the verifier
     * for other code to fetch.
     */
    public static interface WeexProtocolVerifier {
        /*
         * @return 返回true 容许使用 否则不容许使用
         * */
        public boolean onProtocolVerify(Uri uri);
    }

    public static interface WeexJsExceptionListener {
        public void onJSException(WXJSExceptionInfo exception);
    }
}
