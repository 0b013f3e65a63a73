/*
 * A host Application that forwards most of its behaviour by reflection to a delegate object. The
 * delegate comes from the static getInstance(HostApplication) of the HostApplicationDelegate
 * class, named by string. Resources, assets, system services, theme, activity starts and init
 * waits all go through invokeDelegateMethod, which looks up the Method on every call and creates
 * the delegate once, lazily. Reflection failures are logged and yield null. attachBaseContext is
 * final and runs the base attach, beforeAttachBaseContext, the delegate's attachBaseContext and
 * afterAttachBaseContext, in that order.
 */
package com.qualator.framework.bundle;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.monitor.IMonitor;
import com.qualator.framework.patch.PatchManager;

import java.lang.reflect.Method;

@Export
public class HostApplication extends Application {

    private Object mHostApplicationDelegate;

    public boolean isDebug() {
        return false;
    }

    protected IMonitor getMonitor() {
        return null;
    }

    /**
     * 宿主可返回拦截器，在其拦截时暂不执行初始化任务；默认没有拦截器。
     */
    public com.qualator.framework.init.InitTaskInterceptor getInitTaskInterceptor() {
        return null;
    }

    /**
     * Runs right after super.attachBaseContext. It preloads AsyncTask, applies the hot patch, then
     * passes this Application to the delegate's beforeAttachBaseContext; an override should call
     * super to keep these steps.
     */
    protected void beforeAttachBaseContext(Context base) {
        try {
            // 预先加载AsyncTask类
            Class.forName("android.os.AsyncTask");
        } catch (Exception e) {
        }

        // The patch is applied before the delegate class is first loaded by name on the next line.
        PatchManager.getInstance(this).applyHotPatch();
        invokeDelegateMethod(getDelegateMethod("beforeAttachBaseContext", Application.class), this);
    }

    @Override
    protected final void attachBaseContext(Context base) {
        // Calling super first sets the base context before the hooks and the delegate use it.
        super.attachBaseContext(base);

        beforeAttachBaseContext(base);
        invokeDelegateMethod(getDelegateMethod("attachBaseContext", Context.class), base);
        afterAttachBaseContext(base);
    }

    protected void afterAttachBaseContext(Context base) {
    }

    public void onPrepareInstallBundle() {
    }

    @Override
    public Resources getResources() {
        return (Resources)invokeDelegateMethod(getDelegateMethod("getResources"));
    }

    @Override
    public AssetManager getAssets() {
        return (AssetManager)invokeDelegateMethod(getDelegateMethod("getAssets"));
    }

    @Override
    public Context getApplicationContext(){
        // Falls back to this when the base reports no application context.
        Context appContext = super.getApplicationContext();
        return appContext != null ? appContext : this;
    }

    @Override
    public Object getSystemService(String serviceStr) {
        return invokeDelegateMethod(getDelegateMethod("getSystemService", String.class), serviceStr);
    }

    @Override
    public Resources.Theme getTheme() {
        return (Resources.Theme) invokeDelegateMethod(getDelegateMethod("getTheme"));
    }

    @Override
    public void startActivity(Intent intent) {
        invokeDelegateMethod(getDelegateMethod("startActivity", Intent.class), intent);
    }

    @Override
    public void startActivity(Intent intent, android.os.Bundle options) {
        invokeDelegateMethod(getDelegateMethod("startActivity", Intent.class, android.os.Bundle.class), intent, options);
    }

    public final void waitForInit(Runnable value, long timeout) {
        invokeDelegateMethod(getDelegateMethod("waitForInit", Runnable.class, long.class), value, timeout);
    }

    public final void waitForInit() {
        invokeDelegateMethod(getDelegateMethod("waitForInit"));
    }

    public final boolean isInMainProcess(Context context) {
        // If the reflective call fails and returns null, this unboxing cast throws
        // NullPointerException; the same holds for isInitCompleted.
        return (boolean) invokeDelegateMethod(getDelegateMethod("isInMainProcess", Context.class), context);
    }

    public String[] getPackagePrefix() {
        return (String[])(String[])invokeDelegateMethod(getDelegateMethod("getPackagePrefix"));
    }

    public final android.os.Bundle getData() {
        return (android.os.Bundle)invokeDelegateMethod(getDelegateMethod("getData"));
    }

    public String getMainActivityName() {
        return (String)invokeDelegateMethod(getDelegateMethod("getMainActivityName"));
    }

    public boolean isInitCompleted() {
        // Calls the delegate's hasInitFinished, which has a different name from this method.
        return (boolean)invokeDelegateMethod(getDelegateMethod("hasInitFinished"));
    }

    private Object getHostApplicationDelegate() {
        // Double-checked lazy creation under this object's monitor. If the static call fails the
        // field stays null, and the next call tries again.
        if (mHostApplicationDelegate == null) {
            synchronized (this) {
                if (mHostApplicationDelegate == null) {
                    mHostApplicationDelegate = invokeStaticMethod(getDelegateMethod("getInstance", HostApplication.class), this);
                }
            }
        }

        return mHostApplicationDelegate;
    }

    private Object invokeDelegateMethod(Method method, Object... args) {
        return invokeMethod(getHostApplicationDelegate(), method, args);
    }

    /**
     * Looks up the public method on every call without caching; a failed lookup gives null, and
     * invokeMethod then skips the call.
     */
    private Method getDelegateMethod(String methodName, Class<?>... paramterTypes) {
        return getMethod("com.qualator.framework.bundle.HostApplicationDelegate", methodName, paramterTypes);
    }

    protected Object invokeMethod(Object obj,Method method,Object... args){
        Object result = null;
        // A null target or method returns null without invoking. Exceptions from the call are
        // logged under the tag "plugin" and also give null.
        if(obj != null && method != null){
            try{
                result = method.invoke(obj,args);
            }catch(Exception e){
                Log.e("plugin","invoke method["+method.getName()+"]error",e);
            }
        }
        return result;
    }

    protected Object invokeStaticMethod(Method method,Object... args){
        Object result = null;
        if(method != null){
            try{
                // Null receiver, as a static method requires; a failure is logged and null is
                // returned.
                result = method.invoke((Object) null,args);
            }catch(Exception e){
                Log.e("plugin","invoke static method["+method.getName()+"]error",e);
            }
        }
        return result;

    }

    protected Method getMethod(String clsName,String methodName,Class<?>... paramterTypes){
        Method method = null;
        try{
            Class<?> clz = Class.forName(clsName);
            method = clz.getMethod(methodName,paramterTypes);
        }catch(Exception e){
            Log.e("plugin","get method["+methodName+"]error",e);
        }
        return method;
    }
}
