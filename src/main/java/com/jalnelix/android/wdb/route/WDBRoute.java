/*
 * Static routing facade: each public method turns a page request into a call on RouteUtils,
 * building a route URL from a route name (optionally with a string map of parameters) and passing
 * it with optional integer flags, a Bundle of extras and a request code. A few methods bypass the
 * route table: webviewPost and webviewGet hand a url and Bundle to Nav, notifySetting and openPage
 * start an explicit Activity intent, and activateApp brings a given launcher Activity forward. No
 * state is kept; every method works only on its arguments, and most return the boolean result from
 * RouteUtils.route or Nav. The explicit-intent paths add FLAG_ACTIVITY_NEW_TASK when the context
 * is not an Activity.
 */
package com.jalnelix.android.wdb.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.collection.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.common.dialog.PrecipitationCustomerDialog;
import com.jalnelix.android.wdb.follow.activity.FollowSendDynamicActivity;
import com.jalnelix.android.wdb.my.ui.activity.NotifySettingActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面路由列表
 */
public class WDBRoute {


    /**
     * Brings the app's main launcher Activity forward by starting an intent aimed at mainActCls
     * that looks like a launcher tap (ACTION_MAIN plus CATEGORY_LAUNCHER). The method returns
     * nothing, so callers get no signal of success.
     */
    public static void activateApp(Context context, Class<? extends Activity> mainActCls) {
        /*---------------------------------------唤醒后台Activity----------------------------------------------*/
        Intent mainIntent = new Intent(context, mainActCls);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setAction(Intent.ACTION_MAIN);
        // With FLAG_ACTIVITY_CLEAR_TOP, Android finishes any activities stacked above an existing
        // instance of mainActCls in its task instead of creating a second instance on top.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mainIntent);
    }

    /**
     * 首页
     *
     * @param routeName 路由表中的页面名称
     */
    public static boolean home(Context context, String routeName) {
        // The route name is resolved by RouteUtils.getRouteURL with no parameters, and the boolean
        // from route is returned unchanged, so a false comes straight from the routing layer.
        return RouteUtils.route(context, RouteUtils.getRouteURL(routeName));
    }

    /**
     * 首页
     *
     * @param routeName 路由表中的页面名称
     */
    public static boolean homeTop(Context context, String routeName) {
        // Same target as home; the only difference is that FLAG_ACTIVITY_SINGLE_TOP and
        // FLAG_ACTIVITY_CLEAR_TOP are handed to route as its two integer arguments.
        return RouteUtils.route(context, RouteUtils.getRouteURL(routeName), Intent.FLAG_ACTIVITY_SINGLE_TOP, Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * 搜索店内商品(带有输入结果和结果展示)
     */
    public static boolean searchGoodsResultInShop(Context context, Integer flags, Bundle data) {
        // A null flags picks the shorter overload with only the Bundle; a non-null value goes into
        // the first integer slot of the six-argument form, with the second slot and the request
        // code left null.
        if (flags != null) {
            return RouteUtils.route(context, RouteUtils.getRouteURL("search_product_in_shop"), flags, null, data, null);
        }
        // The Bundle is forwarded as extras in both branches, so the target sees the same data
        // either way.
        return RouteUtils.route(context, RouteUtils.getRouteURL("search_product_in_shop"), data);
    }

    /**
     * 搜索店内商品(带有输入结果和结果展示)
     */
    public static boolean searchGoodsInShop(Context context, Bundle data) {
        // Uses the search_in_shop route, a different name from searchGoodsResultInShop's
        // search_product_in_shop although both share a description.
        return RouteUtils.route(context, RouteUtils.getRouteURL("search_in_shop"), data);
    }

    /**
     * 搜索
     */
    public static boolean searchGoods(Context context, Integer flags, Map<String, String> data) {
        // Only whether flags is null matters: any non-null value selects this branch, which passes
        // FLAG_ACTIVITY_CLEAR_TOP rather than the caller's number; data is handed to getRouteURL
        // in both branches.
        if (flags != null) {
            return RouteUtils.route(context, RouteUtils.getRouteURL("search_goods_result", data), Intent.FLAG_ACTIVITY_CLEAR_TOP, null, null, null);
        }
        return RouteUtils.route(context, RouteUtils.getRouteURL("search_goods_result", data));
    }

    /**
     * 好店首页
     *
     * @param context
     * @return
     */
    public static boolean goodShopDetail(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("good_shop"));
    }

    /**
     * 全部分类商铺
     *
     * @param context
     * @param data
     * @return
     */
    public static boolean allCategoryPage(Context context, Bundle data) {
        // The Bundle goes to the three-argument route as extras, with no flags or request code.
        return RouteUtils.route(context, RouteUtils.getRouteURL("shop_all_goods"), data);
    }

    /**
     * 相关品类商品
     *
     * @param context
     * @param data
     * @return
     */
    public static boolean shopRelateGoods(Context context, Bundle data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("shop_relate_goods"), data);
    }

