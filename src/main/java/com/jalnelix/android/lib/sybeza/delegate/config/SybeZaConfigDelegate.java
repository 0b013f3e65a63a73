/*
 * Keeps the SybeZa page configurations from ConfigCenter in memory and decides which action, if
 * any, a TrickWebView shows for a page and keyword. Changes arrive through a listener registered
 * in onAdded. Each update reparses the whole JSON array, keeps only version-valid entries keyed by
 * page, and refreshes every live TrickFrameLayout. Before an action is shown, its time window and
 * per-action show limit are checked. Shows are counted by a touch listener attached when a URL
 * loads, and the counts persist in SharedPreferences as a JSON list of OpenAction records.
 */
package com.jalnelix.android.lib.sybeza.delegate.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.common.internal.Objects;
import com.jalnelix.android.lib.sybeza.R;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.delegate.BaseTrickDelegate;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.qualator.configcenter.ConfigCenter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SybeZaConfigDelegate extends BaseTrickDelegate<SybeZaConfigData> {

    private static final String KEY_NAME = "SybeZa";
    private Map<String, SybeZaConfigData> configDataMap = new HashMap<>();
    private Context appContext;
    private static String PREFERENCE_NAME = "SybeZa";
    private static String PREFERENCE_KEY = "VD_TRICK_OPEN_ACTION_v3";
    private SharedPreferences sp;
    private List<OpenAction> openActionList;

    /**
     * Only an application context is stored, so the delegate never keeps whatever narrower context
     * was passed in.
     */
    public SybeZaConfigDelegate(Context context) {
        if (context instanceof Application) {
            this.appContext = context;
        } else {
            this.appContext = context.getApplicationContext();
        }
    }

    protected String getConfigName() {
        return KEY_NAME;
    }

    @Override
    public void onAdded(SybeZa sybeZa) {
        // Registers for changes and then loads the current config once.
        setConfigListener();
        updateConfigData();
    }

    @Override
    public void onRemove(SybeZa sybeZa) {
        removeConfigListener();
    }

    @Override
    protected void setData(String key, SybeZaConfigData data) {
        // A null entry removes the page instead of storing null.
        if (data == null) {
            configDataMap.remove(key);
        } else {
            configDataMap.put(key, data);
        }
    }

    protected void setConfigListener() {
        ConfigCenter.getInstance().addConfigChangedListener(getConfigName(), configChangedListener);
    }

    protected void removeConfigListener() {
        ConfigCenter.getInstance().removeConfigChangedListener(configChangedListener);
    }

    @Override
    public void updateConfigData() {
        updateConfigData(null, null);
    }

    private ConfigCenter.OnConfigChangedListener configChangedListener = new ConfigCenter.OnConfigChangedListener() {
        @Override
        public void configChanged(String s, Object o) {
            updateConfigData(s, o);
        }
    };

    /**
     * newValue is used only when key is this delegate's config name and the value is a String,
     * JSONArray or JSONObject. Otherwise the config is read synchronously from ConfigCenter, so
     * the no-argument overload always reloads the stored value.
     */
    protected void updateConfigData(String key, Object newValue) {
        String configString = null;
        if (Objects.equal(key, getConfigName())) {
            if (newValue instanceof String) {
                configString = (String) newValue;
            } else if (newValue instanceof JSONArray) {
                configString = ((JSONArray) newValue).toJSONString();

            } else if (newValue instanceof JSONObject) {
                configString = ((JSONObject) newValue).toJSONString();
            }
        }

        if (configString == null) {
            configString = ConfigCenter.getInstance().getConfigSync(getConfigName(), String.class);
        }
        // The map is cleared before parsing, so if parsing throws, the map stays empty and no page
        // gets an action. Entries that share a page name overwrite each other, and the last one
        // wins.
        configDataMap.clear();
        List<SybeZaConfigData> dataList = null;
        try {
            dataList = JSON.parseArray(configString, SybeZaConfigData.class);
            for (SybeZaConfigData data : dataList) {
                if (data.isVersionValid()) {
                    setData(data.getPage(), data);
                }
            }
        } catch (Exception e) {
        }

        if (dataList != null) {
            // drop stored show counts of pages that are no longer configured
            ensureShowActionList();
            // Only the in-memory list is pruned here; the change reaches preferences at the next
            // saveOpenActionList call.
            Iterator<OpenAction> it = openActionList.iterator();
            while (it.hasNext()) {
                OpenAction action = it.next();
                if (!configDataMap.containsKey(action.pageName)) {
                    it.remove();
                }
            }
        }

        // Each layout that is still referenced is refreshed through updateTrickViewByConfig with
        // true; collected ones are skipped.
        Collection<WeakReference<TrickFrameLayout>> values = SybeZa.INSTANCE.getTrickFrameLayoutMap().values();

        for (WeakReference<TrickFrameLayout> reference : values) {
            TrickFrameLayout view = reference.get();
            if (view != null) {
                updateTrickViewByConfig(view, true);
            }
        }
    }

    private void addMockData() {
        SybeZaConfigData data = new SybeZaConfigData();
        data.setPage("Test");
        List<SybeZaConfigData.Action> actionList = new ArrayList<>();
        SybeZaConfigData.Action action = new SybeZaConfigData.Action();
        action.setShowTimes(-1);
        action.setEndTime(-1);
        action.setStartTime(-1);
        action.setUrl("https://h5.daily.example/m/hd/cash-coupon-check.html?isNew=1");
        actionList.add(action);
        data.setAction(actionList);
        setData("Test", data);
    }

    @Override
    protected SybeZaConfigData getDataFromPageName(String pageName) {
        // An exact page match wins. Otherwise the regex-enabled entries are tried in HashMap
        // order, which is unspecified, so when several patterns match, any one of them may be
        // returned. Pattern.matches requires the whole page name to match, and an invalid pattern
        // is printed and skipped.
        SybeZaConfigData data = configDataMap.get(pageName);
        if (data == null) {
            for (String key : configDataMap.keySet()) {
                SybeZaConfigData tmpData = configDataMap.get(key);
                try {
                    if (tmpData.isEnableRegex()) {
                        if (Pattern.matches(tmpData.getPage(), pageName)) {
                            return tmpData;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        } else {
            return data;
        }
    }

    @Nullable
    protected SybeZaConfigData.Action getCurrentAction(SybeZaConfigData data, String keyword) {
        // Each action is tried in list order: null-safe equality first, then, for a non-empty
        // keyword, the action's keyword as a whole-string regex. Unlike getActionUrl, null and ""
        // differ here: a null keyword does not match an action whose keyword is "". Invalid
        // patterns are printed and skipped.
        for (SybeZaConfigData.Action action : data.getAction()) {
            if (Objects.equal(action.getKeyword(), keyword)) {
                return action;
            } else if (!TextUtils.isEmpty(keyword)) {
                try {
                    if (!TextUtils.isEmpty(action.getKeyword())) {
                        if (Pattern.matches(action.getKeyword(), keyword)) {
                            return action;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected boolean beforeApplyDataToWebView(Object page, SybeZaConfigData data, String keyword) {
        long now = new Date().getTime();
        boolean apply = true;
        SybeZaConfigData.Action action = getCurrentAction(data, keyword);
        if (action == null) {
            apply = false;
        } else if (!(now >= action.getStartTime() && (action.getEndTime() == -1 || action.getEndTime() >= now))) {
            apply = false;
        } else {
            int actionId = data.getActionId(action);
            // The limit applies only above zero. The first time an action is seen it gets count 0,
            // is saved and is shown. After that it shows while count < limit: with a limit of 2 it
            // shows at counts 0 and 1 and stops at 2.
            if (action.getShowTimes() > 0) {
                ensureShowActionList();
                Map<Integer, Integer> showActionIds = null;
                Iterator<OpenAction> iterator = openActionList.iterator();
                while (iterator.hasNext()) {
                    OpenAction openAction = iterator.next();
                    if (Objects.equal(openAction.pageName, data.getPage())) {
                        if (openAction.openActionIds == null) {
                            openAction.openActionIds = new HashMap<>();
                        }
                        showActionIds = openAction.openActionIds;
                        break;
                    }
                }

                // A new page record joins the list here, and it is written out by the save that
                // follows the put below.
                if (showActionIds == null) {
                    OpenAction openAction = new OpenAction();
                    openAction.pageName = data.getPage();
                    openAction.openActionIds = new HashMap<>();
                    showActionIds = openAction.openActionIds;
                    openActionList.add(openAction);
                }

                Integer showTimes = showActionIds.get(actionId);
                if (showTimes != null) {
                    apply = showTimes < action.getShowTimes();
                } else {
                    showActionIds.put(actionId, 0);
                    saveOpenActionList();
                }
            }
        }
        return apply;
    }

    /**
     * Lazily opens the preferences and loads the stored list once. Empty, missing or unparsable
     * data leaves an empty list, so callers can use openActionList without null checks.
     */
    private void ensureShowActionList() {
        if (sp == null) {
            sp = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        if (openActionList == null) {
            String save = sp.getString(PREFERENCE_KEY, null);
            if (!TextUtils.isEmpty(save)) {
                try {
                    openActionList = JSON.parseArray(save, OpenAction.class);
                } catch (Exception e) {
                }
            }
        }
        openActionList = openActionList == null ? new ArrayList<OpenAction>() : openActionList;
    }

    /**
     * Writes the whole list as JSON; apply() commits the write asynchronously.
     */
    private void saveOpenActionList() {
        ensureShowActionList();
        sp.edit().putString(PREFERENCE_KEY, JSON.toJSONString(openActionList)).apply();
    }

    /**
     * Counts a show when the user presses down on a web view in state 4 whose payload is the
     * (config, action) Pair passed by applyDataToWebView. The listener removes itself from that
     * view first, so each load adds at most one count until applyDataToWebView attaches it again.
     */
    private TrickWebView.OnTrickTouchListener touchListener = new TrickWebView.OnTrickTouchListener() {
        @Override
        public void onProcessEvent(TrickWebView webView, MotionEvent event, boolean ret, Object object) {
            if (webView.hasState(4) && event.getAction() == MotionEvent.ACTION_DOWN && object instanceof Pair) {
                if (((Pair) object).first instanceof SybeZaConfigData) {
                    SybeZaConfigData data = (SybeZaConfigData) ((Pair) object).first;
                    if (((Pair) object).second instanceof SybeZaConfigData.Action) {
                        webView.removeOnTrickTouchListener(this);
                        SybeZaConfigData.Action action = (SybeZaConfigData.Action) ((Pair) object).second;
                        if (action.getShowTimes() > 0) {
                            ensureShowActionList();
                            Map<Integer, Integer> showActionIds = null;
                            Iterator<OpenAction> iterator = openActionList.iterator();
                            while (iterator.hasNext()) {
                                OpenAction openAction = iterator.next();
                                if (Objects.equal(openAction.pageName, data.getPage())) {
                                    if (openAction.openActionIds == null) {
                                        openAction.openActionIds = new HashMap<>();
                                    }
                                    showActionIds = openAction.openActionIds;
                                    break;
                                }
                            }

                            // Only pages that already have a record are counted, and
                            // beforeApplyDataToWebView creates that record. A missing id starts at
                            // 0; an existing count is incremented, and the result is saved.
                            if (showActionIds != null) {
                                int actionId = data.getActionId(action);
                                Integer showTimes = showActionIds.get(actionId);
                                showTimes = showTimes == null ? 0 : ++showTimes;
                                showActionIds.put(actionId, showTimes);
                                saveOpenActionList();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Persisted show counts for one page, keyed by getActionId; fastjson reads and writes the
     * public fields.
     */
    private static class OpenAction implements Serializable {
        public String pageName;
        public Map<Integer, Integer> openActionIds;
    }

    @Override
    protected void applyDataToWebView(Object page, TrickWebView webView, SybeZaConfigData data, String keyword) {
        webView.setTag(R.id.vd_trick_search_keyword, getTrickPageName(page));
        SybeZaConfigData.Action action = getCurrentAction(data, keyword);
        if (action == null) {
            webView.loadTrickUrl(null, null);
        } else {
            // The Pair is the payload the touch listener later receives. The listener is attached
            // only when loadTrickUrl returns true and it is not already present, while the touch
            // type is set whatever the load result.
            if (webView.loadTrickUrl(action.getUrl(), new Pair<Object, Object>(data, action))) {
                if (!webView.hasListener(touchListener)) {
                    webView.addOnTrickTouchListener(touchListener);
                }
            }
            webView.setTouchType(action.getTouchType());
        }
    }
}
