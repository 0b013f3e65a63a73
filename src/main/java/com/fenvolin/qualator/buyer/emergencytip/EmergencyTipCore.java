/*
 * Shows a server-supplied banner over app pages and remembers which ones the user has closed. init
 * registers lifecycle callbacks, fetches the tips once through the Thor service into a page-keyed
 * map, and reads an on/off switch from the config center. Each Activity creation, or SPMFragment
 * creation, then looks up its page name. If a tip exists for that page and the switch is on, a
 * banner is inflated and added to the window's decor view. Tips with show type ONLY_ONE are
 * suppressed after a close, tracked per page and tip hash in SharedPreferences as JSON. For
 * fragments, a pre-draw listener shows the banner only while the fragment's view is on screen and
 * shifts it horizontally to match.
 */
package com.fenvolin.qualator.buyer.emergencytip;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.common.internal.Objects;
import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.emergencytip.thor.request.GetEmergencyTipRequest;
import com.fenvolin.qualator.buyer.emergencytip.thor.response.RootEmergencyTip;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.lib.lifecycle.core.LifecycleListener;
import com.jalnelix.android.lib.lifecycle.app.LifecycleState;
import com.jalnelix.android.lib.lifecycle.app.Parameter;
import com.jalnelix.android.lib.lifecycle.app.SPMFragment;
import com.jalnelix.android.lib.lifecycle.app.AppLifecycleHelper;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.qualator.configcenter.ConfigCenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmergencyTipCore {

    private Context context;
    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static EmergencyTipCore instance;

    private static String CONFIG_KEY = "emergencyTipEnable";
    /**
     * Stays true when the config key is missing or its value cannot be parsed.
     */
    private boolean enabled = true;

    private static String PREFERENCE_NAME = "EmergencyTipPreference";
    private static String PREFERENCE_KEY = "EmergencyTipPreferenceKey";

    /**
     * Null until ensureOpenActionsLoaded runs; after that it is never null.
     */
    private List<OpenAction> openActions;
    private SharedPreferences preferences;
    /**
     * One tip per page; a later response entry for the same page overwrites an earlier one.
     */
    private Map<String/*pageName*/, RootEmergencyTip.EmergencyTip2> tipsByPage;

    /**
     * 50dp converted to pixels in init; the banner is always padded down by this plus the status
     * bar height.
     */
    private int topOffset;
    private int statusBarHeight;

    private EmergencyTipCore() {

    }

    public static EmergencyTipCore getInstance() {
        if (instance == null) {
            instance = new EmergencyTipCore();
        }
        return instance;
    }

    /**
     * Must run before any lifecycle callback fires, since showTip and the click handlers read
     * context, tipsByPage and the offsets set here.
     */
    public void init(Application application) {
        this.context = application;
        registerLifecycle(application);
        loadTips(context);
        applyConfig(null);
        // Only String values reach applyConfig; an empty string makes it fall back to a
        // synchronous config read.
        ConfigCenter.getInstance().addConfigChangedListener(CONFIG_KEY, new ConfigCenter.OnConfigChangedListener() {
            @Override
            public void configChanged(String key, Object value) {
                if (CONFIG_KEY.equals(key) && value instanceof String) {
                    applyConfig((String)value);
                }
            }
        });
        // Set to an empty map so that showTip, which can run before the tip response arrives,
        // finds no tips rather than a null map.
        tipsByPage = new HashMap<>();
        topOffset = AppUtil.DensityUtil.dip2px(application, 50);
        statusBarHeight = WDBStatusBarUtils.getStatusBarHeight(application);
    }

    /**
     * A successful response replaces the whole map; a failure leaves the current map as it was.
     */
    private void loadTips(Context context) {
        ThorManager.getInstance().getService(EmergencyTipService.class)
                .getEmergencyTip(new GetEmergencyTipRequest(), new ThorCallback<RootEmergencyTip>() {
                    @Override
                    public void onSuccess(@NonNull ThorStatus thorStatus, @Nullable RootEmergencyTip rootEmergencyTip) {
                        handleTip(thorStatus, rootEmergencyTip);
                    }

                    public void handleTip(@NonNull ThorStatus thorStatus, @Nullable RootEmergencyTip rootEmergencyTip) {
                        // Cleared on every success, so an empty response removes all tips.
                        tipsByPage = new HashMap<>();
                        if (rootEmergencyTip == null || isEmptyList(rootEmergencyTip.dataList)) {
                            return;
                        }
                        // Only the first entry of each group is used: groups [[A, B], [C]] store A
                        // and C under their pages, and if both name the same page, C wins.
                        for (RootEmergencyTip.EmergencyTip1 tip1 : rootEmergencyTip.dataList) {
                            if (isEmptyList(tip1.dataList)) {
                                continue;
                            }
                            // Skipped because the page key is read from renderDataJson.
                            if (tip1.dataList.get(0).renderDataJson == null) {
                                continue;
                            }
                            tipsByPage.put(tip1.dataList.get(0).renderDataJson.page, tip1.dataList.get(0));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull ThorException e) {

                    }
                });
    }

    private boolean isEmptyList(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * The host is reduced to its Activity; a Fragment not yet attached to one gets no banner.
     */
    private void showTip(String pageName, final Object host) {
        final Activity activity;
        if (host instanceof Activity) {
            activity = (Activity)host;
        } else if (host instanceof Fragment && ((Fragment)host).getActivity() != null) {
            activity = ((Fragment) host).getActivity();
        } else {
            return;
        }
        if (TextUtils.isEmpty(pageName) || !tipsByPage.containsKey(pageName) || !enabled) {
            return;
        }
        final RootEmergencyTip.EmergencyTip2 tip = tipsByPage.get(pageName);
        // Tips of any other show type are shown on every page creation; ONLY_ONE tips only until
        // closed once.
        if (!RootEmergencyTip.ONLY_ONE.equals(tip.renderDataJson.showType) || shouldShow(tip)) {
            View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
            if (decor instanceof ViewGroup) {
                final View tipView = createTipView((ViewGroup) decor, activity, tip);

                // view是否可以显示
                if (host instanceof Fragment) {
                    // Runs before every draw of the banner's window, so visibility and position
                    // follow the fragment as it scrolls, pages or hides.
                    tipView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Once the fragment is destroyed, the listener and banner are removed,
                            // and returning false cancels this draw pass.
                            if (((Fragment) host).getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                                tipView.getViewTreeObserver().removeOnPreDrawListener(this);
                                if (tipView.getParent() instanceof ViewGroup) {
                                    ((ViewGroup) tipView.getParent()).removeView(tipView);
                                }
                                return false;
                            }
                            View view = ((Fragment) host).getView();
                            boolean isCanShow = false;
                            if (view != null) {
                                // The non-short-circuit & makes getGlobalVisibleRect run and fill
                                // visibleRect even when the later checks are false.
                                isCanShow = view.getGlobalVisibleRect(visibleRect)
                                        & view.getVisibility() == View.VISIBLE
                                        & ViewCompat.isAttachedToWindow(view);
                            }
                            // A closed banner is disabled, so it stays gone here. The shift keeps
                            // it over the fragment: a pager page whose view sits at x=1080 gets
                            // translationX 1080.
                            if (isCanShow && visibleRect.width() > 0 && tipView.isEnabled()) {
                                tipView.setVisibility(View.VISIBLE);
                                tipView.setTranslationX(computeAbsoluteX(view));
                            } else {
                                tipView.setVisibility(View.GONE);
                            }
                            return true;
                        }
                    });
                }
                ((ViewGroup) decor).addView(tipView);
            }
        }
    }

    /**
     * Scratch rect shared by all fragment listeners; it is filled and read within a single
     * onPreDraw call.
     */
    Rect visibleRect = new Rect();

    /**
     * Walks up the parent chain, adding each view's left edge and translation and subtracting its
     * scroll. It stops at the first parent that is not a View. For example, a view at left 20
     * inside a parent at left 100 scrolled by 30 gives 20 + 100 - 30 = 90. The result is truncated
     * to int.
     */
    private int computeAbsoluteX(View view) {
        float absoluteX = 0;
        do {
            absoluteX += view.getLeft() + view.getTranslationX() - view.getScrollX();
            View parent = view.getParent() != null && view.getParent() instanceof View ? ((View) view.getParent()) : null;
            view = parent;
        } while (view != null);
        return (int) absoluteX;
    }

    /**
     * Activities get their page name from the manifest meta-data "spm". Fragments count only when
     * they are SPMFragment, using spm().
     */
    private void registerLifecycle(Application application) {
        AppLifecycleHelper.getInstance(application).registerLifecycleListener(new LifecycleListener() {
            @Override
            public void lifecycleCallback(LifecycleState state, Activity activity, Parameter parameter) {
                if (state == LifecycleState.OnCreate) {
                    String spm = getSpm(activity);
                    showTip(spm, activity);
                }
            }

            @Override
            public void lifecycleCallback(LifecycleState state, Fragment fragment, Parameter parameter) {
                if (state == LifecycleState.OnCreate && fragment instanceof SPMFragment) {
                    String spm = ((SPMFragment) fragment).spm();
                    showTip(spm, fragment);
                }
            }
        });
    }

    /**
     * Looks up the close count stored for this page under the tip's hashCode. No record or a count
     * of 0 or less means show; any count of 1 or more hides. A matching record with no map gets an
     * empty one.
     */
    private boolean shouldShow(RootEmergencyTip.EmergencyTip2 tip) {
        ensureOpenActionsLoaded();
        Map<Long, Integer> openActionTips = null;
        for (OpenAction openAction : openActions) {
            if (Objects.equal(openAction.pageName, tip.renderDataJson.page)) {
                if (openAction.openActionIds == null) {
                    openAction.openActionIds = new HashMap<>();
                }
                openActionTips = openAction.openActionIds;
                break;
            }
        }
        boolean shouldShow = true;
        if (openActionTips != null) {
            // The hash is widened to long to match the Long keys; looking up with an Integer would
            // never find an entry.
            Integer actionCount = openActionTips.get((long) tip.hashCode());
            shouldShow = actionCount == null || actionCount <= 0;
        }
        return shouldShow;
    }

    /**
     * Returns "" when the activity has no meta-data, and null when the meta-data lacks "spm".
     * showTip treats both as no page.
     */
    private String getSpm(Activity activity) {
        try {
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
                    PackageManager.GET_META_DATA);
            if (activityInfo.metaData != null) {
                return activityInfo.metaData.getString("spm");
            }
        } catch (PackageManager.NameNotFoundException e) {
            WDUT.logger.e(e.getMessage(), e);
        }
        return "";
    }

    /**
     * A null or empty argument falls back to the stored config. "false" disables tips. Any parse
     * failure, including a null result failing to unbox, leaves enabled unchanged.
     */
    private void applyConfig(String configStr) {
        if (TextUtils.isEmpty(configStr)) {
            configStr = ConfigCenter.getInstance().getConfigSync(CONFIG_KEY, String.class);
        }
        try {
            if (!TextUtils.isEmpty(configStr)) {
                enabled = JSON.parseObject(configStr, Boolean.class);
            }
        } catch (Exception ignored) {
        }
    }

    private View createTipView(final ViewGroup rootView, final Activity activity, final RootEmergencyTip.EmergencyTip2 tip) {
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity)
                .inflate(R.layout.view_emergency_tip, null);

        ((TextView) layout.findViewById(R.id.tv_des)).setText(tip.renderTitle);
        // Tapping the banner body opens redirectUrl through Nav and logs a click event.
        layout.findViewById(R.id.emergency_tip_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(activity).toUri(tip.redirectUrl);
                WDUT.commitClickEvent("tradetip_detail");
            }
        });

        // INVISIBLE rather than GONE keeps the arrow's space, so the layout is the same with or
        // without a link.
        if (!TextUtils.isEmpty(tip.redirectUrl)) {
            layout.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);
        }

        layout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling matters for fragment banners: the pre-draw listener checks isEnabled
                // and would otherwise make the banner visible again on the next frame.
                layout.setVisibility(View.GONE);
                layout.setEnabled(false);
                ensureOpenActionsLoaded();

                Map<Long, Integer> openActionTips = null;
                for (OpenAction openAction : openActions) {
                    if (Objects.equal(openAction.pageName, tip.renderDataJson.page)) {
                        if (openAction.openActionIds == null) {
                            openAction.openActionIds = new HashMap<>();
                        }
                        openActionTips = openAction.openActionIds;
                        break;
                    }
                }
                // The same key that shouldShow looks up. Each close adds one, so closing twice
                // stores 2, and any stored value suppresses ONLY_ONE tips.
                long hashCode = tip.hashCode();
                if (openActionTips != null) {
                    Integer actionCount = openActionTips.get(hashCode);
                    actionCount = actionCount == null ? 1 : actionCount + 1; //只展示一次
                    openActionTips.put(hashCode, actionCount);
                    saveOpenActions();
                } else {
                    // First close on this page: a new record with count 1.
                    OpenAction openAction = new OpenAction();
                    openAction.pageName = tip.renderDataJson.page;
                    openAction.openActionIds = new HashMap<>();
                    openAction.openActionIds.put(hashCode, 1);
                    openActions.add(openAction);
                }
                saveOpenActions();
                WDUT.commitClickEvent("tradetip_close");

            }
        });

        // Reuses the decor's first child's margin params, so the banner gets the same margins as
        // the page content. This expects the decor view to have at least one child.
        ViewGroup.MarginLayoutParams rootLayoutParams = rootView.getChildAt(0).getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? (ViewGroup.MarginLayoutParams) rootView.getChildAt(0).getLayoutParams() : null;
        if (rootLayoutParams != null) {
            layout.setLayoutParams(rootLayoutParams);
        }

        // TOP pads the top by status bar + 50dp + offset dp. For example, a 72px status bar, 150px
        // for 50dp and 30px for a 10dp offset give 252px. BOTTOM keeps the same top padding and
        // puts the offset in the bottom padding.
        if (RootEmergencyTip.TOP.equals(tip.renderDataJson.location)) {
            layout.setGravity(Gravity.TOP);
            layout.setPadding(0, statusBarHeight + topOffset
                    + AppUtil.DensityUtil.dip2px(context, tip.renderDataJson.offset), 0, 0);
        } else {
            layout.setGravity(Gravity.BOTTOM);
            layout.setPadding(0, statusBarHeight + topOffset, 0, AppUtil.DensityUtil.dip2px(context, tip.renderDataJson.offset));
        }
        return layout;
    }

    /**
     * Opens the preferences and parses the stored list only once. Missing or unparsable JSON
     * leaves an empty list.
     */
    private void ensureOpenActionsLoaded() {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        if (openActions == null) {
            String serJson = preferences.getString(PREFERENCE_KEY, null);
            if (!TextUtils.isEmpty(serJson)) {
                try {
                    openActions = JSON.parseArray(serJson, OpenAction.class);
                } catch (Exception ignored) {
                }
            }
        }
        openActions = openActions == null ? new ArrayList<OpenAction>() : openActions;
    }

    /**
     * Writes the whole list as one JSON string; apply() saves it asynchronously.
     */
    private void saveOpenActions() {
        ensureOpenActionsLoaded();
        preferences.edit().putString(PREFERENCE_KEY, JSON.toJSONString(openActions)).apply();
    }

    /**
     * One record per page, mapping each closed tip's hash to the number of times it was closed;
     * fastjson writes and reads the public fields.
     */
    private static class OpenAction implements Serializable {
        public String pageName;
        public Map<Long, Integer> openActionIds; //<id, 点击x关闭按钮的次数>
    }
}
