/*
 * Holds the filter state of a product search screen on top of the request fields it inherits:
 * selected brands, services, feature options and tags as KeyValue lists, up to two query filter
 * options, and a region label, all left out of fastjson serialization. getReqItemSearchParam
 * copies these selections into the inherited string lists and area code and returns the same
 * object, so it must run before the request is built or the inherited lists keep their old
 * contents. The getUt methods derive tracking labels from the same state. clearData resets the
 * choices, and setDataFromMap fills the request from a string map.
 */
package com.jalnelix.android.wdb.search.model;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.search.model.request.ReqItemSearchParam;
import com.jalnelix.android.wdb.search.model.response.productsearch.KeyValue;
import com.jalnelix.android.wdb.search.model.response.productsearch.QueryFilterOption;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 具份列表搜索参数
 */

public class SearchFilterInfo extends ReqItemSearchParam implements Serializable {
    /**
     * 商品品牌
     */
    @JSONField(serialize = false)
    public ArrayList<KeyValue> keyValueBrands = new ArrayList<>();
    /**
     * 提升力服务
     */
    @JSONField(serialize = false)
    public ArrayList<KeyValue> keyValueIncreServices = new ArrayList<>();
    /**
     * 微店服务
     */
    @JSONField(serialize = false)
    public ArrayList<KeyValue> keyValueWdServices = new ArrayList<>();

    /**
     * 店铺特性
     */
    @JSONField(serialize = false)
    public ArrayList<KeyValue> keyValueFeatureServices = new ArrayList<>();
    /**
     * 标签
     */
    @JSONField(serialize = false)
    public ArrayList<KeyValue> attributeTags = new ArrayList<>();
    /**
     * First of two option slots compared by isSelfExit; null means the slot is empty.
     */
    @JSONField(serialize = false)
    public QueryFilterOption.Option queryFilterOptionOne;
    @JSONField(serialize = false)
    public QueryFilterOption.Option queryFilterOptionTwo;

    /**
     * Region label; getUtArea prefers it over city and province, and getReqItemSearchParam turns
     * two known labels into an area code.
     */
    @JSONField(serialize = false)
    public String aresValue;


    /**
     * Reports whether the option matches either stored slot by both key and value, checking slot
     * one before slot two; the argument must not be null, since its key is read whenever a slot is
     * set.
     */
    public boolean isSelfExit(QueryFilterOption.Option option) {

        if (queryFilterOptionOne != null
                && queryFilterOptionOne.getKey().equals(option.getKey())
                && queryFilterOptionOne.value.equals(option.value)) {
            return true;
        } else if (queryFilterOptionTwo != null
                && queryFilterOptionTwo.getKey().equals(option.getKey())
                && queryFilterOptionTwo.value.equals(option.value)) {
            return true;
        }
        return false;
    }


    /**
     * Maps sort key and order to a tracking label: null, empty or "default" gives "all"; "price"
     * gives "priceAsc" with "asc" and "priceDes" with "desc"; "soldout" gives "sale"; "backuser"
     * and "familiar" both give "rpr". Any other key, or "price" with another order, falls through
     * to an empty string.
     */
    public String getUtSortName() {
        if ("default".equals(this.sortKey) || TextUtils.isEmpty(this.sortKey)) {
            return "all";
        } else {
            if ("price".equals(this.sortKey)) {
                if ("asc".equals(this.order)) {
                    return "priceAsc";
                }
                if ("desc".equals(this.order)) {
                    return "priceDes";
                }
            } else if ("soldout".equals(this.sortKey)) {
                return "sale";

            } else if ("backuser".equals(this.sortKey)) {
                return "rpr";

            } else if ("familiar".equals(this.sortKey)) {//熟客度
                return "rpr";
            }
        }
        return "";
    }

    /**
     * Joins the values, not the keys, of the selected service entries with underscores, e.g.
     * values A, B, C give "A_B_C"; returns null when none are selected.
     */
    public String getUtWdService() {
        if (keyValueWdServices.size() > 0) {
            String string = keyValueWdServices.get(0).getValue();
            for (int i = 1; i < keyValueWdServices.size(); i++) {
                string += "_" + keyValueWdServices.get(i).getValue();
            }
            return string;
        } else {
            return null;
        }

    }

    /**
     * Same joining as getUtWdService applied to brand values; also returns null when the list
     * itself is null.
     */
    public String getUTBrandName() {
        if (keyValueBrands == null || keyValueBrands.isEmpty()) {
            return null;
        }
        String name = keyValueBrands.get(0).getValue();
        for (int i = 1; i < keyValueBrands.size(); i++) {
            name += "_" + keyValueBrands.get(i).getValue();
        }
        return name;
    }

    /**
     * Returns the first non-empty label in the order aresValue, city, province, or null when all
     * three are empty.
     */
    public String getUtArea() {

        if (TextUtils.isEmpty(this.city) && TextUtils.isEmpty(this.province) && TextUtils.isEmpty(this.aresValue)) {
            return null;
        }
        String string = null;
        if (!TextUtils.isEmpty(this.aresValue)) {
            string = this.aresValue;
        } else if (!TextUtils.isEmpty(this.city)) {

            string = this.city;
        } else if (!TextUtils.isEmpty(this.province)) {

            string = this.province;
        }
        return string;
    }


