/*
 * Keeps a user's custom stickers in memory and in preference storage, split by a scope key that
 * FaceManager supplies, and syncs them with the server. Each add, bind, delete or move request
 * records the panel scope token when it is sent. Its success handler drops the reply if that token
 * has since changed; otherwise it lazily loads the scope's cache, edits the id-keyed map, rebuilds
 * the sorted list and persists it. All shared fields are guarded by the FaceManager singleton's
 * monitor, and the Locked methods and the merge, rebuild and save helpers expect that monitor to
 * be held and the cache loaded first.
 */
package com.fenvolin.lib.im.emoji;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.HttpRequestProxy;
import com.fenvolin.lib.im.request.http.bean.CustomFaceBean;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.others.AppUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理自定义表情
 */
public class FaceCustomManager {

    /**
     * 记录自定义表情更新时间
     */
    private final String      FACE_CUSTOM_LAST_TIME_KEY     = "face_custom_last_time_";

    /**
     * 自定义表情配置
     */
    private final String      FACE_CUSTOM_CONFIG_DATA       = "face_custom_config_";

    /**
     * Created on the first call to getInstance.
     */
    private static FaceCustomManager mInstance;

    private long                         mCurrentUid;
    /**
     * Source of truth keyed by faceId, so a second entry with the same id replaces the first; it
     * is null until loadLocalDataLocked runs and again after a reset.
     */
    private Map<Long, CustomFaceBean>    mCustomFaceMap;
    /**
     * Sorted copy of the map's values, rebuilt by updateFaceList; it is also the order in which
     * entries are saved.
     */
    private List<CustomFaceBean>         mCustomFaceList;
    /**
     * Sync cursor passed to the list request and stored per scope; it is 0 after a reset or when
     * nothing is stored.
     */
    private long                         mLastTime;
    /**
     * Time taken when a list request is sent, read back on success so that mLastTime moves to the
     * moment of a request that returned changes.
     */
    private long                         mNewTime;
    /**
     * True once the current scope's cache has been read, so later loads return early until
     * resetLocked clears it.
     */
    private boolean                      isLoad                        = false;
    /**
     * Scope key whose cache is in memory; it suffixes both preference keys, so each scope stores
     * its own list and cursor.
     */
    private String cacheScope = "";

    private FaceCustomManager() {

    }

    /**
     * 获取单例对象
     */
    public static FaceCustomManager getInstance() {
        if (null == mInstance) {
            mInstance = new FaceCustomManager();
        }

        return mInstance;
    }

