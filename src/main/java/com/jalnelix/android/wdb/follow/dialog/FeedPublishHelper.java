/*
 * Runs the checks for starting a feed post: real-name certification, then a publishing ban, then a
 * community convention guide shown at most once a day. After that it either opens the send page
 * directly or starts the media creation flow and picks images before routing there. `publish`
 * returns true when the caller should consider the flow handed off, and false when nothing
 * happened or the certification dialog took over. The stored `tag` and `fromFollow` are merged
 * into the route parameters. Image picking is asynchronous, so in that path routing happens in the
 * `AssetsCallback`.
 */
package com.jalnelix.android.wdb.follow.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.WDMediaAssetType;
import com.jalnelix.android.lib.media.callback.AssetsCallback;
import com.jalnelix.android.lib.media.create.ui.CaptureContainerActivity;
import com.jalnelix.android.lib.media.state.CreativeStateManager;
import com.jalnelix.android.lib.media.util.AssetsUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.follow.activity.FollowSendDynamicActivity;
import com.jalnelix.android.wdb.follow.util.FollowUserConfigManaer;
import com.jalnelix.android.wdb.follow.util.FollowPrefs;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.qualator.configcenter.ConfigCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态流程：实名校验、社区公约引导，再进入创作或发布页
 */
public class FeedPublishHelper {

    private final Context context;
    /**
     * Optional values, set before `publish`, that are added to the route parameters only when
     * non-null.
     */
    private String tag;
    private String fromFollow;

