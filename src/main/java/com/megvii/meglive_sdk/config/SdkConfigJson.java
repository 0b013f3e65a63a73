/*
 * Converts between SdkConfig and JSON in both directions. parseConfig fills a list only for keys
 * the input has, so absent keys stay null, while toJson always writes all four keys and turns null
 * or empty lists into empty arrays. Each list has its own parse helper and output helper. A
 * JSONException inside a helper keeps the items collected before it, so malformed input gives a
 * partial config rather than a failure. Property and exec items without details are dropped on
 * output, so a round trip can shrink those lists.
 */
package com.megvii.meglive_sdk.config;

import com.megvii.meglive_sdk.config.SdkConfig.ExecItem;
import com.megvii.meglive_sdk.config.SdkConfig.FileItem;
import com.megvii.meglive_sdk.config.SdkConfig.PropertyItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置解析转换
 */
public final class SdkConfigJson {

    public static SdkConfig config;

    /**
     * json -> bean
     */
    public static SdkConfig parseConfig(JSONObject json) {

        // 解析配置
        SdkConfig config = new SdkConfig();

        // The local config shadows the static field, which this method leaves unchanged. A null
        // json throws at the first has call and an empty config is returned.
        try {
            if (json.has("files")) {
                config.files = parseFiles(json);
            }

            if (json.has("appList")) {
                config.appList = parseAppList(json);
            }

            if (json.has("property")) {
                config.property = parseProperties(json);
            }

            if (json.has("exec")) {
                config.exec = parseExecs(json);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    /**
     * bean -> json
     */
    public static JSONObject toJson(SdkConfig config) {

        JSONObject json = new JSONObject();

        // A null config gives an object with no keys, while a config whose lists are all null
        // gives four empty arrays.
        if (config == null) {
            return json;
        }

        try {
            // 文件路径
            json.put("files", fileItemsToJson(config.files));
            // app列表
            json.put("appList", stringsToJson(config.appList));
            // 属性
            json.put("property", propertiesToJson(config.property));
            // 命令
            json.put("exec", execsToJson(config.exec));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json;
    }


    private static JSONArray fileItemsToJson(List<FileItem> fileItems) {
        JSONArray array = new JSONArray();
        // An empty array parses back as an empty list, not null.
        if (fileItems == null || fileItems.size() <= 0) {
            return array;
        }

        try {
            for (int i = 0; i < fileItems.size(); i++) {
                FileItem item = fileItems.get(i);
                JSONObject jsonItem = new JSONObject();
                // With org.json, putting a null value removes the key, so a null type or path is
                // omitted and parses back as an empty string through optString.
                jsonItem.put("type", item.type);
                jsonItem.put("path", item.path);
                // Content is written only when non-empty, so an empty content list is omitted and
                // parses back as null.
                if (item.content != null && item.content.size() > 0) {
                    List<String> contents = item.content;
                    JSONArray jsonArrayC = new JSONArray();
                    for (int j = 0; j < contents.size(); j++) {
                        jsonArrayC.put(j, contents.get(j));
                    }
                    jsonItem.put("content", jsonArrayC);
                }
                array.put(i, jsonItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    private static List<FileItem> parseFiles(JSONObject json) {
        List<FileItem> result = new ArrayList<>();
        try {
            // A files value that is not an array throws here, and the empty list is returned.
            JSONArray jsonArray = json.getJSONArray("files");
            for (int i = 0; i < jsonArray.length(); i++) {
                FileItem item = new FileItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                item.type = jsonObject.optString("type");
                item.path = jsonObject.optString("path");
                // Content stays null when the key is absent; a content value that is not an array
                // throws and ends parsing of the remaining items.
                if (jsonObject.has("content")) {
                    List<String> contents = new ArrayList<>();
                    JSONArray jsonArrayC = jsonObject.getJSONArray("content");
                    for (int j = 0; j < jsonArrayC.length(); j++) {
                        // optString turns non-string elements into their text, so 5 becomes "5".
                        contents.add(jsonArrayC.optString(j));
                    }
                    item.content = contents;
                }

                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    private static JSONArray stringsToJson(List<String> strings) {
        JSONArray array = new JSONArray();
        if (strings == null || strings.size() <= 0) {
            return array;
        }
        try {
            for (int i = 0; i < strings.size(); i++) {
                array.put(i, strings.get(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    //简单字符串列表
    private static List<String> parseAppList(JSONObject json) {
        List<String> result = new ArrayList<>();
        try {
            JSONArray jsonArray = json.getJSONArray("appList");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Same conversion as for content: every element is kept as its string form.
                result.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static JSONArray propertiesToJson(List<PropertyItem> propertyItems) {
        JSONArray array = new JSONArray();
        if (propertyItems == null || propertyItems.size() <= 0) {
            return array;
        }

        try {
            for (int i = 0; i < propertyItems.size(); i++) {
                PropertyItem item = propertyItems.get(i);
                List<String> details = item.detail;
                // Items without details are skipped entirely, name included.
                if (details == null || details.size() <= 0) {
                    continue;
                }

                JSONObject obj = new JSONObject();

                JSONArray detailJsonArr = new JSONArray();
                for (int j = 0; j < details.size(); j++) {
                    detailJsonArr.put(details.get(j));
                }

                // A null name is omitted from the output object.
                obj.put("name", item.name);
                obj.put("detail", detailJsonArr);

                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * 属性
     */
    private static List<PropertyItem> parseProperties(JSONObject json) {
        List<PropertyItem> result = new ArrayList<>();
        try {
            JSONArray jsonArray = json.getJSONArray("property");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectOut = jsonArray.getJSONObject(i);

                PropertyItem item = new PropertyItem();
                item.name = jsonObjectOut.optString("name");

                // Detail is required: if an item lacks it, getJSONArray throws and only earlier
                // items are kept. Example: [{name a, detail [x]}, {name b}, {name c, detail [y]}]
                // gives only item a.
                JSONArray details = jsonObjectOut.getJSONArray("detail");
                List<String> detailList = new ArrayList<>();
                for (int j = 0; j < details.length(); j++) {
                    detailList.add(details.optString(j));
                }
                item.detail = detailList;

                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    private static JSONArray execsToJson(List<ExecItem> propertyItems) {
        JSONArray array = new JSONArray();
        if (propertyItems == null || propertyItems.size() <= 0) {
            return array;
        }

        try {
            for (int i = 0; i < propertyItems.size(); i++) {
                ExecItem item = propertyItems.get(i);
                List<String> details = item.detail;
                // Same rule as for properties: exec items without details are left out of the
                // output.
                if (details == null || details.size() <= 0) {
                    continue;
                }

                JSONObject obj = new JSONObject();

                JSONArray detailJsonArr = new JSONArray();
                for (int j = 0; j < details.size(); j++) {
                    detailJsonArr.put(details.get(j));
                }

                obj.put("name", item.name);
                obj.put("detail", detailJsonArr);

                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * exec配置
     */
    private static List<ExecItem> parseExecs(JSONObject json) {
        List<ExecItem> result = new ArrayList<>();
        try {
            JSONArray jsonArray = json.getJSONArray("exec");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectOut = jsonArray.getJSONObject(i);

                ExecItem item = new ExecItem();
                item.name = jsonObjectOut.optString("name");

                // Detail is required here too: a missing detail stops parsing and keeps only the
                // earlier exec items.
                JSONArray details = jsonObjectOut.getJSONArray("detail");
                List<String> detailList = new ArrayList<>();
                for (int j = 0; j < details.length(); j++) {
                    detailList.add(details.optString(j));
                }
                item.detail = detailList;

                result.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
