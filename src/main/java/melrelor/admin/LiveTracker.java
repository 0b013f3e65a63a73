/*
 * Builds analytics payloads for a live room and hands them to WDUT as page properties, exposures,
 * click events or one generic event. Many methods read the current index data from a
 * LiveRoomState, either the one passed in or the shared getInstance(), and return without
 * reporting when that state, its index value or its live info is null. Many payloads carry a
 * status code derived from getLiveNewStatus() by the same four-way mapping, plus shop, live and
 * replay fields. A timestamp kept in the shared LiveRoomState links trackItemDetailSwitchClick,
 * which sets it, to trackBackToLiveClick and trackFullReplaySwitchClick, which report the elapsed
 * time and clear it. The static methods need no instance; getInstance() serves report(), the
 * single instance method.
 */
package melrelor.admin;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.melrelor.bean.model.IntentModel;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveGoodsBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveIndexBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields besides INSTANCE; each method builds a new map per call, so payloads are never
 * shared between reports, and lasting state such as the timestamp or the share flag lives in
 * LiveRoomState or its IntentModel.
 */
public class LiveTracker {
    /**
     * Attaches liveId as the fragment's page property; unlike trackLivePageEntry it reads nothing
     * from LiveRoomState.
     */
    public static void addLiveIdProperty(Fragment fragment, String liveId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveId", liveId);
        WDUT.appendPageProperty(fragment, map);
    }

    /**
     * 入场事件
     */
    public static void trackLivePageEntry(Fragment fragment) {
        // Reads the shared LiveRoomState rather than a passed one; with no index data yet, none of
        // the three reports below is sent.
        LiveIndexBean data = LiveRoomState.getInstance().getIndexData().getValue();
        if (data == null) {
            return;
        }
        // Shop fields and live fields are added independently, so the page properties may carry
        // shopId alone, the live fields alone, or both.
        NullMap<String, String> map = new NullMap<>(4);
        if (data.getShopInfo() != null) {
            map.put("shopId", data.getShopInfo().getShopId());
        }
        //是否回放
        if (data.getLiveInfo() != null) {
            // liveStatus mirrors isActiveStatus(): true gives "1", false gives "0"; the id is
            // turned into text, e.g. id 42 becomes "42".
            map.put("liveStatus", LiveRoomState.getInstance().isActiveStatus() ? "1" : "0");
            map.put("liveId", String.valueOf(data.getLiveInfo().getId()));
            map.put("liveName", data.getLiveInfo().getLiveTitle());
        }
        WDUT.appendPageProperty(fragment, map);

        // A separate map is used for the exposure so it carries only liveId, not the page
        // properties set just above; without live info it goes out empty.
        HashMap<String, String> hashMap = new HashMap<>();
        if (data.getLiveInfo() != null) {
            hashMap.put("liveId", String.valueOf(data.getLiveInfo().getId()));
        }
        WDUT.trackExposure("livePage", hashMap);

        // The args map stays empty when live info is missing, while the event id and arg1 are
        // still sent.
        Map<String, Object> extension = new HashMap<>();
        if (data.getLiveInfo() != null) {
            extension.put("platform", data.getLiveInfo().getPlatform());
        }
        WDUT.trackEvent(new UTEventInfo.Builder().setEventId(9999).setArgs(extension).setArg1("pullFlowShow").build());
    }