    public FeedPublishHelper(Context context) {
        this.context = context;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setFromFollow(String fromFollow) {
        this.fromFollow = fromFollow;
    }

    /**
     * Returns false only for a null context or when the certification dialog is shown; every other
     * path, including the ban toast and the refusal toasts, returns true.
     */
    boolean publish(Map<String ,String> extraParams) {
        if (context == null) {
            return false;
        }
        // The prompt's own buttons close a `FollowSendDynamicActivity` host, so false here stops
        // the caller from finishing its page as well.
        if (showCertifyPrompt()) {
            return false;
        }
        if (FollowUserConfigManaer.isBlackFeeder(AppUtil.getAppContext())) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), "你已被禁止发布动态");
            return true;
        }
        String value = extraParams != null ? extraParams.get("directPublishPage") : null;
        // Any value other than "0" selects the direct page: "1" gives true, "0" gives false, and
        // an absent key gives false.
        boolean isDirectPublishPage = value != null ? !value.equals("0") : false;

        // `params` is a copy taken now, so the later `createSame` entry written into `extraParams`
        // reaches `addAssets` but never the route parameters.
        HashMap<String, String> params = new HashMap<>(3);
        if (extraParams != null) {
            params.putAll(extraParams);
        }
        if (tag != null) {
            params.put("tag", tag);
        }
        if (fromFollow != null) {
            params.put("fromFollow", fromFollow);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(new Date(System.currentTimeMillis()));
        // The guide shows at most once a day because the stored value is compared with today's
        // "yyyy-MM-dd" string and is set to that string when the guide is shown.
        String guideRiskDate = FollowPrefs.getString4(AppUtil.getAppContext(), "convention_guide_risk");

        //引导开关仍开启或需要风险提示，且今天还未展示过社区公约引导
        if ((FollowPrefs.getBoolean5(AppUtil.getAppContext(), "convention_guide", true) || FollowUserConfigManaer.showRiskTips(AppUtil.getAppContext())) && !TextUtils.equals(guideRiskDate, today)) {
            // The remote `publishConfig` decides whether the guide actually appears; a missing map
            // or key falls to the `else` branch, which only records that the switch was off.
            Map map = ConfigCenter.getInstance().getConfigSync(context, "publishConfig", Map.class);
            if (map!=null && map.containsKey("publish_guide") && (Boolean) map.get("publish_guide")) {
                // Both preferences are written before routing: the first turns the guide flag off,
                // and the date write stops it from showing again today.
                FollowPrefs.putBooleanSync(AppUtil.getAppContext(), "convention_guide", false);
                FollowPrefs.putStringSync(AppUtil.getAppContext(), "convention_guide_risk", today);
                params.put("transparent", "1");
                params.put("transitionType", "3");
                params.put("animated", "false");
                RouteUtils.route(context, RouteUtils.getRouteURL("dynamic/community_convention_guide", params));
                NullMap<String, Object> trackParams = new NullMap<>(1);
                trackParams.put("convention_guide_switch", true);
                WDUT.trackClickEvent("convention_guide", trackParams);
                // When the guide is shown, publishing stops here; neither the creation flow nor
                // the send page is opened.
                return true;
            } else {
                NullMap<String, Object> trackParams = new NullMap<>(1);
                trackParams.put("convention_guide_switch", false);
                WDUT.trackClickEvent("convention_guide", trackParams);
            }
        }
        CreativeFacade facade = CreativeFacade.getInstance();
        CreativeConfig creativeConfig = facade.createBusinessConfig();
        creativeConfig.setMakeCompress(true);

        if (isDirectPublishPage) {//不进入编辑页,直接进入发布页
            int state = CreativeStateManager.getInstance().getCreativeState().stateInt();
            // In this state only a toast is shown, and `publish` still returns true.
            if (state == 5) {//处于上传资源中
                ToastManager.appDefaultToast(context, "你有正在上传的作品，请发布完成后再继续发布");
            } else {
                routeToSend(params, facade);
            }
        } else {
            // A false result means another creation flow is still running; only the toast at the
            // end of this branch follows.
            boolean startCreateFlowResult = facade.startCreateFlow(creativeConfig, extraParams);
            if (startCreateFlowResult) {
                if (extraParams != null) {
                    try {
                        String type = extraParams.get("type");
                        String id = extraParams.get("id");
                        // The `createSame` JSON is built only when both `type` and `id` are
                        // non-empty; a null `sceneType` is left out, because `JSONObject.put` with
                        // a null value removes the key.
                        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id) ) {
                            JSONObject createMessage = new JSONObject();
                            createMessage.put("type", type);
                            createMessage.put("id", id);
                            try {
                                String sceneType = extraParams.get("sceneType");
                                createMessage.put("sceneType", sceneType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            extraParams.put("createSame", createMessage.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // `withEdit` counts as set for "1" or for "true" in any letter case. With
                // `addMediaList` absent, images are always picked. With `addMediaList` present,
                // images are picked only when `withEdit` is set, for example "1"; otherwise, for
                // example with no `withEdit`, the flow goes straight to the send page.
                boolean isWithEditAndAddMedia = (params.get("withEdit") != null && (Boolean.valueOf(params.get("withEdit")) || TextUtils.equals(params.get("withEdit"), "1")) && params.get("addMediaList") != null);
                boolean isAddMedia = params.get("addMediaList") == null;
                if (isWithEditAndAddMedia || isAddMedia) {
                    addAssetsAndRoute(facade, params, extraParams);
                } else {
                    routeToSend(params, facade);
                }
            } else {
                ToastManager.appDefaultToast(context, "你有正在创作的作品，请发布完成后再继续创作");
            }
        }
        return true;
    }

    /**
     * Serializes the creation flow's current result into `mediaList`; a failure here is swallowed
     * and the route still happens without that key.
     */
    private void routeToSend(Map<String, String> params, CreativeFacade facade) {
        try {
            params.put("mediaList", JSON.toJSONString(AssetsUtils.covertAssetList(context, facade.getResult())));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        CaptureContainerActivity.finishSelf(context);
        // A `circleId` parameter selects the assemble-content send page; otherwise the feed media
        // send page is used.
        if (params != null && params.get("circleId") != null)
            RouteUtils.route(Globals.getApplication().getApplicationContext(), RouteUtils.getRouteURL("dynamic/assemble_content_send", params));
        else
            RouteUtils.route(Globals.getApplication().getApplicationContext(), RouteUtils.getRouteURL("dynamic/feed_media_send", params));
    }

    /**
     * Opens image selection; on a result the chosen assets become `mediaList` and the same
     * `circleId` rule picks the send page.
     */
    private void addAssetsAndRoute(final CreativeFacade facade, final HashMap<String, String> params, Map extraParams) {
        facade.addAssets(context, WDMediaAssetType.IMAGE, extraParams, new AssetsCallback() {
            @Override
            public void onResult(List<AssetInterface> assets) {
                params.put("mediaList", JSON.toJSONString(AssetsUtils.covertAssetList(context, assets)));
                if (params != null && params.get("circleId") != null)
                    RouteUtils.route(Globals.getApplication().getApplicationContext(), RouteUtils.getRouteURL("dynamic/assemble_content_send", params));
                else
                    RouteUtils.route(Globals.getApplication().getApplicationContext(), RouteUtils.getRouteURL("dynamic/feed_media_send", params));
            }

            @Override
            public void onFailed(int reason, String message) {
                // On failure or cancel, a `FollowSendDynamicActivity` host is closed and the
                // creation flow is ended.
                if (context instanceof FollowSendDynamicActivity) {
                    ((FollowSendDynamicActivity) context).finish();
                }
                facade.finishCreateFlow();
            }

            @Override
            public void onCancel() {
                if (context instanceof FollowSendDynamicActivity) {
                    ((FollowSendDynamicActivity) context).finish();
                }
                facade.finishCreateFlow();
            }
        });
    }

    /**
     * Returns true when the user is not certified and the dialog has been shown; both of its
     * buttons close a `FollowSendDynamicActivity` host, and the certify button first opens the
     * certification URL.
     */
    private boolean showCertifyPrompt() {
        if (!FollowUserConfigManaer.isRealCertify(AppUtil.getAppContext())) {
            WDUT.trackClickEvent("popup_identify_up");
            CommonDialog.newInstance()
                    .setTitleText("提示")
                    .setBodyText("为了保障买卖家权益，发布图片、文字、视频等内容需要进行实名认证")
                    .setLeftButtonText("暂不")
                    .setCommonButtonText("实名认证")
                    .setCommonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WDUT.commitClickEvent("popup_identify_identify");
                            Nav.from(AppUtil.getAppContext())
                                    .toUri(FollowUserConfigManaer.getRealCertifyUrl(AppUtil.getAppContext()));
                            if (context instanceof FollowSendDynamicActivity) {
                                ((FollowSendDynamicActivity) context).finish();
                            }
                        }
                    })
                    .setLeftBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WDUT.commitClickEvent("popup_identify_cancel");
                            if (context instanceof FollowSendDynamicActivity) {
                                ((FollowSendDynamicActivity) context).finish();
                            }
                        }
                    })
                    .showDialog(context);
            return true;
        }
        return false;
    }
}
