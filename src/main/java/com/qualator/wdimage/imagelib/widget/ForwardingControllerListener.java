/*
 * Wraps a Fresco ControllerListener and relays each of its six callbacks to it with the same
 * arguments. The delegate is given once, at construction, and can be read back through
 * getDelegate. When the delegate is null, every callback simply does nothing.
 */
package com.qualator.wdimage.imagelib.widget;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.ControllerListener;

public class ForwardingControllerListener<INFO> implements ControllerListener<INFO> {

    /**
     * The lower-bounded wildcard lets a listener for any supertype of INFO, such as
     * ControllerListener<Object>, receive these typed callbacks.
     */
    private ControllerListener<? super INFO> delegate;

    public ForwardingControllerListener(ControllerListener<? super INFO> delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the delegate
     *
     * @return the delegate
     */
    public ControllerListener<? super INFO> getDelegate() {
        return delegate;
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        // The constructor accepts null, so each callback checks for it and becomes a no-op rather
        // than throwing.
        if(delegate != null) {
            delegate.onSubmit(id, callerContext);
        }
    }

    @Override
    public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
        if(delegate != null) {
            delegate.onFinalImageSet(id, imageInfo, animatable);
        }
    }

    @Override
    public void onIntermediateImageSet(String id, INFO imageInfo) {
        if(delegate != null) {
            delegate.onIntermediateImageSet(id, imageInfo);
        }
    }

    @Override
    public void onIntermediateImageFailed(String id, Throwable throwable) {
        if(delegate != null) {
            // The throwable is passed on unchanged; this wrapper neither logs it nor handles it.
            delegate.onIntermediateImageFailed(id,throwable);
        }
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        if(delegate != null) {
            delegate.onFailure(id,throwable);
        }
    }

    @Override
    public void onRelease(String id) {
        if(delegate != null) {
            delegate.onRelease(id);
        }
    }
}
