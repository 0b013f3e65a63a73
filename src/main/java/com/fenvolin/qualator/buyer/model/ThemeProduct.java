package com.fenvolin.qualator.buyer.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.business.tool.NumberParser;

import java.util.List;

/**
 * Product in a theme list. Prices are held in fen and the discount in tenths, as the accessors
 * below show.
 */
public class ThemeProduct {


    /**
     * Does not override equals, so recommendList entries compare by identity when products are
     * compared.
     */
    public static class Recommend {

        public String name;

        public String url;
    }
    /** 商品id */
    @JSONField(name = "itemId")
    public String productId;

    /** 商品名称 */
    @JSONField(name = "itemName")
    public String name;

    /** 商品头图 */
    @JSONField(name = "itemMainPic")
    public String pic;

    /** 商品描述 */
    @JSONField(name = "itemDescription")
    public String description;

    /** 售价 */
    @JSONField(name = "itemPrice")
    public long price;

    /** 市场价 */
    @JSONField(name = "itemOriginalPrice")
    public long originalPrice;

    /** 折扣 */
    @JSONField(name = "itemDiscount")
    public long discount;

    /** 商品是否售完 */
    @JSONField(name = "itemSoldout")
    public int soldout;

    /** 商品库存 */
    @JSONField(name = "itemStock")
    public int stock;

    /** 商品和当前位置的距离 */
    public int distance;

    /** 商品和当前位置的距离描述 */
    public String placeName;

    /** 推荐理由*/
    @JSONField(name = "recommends")
    public List<Recommend> recommendList;

    /**
     * Compares every field, including distance and placeName, so the same item at another distance
     * is not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThemeProduct that = (ThemeProduct) o;

        return price == that.price
                && originalPrice == that.originalPrice
                && discount == that.discount
                && soldout == that.soldout
                && stock == that.stock
                && distance == that.distance
                && !(productId != null ? !productId.equals(that.productId) : that.productId != null)
                && !(name != null ? !name.equals(that.name) : that.name != null)
                && !(pic != null ? !pic.equals(that.pic) : that.pic != null)
                && !(description != null ? !description.equals(that.description) : that.description != null)
                && !(placeName != null ? !placeName.equals(that.placeName) : that.placeName != null)
                && !(recommendList != null ? !recommendList.equals(that.recommendList) : that.recommendList != null);

    }

    /**
     * Uses the same fields as equals, so equal products hash alike.
     */
    @Override
    public int hashCode() {
        int result = productId != null ? productId.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (pic != null ? pic.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        // The cast keeps only the low 32 bits. Values differing above that hash alike here, but
        // equals still tells them apart.
        result = 31 * result + (int) price;
        result = 31 * result + (int) originalPrice;
        result = 31 * result + (int) discount;
        result = 31 * result + soldout;
        result = 31 * result + stock;
        result = 31 * result + distance;
        result = 31 * result + (placeName != null ? placeName.hashCode() : 0);
        result = 31 * result + (recommendList != null ? recommendList.hashCode() : 0);
        return result;
    }

    /**
     * 返回商品的价格（分转为元）
     */
    public String getItemPriceFormat(){
        // Divides the fen amount by 100.0, e.g. 1999 becomes 19.99 yuan.
        return NumberParser.parseDivision(price, 100.0);
    }

    /**
     * 返回商品市场的价格（分转为元）
     */
    public String getItemOriginalPriceFormat(){
        return NumberParser.parseDivision(originalPrice, 100.0);
    }

    /**
     * 返回商品的折扣， 例如 82， 返回 8.2 折
     */
    public double getDiscountFormat(){
        // Discount is stored in tenths: 82 means 8.2.
        double discountFormat = 0L;
        String parseDivision = NumberParser.parseDivision(discount, 10.0);
        try{
            discountFormat = Double.parseDouble(parseDivision);
        }catch (NumberFormatException e){
           // The fallback uses integer division, so the tenths digit is lost: 82 gives 8.0.
           discountFormat = discount / 10L;
        }

        return discountFormat;
    }
}
