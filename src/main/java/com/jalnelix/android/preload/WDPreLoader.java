/*
 * Runs preloads and hands their results to later callers through one shared instance. preload
 * marks the id pending in MainThreadHelper, then runs the callable's prepare and then call, and
 * preloadAsync runs the same steps on the PreloadExecutors pool. A caller who arrives while the
 * load is running finds the pending marker and has its PreloadCallback queued. accessResult reads
 * a finished result and leaves it stored, while takeResult delivers it once, then removes it and
 * releases the holder to ResultPool. Both call loading first, then complete and result, posting
 * the last two to the main thread when called from another thread.
 */
package com.jalnelix.android.preload;

import androidx.annotation.NonNull;
import android.text.TextUtils;

/**
 * Covers the (T) casts of stored values, which go unchecked at run time, so a mismatched T shows
 * up only when the callback uses the value.
 */
@SuppressWarnings("unchecked")
public class WDPreLoader {
    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a partly built
     * instance to another thread.
     */
    private volatile static WDPreLoader sInstance = null;

    private WDPreLoader() {
    }

    public static WDPreLoader getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (WDPreLoader.class) {
                if (sInstance == null) {
                    sInstance = new WDPreLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * 立即预加载
     *
     * @param id 预加载id
     * @param callable 预加载回调对象
     */
    public <T> void preload(@NonNull final String id, @NonNull PreloadCallable<T> callable){
        // An empty id or a null callable throws before anything is marked; the pending mark comes
        // before prepare and call, so an accessResult or takeResult that races the load sees the
        // id as pending, not absent.
        if(TextUtils.isEmpty(id)){
            throw new PreloadException.IllegalArgumentException("preload id can not be empty!");
        }
        if (callable == null) {
            throw new PreloadException.IllegalArgumentException("preload callable can not be null!");
        }
        //标记数据请求已发起
        MainThreadHelper.getInstance().markPending(id);
        //准备数据
        callable.prepare(id);
        //处理数据
        callable.call();
    }

    /**
     * @param id 预加载id
     * @param callable 预加载回调对象
     */
    public <T> void preloadAsync(@NonNull final String id, @NonNull final PreloadCallable<T> callable){
        // The argument checks in preload run on the pool thread, so their exceptions are thrown
        // there and never reach the caller of preloadAsync.
        PreloadExecutors.getInstance().execute(new Runnable() {
            @Override public void run() {
                preload(id, callable);
            }
        });
    }

    /**
     * 访问预加载结果
     *
     * @param id 预加载id
     * @param preloadCallback 加载结果回调
     * @return true-已请求推拉，false-未进行请求
     */
    public <T> boolean accessResult(@NonNull String id, @NonNull final PreloadCallback<T> preloadCallback){
        if(preloadCallback == null) {
            throw new PreloadException.IllegalArgumentException(
                    "preload access result preloadCallback can not be null!");
        }
        // When hasResult is false, the callback gets no calls at all and false is returned.
        if (MainThreadHelper.getInstance().hasResult(id)) {
            preloadCallback.loading();
            final PreloadResult result = MainThreadHelper.getInstance().getResult(id);
            // PendingResult.class stored as the value is the marker for a load that is still
            // running.
            if (result.value == PendingResult.class) {
                //如果正在处理中，则需要缓存回调
                preloadCallback.setSaveResult(true);
                // The flag set just before this marks the callback as added by accessResult
                // (true), while takeResult sets it to false.
                MainThreadHelper.getInstance().addCallback(id, preloadCallback);
            } else {
                // Results are delivered on the main thread; off it, complete and result run after
                // this method has already returned true.
                // Read now: takeResult releases the holder to the pool right after posting.
                final Object value = result.value;
                final java.util.Map<Object, Object> params = result.params;
                final Object extra = result.extra;
                if (!ThreadUtil.isMainThread()) {
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            preloadCallback.complete();
                            preloadCallback.result((T) value, params, extra);
                        }
                    });
                } else {
                    preloadCallback.complete();
                    // On the main thread the fields are read straight from the holder, which
                    // accessResult never removes or releases.
                    preloadCallback.result((T)result.value, result.params, result.extra);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 获取预加载结果，拿到结果后清除缓存，只有一次机会
     *
     * @param id 预加载id
     * @param preloadCallback 加载结果回调
     * @return true-已请求推拉，false-未进行请求
     */
    public <T> boolean takeResult(@NonNull final String id, @NonNull final PreloadCallback<T> preloadCallback){
        if(preloadCallback == null) {
            throw new PreloadException.IllegalArgumentException(
                    "preload take result preloadCallback can not be null!");
        }
        if (MainThreadHelper.getInstance().hasResult(id)) {
            preloadCallback.loading();
            final PreloadResult result = MainThreadHelper.getInstance().getResult(id);
            if (result.value == PendingResult.class) {
                //如果正在处理中，则需要缓存回调
                preloadCallback.setSaveResult(false);
                // Here the flag is false, marking the callback as added by takeResult; the pending
                // entry itself is left in place.
                MainThreadHelper.getInstance().addCallback(id, preloadCallback);
            } else {
                // Read now: takeResult releases the holder to the pool right after posting.
                final Object value = result.value;
                final java.util.Map<Object, Object> params = result.params;
                final Object extra = result.extra;
                if (!ThreadUtil.isMainThread()) {
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            preloadCallback.complete();
                            preloadCallback.result((T) value, params, extra);
                        }
                    });
                } else {
                    preloadCallback.complete();
                    preloadCallback.result((T)result.value, result.params, result.extra);
                }
                //清除已有数据
                MainThreadHelper.getInstance().removeResult(id);
                // On the main thread the callback has already run by now; off it, the posted
                // runnable depends only on the copied locals.
                ResultPool.getInstance().release(result);
            }
            return true;
        }
        return false;
    }

    /**
     * 清除结果缓存
     */
    public void clearResult(String id){
        // Drops whatever is stored for the id, including a pending marker, but unlike takeResult
        // it does not hand the holder back to ResultPool.
        MainThreadHelper.getInstance().removeResult(id);
    }
}
