/*
 * Carries the parameters of an item search and flattens them into a name-to-value map for a
 * request. Callers fill the fields through setters, then pass the object to Builder.setParam. That
 * method reads the declared fields of the object's runtime class and its direct superclass by
 * reflection and stores each under its field name, except extentdInfo. Builder.create then returns
 * that map. Entries of extentdInfo are merged into the same map at top level rather than nested,
 * so the result has one flat key space.
 */
package com.fenvolin.qualator.buyer.model.search;

import androidx.collection.ArrayMap;

import com.fenvolin.qualator.buyer.model.BaseVapRequestDO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReqItemSearchParam extends BaseVapRequestDO{

    private String keyWord;
    private String sortKey;
    private String order;
    private String uuid;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    private String categoryId;
    private String suggestType;
    private String taobaoCategoryID;
    private String city;
    private String area;
    private String province;
    private String country;
    /**
     * The list fields are kept by reference: setters store the caller's list and getters return
     * that same object. Later edits by the caller show up here and in any map Builder builds from
     * this object, even after building.
     */
    private ArrayList<String> brands;
    private ArrayList<String> itemCategoryIds;
    private ArrayList<String> wdFeatures;
    /**
     * Primitive fields have no unset state: an untouched boolean goes into the map as false and an
     * untouched lng or lat as 0.0. An unset String or list goes in as a null value under its name.
     */
    private boolean navigationSwitch;
    private boolean tagSwitch;

    private List<String> tags;

    private boolean aresCategory;

    private double lng;       //经度
    private double lat;       //纬度
    /**
     * Free-form extra parameters. Builder.setParam copies them into the top level of the request
     * map, but first deletes from this very map any key equal to a field name, so building changes
     * the caller's map.
     */
    private ArrayMap<String, String> extentdInfo;

    public String getSuggestType() {
        return suggestType;
    }

    public void setSuggestType(String suggestType) {
        this.suggestType = suggestType;
    }

    public String getTaobaoCategoryID() {
        return taobaoCategoryID;
    }

    public void setTaobaoCategoryID(String taobaoCategoryID) {
        this.taobaoCategoryID = taobaoCategoryID;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public ArrayList<String> getBrands() {
        return brands;
    }

    public void setBrands(ArrayList<String> brands) {
        this.brands = brands;
    }

    public ArrayList<String> getItemCategoryIds() {
        return itemCategoryIds;
    }

    public void setItemCategoryIds(ArrayList<String> itemCategoryIds) {
        this.itemCategoryIds = itemCategoryIds;
    }

    public ArrayList<String> getWdFeatures() {
        return wdFeatures;
    }

    public void setWdFeatures(ArrayList<String> wdFeatures) {
        this.wdFeatures = wdFeatures;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public boolean isNavigationSwitch() {
        return navigationSwitch;
    }

    public void setNavigationSwitch(boolean navigationSwitch) {
        this.navigationSwitch = navigationSwitch;
    }

    public boolean isTagSwitch() {
        return tagSwitch;
    }

    public void setTagSwitch(boolean tagSwitch) {
        this.tagSwitch = tagSwitch;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public ArrayMap<String, String> getExtentdInfo() {
        return extentdInfo;
    }

    public void setExtentdInfo(ArrayMap<String, String> extentdInfo) {
        this.extentdInfo = extentdInfo;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isAresCategory() {
        return aresCategory;
    }

    public void setAresCategory(boolean aresCategory) {
        this.aresCategory = aresCategory;
    }

    public static class Builder {
        /**
         * One map per Builder, kept across calls: calling setParam twice merges both objects, and
         * the second overwrites any keys the first set.
         */
        private Map<String, Object> req = new ArrayMap<>();

        public void setParam(ReqItemSearchParam param) {
            try {
                List<Field> fields = getFieldsUpTo(param.getClass());
                if (param.extentdInfo != null) {
                    // extra entries named like a declared field are dropped so the field value wins
                    for (Field item : fields) {
                        param.extentdInfo.remove(item.getName());
                    }

                    req.putAll(param.extentdInfo);
                }

                for (Field item : fields) {
                    if (item.getName().equals("extentdInfo"))
                        continue;

                    // Fields here are private, so access is switched on before Field.get reads
                    // them.
                    item.setAccessible(true);
                    req.put(item.getName(), item.get(param));
                }
            } catch (IllegalAccessException e) {
                // Only IllegalAccessException is caught; entries put before the failure stay in
                // req.
                e.printStackTrace();
            }
        }

        /**
         * Collects fields of startClass and its direct superclass only, so fields two or more
         * levels up are left out. Superclass fields come last, so on a name clash in setParam the
         * superclass value is the one left in the map.
         */
        public List<Field> getFieldsUpTo(Class<?> startClass) {
            List<Field> currentClassFields = new ArrayList<>();
            Collections.addAll(currentClassFields,startClass.getDeclaredFields());
            Class<?> parentClass = startClass.getSuperclass();
            if (parentClass != null) {
                Collections.addAll(currentClassFields,parentClass.getDeclaredFields());
            }
            return currentClassFields;
        }


        public Map<String, Object> create() {
            return req;
        }
    }
}
