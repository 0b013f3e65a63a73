/*
 * Weex instance that can cache a page's JS text on disk, keyed by its URL, and render from that
 * cache. renderByUrl records the URL and, unless the strategy is STRATEGY_NONE, looks up the
 * cached text; a non-empty hit is rendered directly as a template, otherwise the base class loads
 * the URL. render, when caching is on and the text did not come from the cache, saves it on an IO
 * thread under the recorded URL. setCacheStrategy must run before renderByUrl for any of this to
 * happen.
 */
package wdb.android.vdian.com.basewx.instance;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import wdb.android.vdian.com.basewx.cache.JsCacheManager;
import wdb.android.vdian.com.basewx.util.Md5Util;

public class WDWeexInstance extends WXSDKInstance {

    /**
     * Length of the MD5 prefix that is compared with the expected hash.
     */
    private final int MD5_STRING_LENGTH = 12;
    private String jsUrl;
    private boolean useLocalJS = false;
    private String jsMd5;
    private String weexData;

    /**
     * Default means no lookup and no save until setCacheStrategy is called.
     */
    private WXCacheStrategy mStrategy = WXCacheStrategy.STRATEGY_NONE;

    public WDWeexInstance(Context context) {
        super(context);
    }

    public void setCacheStrategy(WXCacheStrategy strategy, String md5) {
        mStrategy = strategy;
        // An empty md5 makes getOriginMd5 fall back to parsing the URL.
        jsMd5 = md5;
    }

    public void setCacheStrategy(WXCacheStrategy strategy) {
        setCacheStrategy(strategy, "");
    }

    @Override
    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        // Kept for saveWeexFile and deleteCacheFile, which key cache entries by this URL.
        jsUrl = url;
        String jsCache = "";
        if (mStrategy != WXCacheStrategy.STRATEGY_NONE) {
            jsCache = getJSCache(url);
        }
        if (!TextUtils.isEmpty(jsCache)) {
            useLocalJS = true;
            // Calls super.render, not this.render, so text read from the cache is not written
            // back.
            super.render(pageName, jsCache, options, jsonInitData, flag);
        } else {
            useLocalJS = false;
            super.renderByUrl(pageName, url, options, jsonInitData, flag);
        }
    }

    @Override
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        if (mStrategy != WXCacheStrategy.STRATEGY_NONE) {
            // Only the URL last recorded by renderByUrl is used as the key.
            saveWeexFile(template);
        }
        super.render(pageName, template, options, jsonInitData, flag);
    }

    private String getJSCache(String jsUrl) {
        String result = "";
        try {
            // Any exception leaves result empty, and renderByUrl treats empty or null as a miss.
            result = JsCacheManager.getInstance(Globals.getApplication()).cacheDir(getCacheDir(Globals.getApplication())).get(jsUrl, String.class);
            // With no expected hash md5Check fails without deleting, so STRATEGY_HIGH then always
            // loads from the network.
            if (mStrategy == WXCacheStrategy.STRATEGY_HIGH)
                if (!md5Check(jsUrl, result))
                    result = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getWeexData() {
        return weexData;
    }

    private void saveWeexFile(String weexData) {
        if (!useLocalJS) {
            this.weexData = weexData;
            final String url = jsUrl;
            // The URL is captured before going to the IO thread, so a later renderByUrl cannot
            // change the key; the put result is ignored and errors are only printed.
            Observable.just(this.weexData)
                    .map(new Function<String, Boolean>() {
                        @Override
                        public Boolean apply(String jsData) throws Exception {
                            return JsCacheManager.getInstance(Globals.getApplication()).cacheDir(getCacheDir(Globals.getApplication())).put(url, jsData);
                        }
                    }).subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    public String getCacheDir(Context context) {
        return context.getCacheDir().getPath();
    }

    /**
     * True only when the text's MD5, cut to its first 12 characters, equals the expected hash; a
     * mismatch removes the entry, while an empty expected hash returns false with no removal.
     */
    private boolean md5Check(String jsUrl, String weexData) {
        boolean result = false;
        String originMd5 = getOriginMd5(jsUrl);
        if (!TextUtils.isEmpty(originMd5)) {
            try {
                // A null cached text throws here, is caught and counts as a failed check.
                String md5 = Md5Util.getMd5(weexData.toString());
                if (!TextUtils.isEmpty(md5) && md5.length() > MD5_STRING_LENGTH) {
                    md5 = md5.substring(0, MD5_STRING_LENGTH);
                }
                if (originMd5.equals(md5)) {
                    result = true;
                } else {
                    deleteCacheFile(jsUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Example with no jsMd5: for a/weex_0123456789ab.js the text after weex_ is 0123456789ab.js,
     * and cutting at its first dot gives 0123456789ab; a URL starting with weex_ yields empty.
     */
    private String getOriginMd5(String jsUrl) {
        String md5 = "";
        if (!TextUtils.isEmpty(jsMd5)) {
            md5 = jsMd5;
        } else {
            try {
                int startIndex = jsUrl.indexOf("weex_");
                if (startIndex > 0) {
                    md5 = jsUrl.substring(startIndex + 5, jsUrl.length());
                }
                if (md5.indexOf(".") > 0) {
                    md5 = md5.substring(0, md5.indexOf("."));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    private void deleteCacheFile(String jsUrl) {
        try {
            JsCacheManager.getInstance(Globals.getApplication()).cacheDir(getCacheDir(Globals.getApplication())).remove(jsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the entry only when the current page was rendered from the cache.
     */
    public void deleteCacheFile() {
        if (useLocalJS && !TextUtils.isEmpty(jsUrl)) {
            deleteCacheFile(jsUrl);
        }
    }

    /**
     * Chosen through setCacheStrategy; each flag string repeats its constant's name.
     */
    public enum WXCacheStrategy {
        STRATEGY_NONE("STRATEGY_NONE"),
        STRATEGY_COMMON("STRATEGY_COMMON"),
        STRATEGY_HIGH("STRATEGY_HIGH");
        private String flag = "";

        WXCacheStrategy(String flag) {
            this.flag = flag;
        }

        public String getFlag() {
            return flag;
        }
    }

    /**
     * Lets go of a page that failed: the instance is destroyed, and its host makes a new one for
     * the next render.
     */
    public void release() {
        destroy();
    }
}
