/*
 * Product detail data held in public fields: identity, name and descriptions, cent-valued price
 * strings, shelf and sale flags, SKU list, counters, and nested beans for comments, adviser, group
 * buying, timed sale and evaluation. Four format methods divide a price string by 100.0 through
 * NumberParser. parseDescriptionList turns the raw itemContent JSON array into typed description
 * beans. It picks a class for each element from contentType and drops coupon entries when isFx is
 * set. imgDescription, itemImgTitles and itemTag start as empty lists; every other object field
 * starts null.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.BaseDescriptionBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionGoodsBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionGroupBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionImgBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionNotesBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionTxtBean;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionVideoBean;
import com.fenvolin.qualator.buyer.model.CouponInfo;
import com.fenvolin.qualator.buyer.util.FastJsonConverUtil;
import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 商品详情信息
 */
public class CommodityDetailBean implements Serializable {

    
    /**
     * 商品ID
     */
    public String itemId;
    /**
     * 商品编码
     */
    public String originalItemId;
    
    /**
     * 商品名称
     */
    public String itemName;
    
    /**
     * 商品描述
     */
    public String itemDesc;
    
    /**
     * 商品主图
     */
    public String itemMainPic;
    
    /**
     * 微店店铺为商品设置的售价（预售或活动价）；展示给买家的最底价；分转换为元展示
     */
    public String itemPrice;
    /**
     * 商品原价（该价格可能会被设为无效）；分转换为元展示
     */
    public String itemOriginalPrice;
    

    /**
     * 全球购定价
     */
    public Boolean globalPurchase;
    
    /**
     * 商品售卖规格，如果有商品规格如颜色、尺寸...等
     */
    public List<CommoditySkuBean> itemSkuList;

    
    /**
     * 商品总库存
     */
    public String itemStock;
    
    /**
     * 商品是否下架 false:没下架 true:已下架
     */
    public boolean itemDownShelf;
    /**
     * 商品被删除 false:没有删除 true:已经删除
     */
    public boolean itemRemove;
    /**
     * 商品是否已售罄
     */
    public boolean itemSelling;
    
    /**
    *true：当前用户没有关注店铺 false：当前用户已经关注店铺
    */
    public boolean favorite;
    
    public String itemSoldout;
    
    /**
     * 商品详情html版本
     */
    public String commodityDetailHtmlShort;
    
    /*
     * 商品详情html页
    */
    public String commodityDetailHtml;
    
    /**
     * 取系统时间
     */
    public String systemTime;
    /**
     * 分享链接
     */
    public String itemShareUrl;
    /**
     * 折扣类型 0:不打折 1:打折
     */
    public int discountOrNot;
    /**
     * 折扣比例，如8.0，8.5
     */
    public int itemDiscount;
    /**
     * 折扣后的价格
     */
    public String itemHighPrice;
    /**
     * 六折价格
     */
    public String itemLowPrice;
    /**
     * 六折前的价格
     */
    public String itemOriginalHighPrice;
    /**
     * 售罄后的六折价格
     */
    public String itemOriginalLowPrice;
    
    /**
     * 预约购买的商品是否立即购买
     */
    public boolean directPurchase;
    /**
     * 是否允许购买
     */
    public boolean allowBuy;
    
    /**
     * 是否允许加入购物车
     */
    public boolean showCart;
    
    /**
     * 按钮显示（加入购物车、预约购买）
     */
    public String cartOrBuyTitle;
    
    /**
     * 微店助手粉丝、与普通购买用户价格有差异
     */
    public boolean fx;
    
    /**
     * 是否有闪购标签
     */
    public boolean timingSold;
    
    /**
     * 闪购剩余时间
     */
    public long timingSoldDuration;
    
    /**
     * 视频链接
     */
    public String adData;
    
    /**
     * 商品描述内容（文本、图片、优惠券等）
     */
    public JSONArray itemContent;
    
    /**
     * 商品详情的图片集合
     */
    public List<String> imgDescription = new ArrayList<String>();
    /**
     * 商品详情，图片集合对应的文字说明
     */
    public List<String> itemImgTitles = new ArrayList<String>();

    /**
     * 商品描述h5页面
     */
    public String itemDetailH5Url;

    /**
     * 远程货票提示信息
     */
    public String remoteArea;
    /**
     * 商品评价列表
     */
    public CommodityCommentDescBean itemDetailComment;
    
    /**
     * 系统服务的标签
     */
    public List<String> itemTag = new ArrayList<String>();

    /**
     * 定时上线相关信息
     */
    public CommodityOnSaleBean itemPreference;