    /**
     * Writes the KeyValue selections into the inherited request lists; each non-empty group gets a
     * fresh list, while an empty group clears the current list in place.
     */
    public ReqItemSearchParam getReqItemSearchParam() {
        if (!keyValueBrands.isEmpty()) {
            ArrayList<String> brands = new ArrayList<>();
            // Only the first selected brand's key is sent, while getUTBrandName reports every
            // selected brand.
            brands.add(keyValueBrands.get(0).getKey());
            setBrands(brands);
        } else {
            brands.clear();
        }
        // Shop services and feature services share the single wdServices list, shop services
        // first; it is cleared only when both groups are empty.
        if (keyValueWdServices.isEmpty() && keyValueFeatureServices.isEmpty()) {
            wdServices.clear();
        } else {
            ArrayList<String> wdServices = new ArrayList<>();
            for (int i = 0; i < keyValueWdServices.size(); i++) {
                wdServices.add(keyValueWdServices.get(i).getKey());
            }
            for (int i = 0; i < keyValueFeatureServices.size(); i++) {
                wdServices.add(keyValueFeatureServices.get(i).getKey());
            }
            setWdServices(wdServices);
        }
        if (!attributeTags.isEmpty()) {
            ArrayList<String> tags = new ArrayList<>();
            for (int i = 0; i < attributeTags.size(); i++) {
                // Tags send each KeyValue's value, while brands, services and increServices send
                // the key.
                tags.add(attributeTags.get(i).getValue());
            }
            setTags(tags);
        } else {
            tags.clear();
        }
        if (!keyValueIncreServices.isEmpty()) {
            ArrayList<String> increServices = new ArrayList<>();
            for (int i = 0; i < keyValueIncreServices.size(); i++) {
                increServices.add(keyValueIncreServices.get(i).getKey());
            }
            setIncreServices(increServices);
        } else {
            increServices.clear();
        }
        if (!keyValueFeatureServices.isEmpty()) {

        }
        // A non-empty aresValue of "江浙沪" sets area "2" and "珠三角" sets "1"; any other non-empty
        // label leaves area unchanged, and an empty one sets area to "".
        if (!TextUtils.isEmpty(this.aresValue)) {
            if ("江浙沪".equals(this.aresValue)) {
                this.area = "2";
            } else if ("珠三角".equals(this.aresValue)) {
                this.area = "1";
            }

        } else {
            this.area = "";
        }

        // Returns this same object, so both references see the updated lists.
        return this;
    }

    /**
     * Resets location, price and point choices to empty strings and both activity tag lists to
     * null, and empties the KeyValue selection lists; the inherited string lists keep their
     * contents until getReqItemSearchParam runs again.
     */
    public void clearData() {
        city = "";
        this.aresValue = "";
        province = "";
        chosePrices = "";
        chosePoints = "";
        this.shopActivityTagIdList = null;
        this.itemActivityTagIdList = null;
        if (wdServices != null) {
            keyValueWdServices.clear();
        }
        if (keyValueFeatureServices != null) {
            keyValueFeatureServices.clear();
        }
        if (tags != null) {
            attributeTags.clear();
        }
        if (brands != null) {
            keyValueBrands.clear();
        }
    }

    /**
     * Overwrites request fields from the map; the key "district" fills province, absent keys set
     * fields to null, and keyword comes from "id", then "keyword", then "keyWord", whichever is
     * first non-empty.
     */
    public void setDataFromMap(ArrayMap<String, String> map) {
        keyword = map.get("id");
        city = map.get("city");
        area = map.get("area");
        province = map.get("district");
        sortKey = map.get("sortKey");
        order = map.get("order");
        chosePrices = map.get("chosePrices");
        if (TextUtils.isEmpty(keyword)) {
            keyword = map.get("keyword");
        }
        if (TextUtils.isEmpty(keyword)) {
            keyword = map.get("keyWord");
        }
        // With a non-empty "from", underscore-separated "itemIds" and "shopIds" become lists
        // stored under that from value, e.g. "11_22" gives ["11", "22"]; without "from" the
        // topping maps keep their previous contents.
        String from = map.get("from");
        if(!TextUtils.isEmpty(from)){
            String itemIds = map.get("itemIds");
            if(!TextUtils.isEmpty(itemIds)){
                // Arrays.asList gives a fixed-size list backed by the split array, so it cannot be
                // added to later.
                List<String> items = Arrays.asList(itemIds.split("_"));
                recToppingItems = new HashMap<>();
                recToppingItems .put(from, items);
            }

            String shopIds = map.get("shopIds");
            if(!TextUtils.isEmpty(shopIds)){
                List<String> shops = Arrays.asList(shopIds.split("_"));
                recToppingShops = new HashMap<>();
                recToppingShops .put(from, shops);
            }

        }
        // The whole map is kept; Builder.setParam later drops entries named like fields and sends
        // the rest as extra parameters.
        extendInfo = new HashMap<>();
        extendInfo.putAll(map);
    }
}
