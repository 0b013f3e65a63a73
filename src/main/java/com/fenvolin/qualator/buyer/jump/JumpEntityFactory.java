/*
 * Maps a JumpEntityInfo's jumpType to a concrete AbsJumpEntity subclass. It returns
 * DefaultJumpEntity when the info is null or when no case matches the type.
 */
package com.fenvolin.qualator.buyer.jump;

import android.content.Context;
import android.util.Log;

public class JumpEntityFactory {

    /**
     * Some constants are hex: 0x47 is 71, 0x45 is 69, 0x19f is 415 and 0x1a4 is 420. Only the
     * values that have a case in createJumpEntity pick a specific entity.
     */
    public static final int TYPE_BABYDETAIL = 0;            //     商品详情
    public static final int TYPE_DOWNLOAD = 4;              //     下载apk
    public static final int TYPE_WEIXIN_SHARE = 13;         //     分享 weixin
    public static final int TYPE_WEIXIN_SHARE2 = 40;         //     分享 weixin2
    public static final int TYPE_HTML_INNER = 7;            //     页面内部链接
    public static final int TYPE_HTML_OUT = 8;              //     外链接
    public static final int TYPE_SHOPDETAIL = 9;            //     店铺详情
    public static final int TYPE_SWITCH_SEARCH_BABY_RESULT = 20;    //     查找商品
    @Deprecated
    public static final int TYPE_APP_LOGIN = 30;             //     登陆
    public static final int TYPE_PAGE_CLOSE_BACK_APP = 28;   //    弹框   要求进入後可以返回進入app所在的頁面
    public static final int TYPE_QQ_SHARE = 39;             //     qq分享
    public static final int TYPE_COPY = 52;//    复制
    public static final int TYPE_SINA_SHARE = 55;//    新浪分享
    public static final int TYPE_H5_CALL_NATIVE_IM = 0x47;//   跳转到im
    public static final int TYPE_GET_APPID = 0x45;//    获取appid
    public static final int TYPE_ORDER_SUCCESS = 0x19f;//   下单成功
    public static final int TYPE_SELLER_TO_WX = 0x1a4;//   跳转到bxg


    private JumpEntityFactory() {
    }

    /**
     * 通过JumpEntityInfo对象生产Entity对象
     */
    public static AbsJumpEntity createJumpEntity(Context context, JumpEntityInfo jumpEntityInfo) {
        // The default is built first, so a null info or an unmatched type such as TYPE_COPY still
        // returns a non-null entity.
        AbsJumpEntity absJumpEntity = new DefaultJumpEntity(context, jumpEntityInfo);
        if (jumpEntityInfo == null) {
            return absJumpEntity;
        }
        Log.e("jumpEntityInfo.jumpType", jumpEntityInfo.jumpType + "");
        switch (jumpEntityInfo.jumpType) {
            case TYPE_BABYDETAIL:
                absJumpEntity = new GoodsDetailJumpEntity(context, jumpEntityInfo);
                break;
            case TYPE_DOWNLOAD:
                absJumpEntity = new DownloadJumpEntity(context, jumpEntityInfo);
                break;
            // TYPE_WEIXIN_SHARE (13) and TYPE_WEIXIN_SHARE2 (40) both create ShareJumpEntity2,
            // while TYPE_QQ_SHARE (39) creates ShareJumpEntity.
            case TYPE_WEIXIN_SHARE:
                absJumpEntity = new ShareJumpEntity2(context, jumpEntityInfo);
                break;
            case TYPE_WEIXIN_SHARE2:
                absJumpEntity = new ShareJumpEntity2(context, jumpEntityInfo);
                break;
            case TYPE_QQ_SHARE:
                absJumpEntity = new ShareJumpEntity(context, jumpEntityInfo);
                break;
            case TYPE_H5_CALL_NATIVE_IM:
                absJumpEntity = new ChatJumpEntity(context, jumpEntityInfo);
                break;
            case TYPE_SWITCH_SEARCH_BABY_RESULT:
                absJumpEntity = new SearchResultJumpEntity(context, jumpEntityInfo);
                break;
            case TYPE_HTML_INNER:
                absJumpEntity = new WebViewJumpEntity(context, jumpEntityInfo);
                break;
            case TYPE_HTML_OUT:
                absJumpEntity = new UrlJumpEntity(context, jumpEntityInfo);
                break;
            case TYPE_SHOPDETAIL:
                absJumpEntity = new ShopDetailJumpEntity(context, jumpEntityInfo);
                break;
        }

        return absJumpEntity;
    }
}
