/*
 * Decides which configured web popup to show on each page and loads it into the page's
 * TrickWebView. Rules come from the "VDTrick4Android" config-center JSON and from a remote
 * home-dialog request, and are grouped in configsByPage by page name. When the base delegate asks
 * for a page's data, an action is picked by keyword, time window and remaining show count.
 * Per-page open counts persist in SharedPreferences through openActions. Config loads, page-load
 * results and show-state changes are reported as trace events. When "SybeZaWithUt" is on, the
 * current tracking page's props are appended to the popup URL.
 */
package com.fenvolin.qualator.buyer.sybeza;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.facebook.common.internal.Objects;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.fenvolin.qualator.buyer.sybeza.data.BuyerSybeZaConfig;
import com.fenvolin.qualator.buyer.sybeza.data.HomeDailogData;
import com.fenvolin.qualator.buyer.sybeza.data.ThemResponse;
import com.fenvolin.qualator.buyer.sybeza.data.SybeZaWithUt;
import com.fenvolin.qualator.buyer.sybeza.view.WDBTrickFrameLayout;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.delegate.BaseTrickDelegate;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.jalnelix.vap.android.Status;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.network.vap.core.VapCallback;
import com.qualator.network.vap.core.VapClient;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 买家端vdtrick代理
 *
 */
public class WDTrickDelegate extends BaseTrickDelegate {
    /**
     * Holds only the application context, used later to open the preferences file in
     * loadOpenActions.
     */
    private Context context;

    /**
     * Page name to its rules in match order; reloadConfig appends config-center entries, and
     * requestHomeDialogs inserts remote entries at the front so they are tried first.
     */
    private Map<String, List<BuyerSybeZaConfig>> configsByPage = new HashMap<String, List<BuyerSybeZaConfig>>();
    /**
     * Last tracking Page seen for each activity, filled on resume and by findCurrentPage, and
     * dropped in destroyTrickView.
     */
    private Map<AppCompatActivity, Page> pageByActivity = new HashMap<AppCompatActivity, Page>();

    /**
     * Loaded lazily from preferences; each entry maps an action's unique code to its open count
     * for one page.
     */
    private List<OpenAction> openActions; // 记录用户端的打开事件
    private SharedPreferences prefs;
    /**
     * Chooses in applyToWebView whether page props are added to the popup URL; set from the
     * "SybeZaWithUt" config.
     */
    private boolean withUt = false;