    public static void trackLiveExposure(LiveRoomState liveRoomState, View view, String bizAreaId) {
        // Reports when the view is visible; a non-null view that is hidden or gone fails both this
        // test and the null test below, so it reports nothing.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null && view != null && view.getVisibility() == View.VISIBLE) {
            HashMap<String, String> paramsMap = new HashMap<>();
            // shopId is filled from getPageUrl() and liveId from getWfr(), the pattern the
            // room-based methods in this class follow.
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            WDUT.trackExposure(paramsMap, "livePage", bizAreaId);
        }
        // Same payload as the visible branch, for callers that have no view to check; the two
        // branches exclude each other, so one call sends at most one exposure.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null && view == null) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            WDUT.trackExposure(paramsMap, "livePage", bizAreaId);
        }
    }

    public static void trackLiveClick(LiveRoomState liveRoomState, String controlNameKey) {
        // The guard requires live info but not shop info, unlike trackFollowClick; the event name
        // is the caller's controlNameKey, so this one payload serves any control, and
        // trackRoomEvent, trackClick and trackAction reuse it.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            WDUT.trackClickEvent(controlNameKey, paramsMap);
        }
    }

    public static void trackLiveModuleExposure(LiveRoomState liveRoomState, String moudleControl) {
        // Like trackLiveExposure without the view check; moudleControl is passed as the area id
        // under livePage, and trackRoomExpose delegates here.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            WDUT.trackExposure(paramsMap, "livePage", moudleControl);
        }
    }

    /**
     * 关注
     */
    public static void trackFollowClick(LiveRoomState liveRoomState) {
        // Requires shop info as well as live info, though shopId itself is read from getPageUrl()
        // and not from that shop info.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getShopInfo() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            // actionName and followType are fixed values marking a follow action;
            // trackCouponClick, trackRankTabClick and trackFollowButtonClick send the same pair.
            paramsMap.put("actionName", "go_follow");
            paramsMap.put("followType", "1");

            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            // getLiveNewStatus() is mapped to a text code: 200 gives "0", 100 gives "1", 300 gives
            // "2", anything else "-1"; e.g. status 300 reports "2". The same ladder is repeated in
            // many methods below, so a new status has to be added to each copy.
            String param;
            if (status == 200) {
                param = "0";
            } else if (status == 100) {
                param = "1";
            } else if (status == 300) {
                param = "2";
            } else {
                param = "-1";
            }
            paramsMap.put("status", param);
            // is_replay is taken from isActiveStatus(), the same flag trackLivePageEntry sends as
            // liveStatus.
            paramsMap.put("is_replay", liveRoomState.isActiveStatus() ? "1" : "0");

            WDUT.trackClickEvent("follow", paramsMap);
        }
    }

    /**
     * 店铺头像点击
     */
    public static void trackShopHeadClick(LiveRoomState liveRoomState) {
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getShopInfo() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            // Same payload as trackFollowClick minus the follow action fields, sent under
            // shopHead.
            int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());

            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            String param;
            if (status == 200) {
                param = "0";
            } else if (status == 100) {
                param = "1";
            } else if (status == 300) {
                param = "2";
            } else {
                param = "-1";
            }
            paramsMap.put("status", param);
            paramsMap.put("is_replay", liveRoomState.isActiveStatus() ? "1" : "0");

            WDUT.trackClickEvent("shopHead", paramsMap);
        }
    }

    /**
     * 商品图标
     */
    public static void trackItemIconClick(LiveRoomState liveRoomState) {
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getShopInfo() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            // Same payload as trackShopHeadClick, sent under itemIcon; trackGoodsListClick
            // delegates here.
            int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());

            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            String param;
            if (status == 200) {
                param = "0";
            } else if (status == 100) {
                param = "1";
            } else if (status == 300) {
                param = "2";
            } else {
                param = "-1";
            }
            paramsMap.put("status", param);
            paramsMap.put("is_replay", liveRoomState.isActiveStatus() ? "1" : "0");

            WDUT.trackClickEvent("itemIcon", paramsMap);
        }
    }

    /**
     * 商品点击
     */
    public static void trackGoodsClick(LiveGoodsBean goodsBean) {
        // No guard: goodsBean must not be null, and every value, including status and is_replay,
        // comes from the bean rather than from LiveRoomState.
        NullMap<String, Object> paramsMap = new NullMap<>();
        paramsMap.put("shopId", goodsBean.getShopId());
        paramsMap.put("liveId", goodsBean.getLiveId());
        paramsMap.put("liveName", goodsBean.getLiveName());
        paramsMap.put("status", goodsBean.getLiveStatus());
        paramsMap.put("itemId", goodsBean.getItemId());
        paramsMap.put("is_replay", goodsBean.getIsReplay());
        WDUT.trackClickEvent("itemClick", paramsMap);
    }

    /**
     * 分享
     */
    public static void trackShareClick(LiveRoomState liveRoomState, String shareClickTag) {
        // Requires only live info; the event name comes from shareClickTag.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            // share_click is sent as the fixed text "0/1/2" on every call.
            paramsMap.put("share_click", "0/1/2");

            // spreadType is "1" when isLiked() is true, else "0"; trackSpreadClick and
            // trackEarnExposure derive it the same way.
            paramsMap.put("spreadType", liveRoomState.isLiked() ? "1" : "0");
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            String param;
            if (status == 200) {
                param = "0";
            } else if (status == 100) {
                param = "1";
            } else if (status == 300) {
                param = "2";
            } else {
                param = "-1";
            }
            paramsMap.put("status", param);
            paramsMap.put("is_replay", liveRoomState.isActiveStatus() ? "1" : "0");

            WDUT.trackClickEvent(shareClickTag, paramsMap);
        }
    }

    public static void trackShareChannelClick(LiveRoomState liveRoomState, String controlNameKey, String shareChannel) {
        // Only shopId, liveId, liveName and the chosen shareChannel are sent; no status code or
        // replay flag.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            paramsMap.put("shareChannel", shareChannel);
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            WDUT.trackClickEvent(controlNameKey, paramsMap);
        }
    }

    //分享状态
    public static void trackShareStatusClick(LiveRoomState liveRoomState, String shareCondition) {
        // Like trackShareClick but without spreadType and is_replay; the event name is
        // shareCondition.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            paramsMap.put("share_click", "0/1/2");
            String param;
            if (status == 200) {
                param = "0";
            } else if (status == 100) {
                param = "1";
            } else if (status == 300) {
                param = "2";
            } else {
                param = "-1";
            }
            paramsMap.put("status", param);
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            WDUT.trackClickEvent(shareCondition, paramsMap);
        }
    }

    //加粉描述
    public static void trackSpreadClick(LiveRoomState liveRoomState, String spreadType) {
        // The spreadType argument names the event, while the spreadType field is computed from
        // isLiked(), so the two carry unrelated values.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            paramsMap.put("spreadType", liveRoomState.isLiked() ? "1" : "0");
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            WDUT.trackClickEvent(spreadType, paramsMap);
        }
    }

    //加粉描述
    public static void trackEarnExposure(LiveRoomState liveRoomState, View view) {
        // Fires only when the view is visible; the view is dereferenced, so callers must pass a
        // non-null one, unlike trackLiveExposure.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null && view.getVisibility() == View.VISIBLE) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            paramsMap.put("spreadType", liveRoomState.isLiked() ? "1" : "0");
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            WDUT.trackExposure(paramsMap, "livePage", "earn");
        }
    }

    public static void trackCouponEntryExposure(LiveRoomState liveRoomState) {
        // Exposure of the coupon entry under the area to_coupon, with the same status mapping as
        // the click methods.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            String param;
            if (status == 200) {
                param = "0";
            } else if (status == 100) {
                param = "1";
            } else if (status == 300) {
                param = "2";
            } else {
                param = "-1";
            }
            paramsMap.put("status", param);

            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            WDUT.trackExposure(paramsMap, "livePage", "to_coupon");
        }
    }

    public static void trackCouponExposure(LiveRoomState liveRoomState, boolean toCoupon, boolean hasCoupon) {
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            String param;
            if (status == 200) {
                param = "0";
            } else if (status == 100) {
                param = "1";
            } else if (status == 300) {
                param = "2";
            } else {
                param = "-1";
            }
            paramsMap.put("status", param);
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            // Both flags become "1" or "0": hasCoupon goes to myCoupon and toCoupon to toCoupon,
            // e.g. toCoupon true with hasCoupon false sends toCoupon "1" and myCoupon "0".
            paramsMap.put("myCoupon", hasCoupon ? "1" : "0");
            paramsMap.put("toCoupon", toCoupon ? "1" : "0");
            WDUT.trackExposure(paramsMap, "livePage", "coupon");
        }
    }

    public static void trackStatusClick(LiveRoomState liveRoomState, String controlNameKey) {
        // Generic click with the status code but no replay flag; controlNameKey picks the event
        // name.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            String param;
            if (status == 200) {
                param = "0";
            } else if (status == 100) {
                param = "1";
            } else if (status == 300) {
                param = "2";
            } else {
                param = "-1";
            }
            paramsMap.put("status", param);
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            WDUT.trackClickEvent(controlNameKey, paramsMap);
        }
    }

    public static void trackLiveShare(Fragment fragment, LiveRoomState liveRoomState) {
        // Sends the room exposure under live_stream and then appends the same map as page
        // properties, so both carry the share_uid chosen below.
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            // liveStatus and is_replay are both taken from isActiveStatus(), so they always hold
            // the same value in this payload.
            paramsMap.put("liveStatus", liveRoomState.isActiveStatus() ? "1" : "0");
            String param;
            if (status == 200) {
                param = "0";
            } else if (status == 100) {
                param = "1";
            } else if (status == 300) {
                param = "2";
            } else {
                param = "-1";
            }

            paramsMap.put("status", param);
            paramsMap.put("is_replay", liveRoomState.isActiveStatus() ? "1" : "0");
            // The intent model comes from the shared instance even though liveRoomState is passed
            // in.
            IntentModel intentModel = LiveRoomState.getInstance().getIntentModel();
            if (intentModel != null) {
                // share_uid carries the model's duid only on a call whose wdId matches getWfr()
                // while the reported flag is unset; setShareReported(true) then makes later calls
                // send an empty share_uid for as long as the flag stays set.
                if (intentModel.getWdId().equals(liveRoomState.getWfr()) && !intentModel.isShareReported()) {
                    paramsMap.put("share_uid", intentModel.getDuid());
                    intentModel.setShareReported(true);
                } else {
                    // An empty value rather than a missing key, so share_uid is present on every
                    // report from this method.
                    paramsMap.put("share_uid", "");
                }
            } else {
                paramsMap.put("share_uid", "");
            }

            WDUT.trackExposure("live_stream", paramsMap);
            WDUT.appendPageProperty(fragment, paramsMap);
        }
    }

    public static void trackBannerClick(LiveRoomState liveRoomState, String bannerUrl, int pos) {
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("url", bannerUrl);
            // position is the banner index as text, e.g. pos 3 sends "3"; url is the banner link
            // as passed in.
            paramsMap.put("position", pos + "");
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());
            String param;
            if (status == 200) {
                param = "0";
            } else if (status == 100) {
                param = "1";
            } else if (status == 300) {
                param = "2";
            } else {
                param = "-1";
            }
            paramsMap.put("status", param);
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            paramsMap.put("is_replay", liveRoomState.isActiveStatus() ? "1" : "0");
            WDUT.trackClickEvent("banner", paramsMap);
        }
    }

    public static void trackSlideClick(LiveRoomState liveRoomState, int slideType) {
        // The guards check the shared instance, while status, liveId and is_replay below are read
        // from the liveRoomState argument.
        if (LiveRoomState.getInstance().getIndexData() == null) {
            return;
        }
        if (LiveRoomState.getInstance().getIndexData().getValue() == null) {
            return;
        }
        if (LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo() == null) {
            return;
        }
        // Only rooms whose getOfficialRec() is 1 report a slide; any other value returns without
        // reporting.
        if (LiveRoomState.getInstance().getIndexData().getValue().getLiveInfo().getOfficialRec() != 1) {
            return;
        }
        int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
        NullMap<String, Object> paramsMap = new NullMap<>();
        // slideType is sent as its decimal text, e.g. 1 becomes "1".
        paramsMap.put("slideType", slideType + "");
        paramsMap.put("liveId", liveRoomState.getWfr());
        String param;
        if (status == 200) {
            param = "0";
        } else if (status == 100) {
            param = "1";
        } else if (status == 300) {
            param = "2";
        } else {
            param = "-1";
        }
        paramsMap.put("status", param);
        paramsMap.put("is_replay", liveRoomState.isActiveStatus() ? "1" : "0");
        WDUT.trackClickEvent("slide", paramsMap);
    }

    public static void trackPositionExposure(LiveRoomState liveRoomState, String controlName, int pos) {
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            // pos + "" turns the index into text, e.g. 0 becomes "0", because this map holds only
            // String values.
            paramsMap.put("position", pos + "");
            paramsMap.put("liveId", liveRoomState.getWfr());
            paramsMap.put("is_replay", liveRoomState.isActiveStatus() ? "1" : "0");
            String param;
            if (status == 200) {
                param = "0";
            } else if (status == 100) {
                param = "1";
            } else if (status == 300) {
                param = "2";
            } else {
                param = "-1";
            }
            paramsMap.put("status", param);
            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            // controlName takes the place other exposures give to "livePage", and the area id is
            // empty.
            WDUT.trackExposure(paramsMap, controlName, "");
        }
    }

    public static void trackRankClick(String controlName, String rankName) {
        // Needs no room state: only rankName is sent, under the caller's controlName.
        NullMap<String, Object> paramsMap = new NullMap<>();
        paramsMap.put("rankName", rankName);
        WDUT.trackClickEvent(controlName, paramsMap);
    }

    public static void trackRankEntryClick(LiveRoomState liveRoomState, String rankName) {
        if (liveRoomState != null) {
            // Unlike trackRankClick, the event name is fixed to toRank and liveId is added from
            // the room.
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("rankName", rankName);
            paramsMap.put("liveId", liveRoomState.getWfr());
            WDUT.trackClickEvent("toRank", paramsMap);
        }
    }

    public static void trackRankTabClick(LiveRoomState liveRoomState, String controlName, String rankName, String tabName, boolean isMain, String shopId) {
        if (liveRoomState != null) {
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("rankName", rankName);
            paramsMap.put("tabName", tabName);
            // isMain is stored as a Boolean object, not as "1" or "0" text.
            paramsMap.put("isMain", isMain);
            // controlName must not be null; only recommendFollow adds the follow action fields,
            // while shopId from the argument is sent in both branches.
            if (controlName.equals("recommendFollow")) {
                paramsMap.put("actionName", "go_follow");
                paramsMap.put("followType", "1");
                paramsMap.put("shopId", shopId);
            } else {
                paramsMap.put("shopId", shopId);
            }

            WDUT.trackClickEvent(controlName, paramsMap);
        }
    }

    public static void trackTabClick(String rankName, String tabName) {
        // Same shape as trackRankClick plus a tab name, always under the tab event.
        NullMap<String, Object> paramsMap = new NullMap<>();
        paramsMap.put("rankName", rankName);
        paramsMap.put("tabName", tabName);
        WDUT.trackClickEvent("tab", paramsMap);
    }

    public static void trackRankExposure(LiveRoomState liveRoomState) {
        if (liveRoomState != null) {
            HashMap<String, String> paramsMap = new HashMap<>();
            // rankName is read from getSourceFrom() rather than passed in.
            paramsMap.put("rankName", liveRoomState.getSourceFrom());
            WDUT.trackExposure(paramsMap, "livePage", "rankLayer");
        }
    }

    //点击优惠券
    public static void trackCouponClick(LiveRoomState liveRoomState, int type) {
        if (liveRoomState != null && liveRoomState.getIndexData().getValue() != null && liveRoomState.getIndexData().getValue().getShopInfo() != null && liveRoomState.getIndexData().getValue().getLiveInfo() != null) {
            int status = liveRoomState.getIndexData().getValue().getLiveInfo().getLiveNewStatus();
            NullMap<String, Object> paramsMap = new NullMap<>();
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            paramsMap.put("liveId", liveRoomState.getWfr());

            paramsMap.put("liveName", liveRoomState.getIndexData().getValue().getLiveInfo().getLiveTitle());
            String param;
            if (status == 200) {
                param = "0";
            } else if (status == 100) {
                param = "1";
            } else if (status == 300) {
                param = "2";
            } else {
                param = "-1";
            }
            paramsMap.put("status", param);
            // type is stored as an int; the value 1 also marks the click as a follow action with
            // the same fields trackFollowClick sends.
            paramsMap.put("type", type);
            if (type == 1) {
                paramsMap.put("actionName", "go_follow");
                paramsMap.put("followType", "1");
            }

            WDUT.trackClickEvent("get_coupon", paramsMap);
        }
    }

    //抽奖
    public static void trackLotteryClick(LiveRoomState liveRoomState, String logName) {
        if (liveRoomState != null) {
            NullMap<String, Object> paramsMap = new NullMap<>();
            // liveId is attached only for the toLottery event; any other logName is sent with no
            // parameters.
            if ("toLottery".equals(logName)) {
                paramsMap.put("liveId", liveRoomState.getWfr());
            }
            WDUT.trackClickEvent(logName, paramsMap);
        }
    }

    public static void trackFollowButtonClick(LiveRoomState liveRoomState, String logName) {
        if (liveRoomState != null) {
            NullMap<String, Object> paramsMap = new NullMap<>();
            // Sends only the follow action fields and shopId, under whatever logName the caller
            // gives.
            paramsMap.put("actionName", "go_follow");
            paramsMap.put("followType", "1");
            paramsMap.put("shopId", liveRoomState.getPageUrl());
            WDUT.trackClickEvent(logName, paramsMap);
        }
    }

    public static void trackLotteryExposure(LiveRoomState liveRoomState, String logName) {
        if (liveRoomState != null) {
            HashMap<String, String> params = new HashMap<>();
            // Mirrors trackLotteryClick as an exposure, with logName as the area id under
            // livePage.
            if ("toLottery".equals(logName)) {
                params.put("liveId", liveRoomState.getWfr());
            }
            WDUT.trackExposure(params, "livePage", logName);
        }
    }

    public static void trackRedBagClick(LiveRoomState liveRoomState, String logName, int type, int getType, int followType) {
        if (liveRoomState != null) {
            NullMap<String, Object> paramsMap = new NullMap<>();

            // Only bagFollow and getRedBag add fields: bagFollow sends type, getRedBag sends
            // getType and followType; other names go out with no parameters, and the unused int
            // arguments are dropped.
            if ("bagFollow".equals(logName)) {
                paramsMap.put("type", type);
            } else if ("getRedBag".equals(logName)) {
                paramsMap.put("getType", getType);
                paramsMap.put("followType", followType);
            }
            WDUT.trackClickEvent(logName, paramsMap);
        }
    }

    /**
     * 监听曝光事件
     *
     * @param liveAreaId 区域埋点ID
     */
    public static void trackPageExposure(String liveAreaId) {
        // Reports only once loading has finished, i.e. when getLoadingData().getValue() is false;
        // several methods below use the same guard, and pageExpose delegates here.
        if (LiveRoomState.getInstance() != null && !LiveRoomState.getInstance().getLoadingData().getValue()) {
            WDUT.trackExposure(new HashMap<String, String>(), "livePage", liveAreaId);
        }
    }

    public static void trackTopCommentExposure() {
        if (LiveRoomState.getInstance() != null && !LiveRoomState.getInstance().getLoadingData().getValue()) {
            WDUT.trackExposure(new HashMap<String, String>(), "livePage", "topComment");
        }
    }

    public static void trackBackToLiveClick(int clickPosition) {
        // The start time is written by trackItemDetailSwitchClick; a value of 0 means none is
        // pending, so nothing is reported.
        long start = LiveRoomState.getInstance().getLastTimestamp();
        if (start > 0) {
            long end = System.currentTimeMillis();
            // Elapsed milliseconds, e.g. a start of 10000 and a click at 13500 give a duration of
            // 3500.
            long duration = end - start;
            // Clearing the timestamp before reporting means a second click, or a later
            // trackFullReplaySwitchClick, finds 0 and sends nothing until the next switch click
            // sets it again.
            LiveRoomState.getInstance().setLastTimestamp(0);
            if (LiveRoomState.getInstance() != null) {
                HashMap<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("clickPosition", clickPosition);
                paramsMap.put("duration", duration);
                WDUT.trackClickEvent("backToLive", paramsMap);
            }
        }
    }

    public static void trackFullReplaySwitchClick(int clickPosition) {
        // Shares the timestamp with trackBackToLiveClick, so whichever of the two runs first after
        // a switch consumes it and reports the duration.
        long start = LiveRoomState.getInstance().getLastTimestamp();
        if (start > 0) {
            long end = System.currentTimeMillis();
            long duration = end - start;
            LiveRoomState.getInstance().setLastTimestamp(0);
            if (LiveRoomState.getInstance() != null) {
                HashMap<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("clickPosition", clickPosition);
                paramsMap.put("duration", duration);
                WDUT.trackClickEvent("switchFullReplay", paramsMap);
            }
        }
    }

    public static void trackItemDetailSwitchClick() {
        if (LiveRoomState.getInstance() != null) {
            // Stores the start time that trackBackToLiveClick or trackFullReplaySwitchClick later
            // turns into a duration; calling this again before either of them runs moves the start
            // forward.
            LiveRoomState.getInstance().setLastTimestamp(System.currentTimeMillis());
            WDUT.trackClickEvent("switchItemDetail", new HashMap());
        }
    }

    public static void trackItemDetailCardClick(String itemId) {
        // Click counterpart of trackItemDetailCardExposure; itemId is sent as given.
        if (LiveRoomState.getInstance() != null && !LiveRoomState.getInstance().getLoadingData().getValue()) {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("itemId", itemId);
            WDUT.trackClickEvent("itemDetailCard", paramsMap);
        }
    }

    public static void trackWatchItemDetailClick(String itemId) {
        if (LiveRoomState.getInstance() != null && !LiveRoomState.getInstance().getLoadingData().getValue()) {
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("itemId", itemId);
            WDUT.trackClickEvent("watchItemDetail", paramsMap);
        }
    }

    public static void trackProgressBarClick() {
        if (LiveRoomState.getInstance() != null && !LiveRoomState.getInstance().getLoadingData().getValue()) {
            WDUT.trackClickEvent("progressBar", new HashMap());
        }
    }

    public static void trackFullReplayExposure() {
        // Exposure of the control whose click trackFullReplaySwitchClick reports, under the same
        // switchFullReplay name.
        if (LiveRoomState.getInstance() != null && !LiveRoomState.getInstance().getLoadingData().getValue()) {
            WDUT.trackExposure(new HashMap<String, String>(), "livePage", "switchFullReplay");
        }
    }

    public static void trackItemDetailSwitchExposure() {
        // Exposure of the control whose click trackItemDetailSwitchClick reports, under the same
        // switchItemDetail name.
        if (LiveRoomState.getInstance() != null && !LiveRoomState.getInstance().getLoadingData().getValue()) {
            WDUT.trackExposure(new HashMap<String, String>(), "livePage", "switchItemDetail");
        }
    }

    public static void trackWatchItemDetailExposure(String itemId) {
        if (LiveRoomState.getInstance() != null && !LiveRoomState.getInstance().getLoadingData().getValue()) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("itemId", itemId);
            WDUT.trackExposure(paramsMap, "livePage", "watchItemDetail");
        }
    }

    public static void trackItemDetailCardExposure(String itemId) {
        if (LiveRoomState.getInstance() != null && !LiveRoomState.getInstance().getLoadingData().getValue()) {
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("itemId", itemId);
            WDUT.trackExposure(paramsMap, "livePage", "itemDetailCard");
        }
    }

    /**
     * A module of the room (1 top, 2 operation area, ...) came into or went out of view.
     */
    public static void onModuleShown(int module) {
        HashMap<String, String> params = new HashMap<>();
        // The module number is turned into text for the exposure map, e.g. 2 becomes "2".
        params.put("module", String.valueOf(module));
        WDUT.trackExposure(params, "livePage", "moduleShown");
    }

    public static void onModuleHidden(int module) {
        HashMap<String, Object> params = new HashMap<>();
        // Unlike onModuleShown, hiding is reported as a click event and module stays an Integer in
        // the map.
        params.put("module", module);
        WDUT.trackClickEvent("moduleHidden", params);
    }

    public static void pageExpose(String areaId) {
        // Alias of trackPageExposure, with the same loading guard.
        trackPageExposure(areaId);
    }

    public static void trackRoomExpose(LiveRoomState liveRoomState, String areaId) {
        // Alias of trackLiveModuleExposure, so areaId becomes the area id under livePage.
        trackLiveModuleExposure(liveRoomState, areaId);
    }

    public static void trackRoomEvent(LiveRoomState liveRoomState, String controlName) {
        // trackRoomEvent, trackClick and trackAction each forward to trackLiveClick with the same
        // arguments, so they send identical payloads.
        trackLiveClick(liveRoomState, controlName);
    }

    public static void trackClick(LiveRoomState liveRoomState, String controlName) {
        trackLiveClick(liveRoomState, controlName);
    }

    public static void trackAction(LiveRoomState liveRoomState, String controlName) {
        trackLiveClick(liveRoomState, controlName);
    }

    public static void trackGoodsListClick(LiveRoomState liveRoomState) {
        trackItemIconClick(liveRoomState);
    }

    /**
     * The goods explain (replay) page was shown, or left: 0 by the back key, 1 by the share.
     */
    public static void trackExplainShow() {
        // Sent with no parameters and no room or loading check.
        WDUT.trackExposure(new HashMap<String, String>(), "livePage", "goodsExplain");
    }

    public static void trackExplainExit(int exitType) {
        HashMap<String, Object> params = new HashMap<>();
        // exitType goes into the map as an Integer without any check, so values beyond those
        // listed above are sent as they are.
        params.put("exitType", exitType);
        WDUT.trackClickEvent("goodsExplainExit", params);
    }

    public static void trackGoodsExposure(String itemId) {
        HashMap<String, String> params = new HashMap<>();
        // No loading or room guard, unlike trackWatchItemDetailExposure; itemId is sent as given.
        params.put("itemId", itemId);
        WDUT.trackExposure(params, "livePage", "goodsItem");
    }

    /**
     * Created when the class loads; none of the static methods use it.
     */
    private static final LiveTracker INSTANCE = new LiveTracker();

    public static LiveTracker getInstance() {
        return INSTANCE;
    }

    /**
     * A goods card's buy button was tapped in the room.
     */
    public void report() {
        HashMap<String, Object> params = new HashMap<>();
        // liveId here comes from getLiveId() on the shared state, not from getWfr() as in the
        // static methods.
        params.put("liveId", LiveRoomState.getInstance().getLiveId());
        WDUT.trackClickEvent("liveGoodsBuy", params);
    }
}
