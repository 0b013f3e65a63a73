/*
 * Shows popup and floating-layer "actions" on app pages, collected from three sources: a
 * ConfigCenter entry, a remote homeDialog service reply and dynamic additions. Each source's
 * configs are kept per page name in configDataMap and tagged with their source type, and
 * sortDataMap is rebuilt as sorted action lists after every change. When a TrickFrameLayout needs
 * content, getNextAction picks the first action for the page that passes the keyword, time window,
 * show-count, previous-page and once-a-day checks. The view loads that action and gets a hide
 * listener, which records the show, saves per-page counts to SharedPreferences and chains to the
 * next action. Load, failure, navigation and hide events are reported through WDUT, and onAdded
 * must run first to register listeners and load data, with onRemove undoing it.
 */
package com.jalnelix.android.lib.sybeza.delegate;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.Page;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.ut.core.manager.UTPageManager;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.api.AresService;
import com.jalnelix.android.lib.sybeza.api.response.TrickThorRequest;
import com.jalnelix.android.lib.sybeza.api.response.TrickThorResponse;
import com.jalnelix.android.lib.sybeza.data.BaseSybeZaConfig;
import com.jalnelix.android.lib.sybeza.data.BuyerSybeZaConfig;
import com.jalnelix.android.lib.sybeza.data.SybeZaWithUt;
import com.jalnelix.android.lib.sybeza.delegate.base.BaseTrickDelegate;
import com.jalnelix.android.lib.sybeza.util.DateUtil;
import com.jalnelix.android.lib.sybeza.util.Objects;
import com.jalnelix.android.lib.sybeza.view.TrickFrameLayout;
import com.jalnelix.android.lib.sybeza.view.TrickImageView;
import com.jalnelix.android.lib.sybeza.view.TrickWebView;
import com.jalnelix.android.lib.sybeza.view.ViewContact;
import com.jalnelix.android.lib.sybeza.view.impl.LoadStatusListener;
import com.jalnelix.android.lib.sybeza.view.impl.ViewHideListener;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.login.constants.LoginConstants;
import com.qualator.configcenter.ConfigCenter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class WDTrickDelegate extends BaseTrickDelegate<BuyerSybeZaConfig.Action> {

    /**
     * ConfigCenter key holding the JSON array of BuyerSybeZaConfig entries. Both the synchronous
     * read in updateFromAppConfig and SybeZaOnConfigChangedListener filter on it through
     * getConfigName.
     */
    private static final String CONFIG_NAME = "VDTrick4Android";
    /**
     * ConfigCenter key whose JSON value is parsed into SybeZaWithUt to set isWithUt;
     * mIsWithUtChangedListener is registered under the same key.
     */
    private static final String SybeZaWithUt_KEY = "SybeZaWithUt";
    /**
     * May be null. Only the marketName and referrer entries are read, and only to fill the
     * TrickThorRequest in updateFromVap.
     */
    private Map<String, String> mExtraParams;

    /**
     * Page name to the configs for that page. Each config carries its source type (config, VAP or
     * dynamic), so removeConfigData can drop one source without touching the others. A page whose
     * list becomes empty is removed.
     */
    private volatile Map<String, List<BuyerSybeZaConfig>> configDataMap = new HashMap<>();
    /**
     * Derived from configDataMap by updateSortData: each page's actions are flattened and sorted.
     * getNextAction reads only this map, so it must be rebuilt after every change to
     * configDataMap.
     */
    private Map<String, List<BuyerSybeZaConfig.Action>> sortDataMap = new HashMap<>();
    /**
     * Last UT Page seen for each activity, filled by onActivityResumed and getOrUpdatePage. It
     * lets URL parameters still be found after the current UT page has moved on; destroyTrickView
     * removes the entry.
     */
    private Map<AppCompatActivity, Page> activityParamMap = new HashMap<>();

    /**
     * Set by the constructor to an application context and used for ConfigCenter reads,
     * SharedPreferences and the login receiver.
     */
    private Context appContext;

    /**
     * Non-null while registered. registerReceiver checks it to avoid a second registration, and
     * onRemove sets it back to null after unregistering.
     */
    private BroadcastReceiver mLoginReceiver;

    /**
     * When true, getUrlParam passes the UT page properties to loaded URLs. It stays false until
     * the SybeZaWithUt config parses to true.
     */
    private boolean isWithUt = false;
    /**
     * Both listener instances are kept in fields so removeConfigListener removes exactly the
     * objects setConfigListener added.
     */
    private ConfigCenter.OnConfigChangedListener mConfigChangedListener = new SybeZaOnConfigChangedListener();
    private ConfigCenter.OnConfigChangedListener mIsWithUtChangedListener = new SybeZaIsWithUtOnConfigChangedListener();

    public WDTrickDelegate(Context context) {
        this(context, null);
    }

    /**
     * An Application is used as is; any other context is replaced by its application context.
     */
    public WDTrickDelegate(Context context, Map<String, String> extraParams) {
        if (context instanceof Application) {
            this.appContext = context;
        } else {
            this.appContext = context.getApplicationContext();
        }
        this.mExtraParams = extraParams;
    }

    @Override
    public void updateConfigData() {
        // Clearing drops entries from all three sources, including dynamic actions added earlier
        // by addDynamicNextAction.
        getConfigDataMap().clear();
        // A null argument makes updateIsWithUt read the current value from ConfigCenter.
        updateIsWithUt(null);
        // With a null key and value, updateFromAppConfig fetches the config synchronously instead
        // of using a pushed value.
        updateFromAppConfig(null, null);
        // Asynchronous: VAP actions are merged when the reply arrives, and the layouts are
        // refreshed from the callback.
        updateFromVap();
        removeConfigData(BuyerSybeZaConfig.DYNAMIC_TYPE);
        // The receiver is registered once on the application context.
        registerReceiver();
    }

    /**
     * Listens for login and logout broadcasts on the application context and refetches the VAP
     * actions when either is reported with the matching code.
     */
    private void registerReceiver() {
        if (mLoginReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginConstants.ACTION_LOGIN_OR_REGISTER);
        filter.addAction(LoginConstants.ACTION_LOGOUT);
        mLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A login broadcast counts only with code extra 1, and a logout only with code 3.
                // The defaults 5 and 4 used when the extra is missing match neither, so such
                // broadcasts are ignored.
                if ((LoginConstants.ACTION_LOGIN_OR_REGISTER.equals(intent.getAction()) && intent.getIntExtra("code", 5) == 1) || (LoginConstants.ACTION_LOGOUT.equals(intent.getAction()) && intent.getIntExtra("code", 4) == 3)) {
                    updateFromVap();
                }
            }
        };
        appContext.registerReceiver(mLoginReceiver, filter);
    }

    /**
     * act is a pushed config value. When it is null or empty, the value is read from ConfigCenter
     * instead. An empty config or any exception while parsing leaves isWithUt unchanged.
     */
    private void updateIsWithUt(String act) {
        String config = act;
        if (TextUtils.isEmpty(config)) {
            config = ConfigCenter.getInstance().getConfigSync(appContext, SybeZaWithUt_KEY, String.class);
        }
        try {
            if (TextUtils.isEmpty(config)) {
                return;
            }
            SybeZaWithUt sybeZaWithUt = JSON.parseObject(config, SybeZaWithUt.class);
            isWithUt = sybeZaWithUt.getWithUt();
        } catch (Exception e) {
        }
    }

    private Map<String, List<BuyerSybeZaConfig>> getConfigDataMap() {
        return configDataMap;
    }

    /**
     * The pushed value is used only when key equals this delegate's config name and value is a
     * String; otherwise the config is read synchronously.
     */
    private void updateFromAppConfig(String key, Object value) {
        String config;
        if (getConfigName().equals(key) && (value instanceof String)) {
            config = (String) value;
        } else {
            config = ConfigCenter.getInstance().getConfigSync(appContext, getConfigName(), String.class);
        }
        try {
            // The raw text is reported with type "0" before parsing, so even text that fails to
            // parse is logged.
            uploadData("0", config);
            List<BuyerSybeZaConfig> list = JSON.parseArray(config, BuyerSybeZaConfig.class);
            // Old CONFIG_TYPE entries are removed only after parseArray returns, so a parse
            // exception keeps the previous config in place.
            removeConfigData(BuyerSybeZaConfig.CONFIG_TYPE);
            addNewData(list, BuyerSybeZaConfig.CONFIG_TYPE);
        } catch (Exception e) {
        }
        // Runs even after a failure, so sortDataMap keeps matching whatever configDataMap holds.
        updateSortData();
    }

    /**
     * Appends dynamic configs without removing earlier dynamic ones, rebuilds the sorted lists and
     * refreshes every live layout.
     */
    public void updateFromDynamic(List<BuyerSybeZaConfig> buyerSybeZaConfigs) {
        addNewData(buyerSybeZaConfigs, BuyerSybeZaConfig.DYNAMIC_TYPE);
        updateSortData();
        updateTrickFrameLayouts();
    }

    /**
     * Tags each config with its source type and files it under its page. Null entries and configs
     * whose isVersionValid is false are skipped. In the shown callers, a null list only reaches
     * here inside updateFromAppConfig's try block.
     */
    private void addNewData(List<BuyerSybeZaConfig> list, int type) {
        for (BuyerSybeZaConfig config : list) {
            if (config == null) {
                continue;
            }
            config.setType(type);
            if (config.isVersionValid()) {
                List<BuyerSybeZaConfig> buyerSybeZaConfigs;
                if (!getConfigDataMap().containsKey(config.getPage())) {
                    buyerSybeZaConfigs = new ArrayList<>();
                    getConfigDataMap().put(config.getPage(), buyerSybeZaConfigs);
                } else {
                    buyerSybeZaConfigs = getConfigDataMap().get(config.getPage());
                }
                // Each action receives its config's page, which isAllPage later checks to decide
                // whether events carry topPage. Configs for the same page share one list, and no
                // duplicate check is made.
                for (BuyerSybeZaConfig.Action action : config.getAction()) {
                    action.setConfigPage(config.getPage());
                }
                buyerSybeZaConfigs.add(config);
            }
        }
    }

    /**
     * Flattens each page's configs into one action list and sorts it with the action's own
     * compareTo, which sets the order getNextAction tries. Pages with no configs get no entry, so
     * getNextAction returns null for them.
     */
    private void updateSortData() {
        sortDataMap.clear();
        for (String key : configDataMap.keySet()) {
            List<BuyerSybeZaConfig> buyerSybeZaConfigList = configDataMap.get(key);
            if (buyerSybeZaConfigList == null || buyerSybeZaConfigList.size() == 0) {
                continue;
            }
            List<BuyerSybeZaConfig.Action> list = new ArrayList<>();
            for (BuyerSybeZaConfig config : buyerSybeZaConfigList) {
                list.addAll(config.getAction());
            }
            Collections.sort(list);
            sortDataMap.put(key, list);
        }
    }

    /**
     * Deletes every config of the given type from each page list. After each removal, i steps back
     * so the element that shifted into slot i is still checked. For example, types [A, A, B] with
     * A removed: remove at 0 gives [A, B], i returns to 0, remove again gives [B], then B is kept.
     */
    private void removeConfigData(int type) {
        if (getConfigDataMap() == null || getConfigDataMap().isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, List<BuyerSybeZaConfig>>> entryIterator = getConfigDataMap().entrySet().iterator();
        while (entryIterator.hasNext()) {
            List<BuyerSybeZaConfig> list = entryIterator.next().getValue();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getType() == type) {
                    list.remove(i);
                    i--;
                }
            }
            if (list.size() == 0) {
                // Empty page lists are removed through the iterator, which avoids a
                // ConcurrentModificationException from changing the map mid-loop.
                entryIterator.remove();
            }
        }
    }

    /**
     * Builds the request from mExtraParams and calls homeDialog; the result arrives in the
     * callback.
     */
    private void updateFromVap() {
        TrickThorRequest request = new TrickThorRequest();
        if (mExtraParams != null && !mExtraParams.isEmpty()) {
            if (mExtraParams.containsKey("marketName")) {
                request.setMarketName(mExtraParams.get("marketName"));
            }
            if (mExtraParams.containsKey("referrer")) {
                request.setReferrer(mExtraParams.get("referrer"));
            }
        }

        ThorManager.getInstance().getService(AresService.class).homeDialog(request, new ThorCallback<TrickThorResponse>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, TrickThorResponse trickThorResponse) {
                // A null or empty reply, like a failure, only refreshes the layouts and keeps the
                // previous VAP entries. Only a non-empty reply replaces them.
                if (trickThorResponse == null || trickThorResponse.dialogs == null || trickThorResponse.dialogs.isEmpty()) {
                    updateTrickFrameLayouts();
                    return;
                }
                removeConfigData(BuyerSybeZaConfig.VAP_TYPE);
                addNewData(trickThorResponse.dialogs, BuyerSybeZaConfig.VAP_TYPE);
                // The reply's dialogs are reported with type "1", as toString text rather than the
                // original JSON.
                uploadData("1", trickThorResponse.dialogs.toString());
                updateSortData();
                updateTrickFrameLayouts();
            }

            @Override
            public void onFailure(ThorException e) {
                updateTrickFrameLayouts();
            }
        });
    }

    /**
     * Re-applies config to every layout registered in SybeZa that is still reachable. Cleared weak
     * references are skipped but left in the map.
     */
    private void updateTrickFrameLayouts() {
        Collection<WeakReference<TrickFrameLayout>> collection = SybeZa.INSTANCE.getTrickFrameLayoutMap().values();
        for (WeakReference<TrickFrameLayout> trickFrameLayoutWeakReference : collection) {
            TrickFrameLayout trickFrameLayout = trickFrameLayoutWeakReference.get();
            if (trickFrameLayout == null) {
                continue;
            }
            updateTrickViewByConfig(trickFrameLayout, true);
        }
    }

    /**
     * Once forbidden is set, no action is chosen. Otherwise this returns the first eligible action
     * for a layout with no existing view, so getNextAction applies its rules for a fresh layout.
     */
    @Override
    protected BuyerSybeZaConfig.Action beforeApplyDataToWebView(String name, String keyword, TrickFrameLayout trickFrameLayout) {
        if (forbidden) {
            return null;
        }
        return getCurrentAction(keyword, name, null, trickFrameLayout);
    }

    /**
     * Loads the chosen action into whichever view was created: a TrickWebView gets the action URL
     * and a TrickImageView the picJumpUrl. Any other view type is ignored.
     */
    @Override
    protected void applyDataToView(Object obj, String name, TrickFrameLayout trickFrameLayout, View view, BuyerSybeZaConfig.Action action, final String keyword) {
        if (action == null) {
            return;
        }

        if (view == null) {
            return;
        }

        if (view instanceof TrickWebView) {
            TrickWebView trickWebView = (TrickWebView) view;
            // A numeric touchType query parameter in the action URL overrides the action's
            // touchType: "...?touchType=1" gives 1. A non-numeric value falls back to the action's
            // touchType.
            String touchType = Uri.parse(action.getUrl()).getQueryParameter("touchType");
            if (touchType != null) {
                try {
                    trickWebView.setTouchType(Integer.parseInt(touchType));
                } catch (NumberFormatException e) {
                    trickWebView.setTouchType(action.getTouchType());
                }
            } else {
                trickWebView.setTouchType(action.getTouchType());
            }
            // The status listener is set before loading, so success or failure of this URL is
            // reported with the action's fields.
            setWebViewLoadStatusListener(name, trickWebView, action, action.getUrl(), keyword, null);
            // The hide listener, which records the show and chains to the next action, is attached
            // only when loadTrickUrl returns true.
            if (trickWebView.loadTrickUrl(action.getUrl(), getUrlParam(obj, name), false, action.getActId())) {
                setWebHideListener(trickWebView, action, name, obj, keyword, trickFrameLayout);
            }
        } else if (view instanceof TrickImageView) {
            TrickImageView trickImageView = (TrickImageView) view;
            if (trickImageView.loadTrickUrl(action.getPicJumpUrl(), getUrlParam(obj, name), false, action.getActId())) {
                setImageHideListener(trickImageView, action, name, obj, keyword, trickFrameLayout);
            }
        }
    }

    /**
     * Posts the act id as text on the kSybeZaRemoveActionViewNotification channel. Exceptions from
     * building or posting are swallowed, so hiding the view continues regardless.
     */
    private void sendClickHideMessage(long actId) {
        try {
            WDMessage message = WDMessage.builder().value(String.valueOf(actId)).build();
            WDMessager.getInstance().post("kSybeZaRemoveActionViewNotification", message);
        } catch (Exception e) {
        }
    }

    /**
     * When the image is hidden, the action is marked shown on the layout and its page is marked as
     * having shown something. The per-page count is then raised and saved, and the next eligible
     * action takes the image's place.
     */
    private void setImageHideListener(final TrickImageView trickImageView, final BuyerSybeZaConfig.Action curAction, final String name, final Object obj, final String keyword, final TrickFrameLayout trickFrameLayout) {
        trickImageView.setViewHideListener(new ViewHideListener<TrickImageView>() {
            @Override
            public void hide(TrickImageView view) {
                trickFrameLayout.addShowId(curAction.getUniqueCode());
                trickFrameLayout.addShowPage(name);
                // Loads the saved counts before addShowTimes iterates openActionList, which is
                // null until the first read.
                readShowActionList();
                addShowTimes(name, curAction);
                showNextAction();
                sendClickHideMessage(trickImageView.getActId());
            }

            private void showNextAction() {
                BuyerSybeZaConfig.Action action = getNextAction(keyword, name, trickImageView, trickFrameLayout);
                if (action != null) {
                    if (action.isTemplateNew()) {
                        String url = action.getPicJumpUrl();
                        // If the next new-template action has the same jump URL and act id as the
                        // current image, the image view is reused with a fresh listener. Otherwise
                        // both views for this page are removed and createView builds a new one,
                        // which is made visible.
                        if (trickImageView.getOriginUrl().equals(safeText(url)) && trickImageView.getActId() == action.getActId()) {
                            if (trickImageView.loadTrickUrl(action.getPicJumpUrl(), getUrlParam(obj, name), false, curAction.getActId())) {
                                setImageHideListener(trickImageView, action, name, obj, keyword, trickFrameLayout);
                            }
                        } else {
                            trickFrameLayout.removeTrickView(name + "image");
                            trickFrameLayout.removeTrickView(name);
                            View v = createView(action, trickFrameLayout, name, obj, keyword);
                            v.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // This local shadows the outer layout with the one SybeZa currently holds
                        // for obj. Nothing happens when there is none.
                        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(obj);
                        if (trickFrameLayout != null) {
                            View imageView = trickFrameLayout.getView(name + "image");
                            imageView.setVisibility(View.INVISIBLE);
                            trickFrameLayout.removeTrickView(name);
                            createView(action, trickFrameLayout, name, obj, keyword);
                        }
                    }
                } else {
                    // With no next action, only an Activity host hands its layout to
                    // solveFragments; a Fragment host stops here.
                    if (obj instanceof Activity) {
                        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(obj);
                        solveFragments(trickFrameLayout);
                    }
                }
            }
        });
    }

    /**
     * Follows the same flow as the image listener, with two additions: the code also goes into the
     * web view's own show list, and a page_hidden event is sent after the next action is chosen.
     */
    private void setWebHideListener(final TrickWebView trickWebView, final BuyerSybeZaConfig.Action curAction, final String name, final Object obj, final String keyword, final TrickFrameLayout trickFrameLayout) {
        trickWebView.setViewHideListener(new ViewHideListener<TrickWebView>() {
            @Override
            public void hide(TrickWebView view) {
                trickFrameLayout.addShowId(curAction.getUniqueCode());
                trickFrameLayout.addShowPage(name);
                trickWebView.getShowList().add(curAction.getUniqueCode());
                readShowActionList();
                addShowTimes(name, curAction);
                showNextAction();
                updateWebViewStatus(name, trickWebView.getOriginUrl(), keyword, curAction);
                sendClickHideMessage(trickWebView.getActId());
            }

            private void showNextAction() {
                BuyerSybeZaConfig.Action action = getNextAction(keyword, name, trickWebView, trickFrameLayout);
                if (action != null) {
                    //显示下一条
                    if (action.isTemplateNew()) {
                        // A new-template next action gets a freshly created view: the current web
                        // view is hidden and the image view removed first. Otherwise the same web
                        // view loads the next URL and gets a listener for that action.
                        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(obj);
                        if (trickFrameLayout != null) {
                            View webView = trickFrameLayout.getView(name);
                            webView.setVisibility(View.INVISIBLE);
                            trickFrameLayout.removeTrickView(name + "image");
                            createView(action, trickFrameLayout, name, obj, keyword);
                        }
                    } else {
                        if (trickWebView.loadTrickUrl(action.getUrl(), getUrlParam(obj, name), false, action.getActId())) {
                            setWebHideListener(trickWebView, action, name, obj, keyword, trickFrameLayout);
                        }
                    }
                    //查找fragment
                } else {
                    if (obj instanceof Activity) {
                        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(obj);
                        solveFragments(trickFrameLayout);
                    }
                }
            }
        });
    }

    /**
     * Raises the saved count for this action on the page and stamps the page's recentlyTime, which
     * judgeTodayIsShow compares with today. Worked example: judgeShowTimes stores 0 for a new
     * code, and the first hide makes it 1. With showTimes 2, the action passes once more (1 < 2)
     * and is blocked after the second hide (2 < 2 is false).
     */
    private void addShowTimes(String name, BuyerSybeZaConfig.Action curAction) {
        Map<Long, Integer> openActionIds = null;
        for (OpenAction openAction : openActionList) {
            //当前根据 页面 作为记录条件
            if (Objects.equals(openAction.pageName, name)) {
                if (openAction.openActionIds == null) {
                    openAction.openActionIds = new HashMap<>();
                }
                openAction.recentlyTime = System.currentTimeMillis();
                openActionIds = openAction.openActionIds;
                break;
            }
        }

        // Nothing is recorded when the page has no OpenAction. judgeShowTimes creates one, except
        // for actions with showTimes -1, so for those neither the count nor recentlyTime is
        // stored.
        if (openActionIds != null) {
            long uniqueCode = curAction.getUniqueCode();
            Integer times = openActionIds.get(uniqueCode);
            if (times == null) {
                times = 0;
            } else {
                times++;
            }
            openActionIds.put(uniqueCode, times);
            saveOpenActionList();
        }
    }

    /**
     * 清除弹窗显示次数
     */
    private void clearActionShowTimes(String name, BuyerSybeZaConfig.Action curAction) {
        // Resets the count stored under this action's unique code on the given page to 0, so
        // judgeShowTimes lets it through again. A page without a record is left unchanged.
        // openActionList must already be loaded.
        Map<Long, Integer> openActionIds = null;
        for (OpenAction openAction : openActionList) {
            //当前根据 页面 作为记录条件
            if (Objects.equals(openAction.pageName, name)) {
                if (openAction.openActionIds == null) {
                    openAction.openActionIds = new HashMap<>();
                }
                openActionIds = openAction.openActionIds;
                break;
            }
        }

        if (openActionIds != null) {
            long uniqueCode = curAction.getUniqueCode();
            openActionIds.put(uniqueCode, 0);
            saveOpenActionList();
        }
    }

    /**
     * 清空所有弹窗的显示次数
     */
    public void clearAllActionShowTimes() {
        // The list is loaded first, so the stored counts are cleared as well.
        readShowActionList();
        if (openActionList != null) {
            // Dropping every OpenAction also drops each page's recentlyTime, so judgeTodayIsShow
            // allows centre popups again the same day.
            openActionList.clear();
            saveOpenActionList();
        }
    }

    @Override
    protected void removeDirtyPage(TrickFrameLayout trickFrameLayout) {
        // Names are collected first and removed afterwards, so removeTrickView is never called
        // while getTags() is being iterated.
        List<String> names = new ArrayList<>();
        for (String name : trickFrameLayout.getTags()) {
            if (shouldRemove(name, trickFrameLayout.getViewCache().get(name))) {
                names.add(name);
            }
        }

        for (String name : names) {
            trickFrameLayout.removeTrickView(name);
        }
    }

    /**
     * A view stays while configDataMap still has an entry for its page. Without one, web and image
     * views are removed only if flagged removable on config update, and load clears that flag for
     * the web views it creates. Any other view is always removed.
     */
    private boolean shouldRemove(String name, ViewContact viewContact) {
        boolean isConfig = configDataMap != null && configDataMap.get(name) != null;
        if (viewContact.childView instanceof TrickWebView) {
            return !isConfig && ((TrickWebView) viewContact.childView).isShouldRemoveWhenConfigUpdate();
        } else if (viewContact.childView instanceof TrickImageView) {
            return !isConfig && ((TrickImageView) viewContact.childView).isShouldRemoveWhenConfigUpdate();
        }
        return !isConfig;
    }

    @Override
    public void load(Object obj, String url, long actId) {
        load(obj, url, null, actId);
    }

    /**
     * An actId of 0 means no act id: the status listener gets no action, and no action fields are
     * reported.
     */
    @Override
    public void load(Object obj, String url) {
        load(obj, url, null, 0L);
    }

    @Override
    public void load(Object obj, String url, final LoadStatusListener loadStatusListener) {
        load(obj, url, loadStatusListener, 0);
    }

    /**
     * Shows an arbitrary URL in a new web view on obj's layout, bypassing the config rules. It
     * returns silently when forbidden is set, when the page has no name or when no layout exists.
     */
    @Override
    public void load(final Object obj, final String url, final LoadStatusListener loadStatusListener, final long actId) {
        if (forbidden) {
            return;
        }

        final String name = getTrickPageName(obj);
        if (TextUtils.isEmpty(name)) {
            return;
        }

        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(obj);
        if (trickFrameLayout == null) {
            return;
        }

        final TrickWebView newTrickWebView = trickFrameLayout.addWebView(name, getTargetViewForTrickView(obj, trickFrameLayout), true);

        // A failed addWebView counts toward failedTime. Once it reaches 2, forbidden is set, which
        // also stops beforeApplyDataToWebView from choosing config actions.
        if (newTrickWebView == null) {
            failedTime++;
            if (failedTime >= 2) {
                forbidden = true;
            }
            return;
        }
        // A positive actId gets a bare Action holding only that id, so load events include the
        // action fields.
        if (actId > 0) {
            BuyerSybeZaConfig.Action action = new BuyerSybeZaConfig.Action();
            action.setActId(actId);
            setWebViewLoadStatusListener(name, newTrickWebView, action, url, "", loadStatusListener);
        } else {
            setWebViewLoadStatusListener(name, newTrickWebView, null, url, "", loadStatusListener);
        }
        newTrickWebView.display();
        // Uses fixed touch type 2 and is not removable on config update, so removeDirtyPage keeps
        // this view even when its page has no config.
        newTrickWebView.setTouchType(2);
        newTrickWebView.setShouldRemoveWhenConfigUpdate(false);

        if (newTrickWebView.loadTrickUrl(url, getUrlParam(obj, name), true, actId)) {
            // This listener only reports. It sends the remove message with the actId passed to
            // load and a page_hidden event with the web view's own act id, and it does not chain
            // to a next action.
            newTrickWebView.setViewHideListener(new ViewHideListener() {
                @Override
                public void hide(View view) {
                    sendClickHideMessage(actId);
                    updateWebViewStatusWithActId(name, newTrickWebView.getOriginUrl(),
                            String.valueOf(newTrickWebView.getActId()));
                }
            });
        }
    }

    @Override
    public void loadImg(Object obj, String url, String picJumpUrl) {
        // No act id, and an empty locationType, which makes the five-argument loadImg use
        // "center".
        loadImg(obj, url, picJumpUrl, 0, "");
    }

    /**
     * Replaces whatever trick views the page has with one image view built from a new-template
     * Action; an empty locationType becomes "center". A hide listener is attached only for a
     * positive actId and only when the view has none yet, and it just sends the remove message.
     */
    @Override
    public void loadImg(final Object obj, String url, String picJumpUrl, final long actId, String locationType) {
        final TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(obj);
        String name = getTrickPageName(obj);
        trickFrameLayout.removeTrickView(name + "image");
        trickFrameLayout.removeTrickView(name);
        BuyerSybeZaConfig.Action action = new BuyerSybeZaConfig.Action();
        action.setImg(url);
        action.setPicJumpUrl(picJumpUrl);
        if (!TextUtils.isEmpty(locationType)) {
            action.setLocationType(locationType);
        } else {
            action.setLocationType("center");
        }
        action.setTemplateNew(true);
        if (actId > 0) {
            action.setActId(actId);
        }
        TrickImageView newImageView = trickFrameLayout.addImageView(name, getTargetViewForTrickView(obj, trickFrameLayout), action);
        newImageView.setNew(false);
        if (newImageView.getViewHideListener() == null && actId > 0) {
            newImageView.setViewHideListener(new ViewHideListener() {
                @Override
                public void hide(View view) {
                    sendClickHideMessage(actId);
                }
            });
        }
    }

    /**
     * Wraps the caller's listener, which is always called first when given, and adds UT reporting.
     * curAction is null when load had no actId; the passed url then replaces the action URL, and
     * the action fields are left out.
     */
    private void setWebViewLoadStatusListener(final String name, final TrickWebView trickWebView, final BuyerSybeZaConfig.Action curAction, final String url, final String keyword, final LoadStatusListener loadStatusListener) {
        trickWebView.setLoadStatusListener(new LoadStatusListener() {
            @Override
            public void onPageFinished(String webUrl) {
                if (loadStatusListener != null) {
                    loadStatusListener.onPageFinished(webUrl);
                }
                // startTime is read and reset to 0, so a load time is reported at most once per
                // start. A later callback with startTime already 0 reports no loadingTime.
                long delta = 0;
                if (trickWebView.startTime != 0) {
                    delta = System.currentTimeMillis() - trickWebView.startTime;
                    trickWebView.startTime = 0;
                }
                if (TextUtils.isEmpty(webUrl) || !urlsIsSame(webUrl, url)) {
                    return;
                }
                HashMap<String, String> args = new HashMap<>();
                putNotNullString(args, "keyword", keyword);
                putNotNullString(args, "url", curAction != null ? curAction.getUrl() : url);
                putNotNullString(args, "loadUrl", trickWebView.getLoadOriginalUrl());
                putNotNullString(args, "finalUrl", webUrl);

                if (curAction != null) {
                    putNotNullString(args, "actId", curAction.getUniqueCode()+"");
                    putNotNullString(args, "locType", curAction.getLocationType());
                    putNotNullString(args, "materialId", curAction.getMaterialId()+"");
                    putNotNullString(args, "materialKey", curAction.getMaterialKey());
                    putNotNullString(args, "source", curAction.getSource());
                }
                if (delta != 0) {
                    args.put("loadingTime", String.valueOf(delta));
                }

                // isCenterConfig returns false for a null action, so events for a null action say
                // rs_floatinglayer.
                if (isCenterConfig(curAction)) {
                    args.put("actionName", "rs_popup");
                } else {
                    args.put("actionName", "rs_floatinglayer");
                }
                // topPage is added only for actions configured on a page whose name contains
                // MainTabsActivity.
                if (curAction != null && isAllPage(curAction.getConfigPage())) {
                    putNotNullString(args, "topPage", WDUT.getCurPage());
                }
                WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("load_success").setPage(name).setArgs(args).setEventId(7001));
            }

            // Compares only host and path. If either URL is empty, or has an empty host or path,
            // the result is false.
            private boolean urlsIsSame(String url, String otherUrl) {
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(otherUrl)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                Uri otherUri = Uri.parse(otherUrl);
                if (TextUtils.isEmpty(uri.getPath()) || TextUtils.isEmpty(uri.getHost()) || TextUtils.isEmpty(otherUri.getPath()) || TextUtils.isEmpty(otherUri.getHost())) {
                    return false;
                }
                return uri.getHost().equals(otherUri.getHost()) && uri.getPath().equals(otherUri.getPath());
            }

            @Override
            public void onReceivedError(int i, String s, String s1) {
                if (loadStatusListener != null) {
                    loadStatusListener.onReceivedError(i, s, s1);
                }
                long delta = 0;
                if (trickWebView.startTime != 0) {
                    delta = System.currentTimeMillis() - trickWebView.startTime;
                    trickWebView.startTime = 0;
                }
                HashMap<String, String> args = new HashMap<>();
                putNotNullString(args, "keyword", keyword);
                if (curAction != null) {
                    putNotNullString(args, "actId", curAction.getUniqueCode()+"");
                    putNotNullString(args, "locType", curAction.getLocationType());
                    putNotNullString(args, "materialId", curAction.getMaterialId()+"");
                    putNotNullString(args, "materialKey", curAction.getMaterialKey());
                    putNotNullString(args, "source", curAction.getSource());
                }
                putNotNullString(args, "url", curAction != null ? curAction.getUrl() : url);
                if (delta != 0) {
                    args.put("loadingTime", String.valueOf(delta));
                }

                if (isCenterConfig(curAction)) {
                    args.put("actionName", "rs_popup");
                } else {
                    args.put("actionName", "rs_floatinglayer");
                }
                if (curAction != null && isAllPage(curAction.getConfigPage())) {
                    putNotNullString(args, "topPage", WDUT.getCurPage());
                }
                WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("load_fail").setPage(name).setArgs(args).setEventId(7001));
            }

            @Override
            public void onWebViewShowStatus(boolean b, int i) {
                if (loadStatusListener != null) {
                    loadStatusListener.onWebViewShowStatus(b, i);
                }
            }

            // Each navigation inside the view is reported as a "trick" click, from the action URL
            // (or the previous URL when there is no action) to the target. Values go in with put,
            // so empty or null ones are kept, unlike in the load events.
            @Override
            public void overrideUrlLoading(String url1, String oldUrl) {
                if (loadStatusListener != null) {
                    loadStatusListener.overrideUrlLoading(url1, oldUrl);
                }
                Map<String, String> map = new HashMap<>();
                map.put("currentUrl", curAction != null ? curAction.getUrl() : oldUrl);
                map.put("toUrl", url1);
                if (isCenterConfig(curAction)) {
                    map.put("actionName", "rs_popup");
                } else {
                    map.put("actionName", "rs_floatinglayer");
                }
                if (curAction != null) {
                    map.put("actId", curAction.getUniqueCode()+"");
                    map.put("locType", curAction.getLocationType());
                    map.put("materialId", curAction.getMaterialId()+"");
                    map.put("materialKey", curAction.getMaterialKey());
                    map.put("source", curAction.getSource());
                }
                WDUT.commitClickEvent("trick", map);
            }

            // Only forwarded; no event is reported for title errors.
            @Override
            public void webViewTitleError(String s, String s1) {
                if (loadStatusListener != null) {
                    loadStatusListener.webViewTitleError(s, s1);
                }
            }
        });
    }

    /**
     * Page properties are attached as URL parameters only when the SybeZaWithUt flag is on.
     * Otherwise this returns null.
     */
    private Map<String, String> getUrlParam(Object obj, String name) {
        if (isWithUt) {
            Page page = getOrUpdatePage(obj, name);
            if (page == null) {
                return null;
            }
            return page.properties;
        } else {
            return null;
        }
    }

    /**
     * Prefers the current UT page when its name equals name and caches it for the host activity.
     * Otherwise it returns the page cached for that activity, or null. name must be non-null.
     */
    private Page getOrUpdatePage(Object obj, String name) {
        Page curPage = WDUT.getCurPageObj();
        if (curPage != null && name.equals(curPage.name)) {
            activityParamMap.put(getActivityFromPageView(obj), curPage);
            return curPage;
        } else {
            return activityParamMap.get(getActivityFromPageView(obj));
        }
    }

    /**
     * Per-page show record saved as JSON: each action's unique code mapped to its show count, plus
     * the time of the last recorded show. Public fields let the JSON library write and read it.
     */
    private static class OpenAction implements Serializable {
        public String pageName;
        public Map<Long, Integer> openActionIds;
        public long recentlyTime;
    }

    /**
     * A Fragment maps to its host activity, which is null while detached. Anything else is cast
     * directly, so pageView must be an AppCompatActivity or a Fragment.
     */
    private AppCompatActivity getActivityFromPageView(Object pageView) {
        if (pageView instanceof Fragment) {
            return (AppCompatActivity) ((Fragment) pageView).getActivity();
        } else {
            return (AppCompatActivity) pageView;
        }
    }

    /**
     * All five checks must pass. && stops at the first failure, so judgeShowTimes, which may
     * create and save a record, runs only after the keyword and time checks pass.
     */
    private boolean judgeIsShow(BuyerSybeZaConfig.Action curAction, String name, String keyword) {
        return judgeKeyword(curAction, keyword) && judgeTime(curAction) && judgeShowTimes(curAction, name) && judgeLastPage(curAction, name) && judgeTodayIsShow(curAction, name);
    }

    /**
     * Applies only to centre actions while SybeZaShowCenterActionOnceInOneDayPerPage is true or
     * unset. Unlike isCenterConfig, an empty location type counts as centre here.
     */
    private boolean judgeTodayIsShow(BuyerSybeZaConfig.Action curAction, String name) {
        Boolean showCenterActionOnceInOneDayPerPage = ConfigCenter.getInstance().getConfigSync(appContext, "SybeZaShowCenterActionOnceInOneDayPerPage", Boolean.class);
        if (showCenterActionOnceInOneDayPerPage == null) {
            showCenterActionOnceInOneDayPerPage = true;
        }

        String type = curAction.getLocationType();
        if (TextUtils.isEmpty(type)) {
            type = "center";
        }
        boolean closeNeedCheckDate = !showCenterActionOnceInOneDayPerPage;
        boolean isCenter = "center".equals(type);
        if (!closeNeedCheckDate && isCenter) {
            // A page whose recentlyTime falls on today blocks every centre action, and a page with
            // no record or recentlyTime 0 allows it. addShowTimes stamps recentlyTime for any
            // location type, so a floating layer hidden today also blocks centre popups on that
            // page.
            readShowActionList();
            for (OpenAction openAction : openActionList) {
                if (Objects.equals(openAction.pageName, name) && openAction.recentlyTime != 0) {
                    return !DateUtil.isSameDay(openAction.recentlyTime, new Date().getTime());
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * lastPage is a comma-separated list of previous page names, and the action passes when UT's
     * previous page is one of them. For example, "A,,B" passes after B and fails after C. An empty
     * list, or any exception, lets the action through.
     */
    private boolean judgeLastPage(BuyerSybeZaConfig.Action curAction, String name) {
        if (!TextUtils.isEmpty(curAction.getLastPage())) {
            try {
                String[] pages = curAction.getLastPage().split(",");
                String preName = UTPageManager.getInstance().getPrePageName();
                for (String page : pages) {
                    if (TextUtils.isEmpty(page)) {
                        continue;
                    }
                    if (page.equals(preName)) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * If both keywords are null or empty, or they are equal, the action passes. Otherwise the
     * action keyword is a regular expression that must match the whole page keyword; for example,
     * "shoe.*" matches "shoes". An empty action keyword, an invalid pattern or a null page keyword
     * makes the check fail.
     */
    private boolean judgeKeyword(BuyerSybeZaConfig.Action curAction, String keyword) {
        if (!Objects.equals(curAction.getKeyword(), keyword) && (!TextUtils.isEmpty(keyword) || !TextUtils.isEmpty(curAction.getKeyword()))) {
            try {
                return !TextUtils.isEmpty(curAction.getKeyword()) && Pattern.matches(curAction.getKeyword(), keyword);
            } catch (Exception e) {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * For any showTimes other than -1, the count saved for this page and code must be below
     * showTimes. A page or code seen for the first time gets a record with 0 saved and passes. For
     * example, with showTimes 1, the first check stores 0 and passes, a hide raises it to 1, and 1
     * < 1 then blocks it.
     */
    private boolean judgeShowTimes(BuyerSybeZaConfig.Action curAction, String name) {
        //若showTimes == -1不记录次数
        if (curAction.getShowTimes() == -1) {
            return true;
        }
        readShowActionList();
        Map<Long, Integer> openActionIds = null;
        for (OpenAction openAction : openActionList) {
            //当前根据 页面 作为记录条件
            if (Objects.equals(openAction.pageName, name)) {
                if (openAction.openActionIds == null) {
                    openAction.openActionIds = new HashMap<>();
                }
                openActionIds = openAction.openActionIds;
                break;
            }
        }
        if (openActionIds == null) {
            OpenAction openAction = new OpenAction();
            openAction.pageName = name;
            openAction.openActionIds = new HashMap<>();
            openActionIds = openAction.openActionIds;
            openActionList.add(openAction);
        }
        long uniqueCode = curAction.getUniqueCode();
        Integer times = openActionIds.get(uniqueCode);
        if (times != null) {
            return times < curAction.getShowTimes();
        } else {
            // 如果当前页面没有本条目下的显示次数记录，则添加记录并且为0
            openActionIds.put(uniqueCode, 0);
            saveOpenActionList();
            return true;
        }
    }

    /**
     * -1 leaves that bound open. Both bounds are inclusive and compared with Date.getTime, so
     * configured times are epoch milliseconds.
     */
    private boolean judgeTime(BuyerSybeZaConfig.Action curAction) {
        long now = new Date().getTime();
        return (now >= curAction.getStartTime() || curAction.getStartTime() == -1) && (curAction.getEndTime() >= now || curAction.getEndTime() == -1);
    }

    //确定views初始化时 配置中的第一条数据
    private BuyerSybeZaConfig.Action getCurrentAction(String keyword, String name, View view, TrickFrameLayout trickFrameLayout) {
        return getNextAction(keyword, name, view, false, trickFrameLayout);
    }

    //确定接下来应该显示的view
    private BuyerSybeZaConfig.Action getNextAction(String keyword, String name, View view, TrickFrameLayout trickFrameLayout) {
        return getNextAction(keyword, name, view, true, trickFrameLayout);
    }

    /**
     * Walks the page's sorted actions and returns the first that passes judgeIsShow and is not
     * already in the layout's show list. New-template actions without a picJumpUrl are skipped.
     * judgeIsShow runs before the show-list check, so it may save a fresh count record even for an
     * action that is then skipped.
     */
    private BuyerSybeZaConfig.Action getNextAction(String keyword, String name, View view, boolean isNext, TrickFrameLayout trickFrameLayout) {
        if (sortDataMap.containsKey(name)) {
            List<BuyerSybeZaConfig.Action> list = sortDataMap.get(name);
            for (BuyerSybeZaConfig.Action action : list) {
                //判断配置是否满足条件
                if (judgeIsShow(action, name, keyword)) {
                    if (action.isTemplateNew() && TextUtils.isEmpty(action.getPicJumpUrl())) {
                        continue;
                    }
                    //已有view：跳过显示过的，切换下一条时不再显示居中弹窗
                    if (view != null && !trickFrameLayout.getShowList().contains(action.getUniqueCode()) && (!isNext || !isCenterConfig(action))) {
                        return action;
                    } else if (view == null && !trickFrameLayout.getShowList().contains(action.getUniqueCode()) && (!trickFrameLayout.getShowPageList().contains(name) || !isCenterConfig(action))) {
                        //没有view：跳过显示过的，本页已显示过时不再显示居中弹窗
                        return action;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a one-action dynamic config filed under keyword as its page name. The action is shown
     * once, has no time limit, has the lowest possible priority and uses location type "dynamic",
     * which isCenterConfig does not treat as centre.
     */
    @Override
    public void addDynamicNextAction(String keyword, String url) {
        BuyerSybeZaConfig.Action action = new BuyerSybeZaConfig.Action();
        action.setUrl(url);
        action.setShowTimes(1);
        action.setStartTime(-1);
        action.setEndTime(-1);
        action.setPriority(Integer.MIN_VALUE);
        action.setLocationType("dynamic");

        List<BuyerSybeZaConfig.Action> actions = new ArrayList<>();
        actions.add(action);

        BuyerSybeZaConfig config = new BuyerSybeZaConfig();
        config.setType(BaseSybeZaConfig.DYNAMIC_TYPE);
        config.setAction(actions);
        config.setPage(keyword);

        List<BuyerSybeZaConfig> buyerSybeZaConfigs = new ArrayList<>();
        buyerSybeZaConfigs.add(config);
        // clearActionShowTimes uses openActionList without loading it, so the list is read here
        // first. The count reset happens before updateFromDynamic refreshes the layouts.
        readShowActionList();
        clearActionShowTimes(keyword, action);
        updateFromDynamic(buyerSybeZaConfigs);
    }

    /**
     * Only the exact type "center" counts; a null action or an empty type does not.
     */
    private boolean isCenterConfig(BuyerSybeZaConfig.Action action) {
        if (action != null && !TextUtils.isEmpty(action.getLocationType())) {
            return "center".equals(action.getLocationType());
        }
        return false;
    }

    /**
     * Config listeners are registered first; then the full load runs, which also registers the
     * login receiver.
     */
    @Override
    public void onAdded(SybeZa trick) {
        setConfigListener();
        updateConfigData();
    }

    /**
     * Undoes onAdded. Clearing the receiver field lets a later updateConfigData register a new
     * one; the config maps are kept.
     */
    @Override
    public void onRemove(SybeZa trick) {
        removeConfigListener();
        if (mLoginReceiver != null) {
            appContext.unregisterReceiver(mLoginReceiver);
            mLoginReceiver = null;
        }
    }

    private void setConfigListener() {
        ConfigCenter.getInstance().addConfigChangedListener(getConfigName(), mConfigChangedListener);
        ConfigCenter.getInstance().addConfigChangedListener(SybeZaWithUt_KEY, mIsWithUtChangedListener);
    }

    private void removeConfigListener() {
        // Removal is by listener object alone, without the config names used when adding.
        ConfigCenter.getInstance().removeConfigChangedListener(mConfigChangedListener);
        ConfigCenter.getInstance().removeConfigChangedListener(mIsWithUtChangedListener);
    }

    /**
     * Uses the pushed String directly instead of re-reading, then refreshes every live layout.
     * Other config names and non-String values are ignored.
     */
    public class SybeZaOnConfigChangedListener implements ConfigCenter.OnConfigChangedListener {

        @Override
        public void configChanged(String configName, Object o) {
            if (getConfigName().equals(configName) && (o instanceof String)) {
                updateFromAppConfig(configName, o);
                updateTrickFrameLayouts();
            }
        }
    }

    /**
     * Only updates the flag. Views already loaded keep the URL parameters they were given.
     */
    public class SybeZaIsWithUtOnConfigChangedListener implements ConfigCenter.OnConfigChangedListener {

        @Override
        public void configChanged(String configName, Object o) {
            if (SybeZaWithUt_KEY.equals(configName) && (o instanceof String)) {
                updateIsWithUt((String) o);
            }
        }
    }

    /**
     * Opened lazily by readShowActionList, and saveOpenActionList calls that first so this is set
     * before use.
     */
    private SharedPreferences sp;
    /**
     * Null until the first readShowActionList and never null afterwards. All count logic changes
     * this list in memory, and saves write the whole list.
     */
    private List<OpenAction> openActionList;
    private static final String PREFERENCE_NAME = "SybeZaPreference";
    private static final String PREFERENCE_KEY = "SybeZaPreferenceKey";

    /**
     * Writes the whole list as one JSON string with apply, which returns before the disk write
     * completes.
     */
    private void saveOpenActionList() {
        readShowActionList();
        sp.edit().putString(PREFERENCE_KEY, JSON.toJSONString(openActionList)).apply();
    }

    /**
     * Reads from preferences only while the list is still null. Later calls return the in-memory
     * list, so in-memory changes take precedence over the stored text. A missing or unparsable
     * value yields an empty list, and the next save overwrites it.
     */
    private void readShowActionList() {
        if (sp == null) {
            sp = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        if (openActionList == null) {
            String s = sp.getString(PREFERENCE_KEY, null);
            if (!TextUtils.isEmpty(s)) {
                try {
                    openActionList = JSON.parseArray(s, OpenAction.class);
                } catch (Exception e) {
                }
            }
        }
        openActionList = openActionList == null ? new ArrayList<OpenAction>() : openActionList;
    }

    /**
     * Reports page_hidden for a config action with the same fields as the load events, and with
     * the action URL in place of originUrl whenever an action is given.
     */
    private void updateWebViewStatus(String name, String originUrl, String keyword, BuyerSybeZaConfig.Action curAction) {
        HashMap map = new HashMap();
        putNotNullString(map, "keyword", keyword);
        putNotNullString(map, "url", curAction != null ? curAction.getUrl() : originUrl);
        if (curAction != null) {
            putNotNullString(map, "actId", curAction.getUniqueCode()+"");
            putNotNullString(map, "locType", curAction.getLocationType());
            putNotNullString(map, "materialId", curAction.getMaterialId()+"");
            putNotNullString(map, "materialKey", curAction.getMaterialKey());
            putNotNullString(map, "source", curAction.getSource());
        }
        if (isCenterConfig(curAction)) {
            map.put("actionName", "rs_popup");
        } else {
            map.put("actionName", "rs_floatinglayer");
        }
        if (curAction != null && isAllPage(curAction.getConfigPage())) {
            putNotNullString(map, "topPage", WDUT.getCurPage());
        }
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("page_hidden").setPage(name).setArgs(map).setEventId(7001));
    }

    /**
     * Used by load(): reports only the URL, the act id and, for MainTabsActivity pages, topPage.
     * Here isAllPage is checked against the page name itself, not a config page.
     */
    private void updateWebViewStatusWithActId(String name, String originUrl, String actId) {
        HashMap map = new HashMap();
        putNotNullString(map, "url", originUrl);
        putNotNullString(map, "actId", actId);
        if (isAllPage(name)) {
            putNotNullString(map, "topPage", WDUT.getCurPage());
        }
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("page_hidden").setPage(name).setArgs(map).setEventId(7001));
    }

    /**
     * Null and empty values are skipped, so events carry no blank arguments.
     */
    private void putNotNullString(HashMap map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * Reports raw config text under the "data" argument. The callers shown pass arg2 "0" for the
     * app config and "1" for a VAP reply.
     */
    private void uploadData(String type, String config) {
        HashMap map = new HashMap();
        map.put("data", config);
        WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("data").setArg2(type).setArgs(map).setEventId(7002));
    }

    @Override
    public void onActivityResumed(AppCompatActivity activity) {
        super.onActivityResumed(activity);
        Page curPage = WDUT.getCurPageObj();
        // The UT page is cached for this activity only when its name matches the activity's page
        // name, so getOrUpdatePage can return it later.
        if (curPage != null
                && !TextUtils.isEmpty(curPage.name)
                && curPage.name.equals(WDUT.getPageName(activity))) {
            activityParamMap.put(activity, WDUT.getCurPageObj());
        }
        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(activity);
        // Marks the layout resumed and asks it to re-apply config, if the activity has a layout.
        if (trickFrameLayout != null) {
            trickFrameLayout.setActivityResumed(true);
            trickFrameLayout.updateConfig();
        }
    }

    @Override
    public void onActivityPaused(AppCompatActivity activity) {
        super.onActivityPaused(activity);
        // Forwards the pause to the activity's layout, if one exists.
        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(activity);
        if (trickFrameLayout != null) {
            trickFrameLayout.onActivityPaused();
        }
    }

    @Override
    public void onActivityStopped(AppCompatActivity activity) {
        super.onActivityStopped(activity);
        // Forwards the stop to the activity's layout, if one exists.
        TrickFrameLayout trickFrameLayout = SybeZa.INSTANCE.getTrickFrameLayout(activity);
        if (trickFrameLayout != null) {
            trickFrameLayout.onActivityStopped();
        }
    }

    @Override
    public void destroyTrickView(AppCompatActivity activity) {
        // The cached page is dropped before the base class tears down the views, so the map keeps
        // no destroyed activity.
        activityParamMap.remove(activity);
        super.destroyTrickView(activity);
    }

    @Override
    protected TrickFrameLayout createTrickFrameLayout(AppCompatActivity activity) {
        return new TrickFrameLayout(activity);
    }

    /**
     * True when the page name contains MainTabsActivity. Actions configured on such pages add the
     * current UT page as topPage to their events.
     */
    public static boolean isAllPage(String configPage) {
        return !TextUtils.isEmpty(configPage) && configPage.contains("MainTabsActivity");
    }

    private String getConfigName() {
        return CONFIG_NAME;
    }
}