    /**
     * 请求添加自定义表情
     */
    public void requestAddCustomFace(final String url, final int type, final NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        HttpRequestProxy request = HttpRequestFactory.createAddCustomFace(url, type);
        // Captured at send time; the success handler compares it with the current token and
        // ignores the reply if the panel scope changed meanwhile, so a late response cannot write
        // into another scope's cache.
        final String requestScope = FaceManager.getInstance().getPanelSnapshot().getScopeToken();
        RequestManager.sendThorRequest(request, new IRespCallback<String>() {
            @Override
            public void onSuccess(String result) {
                synchronized (FaceManager.getInstance()) {
                    if (!requestScope.equals(FaceManager.getInstance().getPanelSnapshot().getScopeToken())) {
                        return;
                    }
                    // Reentrant on the monitor already held; makes sure the map exists for the
                    // current scope before it is edited.
                    loadLocalData();
                    CustomFaceBean fb = new CustomFaceBean();
                    fb.gmtUpdate = System.currentTimeMillis();
                    fb.faceFlag = 0;
                    // The new id comes from the reply's faceId field; optLong yields 0 when that
                    // field is absent, and a parse failure is only printed, leaving faceId as the
                    // bean created it.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject root = new JSONObject(result);
                            fb.faceId = root.optLong("faceId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    fb.faceType = type;
                    fb.faceUrl = url;
                    fb.uid = IMSessionManager.getInstance().getCurrentUid();
                    // An existing entry with the same id is overwritten rather than duplicated.
                    mCustomFaceMap.put(fb.faceId, fb);
                    updateFaceList();
                    saveFaceData();
                    // The callback runs while the monitor is still held, after the list has been
                    // rebuilt and saved.
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // On failure local data is left untouched and only the caller is told.
                ImLog.warn("添加自定义表情失败 " + code + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 请求绑定自定义表情
     */
    public void requestBindCustomFace(final long faceId, final int type, final String url, final NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        HttpRequestProxy request = HttpRequestFactory.createBindCustomFace(faceId, type);
        final String requestScope = FaceManager.getInstance().getPanelSnapshot().getScopeToken();
        RequestManager.sendThorRequest(request, new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                synchronized (FaceManager.getInstance()) {
                    if (!requestScope.equals(FaceManager.getInstance().getPanelSnapshot().getScopeToken())) {
                        return;
                    }
                    loadLocalData();
                    CustomFaceBean fb = new CustomFaceBean();
                    fb.gmtUpdate = System.currentTimeMillis();
                    fb.faceFlag = 0;
                    // Unlike the add request, the id is known before the call, so the bean is
                    // built from the arguments alone.
                    fb.faceId = faceId;
                    fb.faceType = type;
                    fb.faceUrl = url;
                    fb.uid = IMSessionManager.getInstance().getCurrentUid();
                    mCustomFaceMap.put(faceId, fb);
                    updateFaceList();
                    saveFaceData();
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                ImLog.warn("绑定自定义表情失败 " + code + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 请求删除自定义表情
     */
    public void requestDeleteCustomFace(final List<Long> list, final NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        HttpRequestProxy request = HttpRequestFactory.createDeleteCustomFace(list);
        final String requestScope = FaceManager.getInstance().getPanelSnapshot().getScopeToken();
        RequestManager.sendThorRequest(request, new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                synchronized (FaceManager.getInstance()) {
                    if (!requestScope.equals(FaceManager.getInstance().getPanelSnapshot().getScopeToken())) {
                        return;
                    }
                    loadLocalData();
                    // HashMap.remove ignores ids that are not present, so unknown ids in the list
                    // change nothing.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        mCustomFaceMap.remove(list.get(i));
                    }
                    updateFaceList();
                    saveFaceData();
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                ImLog.warn("删除自定义表情失败 " + code + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 请求移动自定义表情
     */
    public void requestMoveCustomFace(final List<Long> list, final NetworkCallbackFactory.AbsRespDefaultCallback callback) {
        HttpRequestProxy request = HttpRequestFactory.createMoveCustomFace(list);
        final String requestScope = FaceManager.getInstance().getPanelSnapshot().getScopeToken();
        RequestManager.sendThorRequest(request, new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                synchronized (FaceManager.getInstance()) {
                    if (!requestScope.equals(FaceManager.getInstance().getPanelSnapshot().getScopeToken())) {
                        return;
                    }
                    loadLocalData();
                    // Ids earlier in the list get larger stamps: for three ids, index 0 gets now
                    // plus 3, index 1 now plus 2 and index 2 now plus 1, with now re-read for each
                    // id; ids missing from the map are skipped.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        Long key = list.get(i);
                        if (mCustomFaceMap.containsKey(key)) {
                            mCustomFaceMap.get(key).gmtUpdate = System.currentTimeMillis() + list.size() - i;
                        }
                    }
                    updateFaceList();
                    saveFaceData();
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                ImLog.warn("移动自定义表情失败 " + code + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 请求获取自定义表情列表
     */
    public void requestCustomFaceList() {
        HttpRequestProxy request;
        final String requestScope;
        // The cursor, send time and scope token are read together under the monitor so the request
        // and its later bookkeeping refer to the same scope.
        synchronized (FaceManager.getInstance()) {
            loadLocalDataLocked();
            mNewTime = System.currentTimeMillis();
            requestScope = FaceManager.getInstance().getPanelSnapshot().getScopeToken();
            // Passes the stored cursor, so the server is asked for changes since the last
            // successful sync, or from 0 after a reset.
            request = HttpRequestFactory.createGetCustomFaceList(mLastTime);
        }
        RequestManager.sendThorRequest(request, new IRespCallback<List<CustomFaceBean>>() {
            @Override
            public void onSuccess(List<CustomFaceBean> result) {
                synchronized (FaceManager.getInstance()) {
                    if (!requestScope.equals(FaceManager.getInstance().getPanelSnapshot().getScopeToken())) {
                        return;
                    }
                    // A null or empty reply leaves mLastTime where it was, so the next request
                    // asks for the same interval again.
                    if (result != null && !result.isEmpty()) {
                        // Read before the load, because loading a scope from storage overwrites
                        // mNewTime with the stored cursor.
                        long newTime = mNewTime;
                        // A reset leaves the map null, so the current scope is loaded first.
                        loadLocalDataLocked();
                        mLastTime = newTime;
                        // Merges and persists, which also writes the advanced cursor to storage.
                        checkLocalData(result);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors are only logged; this request has no caller callback.
                ImLog.warn("获取自定义表情列表失败 " + code + message);
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 获取自定义表情列表
     */
    public List<CustomFaceBean> getCustomFaceList() {
        synchronized (FaceManager.getInstance()) {
            // Returns a copy, so callers can iterate it without holding the monitor; before any
            // load it is an empty immutable list.
            return mCustomFaceList == null ? Collections.<CustomFaceBean>emptyList() : new ArrayList<>(mCustomFaceList);
        }
    }

    /**
     * Drops the in-memory cache but keeps cacheScope and the stored preferences, so the next load
     * reads the same scope from storage again.
     */
    public void reset() {
        synchronized (FaceManager.getInstance()) {
            resetLocked();
        }
    }

    /**
     * Also forgets the scope key, so the next load compares against an empty key and adopts
     * whatever FaceManager reports then.
     */
    void clearScope() {
        synchronized (FaceManager.getInstance()) {
            resetLocked();
            cacheScope = "";
        }
    }

    /**
     * Caller must hold the monitor; stored preferences are not touched.
     */
    private void resetLocked() {
        if (null != mCustomFaceMap) {
            mCustomFaceMap.clear();
            mCustomFaceMap = null;
        }
        if (null != mCustomFaceList) {
            mCustomFaceList.clear();
            mCustomFaceList = null;
        }
        mLastTime = 0;
        isLoad = false;
    }

    /**
     * 加载本地自定义表情
     */
    public void loadLocalData() {
        synchronized (FaceManager.getInstance()) {
            loadLocalDataLocked();
        }
    }

    private void loadLocalDataLocked() {
        // A changed scope key discards the previous scope's in-memory data before anything is
        // read.
        String nextCacheScope = FaceManager.getInstance().getScopeCacheKey();
        if (!nextCacheScope.equals(cacheScope)) {
            resetLocked();
            cacheScope = nextCacheScope;
        }
        if (isLoad) {
            return;
        }
        // Set before parsing, so a cache that fails to parse is not retried until the next reset.
        isLoad = true;
        mCustomFaceMap = new HashMap<Long, CustomFaceBean>();
        mCustomFaceList = new ArrayList<>();
        mCurrentUid = IMSessionManager.getInstance().getCurrentUid();
        // Both the cursor and the send time start from the stored value, defaulting to 0.
        mNewTime = mLastTime = IMUtils.getPreferenceEntry().getLong(FACE_CUSTOM_LAST_TIME_KEY + cacheScope, 0);
        String cache = IMUtils.getPreferenceEntry().getString(FACE_CUSTOM_CONFIG_DATA + cacheScope);
        try {
            if (!TextUtils.isEmpty(cache)) {
                // A malformed string throws here before any entry is read, so the catch below
                // leaves the map empty.
                JSONArray array = new JSONArray(cache);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    CustomFaceBean fb = new CustomFaceBean();
                    fb.uid = obj.optLong("uid");
                    fb.faceId = obj.optLong("faceId");
                    fb.faceFlag = obj.optInt("faceFlag");
                    fb.faceType = obj.optInt("faceType");
                    fb.faceUrl = obj.optString("faceUrl");
                    fb.groupType = obj.optInt("groupType");
                    fb.gmtUpdate = obj.optLong("gmtUpdate");
                    // Stored entries with equal faceId collapse into one, the last one read
                    // winning.
                    mCustomFaceMap.put(fb.faceId, fb);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebuilds the list and notifies listeners even when nothing was cached.
        updateFaceList();
    }

    /**
     * 更新自定义表情数据
     */
    private void checkLocalData(List<CustomFaceBean> result) {
        for (CustomFaceBean fb : result) {
            // A nonzero faceFlag in a sync reply marks the sticker as removed; a zero flag inserts
            // or replaces it by id.
            if (fb.faceFlag != 0) {
                mCustomFaceMap.remove(fb.faceId);
            } else {
                mCustomFaceMap.put(fb.faceId, fb);
            }
        }
        updateFaceList();
        saveFaceData();
    }

    /**
     * 刷新自定义表情列表
     */
    private void updateFaceList() {
        // Needs the map and list to exist, so callers load first.
        mCustomFaceList.clear();
        mCustomFaceList.addAll(mCustomFaceMap.values());
        // Order comes from CustomFaceBean's natural ordering.
        Collections.sort(mCustomFaceList);
        // After sorting, FaceManager is told to pick up the custom stickers, and a local broadcast
        // tells in-app listeners to refresh.
        FaceManager.getInstance().insertCustomFace();
        Context context = IMHelper.getInstance().getAppContext();
        Intent intent = new Intent(IMUtils.CustomBroadcastActions.getRefreshCustomFaceAction(context));
        AppUtils2.sendLocalBroadcast(context, intent);
    }

    /**
     * 保存自定义表情数据
     */
    private void saveFaceData() {
        // Serializes the list in sorted order with the same seven fields that loadLocalDataLocked
        // reads back.
        JSONArray array = new JSONArray();
        JSONObject obj;
        try {
            for (CustomFaceBean fb : mCustomFaceList) {
                obj = new JSONObject();
                obj.put("uid", fb.uid);
                obj.put("faceId", fb.faceId);
                obj.put("faceFlag", fb.faceFlag);
                obj.put("faceType", fb.faceType);
                obj.put("faceUrl", fb.faceUrl);
                obj.put("gmtUpdate", fb.gmtUpdate);
                obj.put("groupType", fb.groupType);
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both keys carry the scope suffix, matching what loadLocalDataLocked reads, and the
        // cursor is saved alongside the data so the two stay in step.
        IMUtils.getPreferenceEntry().putLong(FACE_CUSTOM_LAST_TIME_KEY + cacheScope, mLastTime);
        IMUtils.getPreferenceEntry().putString(FACE_CUSTOM_CONFIG_DATA + cacheScope, array.toString());
    }
}
