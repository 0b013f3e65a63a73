/*
 * Holds product search request fields and turns them into a parameter map through the nested
 * Builder. setParam reads every declared field of the object's class and its direct superclass by
 * reflection. It skips static fields, extendInfo and fields marked fastjson serialize = false, and
 * puts the rest under their field names. Entries of extendInfo whose names match no field are
 * added first, and the two topping maps are added last; create returns the map built so far.
 */
package com.jalnelix.android.wdb.search.model.request;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品搜索请求参数
 */

public class ReqItemSearchParam implements Serializable {

    /**
     * Values for viewMode, which starts as UNDEFINE.
     */
    public static final int UNDEFINE = -1;
    public static final int SHOP_TYPE = 0;
    public static final int SINGLE_LINE_ITEM_TYPE = 1;
    public static final int DOUBLE_LINES_ITEM_TYPE = 2;

    @JSONField(serialize = false)
    public int viewMode = UNDEFINE;

    /**
     * 品牌
     */
    public ArrayList<String> brands = new ArrayList<>();

    /**
     * 提升力服务
     */
    public ArrayList<String> increServices = new ArrayList<>();

    /**
     * 微店服务
     */
    public ArrayList<String> wdServices = new ArrayList<>();

    /**
     * 商品标签
     */
    public ArrayList<String> tags = new ArrayList<>();
    /**
     * No initial value, so it stays null unless assigned, unlike the lists around it.
     */
    public List<String> filterOptions;
    public List<String> fineFilterOptions = new ArrayList<>();

    /**
     * 大小 查询数量
     */
    public Integer limit;
    /**
     * 页号
     */
    public Integer page;
    /**
     * 排序 关键字
     */
    public String sortKey;

    /**
     * 省份
     */
    public String province;
    public String city;
    public String area;

    /**
     * 价格段选择
     */
    public String chosePrices;
    public String chosePoints;
    @JSONField(serialize = false)
    public String selectLabel;
    public List<String> shopActivityTagIdList;
    public List<String> itemActivityTagIdList;

    /**
     * 排序 升降标记
     */
    public String order;

    /**
     * 列表提示
     */
    public int remind = 1;
    public String keyword;

    /**
     * 推荐商品和店铺Id
     */
    @JSONField(serialize = false)
    public Map<String, List<String>> recToppingItems;
    @JSONField(serialize = false)
    public Map<String, List<String>> recToppingShops;

    public String footprintId;
    public String coreWord;
    public String onShelfTime;
    /**
     * 扩展字段
     */
    @JSONField(serialize = false)
    public HashMap<String, String> extendInfo;

    public String imgGroupId;

    /**
     * Setters store the given list itself, so later changes to the caller's list show up in the
     * request.
     */
    public void setBrands(ArrayList<String> brands) {
        this.brands = brands;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setKeyWord(String keyWord) {
        this.keyword = keyWord;
    }

    public String getKeyWord() {
        return keyword;
    }

    public void setWdServices(ArrayList<String> wdServices) {
        this.wdServices = wdServices;
    }

    public void setIncreServices(ArrayList<String> increServices) {
        this.increServices = increServices;
    }


    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public static class Builder {
        private Map<String, Object> req;

        public Builder() {
            req = new ArrayMap<>();
        }

        /**
         * Fields come from param's runtime class and one superclass level, so for a
         * SearchFilterInfo both its own and the inherited request fields are seen.
         */
        public void setParam(ReqItemSearchParam param) {
            try {
                List<Field> fields = getFieldsUpTo(param.getClass());
                // Field names are removed from param.extendInfo itself, changing the caller's map,
                // so a map entry can never overwrite a real field value.
                if (param.extendInfo != null) {
                    for (Field field : fields) {
                        if (!Modifier.isStatic(field.getModifiers())) {
                            param.extendInfo.remove(field.getName());
                        }
                    }
                    req.putAll(param.extendInfo);
                }
                for (Field field : fields) {
                    //排除掉
                    if ("extendInfo".equals(field.getName())) {
                        continue;
                    }
                    if (!Modifier.isStatic(field.getModifiers())) {
                        JSONField json = field.getAnnotation(JSONField.class);
                        // Fields marked serialize = false, such as viewMode and the KeyValue
                        // selections, are left out; a field whose value is null is still put, with
                        // a null value.
                        if (json != null && !json.serialize()) {
                            continue;
                        }
                        field.setAccessible(true);
                        req.put(field.getName(), field.get(param));
                    }
                }
                // The topping maps are marked serialize = false, so they reach the request only
                // through these explicit puts.
                if (param.recToppingItems != null) {
                    req.put("recToppingItems", param.recToppingItems);
                }
                if (param.recToppingShops != null) {
                    req.put("recToppingShops", param.recToppingShops);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * Collects fields declared on the class and its direct superclass only, not deeper
         * ancestors; for ReqItemSearchParam itself the superclass is Object.
         */
        public List<Field> getFieldsUpTo(Class<?> startClass) {
            List<Field> currentClassFields = new ArrayList<>();
            Collections.addAll(currentClassFields, startClass.getDeclaredFields());
            Class<?> parentClass = startClass.getSuperclass();
            if (parentClass != null) {
                Collections.addAll(currentClassFields, parentClass.getDeclaredFields());
            }
            return currentClassFields;
        }

        /**
         * Returns the live map, not a copy; a further setParam call adds to or overwrites it.
         */
        public Map<String, Object> create() {
            return req;
        }
    }
}
