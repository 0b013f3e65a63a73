/*
 * Caches the keyword redirect list as a JSON string in a file keyed by SP_KEY and refreshes it
 * from the search.keyword.redirect API. getData returns what is stored and, when nothing parses,
 * starts a request whose result is saved for a later call. syncData always requests the list and
 * overwrites the stored copy. Each saved list is stamped with the save time in currentTime.
 */
package com.jalnelix.android.wdb.search.util;

import com.alibaba.fastjson.JSON;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.configmap.ConfigMap;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.search.model.KeyWordRedirectList;
import com.jalnelix.android.wdb.search.thor.FaithService;

public class SearchCacheManager {

    private static SearchCacheManager searchCacheManager;

    /**
     * The single file key for loading and saving; all three save paths write under it.
     */
    String SP_KEY = "SEARCH_KEYWORD_REDIRECT_LIST";

    public static SearchCacheManager getInstance() {
        if (searchCacheManager == null) {
            synchronized (SearchCacheManager.class) {
                if (searchCacheManager == null) {
                    searchCacheManager = new SearchCacheManager();
                }
            }
        }
        return searchCacheManager;
    }

    /**
     * Returns null when nothing is stored yet. The fetch it starts only fills the file and never
     * changes this return value, so the list becomes available on a later call.
     */
    public KeyWordRedirectList getData() {
        String string = FileUtil.loadString(AppUtil.getAppContext(), SP_KEY);
        KeyWordRedirectList keyWordRedirectList = JSON.parseObject(string, KeyWordRedirectList.class);
        if (keyWordRedirectList == null) {
            ThorManager.getInstance().getService(FaithService.class).getKeyWordRedirectList(new ThorCallback<KeyWordRedirectList>() {
                @Override
                public void onSuccess(ThorStatus status, KeyWordRedirectList resp) {
                    saveList(status, resp);
                }

                // Failures are ignored, leaving any stored copy unchanged.
                @Override
                public void onFailure(ThorException e) {

                }

                private void saveList(ThorStatus status, KeyWordRedirectList resp) {
                    if (resp != null) {
                        // Records when this copy was saved, in epoch milliseconds from the local
                        // clock.
                        resp.currentTime = System.currentTimeMillis();
                        FileUtil.saveString(AppUtil.getAppContext(), SP_KEY, JSON.toJSONString(resp));
                    }
                }
            });
        }
        return keyWordRedirectList;
    }

    public void syncData(){
        // Fast-app builds use the variant with callbackOnUI = false, so the file write in saveList
        // runs off the UI thread; other builds use the default delivery.
        if (ConfigMap.getDefault().isFastApp()) {
            ThorManager.getInstance().getService(FaithService.class).getKeyWordRedirectListCallbackNotOnUI(new ThorCallback<KeyWordRedirectList>() {
                @Override
                public void onSuccess(ThorStatus status, KeyWordRedirectList resp) {
                    saveList(status, resp);
                }

                @Override
                public void onFailure(ThorException e) {

                }

                private void saveList(ThorStatus status, KeyWordRedirectList resp) {
                    if (resp != null) {
                        resp.currentTime = System.currentTimeMillis();
                        FileUtil.saveString(AppUtil.getAppContext(), SP_KEY, JSON.toJSONString(resp));
                    }
                }
            });
        }else {
            ThorManager.getInstance().getService(FaithService.class).getKeyWordRedirectList(new ThorCallback<KeyWordRedirectList>() {
                @Override
                public void onSuccess(ThorStatus status, KeyWordRedirectList resp) {
                    saveList(status, resp);
                }

                @Override
                public void onFailure(ThorException e) {

                }

                private void saveList(ThorStatus status, KeyWordRedirectList resp) {
                    if (resp != null) {
                        resp.currentTime = System.currentTimeMillis();
                        FileUtil.saveString(AppUtil.getAppContext(), SP_KEY, JSON.toJSONString(resp));
                    }
                }
            });
        }

    }
}