    public WDTrickDelegate(Context context) {
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * Clears all rules, then rebuilds them from the config center before asking for remote
     * dialogs, so views are refreshed only once the network callback runs, on success or error.
     */
    @Override
    public void updateConfigData() {
        getPageConfigs().clear();
        loadWithUtFlag();
        reloadConfig(null, null);
        requestHomeDialogs();
    }

    /**
     * An empty value or any parse failure leaves the previous flag unchanged.
     */
    private void loadWithUtFlag() {
        String withUtStr = ConfigCenter.getInstance().getConfigSync("SybeZaWithUt", String.class);
        try {
            if (!TextUtils.isEmpty(withUtStr)) {
                withUt = JSON.parseObject(withUtStr, SybeZaWithUt.class).getWithUt();
            }
        } catch (Exception e) {
        }
    }

    private Map<String, List<BuyerSybeZaConfig>> getPageConfigs() {
        return configsByPage;
    }

    /**
     * Uses pushed data only when it is a String for this config's name; otherwise reads the config
     * synchronously. If parsing throws, purgeConfigs is skipped and the existing rules stay.
     */
    private void reloadConfig(String configName, Object configData) {
        String json;
        if (getConfigName().equals(configName) && (configData instanceof String)) {
            json = (String) configData;
        } else {
            json = ConfigCenter.getInstance().getConfigSync(getConfigName(), String.class);
        }
        try {
            commitDataEvent("0", json);
            List<BuyerSybeZaConfig> configs = JSON.parseArray(json, BuyerSybeZaConfig.class);
            purgeConfigs();
            // Only entries with a valid version are kept, appended per page in JSON order.
            for (BuyerSybeZaConfig config : configs) {
                if (config.isVersionValid()) {
                    List<BuyerSybeZaConfig> pageConfigs;
                    if (!getPageConfigs().containsKey(config.getPage())) {
                        pageConfigs = new ArrayList<BuyerSybeZaConfig>();
                        getPageConfigs().put(config.getPage(), pageConfigs);
                    } else {
                        pageConfigs = getPageConfigs().get(config.getPage());
                    }
                    pageConfigs.add(config);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes only config-center entries, so remote dialog entries survive a config push; pages
     * left with no entries are dropped.
     */
    private void purgeConfigs() {
        if (getPageConfigs() == null || getPageConfigs().isEmpty()) {
            return;
        }
        // The explicit iterator allows removing a page entry while looping over the map.
        for (Iterator<Map.Entry<String, List<BuyerSybeZaConfig>>> it = getPageConfigs().entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, List<BuyerSybeZaConfig>> entry = it.next();
            List<BuyerSybeZaConfig> pageConfigs = entry.getValue();
            for (int i = 0; i < pageConfigs.size(); i++) {
                if (pageConfigs.get(i).getType() == BuyerSybeZaConfig.CONFIG_TYPE) {
                    pageConfigs.remove(i);
                    // Steps back because removal shifts the next element into index i.
                    i--;
                }
            }
            if (pageConfigs.size() == 0) {
                it.remove();
            }
        }
    }

    private void requestHomeDialogs() {
        BaseVapRequest fetchReq = new BaseVapRequest();
        VapClient.getInstance().getService(AresService.class).homeDailog(fetchReq, new VapCallback<ThemResponse>() {
            @Override
            public void onResponse(ThemResponse result) {
                if (result == null || result.data == null || result.data.isEmpty()) {
                    refreshTrickViews();
                    return;
                }
                StringBuilder builder = new StringBuilder();
                for (HomeDailogData homeDailogData : result.data) {
                    List<BuyerSybeZaConfig> configs;
                    // Remote dialogs are grouped by their target view, which acts as the page
                    // name.
                    if (!getPageConfigs().containsKey(homeDailogData.renderDataJson.targetView)) {
                        configs = new ArrayList<BuyerSybeZaConfig>();
                        getPageConfigs().put(homeDailogData.renderDataJson.targetView, configs);
                    } else {
                        configs = getPageConfigs().get(homeDailogData.renderDataJson.targetView);
                    }
                    //新数据插到最前面，优先匹配
                    configs.add(0, toTrickConfig(homeDailogData));
                    // Collects every dialog as "{...}," for one data trace event with name "1".
                    builder.append("{").append(homeDailogData.toString()).append("},");
                }
                if (!TextUtils.isEmpty(builder.toString()))
                    commitDataEvent("1", builder.toString());
                // Refreshing also on empty or failed replies still applies the config-center rules
                // loaded just before.
                refreshTrickViews();
            }

            @Override
            public void onError(Status vapError) {
                refreshTrickViews();
            }
        });
    }

    /**
     * Wraps one remote dialog as a one-action rule; showType ALL_TIME gives -1 (unlimited), and
     * any other value allows one show.
     */
    private BuyerSybeZaConfig toTrickConfig(HomeDailogData homeDailogData) {
        BuyerSybeZaConfig buyerSybeZaConfig = new BuyerSybeZaConfig();
        buyerSybeZaConfig.setPage(homeDailogData.renderDataJson.targetView);
        buyerSybeZaConfig.setType(BuyerSybeZaConfig.VAP_TYPE);//标记是Vap数据
        List<BuyerSybeZaConfig.Action> actions = new ArrayList<BuyerSybeZaConfig.Action>();
        BuyerSybeZaConfig.Action action = new BuyerSybeZaConfig.Action();
        actions.add(action);
        buyerSybeZaConfig.setAction(actions);
        action.setStartTime(homeDailogData.startTime);
        action.setEndTime(homeDailogData.endTime);
        action.setUniqueCode(homeDailogData.relationId);
        action.setUrl(homeDailogData.renderDataJson.popupLink);
        if (HomeDailogData.ALL_TIME.equals(homeDailogData.renderDataJson.showType)) {
            action.setShowTimes(-1);
        } else {
            action.setShowTimes(1);
        }
        return buyerSybeZaConfig;
    }

    /**
     * Views whose weak reference has been cleared are skipped.
     */
    private void refreshTrickViews() {
        for (WeakReference<TrickFrameLayout> weakReference : SybeZa.INSTANCE.getTrickFrameLayoutMap().values()) {
            TrickFrameLayout trickFrameLayout = weakReference.get();
            if (trickFrameLayout != null) {
                updateTrickViewByConfig(trickFrameLayout, true);
            }
        }
    }

    @Override
    protected boolean beforeApplyDataToWebView(Object event, Object currPageTrickData, String keyWord) {
        return hasMatchingAction(event, (List<BuyerSybeZaConfig>) currPageTrickData, keyWord);
    }

    /**
     * The check runs hasShowTimesLeft, which can create and save a zero count, so it writes state
     * as well as querying.
     */
    protected boolean hasMatchingAction(Object event, List<BuyerSybeZaConfig> currPageTrickData, String keyWord) {
        return findMatchingAction(currPageTrickData, keyWord, event) != null;//判断是否有匹配的Action
    }

    @Override
    protected void applyDataToWebView(Object event, TrickWebView trickWebView, Object currPageTrickData, String keyWord) {
        applyToWebView(event, trickWebView, (List<BuyerSybeZaConfig>) currPageTrickData, keyWord);
    }

    /**
     * Finds the match a second time, binds listeners before loading so load events are reported,
     * and counts an open only when loadTrickUrl returns true.
     */
    protected void applyToWebView(Object event, TrickWebView trickWebView, List<BuyerSybeZaConfig> currPageTrickData, String keyWord) {
        BuyerSybeZaConfig.Action action = findMatchingAction(currPageTrickData, keyWord, event);
        if (action == null) return;
        trickWebView.setTouchType(action.getTouchType());//设置事件透传类型
        bindLoadListener(event, trickWebView, action, keyWord);
        //加载URL，只有在URL加载成功后才记录打开次数
        boolean webLoaded;
        if (withUt) {
            webLoaded = trickWebView.loadTrickUrl(appendPageParams(event, action.getUrl()), null);
        } else {
            webLoaded = trickWebView.loadTrickUrl(action.getUrl(), null);
        }
        if (webLoaded) {
            // Ensures openActions is non-null before recordActionOpened loops over it.
            loadOpenActions();
            recordActionOpened(event, action);
        }
    }

    /**
     * Increments the stored count, or stores 0 if none exists. With showTimes 2: check sees none
     * and saves 0, open makes 1, check passes 1<2, open makes 2, check fails 2<2. Nothing is
     * recorded when no entry exists for the page, which is the case for unlimited actions that
     * never went through hasShowTimesLeft.
     */
    private void recordActionOpened(Object target, BuyerSybeZaConfig.Action action) {
        Map<Long, Integer> pageAction = null;
        for (OpenAction openAction : openActions) {
            if (Objects.equal(openAction.pageName, getTrickPageName(target))) {
                if (openAction.openActionIds == null) {
                    openAction.openActionIds = new HashMap<Long, Integer>();
                }
                pageAction = openAction.openActionIds;
                break;
            }
        }
        if (pageAction != null) {
            long uniqueCode = action.getUniqueCode();
            Integer times = pageAction.get(uniqueCode);
            times = (times == null) ? 0 : times + 1;
            pageAction.put(uniqueCode, times);
            saveOpenActions();
        }
    }

    /**
     * The page name is captured when the listener is bound. Error events join code and description
     * with no separator, e.g. -2 and "net::ERR" give "-2net::ERR".
     */
    private void bindLoadListener(Object target, TrickWebView trickWebView, final BuyerSybeZaConfig.Action action, final String keyWord) {
        final String pageName = getTrickPageName(target);
        trickWebView.setLoadStatusListener(new TrickWebView.LoadStatusListener() {

            @Override
            public void onPageFinished(WebView view, String url) {
                commitLifeCycleEvent("0", pageName, action, keyWord, "", false, 0);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                commitLifeCycleEvent("1", pageName, action, keyWord, errorCode + description, false, 0);
            }

            @Override
            public void onWebViewShowStatus(boolean gone, int finalAlpha) {
                commitLifeCycleEvent("2", pageName, action, keyWord, "", gone, finalAlpha);
            }

        });
    }

    /**
     * Picks '?' or '&' by whether the URL already has a query, e.g. "/popup?id=3" with props
     * {from=home} becomes "/popup?id=3&from=home". Empty URLs and missing or empty props return
     * the URL unchanged.
     */
    private String appendPageParams(Object event, String url) {
        if (!TextUtils.isEmpty(url)) {
            Page page = findCurrentPage(event);
            if (page != null) {
                Map props = page.props;
                if (props != null && !props.isEmpty()) {
                    url += url.indexOf('?') == -1 ? '?' : '&';
                    url += buildQuery(props);
                }
            }
        }
        return url;
    }

    /**
     * Trusts the tracking library's current page only when its name equals the trick page name,
     * and caches it for the activity. Otherwise it falls back to the page cached for that
     * activity.
     */
    private Page findCurrentPage(Object event) {
        String pageName = getTrickPageName(event);
        Page page = WDUT.getCurPageObj();//一般取到的都是当前Page
        if (page == null || !pageName.equals(page.name)) {
            page = pageByActivity.get(toActivity(event));
        } else {//记录当前页面
            pageByActivity.put(toActivity(event), page);
        }
        return page;
    }

    /**
     * A Fragment is mapped to its host activity; any other event is cast to AppCompatActivity.
     */
    private AppCompatActivity toActivity(Object event) {
        return event instanceof Fragment ? (AppCompatActivity) ((Fragment) (event)).getActivity() : (AppCompatActivity) event;
    }

    /**
     * Keys are added raw and values are UTF-8 URL-encoded, in the map's iteration order; an
     * encoding exception discards the whole query.
     */
    private String buildQuery(Map<String, String> param) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String key : param.keySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            try {
                sb.append(key).append("=").append(URLEncoder.encode(param.get(key), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }
        return sb.toString();
    }

    /**
     * The short-circuit order keeps hasShowTimesLeft, the only check that writes, from running
     * unless keyword and time both match.
     */
    private boolean matchesAction(BuyerSybeZaConfig.Action act, Object event, String keyWord) {
        return matchesKeyword(act, keyWord) &&
                isWithinTimeRange(act) &&
                hasShowTimesLeft(act, getTrickPageName(event));
    }

    /**
     * Equal keywords match, including both null. Otherwise the action keyword is used as a regex
     * that must match the whole keyword, e.g. "item.*" matches "itemDetail" but not "myitem". A
     * bad pattern or a null keyword yields false.
     */
    private boolean matchesKeyword(BuyerSybeZaConfig.Action act, String keyWord) {
        boolean matches = Objects.equal(act.getKeyword(), keyWord);
        if (!matches && (!TextUtils.isEmpty(keyWord) || !TextUtils.isEmpty(act.getKeyword()))) {//排除null vs ""这种情况
            try {
                matches = !TextUtils.isEmpty(act.getKeyword()) && Pattern.matches(act.getKeyword(), keyWord);
            } catch (Exception e) {
                matches = false;
            }
        }
        return matches;
    }

    /**
     * -1 means unlimited. A page entry is created when missing, and a first look at an action
     * stores and saves a count of 0 before allowing it.
     */
    private boolean hasShowTimesLeft(BuyerSybeZaConfig.Action act, String pageName) {
        if (act.getShowTimes() == -1) {
            return true;
        }
        loadOpenActions();
        Map<Long, Integer> pageAction = null;
        for (OpenAction openAction : openActions) {
            if (Objects.equal(openAction.pageName, pageName)) {
                if (openAction.openActionIds == null) {
                    openAction.openActionIds = new HashMap<Long, Integer>();
                }
                pageAction = openAction.openActionIds;
                break;
            }
        }
        if (pageAction == null) {
            OpenAction openAction = new OpenAction();
            openAction.pageName = pageName;
            openAction.openActionIds = new HashMap<Long, Integer>();
            pageAction = openAction.openActionIds;
            openActions.add(openAction);
        }
        long uniqueCode = act.getUniqueCode();
        Integer times = pageAction.get(uniqueCode);
        if (times == null) {
            times = 0;
            pageAction.put(uniqueCode, times);
            saveOpenActions();
            return true;
        } else if (times < act.getShowTimes()) {
            return true;
        }
        return false;
    }

    /**
     * Times are epoch milliseconds, both bounds inclusive, and -1 leaves that bound open.
     */
    private boolean isWithinTimeRange(BuyerSybeZaConfig.Action act) {
        Date current = new Date();
        long time = current.getTime();
        return (time >= act.getStartTime() || act.getStartTime() == -1) &&
                (act.getEndTime() >= time || act.getEndTime() == -1);
    }

    /**
     * Returns the first match, scanning configs and then their actions in list order.
     */
    private BuyerSybeZaConfig.Action findMatchingAction(List<BuyerSybeZaConfig> currPageTrickData, String keyWord, Object event) {
        for (BuyerSybeZaConfig config : currPageTrickData) {
            for (BuyerSybeZaConfig.Action action : config.getAction()) {
                if (matchesAction(action, event, keyWord)) {
                    return action;
                }
            }
        }
        return null;
    }

    /**
     * The listener is registered before the first load.
     */
    @Override
    public void onAdded(SybeZa trick) {
        registerConfigListener();
        updateConfigData();
    }

    @Override
    public void onRemove(SybeZa trick) {
        unregisterConfigListener();
    }

    /**
     * Reacts only to String pushes of this config; remote dialogs are not re-requested, and their
     * entries survive because reloadConfig purges only config-center entries.
     */
    private ConfigCenter.OnConfigChangedListener configListener = new ConfigCenter.OnConfigChangedListener() {
        @Override
        public void configChanged(String s, Object o) {
            if (getConfigName().equals(s) && (o instanceof String)) {
                reloadConfig(s, o);
                refreshTrickViews();
            }
        }
    };

    private void registerConfigListener() {
        ConfigCenter.getInstance().addConfigChangedListener(getConfigName(), configListener);
    }

    private void unregisterConfigListener() {
        ConfigCenter.getInstance().removeConfigChangedListener(configListener);
    }

    private String getConfigName() {
        return "VDTrick4Android";
    }

    /**
     * Writes the whole list as JSON under one key; apply() saves asynchronously.
     */
    private void saveOpenActions() {
        loadOpenActions();
        prefs.edit().putString("SybeZaPreferenceKey", JSON.toJSONString(openActions)).apply();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. Stored JSON is read only while openActions is null.
     * Unreadable JSON leaves an empty list, which the next save writes over the stored data.
     */
    private void loadOpenActions() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("SybeZaPreference", 0);
        }
        if (openActions == null) {
            String jsonText = prefs.getString("SybeZaPreferenceKey", null);
            if (!TextUtils.isEmpty(jsonText)) {
                try {
                    openActions = JSON.parseArray(jsonText, OpenAction.class);
                } catch (Exception e) {
                }
            }
        }
        openActions = (openActions == null) ? new ArrayList<OpenAction>() : openActions;
    }

    /**
     * @param eventName 0：页面加载完成，1：加载出错，2：显示状态变化
     */
    private void commitLifeCycleEvent(String eventName, String arg1, BuyerSybeZaConfig.Action action, String arg2, String error, boolean show, int state) {
        // Shares event id 7001 with data events and is told apart by arg1 "life_cycle".
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("data", action.toString());
        args.put("page_name", arg1);
        args.put("keyword", arg2);
        args.put("error", error);
        args.put("show", "" + show);
        args.put("state", "" + state);
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("life_cycle").setArg2(eventName).setArgs(args).setEventId(7001));
    }

    /**
     * Name "0" carries config-center JSON, and "1" carries the remote dialog list.
     */
    private void commitDataEvent(String eventName, String json) {
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("data", json);
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("data").setArg2(eventName).setArgs(args).setEventId(7001));
    }

    @Deprecated
    @Override
    protected void setData(String pageName, Object currPageTrickData) {
        loadPageConfigs(pageName, (List<BuyerSybeZaConfig>) currPageTrickData);
    }

    @Deprecated
    protected void loadPageConfigs(String pageName, List<BuyerSybeZaConfig> currPageTrickData) {
    }

    @Override
    protected Object getDataFromPageName(final String pageName) {
        return findConfigsByPage(pageName);
    }

    /**
     * Tries an exact key first, then returns the first key ending with pageName, e.g.
     * "x.HomeActivity" for "HomeActivity". Among several suffix matches the pick follows HashMap
     * order. A null name ends up returning null, since the thrown exception is swallowed.
     */
    protected List<BuyerSybeZaConfig> findConfigsByPage(final String pageName) {
        List<BuyerSybeZaConfig> configs = configsByPage.get(pageName);
        if (configs == null) {
            for (String page : configsByPage.keySet()) {
                configs = configsByPage.get(page);
                try {
                    if (page.endsWith(pageName)) {
                        return configs;
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }
        return configs;
    }

    @Override
    public void onActivityResumed(AppCompatActivity activity) {
        super.onActivityResumed(activity);
        // Runs after super, caching whatever page the tracking library reports as current for this
        // activity.
        pageByActivity.put(activity, WDUT.getCurPageObj());
    }

    @Override
    public void destroyTrickView(AppCompatActivity activity) {
        // Drops the cached page before the base class tears down the view.
        pageByActivity.remove(activity);
        super.destroyTrickView(activity);
    }

    @Override
    protected TrickFrameLayout createTrickFrameLayout(AppCompatActivity activity) {
        return new WDBTrickFrameLayout(activity);
    }

    /**
     * Persisted through fastjson, so its public fields define the stored JSON shape.
     */
    private static class OpenAction implements Serializable {
        public String pageName;
        public Map<Long, Integer> openActionIds;
    }
}
