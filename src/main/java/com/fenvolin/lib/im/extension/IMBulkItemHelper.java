/*
 * Builds lists of IMBulkItem objects by matching server-supplied ExtenedItem entries against the
 * locally supported items from ExtensionConfigManager. The server list can be cached as a JSON
 * array in ImStorage preferences, and getDefaultBulkList for type 0 replays that cache before
 * falling back to a fixed pair of local items. Supported entries reuse the local item objects;
 * unsupported ones are either dropped or turned into web jump items.
 */
package com.fenvolin.lib.im.extension;

import android.text.TextUtils;

import com.fenvolin.lib.im.extension.common.CommonWebviewJumpBulkitem;
import com.fenvolin.lib.im.extension.common.chatbulk.IMCameraBulkItem;
import com.fenvolin.lib.im.extension.common.chatbulk.IMImageBulkItem;
import com.fenvolin.lib.im.request.http.bean.ExtenedItem;
import com.fenvolin.lib.im.util.ImLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import melrelor.imdb.ImStorage;

public class IMBulkItemHelper {

    /**
     * Preference key for the last server list, stored as a JSON array whose elements are each
     * item's JSON string.
     */
    public static final String LOCAL_CACHED_BULK_ITEM_LIST = "local_cached_bulk_item_list";

    /**
     * For bulkType 0 a non-empty cache wins and is filtered without being written again. Other
     * types, or an empty cache, get two items: the locally registered ones for types 103 and 100,
     * or new IMCameraBulkItem and IMImageBulkItem instances when none is registered.
     */
    public static List<IMBulkItem> getDefaultBulkList(int bulkType) {
        List<IMBulkItem> defaultList = new ArrayList<IMBulkItem>();
        //chat prefers the cached server config
        if (bulkType == 0) {
            List<ExtenedItem> chatBulkList = getCachedChatBulkListConfig();
            if (chatBulkList != null && !chatBulkList.isEmpty()) {
                return filterBulkItemList(chatBulkList, false);
            }
        }
        LinkedHashMap<Integer, IMBulkItem> supportItem = ExtensionConfigManager.getInstance().getLocalSupportBulkItem();
        if (supportItem.containsKey(103)) {
            defaultList.add(supportItem.get(103));
        } else {
            defaultList.add(new IMCameraBulkItem());
        }
        if (supportItem.containsKey(100)) {
            defaultList.add(supportItem.get(100));
        } else {
            defaultList.add(new IMImageBulkItem());
        }
        return defaultList;
    }

    /**
     * The raw list is cached before filtering, so entries that get skipped are cached too. iconId
     * goes through Integer.valueOf, so a non-numeric id throws out of this method.
     */
    public static List<IMBulkItem> filterBulkItemList(List<ExtenedItem> list, boolean needCache) {
        List<IMBulkItem> resultList = new ArrayList<IMBulkItem>();
        if (list == null || list.isEmpty()) {
            return resultList;
        }
        if (needCache) {
            cacheChatBulkListConfig(list);
        }
        LinkedHashMap<Integer, IMBulkItem> supportItem = ExtensionConfigManager.getInstance().getLocalSupportBulkItem();
        for (ExtenedItem imItem : list) {
            int bulkType = Integer.valueOf(imItem.iconId);
            boolean showTag = ("1".equals(imItem.newFlag));
            if (supportItem.containsKey(bulkType)) {
                // The instance from the supported map is updated in place with the server's tag
                // and tips, then added only if its isShow accepts an empty parameter map.
                IMBulkItem mBulkItem = supportItem.get(bulkType);
                mBulkItem.mIsShowRedTag = showTag;
                mBulkItem.mTagName = imItem.name;
                mBulkItem.showTips = imItem.showPrompt;
                mBulkItem.tipsContent = imItem.prompt;
                if(mBulkItem.isShow(new HashMap<String, String>())){
                    resultList.add(supportItem.get(bulkType));
                }
                continue;
            }
            //handle extend
            if (Integer.valueOf(imItem.type) == 0) {
                // 如果在支持列表中找不到的话，那就是本地并未开发此功能
                ImLog.debug("can not support extend with " + imItem.name);
                continue;
            }
            String url = imItem.url;
            String detailUrl = imItem.clickUrl;
            // The V1 urls replace the base ones only when non-empty.
            if (!TextUtils.isEmpty(imItem.urlV1)) {
                url = imItem.urlV1;
            }
            if (!TextUtils.isEmpty(imItem.clickUrlV1)) {
                detailUrl = imItem.clickUrlV1;
            }
            IMBulkItem bulkItem = new CommonWebviewJumpBulkitem(bulkType, imItem.name, url, detailUrl, showTag, imItem.jumpUrl);
            resultList.add(bulkItem);
        }
        return resultList;
    }

    /**
     * An empty list leaves the previous cache in place, and any failure while serialising or
     * writing is dropped the same way.
     */
    private static void cacheChatBulkListConfig(List<ExtenedItem> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            for (ExtenedItem item : dataList) {
                jsonArray.put(item.toJsonString());
            }
            ImStorage.writePref(LOCAL_CACHED_BULK_ITEM_LIST, jsonArray.toString());
        } catch (Exception e) {
            //don not handle
        }
    }

    /**
     * Returns an empty list when nothing is cached; a parse error stops reading and returns the
     * items read before it.
     */
    private static List<ExtenedItem> getCachedChatBulkListConfig() {
        List<ExtenedItem> cachedList = new ArrayList<ExtenedItem>();
        String cachedJsonString = ImStorage.readPrefString(LOCAL_CACHED_BULK_ITEM_LIST);
        if (TextUtils.isEmpty(cachedJsonString)) {
            return cachedList;
        }
        try {
            JSONArray jsonArray = new JSONArray(cachedJsonString);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    ExtenedItem extendItem = ExtenedItem.toExtendItemObject(jsonArray.getString(i));
                    cachedList.add(extendItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cachedList;
    }
}
