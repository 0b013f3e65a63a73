/*
 * Wraps Resources so that every overridden lookup reports its failures and fails in one uniform
 * way. Each override calls the framework method. A NotFoundException, or any other Throwable
 * wrapped into one, is passed with the id to handleNotFoundException, which records the id with
 * MonitorHelper and returns a fresh NotFoundException that the override throws.
 */
package com.qualator.framework.bundle;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.qualator.framework.monitor.MonitorHelper;

/**
 * 兼容Resource逻辑：
 * 1 增加哨兵(异常捕获
 * 2 数据上报
 */

@SuppressWarnings("deprecation")
public class InterceptResources extends Resources {

    /**
     * Takes the same assets, metrics and configuration as the framework Resources, so lookups
     * behave the same until one fails.
     */
    public InterceptResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    @Override
    public XmlResourceParser getLayout(int id) throws NotFoundException {
        try {
            return super.getLayout(id);
        } catch (NotFoundException e) {
            // handleNotFoundException returns the exception rather than throwing it; throwing at
            // the call site lets the compiler see that every path ends.
            throw handleNotFoundException(id, e);
        } catch (Throwable t) {
            //对底层上报的异常
            NotFoundException nfe = new NotFoundException("getLayout() -> other exception (not NotFoundException)");
            // Errors other than NotFoundException are wrapped first, so callers only ever receive
            // NotFoundException from these methods.
            nfe.initCause(t);
            throw handleNotFoundException(id, nfe);
        }
    }

    @Override
    public String getString(int id) throws NotFoundException {
        try {
            return super.getString(id);
        } catch (NotFoundException e) {
            throw handleNotFoundException(id, e);
        } catch (Throwable t) {
            //对底层上报的异常
            NotFoundException nfe = new NotFoundException("getString() -> other exception (not NotFoundException).");
            nfe.initCause(t);
            throw handleNotFoundException(id, nfe);
        }
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) throws NotFoundException {
        try {
            return super.getDrawable(id, theme);
        } catch (NotFoundException e) {
            throw handleNotFoundException(id, e);
        } catch (Throwable t) {
            //对底层上报的异常
            NotFoundException nfe = new NotFoundException("getDrawable(id,theme) -> other exception (not NotFoundException).");
            nfe.initCause(t);
            throw handleNotFoundException(id, nfe);
        }
    }

    @Override
    public String getResourceName(int resid) throws NotFoundException {
        try {
            return super.getResourceName(resid);
        } catch (NotFoundException e) {
            throw handleNotFoundException(resid, e);
        } catch (Throwable t) {
            //对底层上报的异常
            NotFoundException nfe = new NotFoundException("getResourceName() -> other exception (not NotFoundException).");
            nfe.initCause(t);
            throw handleNotFoundException(resid, nfe);
        }
    }

    @Override
    public String getResourcePackageName(int resid) throws NotFoundException {
        try {
            return super.getResourcePackageName(resid);
        } catch (NotFoundException e) {
            throw handleNotFoundException(resid, e);
        } catch (Throwable t) {
            //对底层上报的异常
            NotFoundException nfe = new NotFoundException("getResourcePackageName() -> other exception (not NotFoundException).");
            nfe.initCause(t);
            throw handleNotFoundException(resid, nfe);
        }
    }

    /**
     * getColor(int) is deprecated in the framework, hence the warning suppression; the same
     * wrapping applies as above.
     */
    @SuppressWarnings("all")
    @Override
    public int getColor(int id) {
        try {
            return super.getColor(id);
        } catch (NotFoundException e) {
            throw handleNotFoundException(id, e);
        } catch (Throwable t) {
            //对底层上报的异常
            NotFoundException nfe = new NotFoundException("getColor() -> other exception (not NotFoundException).");
            nfe.initCause(t);
            throw handleNotFoundException(id, nfe);
        }
    }

    @SuppressWarnings("all")
    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        try {
            return super.getDrawable(id);
        } catch (NotFoundException e) {
            throw handleNotFoundException(id, e);
        } catch (Throwable t) {
            //对底层上报的异常
            NotFoundException nfe = new NotFoundException("getDrawable() -> other exception (not NotFoundException).");
            nfe.initCause(t);
            throw handleNotFoundException(id, nfe);
        }
    }

    /**
     * Builds a new exception whose message holds only the id, so id 42 gives "Nothing found.
     * resId=42", and records one tracking event per failed lookup. Callers must throw the result
     * themselves.
     */
    private NotFoundException handleNotFoundException(int id, NotFoundException e) {
        NotFoundException nfe = new NotFoundException("Nothing found. resId=" + id);
        MonitorHelper.trackResourceNotFoundError(id);
        return nfe;
    }


}
