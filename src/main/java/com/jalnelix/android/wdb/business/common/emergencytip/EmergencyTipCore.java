/*
 * Shows a server-supplied tip banner on activities and fragments as they are created. init fetches
 * tip data from a Thor service into a map keyed by page spm. It also reads an on/off switch from
 * ConfigCenter, follows later changes to it, and registers a lifecycle listener. On each OnCreate,
 * addTipView finds the page's spm, checks the switch and, for ONLY_ONE tips, whether the tip was
 * closed before. It then hands the tip to the page or inflates a banner into the activity's decor
 * view. Closing a banner stores a count per page name and tip hashCode as JSON in
 * SharedPreferences; appContext, which only init sets, must exist before any tip is shown or
 * closed.
 */
package com.jalnelix.android.wdb.business.common.emergencytip;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.alibaba.fastjson.JSON;
import com.facebook.common.internal.Objects;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.lifecycle.app.AppLifecycleHelper;
import com.jalnelix.android.lib.lifecycle.app.LifecycleState;
import com.jalnelix.android.lib.lifecycle.app.Parameter;
import com.jalnelix.android.lib.lifecycle.app.SPMFragment;
import com.jalnelix.android.lib.lifecycle.core.LifecycleListener;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.fenvolin.qualator.buyer.emergencytip.thor.request.GetEmergencyTipRequest;
import com.jalnelix.android.wdb.business.common.emergencytip.thor.response.RootEmergencyTip;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.compat.R;
import com.qualator.configcenter.ConfigCenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EmergencyTipCore {
    /**
     * SharedPreferences file and key under which the whole OpenAction list is stored as one JSON
     * array string.
     */
    private static String PREFERENCE_NAME = "EmergencyTipPreference";
    private static String PREFERENCE_KEY = "EmergencyTipPreferenceKey";

    private static String EMERGENCY_TIP_ENABLE_CONFIG_KEY = "emergencyTipEnable"; // 控制行前提示开关的云端配置key

    /**
     * Keyed by renderDataJson.page, which addTipView matches against the page spm; the map is
     * replaced as a whole on each successful response.
     */
    private Map<String, RootEmergencyTip.EmergencyTip2> tipDataList; // 行前提示的后台数据
    /**
     * Stays null until readShowActionList first runs; after that, this in-memory list is edited
     * and written back as a whole.
     */
    private List<OpenAction> openActionList; // 已关闭提示的本地持久化数据
    private SharedPreferences sp;

    private Context appContext;

    private int titleHeight; // 标题栏高度
    private int statusBarHeight; // 状态栏高度

    /**
     * Lazy singleton with no synchronization: whichever call finds instance null creates it.
     */
    public static EmergencyTipCore getInstance() {
        if (instance == null) {
            instance = new EmergencyTipCore();
        }
        return instance;
    }

    private static EmergencyTipCore instance;

    private EmergencyTipCore() {
    }

    public void init(Application application) {
        appContext = application;

        // Starts empty, so pages created before the network response arrives find no tip and show
        // nothing.
        tipDataList = new HashMap<>();

        registerLifecycle(application);
        getNoticationTipData(application);
        // Null makes initEmergencyTipEnable read the current value synchronously from
        // ConfigCenter.
        initEmergencyTipEnable(null);
        ConfigCenter.getInstance().addConfigChangedListener(EMERGENCY_TIP_ENABLE_CONFIG_KEY,
                new ConfigCenter.OnConfigChangedListener() {
                    @Override
                    public void configChanged(String key, Object newValue) {
                        // Only string values for this key are handled; other types leave the
                        // switch unchanged.
                        if (EMERGENCY_TIP_ENABLE_CONFIG_KEY.equals(key) && newValue instanceof String) {
                            initEmergencyTipEnable((String) newValue);
                        }
                    }
                });
        // Fixed 50dp title bar height, added to the status bar height when createTipView pads the
        // banner.
        titleHeight = AppUtil.DensityUtil.dip2px(application, 50);
        statusBarHeight = WDBStatusBarUtils.getStatusBarHeight(application);
    }

    // 获取网络上提示数据
    private void getNoticationTipData(Context context) {
        // Asynchronous request; a failure is ignored, so whatever map was stored before stays in
        // use.
        ThorManager.getInstance().getService(PoseidonService.class).getEmergencyTip(new GetEmergencyTipRequest(), new ThorCallback<RootEmergencyTip>() {
            @Override
            public void onSuccess(ThorStatus status, final RootEmergencyTip data) {
                storeTipData(status, data);
            }

            // 存储提示数据
            public void storeTipData(ThorStatus status, RootEmergencyTip data) {
                // A new map is built even when the response is empty, so a null or empty response
                // clears all previously loaded tips.
                tipDataList = new HashMap<>();
                if (data == null || listIsEmpty(data.dataList)) {
                    return;
                }
                for (RootEmergencyTip.EmergencyTip1 tip1 : data.dataList) {
                    if (listIsEmpty(tip1.dataList)) {
                        continue;
                    }
                    // Only the first entry of each group is used, and groups sharing the same page
                    // overwrite each other, so the last group for a page wins.
                    if (tip1.dataList.get(0).renderDataJson != null) {
                        tipDataList.put(tip1.dataList.get(0).renderDataJson.page, tip1.dataList.get(0));
                    }
                }
            }

            @Override
            public void onFailure(ThorException exception) {}
        });
    }

    private boolean listIsEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * obj is the created Activity or Fragment; fragments not yet attached to an activity are
     * skipped, as is any other object.
     */
    private void addTipView(String spm, Object obj) {
        Activity activity;
        if (obj instanceof Activity) {
            activity = (Activity) obj;
        } else if (obj instanceof Fragment) {
            Fragment fragment = (Fragment) obj;
            if (fragment.getActivity() == null) {
                return;
            }
            activity = fragment.getActivity();
        } else {
            return;
        }

        if (TextUtils.isEmpty(spm) || null == tipDataList || !tipDataList.containsKey(spm)) {
            return;
        }
        if (!emergencyTipEnable) {
            return;
        }
        RootEmergencyTip.EmergencyTip2 tip = tipDataList.get(spm);
        // ONLY_ONE tips are hidden once they have been closed; tips with any other showType appear
        // on every creation.
        if (RootEmergencyTip.ONLY_ONE.equals(tip.renderDataJson.showType) && !canShow(tip)) {
            return;
        }
        // Pages implementing EmergencyTipInterface render the tip themselves; no banner is added
        // to the decor view for them.
        if (obj instanceof EmergencyTipInterface) {
            EmergencyTipInterface emergencyTipInterface = (EmergencyTipInterface) obj;
            emergencyTipInterface.addEmergencyTip(tip);
        } else {
            addTipViewInDecorView(obj, activity, tip);
        }
    }

    private void addTipViewInDecorView(final Object obj, final Activity activity, final RootEmergencyTip.EmergencyTip2 tip) {
        View view = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup decorView = (ViewGroup) view;
        final View tipView = createTipView(decorView, activity, tip);
        // A fragment's banner sits in the activity's decor view, not in the fragment, so a
        // pre-draw listener shows or hides it on each frame to follow the fragment. An activity's
        // banner has no listener and stays until closed.
        if (obj instanceof Fragment) {
            //监听页面view是否在显示状态，及创建是否完成
            tipView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    // Once the fragment is destroyed, the listener removes itself and the banner;
                    // returning false skips that frame.
                    if (((Fragment) obj).getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        tipView.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (tipView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) tipView.getParent()).removeView(tipView);
                        }
                        return false;
                    }
                    View view = ((Fragment) obj).getView();
                    //view不为空，view可见且attach到window上时，才显示行前提示
                    boolean attachedToWindow = view != null ? (view.getGlobalVisibleRect(aimViewRect) & view.getVisibility() == View.VISIBLE) & ViewCompat.isAttachedToWindow(view) : false;
                    // isEnabled turns false when the close button is pressed, which keeps a closed
                    // banner gone on later frames.
                    if (attachedToWindow && aimViewRect.width() > 0 && tipView.isEnabled()) {
                        tipView.setVisibility(View.VISIBLE);
                        // Moves the banner horizontally to the fragment's on-screen left edge, for
                        // example a fragment on a ViewPager page that is partly scrolled.
                        tipView.setTranslationX(getOffsetLeftOfScreen(view));
                    } else {
                        tipView.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
        }
        decorView.addView(tipView);
    }

    /**
     * One rect shared by every pre-draw listener; it is only a scratch buffer overwritten on each
     * call.
     */
    Rect aimViewRect = new Rect();

    /**
     * Adds left + translationX − scrollX for the view and each ancestor up to the root. Example: a
     * view at left 0 on a page at left 1080 inside a pager scrolled by 1080 gives 0 + 1080 − 1080
     * = 0.
     */
    private int getOffsetLeftOfScreen(View targetView) {
        float offsetLeft = 0;
        while (true) {
            //计算当前View距离父容器距离
            offsetLeft += (targetView.getLeft() + targetView.getTranslationX() - targetView.getScrollX());
            if (targetView.getParent() != null && targetView.getParent() instanceof View) {
                //循环计算父容器直到根View
                targetView = (View) targetView.getParent();
            } else {
                break;
            }
        }

        // The float sum is truncated toward zero.
        return (int) offsetLeft;
    }

    private void registerLifecycle(Application application) {
        AppLifecycleHelper.getInstance(application).registerLifecycleListener(new LifecycleListener() {
            @Override
            public void lifecycleCallback(LifecycleState lifecycleState, Activity activity, Parameter parameter) {
                if (lifecycleState == LifecycleState.OnCreate) {
                    String spm = getSPM(activity);
                    addTipView(spm, activity);
                }
            }

            @Override
            public void lifecycleCallback(LifecycleState lifecycleState, Fragment fragment, Parameter parameter) {
                // Only SPMFragment fragments carry an spm, so other fragments never get a tip.
                if (lifecycleState == LifecycleState.OnCreate && fragment instanceof SPMFragment) {
                    String spm = ((SPMFragment) fragment).spm();
                    addTipView(spm, fragment);
                }
            }
        });
    }

    /**
     * Returns false once the tip has been closed at least once on its page. The page entry is
     * found by page name, then the count by the tip's hashCode widened to long, the same key
     * saveClose writes. A matching entry with a null map gets an empty map in memory as a side
     * effect.
     */
    private boolean canShow(RootEmergencyTip.EmergencyTip2 obj) {
        readShowActionList();
        Map<Long, Integer> openActionIds = null;
        for (OpenAction openAction : openActionList) {
            if (Objects.equal(openAction.pageName, obj.renderDataJson.page)) {
                if (null == openAction.openActionIds) {
                    openAction.openActionIds = new HashMap<>();
                }
                openActionIds = openAction.openActionIds;
                break;
            }
        }
        if (null != openActionIds) {
            Integer times = openActionIds.get((long) obj.hashCode());
            return times == null || times <= 0;
        }
        return true;

    }

    /**
     * Reads the activity's "spm" manifest meta-data; a missing activity or missing meta-data
     * yields "", which addTipView treats as no tip.
     */
    private String getSPM(Activity activity) {
        try {
            ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            if (activityInfo.metaData != null) {
                return activityInfo.metaData.getString("spm");
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return "";
    }

    /**
     * An empty argument falls back to the stored config value. If the result is empty or cannot be
     * parsed as a JSON boolean, the previous value, initially true, is kept.
     */
    private void initEmergencyTipEnable(String newValue) {
        if (TextUtils.isEmpty(newValue)) {
            newValue = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), EMERGENCY_TIP_ENABLE_CONFIG_KEY, String.class);
        }
        try {
            if (!TextUtils.isEmpty(newValue)) {
                emergencyTipEnable = JSON.parseObject(newValue, Boolean.class);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Raises the close count for this tip on its page and persists the whole list. Example: the
     * first close on page "x" stores {pageName:"x", openActionIds:{hash:1}}, and a second close
     * makes the count 2.
     */
    public void saveClose(RootEmergencyTip.EmergencyTip2 tip) {
        readShowActionList();
        Map<Long, Integer> openActionIds = null;
        for (OpenAction openAction : openActionList) {
            if (Objects.equal(openAction.pageName, tip.renderDataJson.page)) {
                if (null == openAction.openActionIds) {
                    openAction.openActionIds = new HashMap<>();
                }
                openActionIds = openAction.openActionIds;
                break;
            }
        }
        Integer times;
        Long key = (long) tip.hashCode();
        if (null != openActionIds) {
            times = openActionIds.get(key);
            if (times == null) {
                times = 0;
            }
            openActionIds.put(key, ++times);
            saveOpenActionList();
        } else {
            // No entry for this page yet, so a new one starts with a count of 1.
            OpenAction openAction = new OpenAction();
            openAction.pageName = tip.renderDataJson.page;
            openAction.openActionIds = new HashMap<>();
            openAction.openActionIds.put(key, 1);
            openActionList.add(openAction);
        }
        saveOpenActionList();
    }

    private View createTipView(final ViewGroup rootView, final Activity activity, final RootEmergencyTip.EmergencyTip2 tip) {
        // Inflated with no parent, so the layout applies no parent params; they are taken from the
        // decor view's first child below.
        final RelativeLayout emergencyTipView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.wdb_common_view_emergency_tip, null);
        ((TextView) emergencyTipView.findViewById(R.id.tv_emergency_des)).setText(tip.renderTitle);
        View emergencyContentView = emergencyTipView.findViewById(R.id.emergency_tip_content);
        emergencyContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转逻辑
                Nav.from(activity).toUri(tip.redirectUrl);
                WDUT.commitClickEvent("tradetip_detail");
            }
        });

        // The arrow only signals that the tip opens a link; the click handler above is set either
        // way.
        if (!TextUtils.isEmpty(tip.redirectUrl)) {
            emergencyContentView.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
        } else {
            emergencyContentView.findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);
        }

        emergencyContentView.findViewById(R.id.iv_emergency_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 关闭逻辑
                emergencyTipView.setVisibility(View.GONE);
                // Disabling, besides hiding, is what the fragment pre-draw listener checks so that
                // it does not make the banner visible again.
                emergencyTipView.setEnabled(false);
                saveClose(tip);
                WDUT.commitClickEvent("tradetip_close");
            }
        });

        ViewGroup.MarginLayoutParams params = null;
        // 布局参数与rootView的第一个子View一致
        if (rootView.getChildAt(0).getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            params = (ViewGroup.MarginLayoutParams) rootView.getChildAt(0).getLayoutParams();
        }
        if (params != null) {
            emergencyTipView.setLayoutParams(params);
        }
        // Both branches pad the top past the status and title bars. The offset in dp goes on top
        // for TOP and on the bottom otherwise. Example: status bar 72px, title 150px and offset
        // 10dp at 3x density give a top padding of 72 + 150 + 30 = 252px.
        if (RootEmergencyTip.TOP.equals(tip.renderDataJson.location)) {
            emergencyTipView.setGravity(Gravity.TOP);
            emergencyTipView.setPadding(0, statusBarHeight + titleHeight + AppUtil.DensityUtil.dip2px(appContext, tip.renderDataJson.offset), 0, 0);
        } else {
            emergencyTipView.setGravity(Gravity.BOTTOM);
            emergencyTipView.setPadding(0, statusBarHeight + titleHeight, 0, AppUtil.DensityUtil.dip2px(appContext, tip.renderDataJson.offset));
        }
        return emergencyTipView;
    }


    /**
     * Creates the SharedPreferences once and parses the stored list only while openActionList is
     * null. A missing or unparsable value gives an empty list, and later calls reuse the in-memory
     * list.
     */
    private void readShowActionList() {
        if (null == sp) {
            sp = appContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
        if (null == openActionList) {
            String infoStr = sp.getString(PREFERENCE_KEY, null);
            if (!TextUtils.isEmpty(infoStr)) {
                try {
                    openActionList = JSON.parseArray(infoStr, OpenAction.class);
                } catch (Exception e) {
                    //nothing
                }
            }
        }
        openActionList = null == openActionList ? new ArrayList<OpenAction>() : openActionList;
    }

    /**
     * Calls readShowActionList first so that sp and the list exist, then writes the whole list;
     * apply writes to disk asynchronously.
     */
    private void saveOpenActionList() {
        readShowActionList();
        sp.edit().putString(PREFERENCE_KEY, JSON.toJSONString(openActionList)).apply();
    }

    /**
     * Stays true until the config supplies a parsable value.
     */
    private boolean emergencyTipEnable = true; // 控制开关

    /**
     * One record per page; fastjson reads and writes the public fields when the list is stored or
     * loaded.
     */
    private static class OpenAction implements Serializable {
        public String pageName;
        public Map<Long, Integer> openActionIds;
    }
}