    /**
     * 相似店铺同类
     *
     * @param context
     * @param data
     * @return
     */
    public static boolean similarityShop(Context context, Bundle data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("similar_shop"), data);
    }

    /**
     * webview
     *
     * @param context
     * @param data    url,只能是http://开头的,否则路由不成功
     * @return
     */
    public static boolean webview(Context context, Map<String, String> data) {
        // The whole map, including its url entry, is handed to getRouteURL for the webview route;
        // nothing in this method inspects the url.
        return RouteUtils.route(context, RouteUtils.getRouteURL("webview", data));
    }

    /**
     * webview Post方式
     *
     * @param context
     * @param url     网页的url
     * @param title   标题
     * @param data    post的键值对
     * @return
     */
    public static boolean webviewPost(Context context, String url, String title, HashMap<String, String> data) {
        // Delegates with null extras, so the target receives a fresh Bundle holding only title and
        // post_params when those are present.
        return webviewPost(context, url, title, data, null);
    }

    /**
     * webview Post方式, carrying the extras of the navigation it replaces
     */
    public static boolean webviewPost(Context context, String url, String title, HashMap<String, String> data, Bundle extras) {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing context or url returns
        // false before any Bundle is built or navigation is tried.
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        // Copying with new Bundle(extras) keeps the caller's Bundle untouched by the puts below;
        // the copy is shallow, so objects stored inside it are shared. A title or post_params key
        // already in extras is overwritten when the matching argument is supplied.
        Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
        // A null or empty title leaves any title already carried in extras in place.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        Integer flags = null;
        if (!(context instanceof Activity)) {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        // Post parameters are stored only when the map has entries; HashMap implements
        // Serializable, so putSerializable accepts it directly.
        if (data != null && !data.isEmpty()) {
            bundle.putSerializable("post_params", data);
        }
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("url", url);
        // Navigation goes through Nav with the url itself as target rather than a route-table
        // name; the boolean returned is Nav's.
        return Nav.from(context).withExtras(bundle).toUri(url);
    }

    /**
     * webview Get方式
     *
     * @param context
     * @param url
     * @param title
     * @param data
     * @return
     */
    public static boolean webviewGet(Context context, String url, String title, HashMap<String, String> data) {
        // Same guard as webviewPost: a null context or a null/empty url returns false before
        // anything else happens.
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        // Unlike webviewPost this always starts from an empty Bundle, so no caller extras can be
        // carried along.
        Bundle bundle = new Bundle();
        Log.e("url......",""+url);
        // isGetRequest is written as true on every call; webviewPost never writes this key.
        bundle.putBoolean("isGetRequest", true);
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        Integer flags = null;
        // Headers are stored whenever the map is non-null, even when it is empty, whereas
        // webviewPost skips an empty map.
        if (data != null) {
            bundle.putSerializable("headers", data);
        }
        if (!(context instanceof Activity)) {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        // Returns Nav's result for the url, with the built Bundle as extras.
        return Nav.from(context).withExtras(bundle).toUri(url);
    }

    /**
     * Opens the dynamic_detail route with data handed to getRouteURL; no extras, flags or request
     * code are passed.
     */
    public static boolean feedDetail(Context context, Map<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("dynamic_detail", data));
    }

    /**
     * 签到的闹钟
     */
    public static void signAlarm(Context context, int requestCode) {
        // Passes requestCode to the three-argument route overload and discards the boolean result,
        // so callers cannot tell whether routing succeeded.
        RouteUtils.route(context, RouteUtils.getRouteURL("checkin"), requestCode);
    }

    /**
     * 优惠券列表
     */
    public static boolean userCoupons(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("my_coupons"));
    }

    /**
     * 系统设置
     */
    public static boolean setting(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("settings"));
    }

    /**
     * 选择标签
     */
    public static boolean selectTags(Context context, Bundle data, Integer requestCode) {
        // Both integer slots stay null, the Bundle goes in as extras and requestCode comes last;
        // the same argument shape is used by the other picker-style methods below that take a
        // Bundle and a request code, such as chooseActivity, selectPic and editNickName.
        return RouteUtils.route(context, RouteUtils.getRouteURL("select_tags"), null, null, data, requestCode);
    }

    /**
     * 选择活动
     * param
     * shopId:店铺ID;
     * originalId: 原活动ID; 服务端通知商家选择的活动ID;
     * EVENT_CODE: 活动ID; 若是新增，则不传;
     * needResult:'1';
     * finishMsgReturn:'0';
     */
    public static boolean chooseActivity(Context context, Bundle data, Integer requestCode) {
        // The keys listed in the javadoc are not checked here, so a Bundle missing shopId or
        // needResult reaches the target page as it is.
        return RouteUtils.route(context, RouteUtils.getRouteURL("choose_activity"), null, null, data, requestCode);
    }

    /**
     * 充值金币
     */
    @Deprecated
    public static boolean rechargeMoney(Context context, Bundle data, Integer requestCode) {
        // @Deprecated only produces compiler warnings at call sites; the route still runs
        // normally.
        return RouteUtils.route(context, RouteUtils.getRouteURL("recharge_money"), null, null, data, requestCode);
    }

    /**
     * 入驻页
     */
    public static boolean shopDetail(Context context, Map<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("shop_detail", data));
    }

    /**
     * fixme new for weex page
     * 城市领券详情页
     */
    public static boolean weexTownDetail(Context context, Map<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("town_detail", data));
    }

    /**
     * fixme new for weex page
     * 商品详情页
     */
    public static boolean goodsDetail(Context context, Map<String, String> data) {
        // Like the other map-based methods, parameters go into the route URL through getRouteURL
        // rather than into a Bundle.
        return RouteUtils.route(context, RouteUtils.getRouteURL("goods_detail", data));
    }

    /**
     * 商家更新返现
     */
    public static boolean shopUpdateDiscount(Context context, Map<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("shop_update", data));
    }

    /**
     * 跳转IM
     */
    public static boolean imChatDetail(Context context, Map<String, String> extras, Integer flags) {
        // The caller's flags go straight into the first integer slot, null included, unlike
        // searchGoodsResultInShop which switches overloads on null.
        return RouteUtils.route(context, RouteUtils.getRouteURL("chat_view", extras), flags, null, null, null);
    }

    /**
     * 跳转IM对话框
     */
    public static boolean imChatDialog(Context context, Map<String, String> extras) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("chat_dialog", extras));
    }

    /**
     * IM消息列表
     */
    public static boolean imChatList(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("chat_list"));
    }

    /**
     * IM聊天历史页面
     */
    public static boolean imChatHistory(Context context, Map<String, String> extras) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("chat_history", extras));
    }

    /**
     * 支付失败回退定位
     */
    public static boolean pay(Context context, Bundle data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("pay"), data);
    }

    /**
     * 社交社区首页
     */
    public static boolean community(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("community"));
    }

    /**
     * 商品评价列表
     */
    public static boolean commodityComment(Context context, Map<String, String> extras) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("goods_comments", extras));
    }

    /**
     * 商品详情页面进入
     */
    public static boolean commodityFilter(Context context, Map<String, String> extras, Integer flags, Bundle data) {
        // Here flags goes into the second integer slot with the first left null, the opposite
        // position from searchGoodsResultInShop; shopCategoryList below uses the same position.
        return RouteUtils.route(context, RouteUtils.getRouteURL("shop_category", extras), null, flags, data, null);
    }

    /**
     * 商品二级页
     * data 种嵌套 shopCategory=Json,childClassify=
     */
    public static boolean shopCategoryList(Context context, Integer flags, Bundle data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("shop_category_list"), null, flags, data, null);
    }

    /**
     * 评价详情页
     */
    public static boolean evaluationDetail(Context context, String spuId, String sellerId) {
        Map<String, String> param = new HashMap<>(1);
        param.put("spuId", spuId);
        param.put("sellerId", sellerId);
        return RouteUtils.route(context, RouteUtils.getRouteURL("evaluation_detail", param));
    }

    /**
     * 搜搜页面
     */
    public static boolean searchNew(Context context, Map<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("search_new", data));
    }

    /**
     * 查看大图
     */
    public static boolean commentImage(Context context, Bundle dataBundle) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("comment_image"), dataBundle);
    }

    /**
     * 查看大图
     */
    public static boolean dynamicImagePreview(Context context, Bundle dataBundle) {
        // Shares the Bundle-only form with commentImage but targets the dynamic_image_preview
        // route; dynamicImage below adds a request code.
        return RouteUtils.route(context, RouteUtils.getRouteURL("dynamic_image_preview"), dataBundle);
    }

    /**
     * 编辑图片
     */
    public static boolean dynamicImage(Context context, Bundle dataBundle, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("dynamic_image"), null, null, dataBundle, requestCode);

    }

    /**
     * 我的银行卡
     */
    public static boolean myBankCard(Context context, Bundle dataBundle) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("my_bank_card"), dataBundle);
    }

    /**
     * 更新提示
     */
    public static boolean update(Context context, Integer flags, Bundle data) {
        // Same null test as searchGoodsResultInShop: a non-null flags goes into the first integer
        // slot, otherwise the Bundle-only overload is used.
        if (flags != null) {
            return RouteUtils.route(context, RouteUtils.getRouteURL("update_page"), flags, null, data, null);
        }
        return RouteUtils.route(context, RouteUtils.getRouteURL("update_page"), data);
    }

    /**
     * 选择图片
     */
    public static boolean selectPic(Context context, Bundle dataBundle, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("select_pic"), null, null, dataBundle, requestCode);
    }

    /**
     * 商家备注选择
     */
    public static boolean selectSellerNote(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("select_seller_note"));
    }

    /**
     * 图片预览
     */
    public static boolean feedPicPreview(Context context, Bundle dataBundle) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("feed_pic_preview"), dataBundle);
    }


    /**
     * 发布动态
     */
    public static boolean releaseDynamic(Context context, Bundle data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("new_dynamic_post"), data);
    }

    /**
     * 发布活动
     */
    public static boolean releaseActivity(Context context, Bundle data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("release_activity"), data);
    }

    /**
     * 启动引导页
     */
    public static boolean guidePage(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("guide_page"));
    }

    /**
     * 引导页的选择页面
     */
    public static boolean guidePageSelTags(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("guide_select_tags_page"));
    }

    /**
     * 编辑昵称
     */
    public static boolean editNickName(Context context, Bundle data, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("edit_nickname"), null, null, data, requestCode);
    }

    /**
     * 选择地址
     */
    public static boolean selectItems(Context context, Bundle data, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("select_items"), null, null, data, requestCode);
    }

    /**
     * 选择性别
     */
    public static boolean updateGender(Context context, Bundle data, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("update_gender"), null, null, data, requestCode);
    }

    /**
     * 搜索标签
     */
    @Deprecated
    public static boolean searchTag(Context context, Integer requestCode) {
        // No Bundle is passed; only the request code fills the last slot.
        return RouteUtils.route(context, RouteUtils.getRouteURL("search_tag"), null, null, null, requestCode);
    }

    /**
     * 选择视频
     */
    public static boolean selectVideo(Context context, Integer requestCode) {
        // Video selection uses the dynamic_video_parse route, forwarding only requestCode.
        return RouteUtils.route(context, RouteUtils.getRouteURL("dynamic_video_parse"), null, null, null, requestCode);
    }

    /**
     * 选择关联商品
     */
    public static boolean selectGoodsLink(Context context, Bundle data, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("select_goods_link"), null, null, data, requestCode);
    }

    /**
     * 选择关联店内商品搜索跳转
     */
    public static boolean searchGoodsResultInShopResult(Context context, Bundle data, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("search_in_shop_feed_result"), null, null, data, requestCode);
    }

    /**
     * Opens the gallery route with only requestCode; no extras or flags.
     */
    public static boolean gallery(Context context, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("gallery"), null, null, null, requestCode);
    }

    /**
     * 清除缓存
     */
    public static boolean cleanCache(Context context, Integer requestCode) {
        // cleanCache and userInfoPage pass the request code through the three-argument overload,
        // while selectTags and similar methods use the six-argument form; both carry a code.
        return RouteUtils.route(context, RouteUtils.getRouteURL("clean_cache"), requestCode);
    }

    /**
     * 用户信息
     */
    public static boolean userInfoPage(Context context, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("user_info"), requestCode);
    }

    /**
     * 搜索地址
     */
    @Deprecated
    public static boolean searchAddress(Context context, Bundle data, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("search_address"), null, null, data, requestCode);
    }

    /**
     * feed图文发帖
     */
    public static boolean publishFeed(Context context, Bundle data, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("publish_feed"), null, null, data, requestCode);
    }

    /**
     * feed视频发帖 (需要取结果)
     */
    public static boolean publishVideo(Context context, Bundle data, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("dynamic_video_post"), null, null, data, requestCode);
    }

    /**
     * feed视频发帖
     */
    public static boolean publishVideo(Context context, HashMap<String, String> key_value, Integer requestCode) {
        // This overload puts key_value into the route URL instead of a Bundle. Because the other
        // publishVideo takes a Bundle in the same position, a call with a bare null second
        // argument is ambiguous and will not compile without a cast.
        return RouteUtils.route(context, RouteUtils.getRouteURL("dynamic_video_post", key_value), null, null, null, requestCode);
    }

    /**
     * 为你推荐店铺页面
     */
    public static boolean recommondShop(Context context, Bundle data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("shop_suggest"), data);
    }

    /**
     * 商圈二级页
     */
    @Deprecated
    public static boolean bussinessCircleLevel3(Context context, Bundle data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("business_circle_level3"), data);
    }


    /**
     * 推送处理入口
     */
    public static boolean pushMsgHandler(Context context, Integer flags, Bundle bundle) {
        // Same pattern as update: a non-null flags uses the six-argument form with flags first,
        // otherwise the Bundle-only overload.
        if (flags != null) {
            return RouteUtils.route(context, RouteUtils.getRouteURL("push_msg_handler"), flags, null, bundle, null);
        }
        return RouteUtils.route(context, RouteUtils.getRouteURL("push_msg_handler"), bundle);
    }

    /**
     * 裁切图片
     */
    public static boolean cropImage(Context context, Bundle data, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("crop_image"), null, null, data, requestCode);
    }

    /**
     * 打开群组界面
     *
     * @param context
     * @return
     */
    public static boolean communicityGroupDetail(Context context, Map<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("group_detail", data));
    }

    /**
     * 打开群组消息页
     *
     * @param context
     * @return
     */
    public static boolean imCommunicityGroupMessage(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("im_group_message"));
    }

    /**
     * 群组发现页
     *
     * @param context
     * @return
     */
    public static boolean discoverGroup(Context context) {
        // Passes an explicit null map to getRouteURL rather than using the one-argument form seen
        // elsewhere.
        return RouteUtils.route(context, RouteUtils.getRouteURL("group_discover", null));
    }

    /**
     * 店铺标签详情
     *
     * @param context
     * @param extsa
     * @return
     */
    public static boolean shopTagDetail(Context context, Bundle extsa) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("shop_tag_detail"), extsa);
    }

    /**
     * feed流标签详情
     *
     * @param context
     * @param extsa
     * @return
     */
    public static boolean feedTagDetail(Context context, Bundle extsa) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("feed_tag_detail"), extsa);
    }

    /**
     * 当前用户店铺收藏页
     *
     * @param context
     * @param classifyId
     * @param classifyName
     * @return
     */
    public static boolean syveVan(Context context, String classifyId, String classifyName) {
        // Delegates with userId null, so the map below still gets a userId key whose value is
        // null.
        return syveVan(context, classifyId, classifyName, null);
    }

    /**
     * 某用户店铺收藏页
     *
     * @param context
     * @param classifyId
     * @param classifyName
     * @param userId
     * @return
     */
    public static boolean syveVan(Context context, String classifyId, String classifyName, String userId) {
        // All three keys are always put, even when their values are null; how a null value appears
        // in the URL is decided by getRouteURL.
        Map<String, String> param = new HashMap<>(3);
        param.put("classifyId", classifyId);
        param.put("classifyName", classifyName);
        param.put("userId", userId);
        return RouteUtils.route(context, RouteUtils.getRouteURL("shop_collect", param));
    }

    /**
     * 个人中心收藏店铺/商品
     *
     * @param context
     * @param type
     * @return
     */
    public static boolean mineSyveVan(Context context, String type) {
        Map<String, String> param = new HashMap<>(1);
        param.put("type", type);
        return RouteUtils.route(context, RouteUtils.getRouteURL("collect_shop_tab", param));
    }

    /**
     * 消息远程商品收藏
     *
     * @param context
     * @return
     */
    public static boolean productCollect(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("product_collect"));
    }

    /**
     * 管理主页
     *
     * @param context
     * @return
     */
    public static boolean groupManager(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("group_manage"));
    }

    /**
     * 创建分类
     *
     * @param context
     * @param requestCode
     * @return
     */
    public static boolean createClassify(Context context, Map<String, String> data, int requestCode) {
        // Unlike the String overload below, this form forwards requestCode to route, so only it
        // ties the page to a request code.
        return RouteUtils.route(context, RouteUtils.getRouteURL("create_classify", data), requestCode);

    }

    /**
     * 创建分类
     *
     * @param context
     * @param shopId
     * @param originalClassifyId
     * @return
     */
    public static boolean createClassify(Context context, String shopId, String originalClassifyId) {
        Map<String, String> data = new HashMap<>();
        // String.valueOf on a null shopId yields the text "null", not a null entry, while
        // originalClassifyId is stored exactly as given.
        data.put("shopId", String.valueOf(shopId));
        data.put("originalClassifyId", originalClassifyId);
        return RouteUtils.route(context, RouteUtils.getRouteURL("create_classify", data));
    }

    /**
     * 新朋友
     *
     * @param context
     * @return
     */
    public static boolean newFriend(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("new_friend"));
    }

    /**
     * 编辑标注页面
     *
     * @param context
     * @param bundle
     * @return
     */
    public static boolean editMarkName(Context context, Bundle bundle, int requestCode) {
        // requestCode is a primitive int here, boxed into route's Integer slot, so it can never be
        // null.
        return RouteUtils.route(context, RouteUtils.getRouteURL("edit_mark"), null, null, bundle, requestCode);
    }

    /**
     * 个人资料页面
     *
     * @param context
     * @param userId
     * @param sourceType
     * @return
     */
    public static boolean personalProfile(Context context, String userId, String sourceType) {
        Map<String, String> data = new HashMap<>();
        data.put("userId", userId);
        data.put("sourceType", sourceType);
        return RouteUtils.route(context, RouteUtils.getRouteURL("person_profile", data));
    }

    /**
     * 热议消息
     *
     * @param context
     * @param areaId
     * @return
     */
    public static boolean communityMsg(Context context, String areaId) {
        Map<String, String> data = new HashMap<>(1);
        data.put("areaId", areaId);
        return RouteUtils.route(context, RouteUtils.getRouteURL("msg_interact_list", data));
    }


    /**
     * 动态详情
     *
     * @param context
     * @param extras  （详情参数）
     * @return
     */
    public static boolean feedDisDetail(Context context, Bundle extras) {
        // Both feedDisDetail overloads target shop_new_list; this one sends parameters as Bundle
        // extras, the Map overload below as route-URL parameters.
        return RouteUtils.route(context, RouteUtils.getRouteURL("shop_new_list"), extras);
    }

    /**
     * 动态详情
     *
     * @param context
     * @param data    （详情参数）
     * @return
     */
    public static boolean feedDisDetail(Context context, Map<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("shop_new_list", data));
    }


    /**
     * 动态活动详情
     *
     * @param context
     * @param data    （详情参数）
     * @return
     */
    public static boolean feedActivityDetail(Context context, Map<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("feed_activity_detail", data));
    }

    /**
     * 城市领券
     *
     * @param context
     * @param data    => 会有参数
     * @return
     */
    public static boolean townList(Context context, Map<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("home_town_list", data));
    }


    /**
     * 每日收藏
     *
     * @param context
     * @return
     */
    public static boolean dailyCollectList(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("daily_collect_list"));
    }

    /**
     * 订单列表页
     *
     * @param context
     * @param type    1,待付款2，待发货3,已发货（包含已完成）
     * @return
     */
    public static boolean orderList(Context context, String type) {
        // The javadoc lists type values 1, 2 and 3, but no check is made, so any string, including
        // null, is forwarded.
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", type);
        return RouteUtils.route(context, RouteUtils.getRouteURL("order_list", data));
    }

    /**
     * 订单详情页
     *
     * @param context
     * @param data    type, bizOrderId
     * @return
     */
    public static boolean orderDetail(Context context, ArrayMap<String, String> data) {
        // androidx ArrayMap implements Map, so it is handed to getRouteURL like the HashMap
        // arguments elsewhere.
        return RouteUtils.route(context, RouteUtils.getRouteURL("order_detail", data));
    }

    /**
     * 订单详情页, carrying the extras of the navigation it replaces
     */
    public static boolean orderDetail(Context context, ArrayMap<String, String> data, Bundle extras) {
        // Same URL as the two-argument overload, plus the caller's Bundle as extras.
        return RouteUtils.route(context, RouteUtils.getRouteURL("order_detail", data), extras);
    }


    /**
     * 路由拉黑名单页面
     *
     * @param context
     * @return
     */
    public static boolean imBlockList(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("im_block_list"));
    }

    /**
     * 回头客编辑params
     *
     * @param context
     * @param data
     * @return
     */
    public static boolean backUserEdit(Context context, Map<String, String> data, int requestCode) {
        // The Map form puts parameters in the URL and passes an int request code; the Bundle
        // overload below uses the six-argument form with no request code.
        return RouteUtils.route(context, RouteUtils.getRouteURL("repur_say_edit", data), requestCode);
    }

    /**
     * 回头客编辑
     *
     * @param context
     * @param data
     * @return
     */
    public static boolean backUserEdit(Context context, Bundle data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("repur_say_edit"), null, null, data, null);
    }

    /**
     * 回头客列表
     *
     * @param context
     * @param data
     * @return
     */
    public static boolean backUserList(Context context, Map<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("repur_say_list", data));
    }

    /**
     * 回头客列表
     *
     * @param context
     * @param data
     * @return
     */
    public static boolean backUserListTop(Context context, Map<String, String> data) {
        // Mirrors homeTop: FLAG_ACTIVITY_SINGLE_TOP and FLAG_ACTIVITY_CLEAR_TOP fill the two
        // integer slots, with no Bundle or request code.
        return RouteUtils.route(context, RouteUtils.getRouteURL("repur_say_list", data), Intent.FLAG_ACTIVITY_SINGLE_TOP, Intent.FLAG_ACTIVITY_CLEAR_TOP, null, null);
    }

    /**
     * 回头客提交成功页
     *
     * @param context
     * @param data
     * @return
     */
    public static boolean backUserSuccess(Context context, Map<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("repur_say_success", data));
    }

    /**
     * 人个feed列表页
     *
     * @param context
     * @param data    9Tag,userId
     * @return
     */
    public static boolean personFeedList(Context context, Map<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("person_feed_list", data));
    }

    /**
     * 视频录制
     *
     * @param context
     * @param data    isMerchant, feedId
     * @return
     */
    public static boolean liteaVRecordRoute(Context context, Bundle data) {
        // The six-argument form is used with both integer slots and the request code null, only to
        // pass the Bundle; the javadoc names isMerchant and feedId as its keys.
        return RouteUtils.route(context, RouteUtils.getRouteURL("liteav_record"), null, null, data, null);
    }

    /**
     * 滑动播放视频
     *
     * @param context
     * @return
     */
    public static boolean liteaVPlayerDetailRoute(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("liteav_player_feed_detail"));
    }

    /**
     * 视频发布主页
     *
     * @param context
     * @param data    videoPath, videoCoverPic, fromLiteAV
     * @return
     */
    public static boolean liteaVWriteRoute(Context context, Bundle data, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("liteav_publish_write_feed"), null, null, data, requestCode);
    }

    /**
     * 视频发布列表页
     *
     * @param context
     * @return
     */
    public static boolean liteaVPublishRoute(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("liteav_publish_feed"));
    }

    /**
     * 视频发布列表带参数的
     *
     * @param context
     * @param data
     * @return
     */
    public static boolean liteaVLinkRoute(Context context, Bundle data, Integer requestCode) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("liteav_publish_link_feed"), null, null, data, requestCode);
    }

    /**
     * 查看全屏视频
     *
     * @param context
     * @param data    backUp1
     * @return
     */
    public static boolean liteaVideoFullRoute(Context context, HashMap<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("full_video", data), null, null, null, null);
    }

    /**
     * WDB扫码
     *
     * @param context
     * @return
     */
    public static boolean qrCode(Context context) {
        // Without a request code the scanner route is opened with no Bundle at all.
        return RouteUtils.route(context, RouteUtils.getRouteURL("wdb_qr_code"), null, null, null, null);
    }

    /**
     * Opens the scanner for a result: the Bundle carries needResult=true and requestCode is
     * forwarded, both of which the plain qrCode overload omits.
     */
    public static boolean qrCode(Context context, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("needResult", true);
        return RouteUtils.route(context, RouteUtils.getRouteURL("wdb_qr_code"), null, null, bundle, requestCode);
    }

    /**
     * WDB扫码历史记录
     *
     * @param context
     * @return
     */
    public static boolean qrHistory(Context context) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("wdb_qr_history"), null, null, null, null);
    }


    /**
     * 订单搜索
     */
    public static boolean searchingOrder(Context context) {
        Map<String, String> data = new HashMap<String, String>();
        // Routes searching_order with a null parameter map.
        return RouteUtils.route(context, RouteUtils.getRouteURL("searching_order", null));
    }

    /**
     * Opens order search results with the text in data stored under the keyword parameter; a null
     * data puts a null value under that key.
     */
    public static boolean searchingOrderResult(Context context, String data) {
        Map<String, String> data_map = new HashMap<String, String>();
        data_map.put("keyword", data);
        return RouteUtils.route(context, RouteUtils.getRouteURL("order_search_result", data_map));
    }

    /**
     * 视频评论详情
     * @param context
     * @param data
     * @return
     */
    public static boolean feedCommentDetail(Context context, HashMap<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("feed_comment_detail", data));
    }

    /**
     * 视频回复评论
     *
     * @param context
     * @param data    backup1为NOT_FROM_SHOP_DISCOVERY,bizId,feedId,fromPage:native_video_reply
     * @return
     */
    public static boolean feedCommentReplyDetail(Context context, Bundle data) {
        // Parameters travel as Bundle extras; the keys named in the javadoc are not checked here.
        return RouteUtils.route(context, RouteUtils.getRouteURL("feed_comment_reply_detail"), data);
    }

    /**
     * 内容详情
     *
     * @param data feedId, authorId, videoUrl
     */
    public static boolean navToFeedDetail(Context context, HashMap<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("feed_detail", data));
    }

    /**
     * 评价图片、视频的大图预览
     *
     * @param data   imageIndex, transparent, transitionType, animated...
     * @param extras the preview list
     */
    public static boolean navToCommentMediaPreview(Context context, HashMap<String, String> data, Bundle extras) {
        // The route name contains a slash and is looked up as written, with data as URL parameters
        // and extras, the preview list, as the Bundle.
        return RouteUtils.route(context, RouteUtils.getRouteURL("dynamic/max_image_preview", data), extras);
    }

    /**
     * 消息设置
     */
    public static boolean notifySetting(Context context) {
        // Starts NotifySettingActivity directly by class instead of through the route table.
        Intent intent = new Intent(context, NotifySettingActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, such as an Application or Service context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Returns true once startActivity returns; a failure to start surfaces as an exception
        // from startActivity, never as false.
        return true;
    }

    /**
     * 营销活动内容详情
     *
     * @param data feedId, authorId
     */
    public static boolean feedMarketDetail(Context context, HashMap<String, String> data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("feed_market_detail", data));
    }

    /**
     * 全屏视频列表
     *
     * @param data source, top_video_bean
     */
    public static boolean fullVideoList(Context context, Bundle data) {
        return RouteUtils.route(context, RouteUtils.getRouteURL("full_video_list"), data);
    }

    /**
     * 公海客户跳转信息
     *
     * @param data display_name, remark, weChatLogo, weChat
     */
    public static boolean navToConsumerAccumulate(Context context, Map<String, String> data) {
        // The class is started by explicit intent through openPage, with data carried in the
        // intent's URI query rather than in extras.
        return openPage(context, PrecipitationCustomerDialog.class, data);
    }

    /**
     * 发布动态的方式选择
     */
    public static boolean navToDynamicSendChooser(Context context, Map<String, String> data) {
        // Same openPage path as navToConsumerAccumulate, with the class FollowSendDynamicActivity.
        return openPage(context, FollowSendDynamicActivity.class, data);
    }

    /**
     * Opens a page that has no route of its own; its parameters ride in the query of the data url,
     * where the page reads them.
     */
    private static boolean openPage(Context context, Class<?> page, Map<String, String> data) {
        // Explicit intent for the given class; startActivity only succeeds if that class is an
        // Activity declared in the manifest.
        Intent intent = new Intent(context, page);
        // With a null or empty map no data URI is set at all, so the page sees no URI rather than
        // one with an empty query.
        if (data != null && !data.isEmpty()) {
            // RouteUtils.map2Pair renders the map, and its output is appended after a fixed scheme
            // and host and a question mark.
            intent.setData(Uri.parse("weidianbuyer://wdb?" + RouteUtils.map2Pair(data)));
        }
        // Same non-Activity rule as notifySetting: without FLAG_ACTIVITY_NEW_TASK, starting from a
        // plain Context fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Returns true unconditionally, like notifySetting; only an exception from startActivity
        // signals failure.
        return true;
    }
}