    /**
     * 商品是否关闭
     */
    public boolean itemClose;

    /**
     * 商品是否删除
     */
    public boolean itemDelete;

    /**
     * 拼团信息
     */
    public CommodityGrouponBean groupon;

    /**
     * 是否特卖（ps:实际参照用户购买价格）
     */
    public boolean isFx;

    /**
     * 优选导购模块
     */
    public CommodityAdviserBean itemCounselorInfo;

    /**
     * 商品评测
     */
    public CommodityEvaluatingSPU evaluatingSPUInfo;

    /**
     * 喜欢数目
     */
    public int favoriteCount;
    
    /**
     * 转换为元，并显示两位小数
     */
    public String getItemPriceFormat() {
        // Passes the raw itemPrice string, so 1999 becomes 19.99. What comes back for a null or
        // non-numeric string depends on NumberParser.
        return NumberParser.parseDivision(itemPrice, 100.0);
    }
    
    /**
     * Uses the same division by 100.0, applied to itemHighPrice.
     */
    public String getItemPriceFormatHigh() {
        return NumberParser.parseDivision(itemHighPrice, 100.0);
    }
    

    /**
     * Uses the same division by 100.0, applied to itemOriginalPrice; a value of 5000 gives 50.00.
     */
    public String getItemOriginalPriceFormat() {
        return NumberParser.parseDivision(itemOriginalPrice, 100.0);
    }
    
    /**
     * Uses the same division by 100.0, applied to itemOriginalHighPrice.
     */
    public String getItemOriginalPriceFormatHigh() {
        return NumberParser.parseDivision(itemOriginalHighPrice, 100.0);
    }


    /**
     * 将文本、优惠券解析json转为java对象
     */
    public List<BaseDescriptionBean> parseDescriptionList() {
        // A null or empty itemContent returns null, not an empty list, so callers must check for
        // null before iterating.
        if(itemContent == null || itemContent.size() == 0) {
            return null;
        }

        List<BaseDescriptionBean> mList = new ArrayList<>();
        for(int i = 0; i < itemContent.size(); i++) {
            // Elements that come back null from the array are skipped without stopping the loop.
            JSONObject obj = itemContent.getJSONObject(i);
            if(obj == null) {
                continue;
            }
            // Each element is written back to JSON text and then parsed twice. The first parse
            // uses the base class to read contentType; the second uses the concrete class chosen
            // below.
            String jsonStr = obj.toJSONString();
            BaseDescriptionBean base = FastJsonConverUtil.JsonToObject(jsonStr, BaseDescriptionBean.class);
            // contentType comes from the first parse. Values other than 1 through 8 fall to
            // default, and the element is dropped.
            switch (base.contentType) {
                case 1: // 文本
                    DescriptionTxtBean t = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionTxtBean.class);
                    // Text is the only type filtered by its own content; blank or null text is
                    // left out.
                    if(!TextUtils.isEmpty(t.text)) {
                        mList.add(t);
                    }
                    break;
                case 2: // 图片
                    DescriptionImgBean imgBean = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionImgBean.class);
                    mList.add(imgBean);
                    break;
                case 3: // 商品
                    DescriptionGoodsBean g = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionGoodsBean.class);
                    mList.add(g);
                    break;
                case 4: // 视频
                    DescriptionVideoBean v = FastJsonConverUtil.JsonToObject(jsonStr, DescriptionVideoBean.class);
                    mList.add(v);
                    break;
                // Type 5 has no subclass here, so it is parsed again as a plain
                // BaseDescriptionBean and kept.
                case 5:
                    BaseDescriptionBean baseBean = FastJsonConverUtil.JsonToObject(jsonStr, BaseDescriptionBean.class);
                    mList.add(baseBean);
                    break;
                case 6: // 注意事项
                    DescriptionNotesBean descriptionNotesBean = FastJsonConverUtil.JsonToObject(jsonStr,DescriptionNotesBean.class);
                    mList.add(descriptionNotesBean);
                    break;
                case 7: // 优惠券
                    if(isFx) {//特卖商家没有优惠券
                        break;
                    }
                    CouponInfo c = FastJsonConverUtil.JsonToObject(jsonStr, CouponInfo.class);
                    mList.add(c);
                    break;
                case 8: // 分组
                    DescriptionGroupBean descriptionGroupBean = FastJsonConverUtil.JsonToObject(jsonStr,DescriptionGroupBean.class);
                    mList.add(descriptionGroupBean);
                    break;
                default:
                    break;
            }
        }
        // Keeps the input order minus skipped elements. For example, [text "", image, coupon] with
        // isFx true yields only the image bean.
        return mList;
    }

}
