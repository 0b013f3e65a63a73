/*
 * Provides the objects a plugin's ContextThemeWrapper needs: a separate AssetManager built from
 * the given asset paths plus the path that ReflectUtil.addChromeResourcesPath adds, a Resources
 * built from the context's assets, a theme copied from an earlier theme, and a LayoutInflater
 * cloned into the wrapper. Each is created lazily on first request with double-checked locking,
 * each under its own lock object, and is then reused. When the AssetManager or Resources cannot be
 * built, the host objects passed in by the caller are returned instead.
 */
package com.qualator.framework.bundle;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.qualator.framework.hack.ReflectUtil;
import com.qualator.framework.monitor.MonitorHelper;
import com.qualator.framework.service.LocalServiceManager;

class ContextHookPresenter {
    /**
     * Built lazily by getResources; resetResource sets it back to null so the next getResources
     * call builds it again from the context's assets.
     */
    private Resources mResources;
    private volatile AssetManager mAssetManager;
    private LayoutInflater mLayoutInflater;
    private volatile Resources.Theme mTheme;

    private final Object mResourcesLock = new Object();
    private final Object mLayoutInflaterLock = new Object();
    private final Object mThemeLock = new Object();
    private final Object mAssetManagerLock = new Object();
    /**
     * This flag is per thread. getAssets sets it before building the AssetManager, so a call back
     * into getAssets or getResources on the same thread during that build falls back to the host
     * objects instead of recursing. It is cleared once the build finishes.
     */
    private ThreadLocal<Boolean> mIsCreating = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };
    private ContextThemeWrapper mContext;
    private String mTag;

    public ContextHookPresenter(ContextThemeWrapper baseContext, String tag) {
        mContext = baseContext;
        mTag = tag;
    }

    /**
     * Clones the base context's inflater into mContext, so inflated views get the wrapper as their
     * context; the clone is made once and reused.
     */
    public Object createLayoutInflaterService() {
        if (mLayoutInflater == null) {
            synchronized (mLayoutInflaterLock) {
                if (mLayoutInflater == null) {
                    mLayoutInflater = LayoutInflater.from(mContext.getBaseContext()).cloneInContext((ContextThemeWrapper) mContext);
                }
            }
        }
        return mLayoutInflater;
    }

    /**
     * A service the caller already found is returned unchanged; only a null one falls back to
     * LocalServiceManager's service for this name.
     */
    public Object getSystemService(String name, Object systemService) {
        if (systemService == null) {
            systemService = LocalServiceManager.getService(mContext, name);
        }
        return systemService;
    }

    /**
     * Null until createTheme has run once.
     */
    public Resources.Theme getTheme() {
        return mTheme;
    }

    /**
     * previousTheme is copied only on the first call; later calls return the cached theme and
     * ignore their argument.
     */
    public Resources.Theme createTheme(Resources.Theme previousTheme) {
        if (mTheme == null) {
            synchronized (mThemeLock) {
                if (mTheme == null) {
                    Resources.Theme theme = mContext.getResources().newTheme();
                    theme.setTo(previousTheme);
                    mTheme = theme;
                }
            }
        }
        return mTheme;
    }

    /**
     * Returns hostResources when building was skipped because this thread is inside getAssets, or
     * when ReflectUtil.createResource returned null; mResources then stays null and the next call
     * tries again.
     */
    public Resources getResources(Resources hostResources) {
        if (mResources == null) {
            synchronized (mResourcesLock) {
                if (mResources == null) {
                    if (!mIsCreating.get()) {
                        mResources = ReflectUtil.createResource(mContext.getAssets());
                    }
                }
            }
        }

        if (mResources != null) {
            return mResources;
        }
        return hostResources;
    }

    /**
     * On a nested call from the same thread during the build the flag blocks a second build, so
     * hostAssetManager is returned; the finally block clears the flag even if the build throws, so
     * later calls can retry.
     */
    public AssetManager getAssets(AssetManager hostAssetManager, String[] assertPaths) {
        if (mAssetManager == null) {
            synchronized (mAssetManagerLock) {
                if (mAssetManager == null && !mIsCreating.get()) {
                    mIsCreating.set(true);
                    try {
                        mAssetManager = createAssetManager(assertPaths);
                    } finally {
                        mIsCreating.set(false);
                    }
                }
            }
        }

        if (mAssetManager != null) {
            return mAssetManager;
        }
        return hostAssetManager;
    }

    public boolean isHookResourceReady() {
        return mResources != null;
    }

    public boolean isHookAssertManagerReady() {
        return mAssetManager != null;
    }


    public void resetResource() {
        mResources = null;
    }

    /**
     * Asset paths are added only when ReflectUtil produced an AssetManager; a null result is
     * returned as is, and getAssets then falls back to the host's.
     */
    private AssetManager createAssetManager(String[] assertPaths) {
        AssetManager assetManager = ReflectUtil.createAssetManager();
        if (assetManager != null) {
            addAssetPaths(assetManager, assertPaths);
            ReflectUtil.addChromeResourcesPath(assetManager);
        }
        return assetManager;
    }

    private void addAssetPaths(AssetManager assetManager, String[] assertPaths) {
        // A zero cookie means the path was not added; newCookies is read in the same order as
        // assertPaths, so the cookie at index i belongs to the path at index i.
        int newCookies[] = ReflectUtil.addAssetPaths(assetManager, assertPaths);
        if (newCookies != null) {
            for (int i = 0; i < newCookies.length; i++) {
                if (newCookies[i] == 0) {
                    Plugin.logger.e("Cannot add resource path:" + assertPaths[i]);
                    MonitorHelper.trackHookFail("Cannot add resource path");
                    MonitorHelper.reportError("Cannot add resource path");
                } else {
                    Plugin.logger.d("[" + mTag + "]-add asset path success, path:" + assertPaths[i]);
                }
            }
        }
    }
}
