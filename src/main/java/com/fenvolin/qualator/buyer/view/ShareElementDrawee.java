/*
 * Adds exit-transition behavior to a zoomable, region-decoding drawee. startExitAnimation fades
 * the view out over 300 ms and slides it off vertically by the child's height, reporting progress
 * to a TransitionListener and calling onFinish exactly once. getOffsetAlpha turns the zoom
 * matrix's vertical translation into a 0–255 alpha, which callers can pass back as the starting
 * progress. Every invalidate also notifies an optional ScrollUpdateListener, so observers can
 * follow each redraw caused by a drag.
 */
package com.fenvolin.qualator.buyer.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomableGestureHelper;

public class ShareElementDrawee extends RegionDecodeZoomableDrawee {
    /**
     * Target rectangle in pixels, set directly or built from dp values by convertRect.
     */
    private RectF shareRect;
    private ViewPropertyAnimator exitAnimator;
    private TransitionListener transitionListener;
    /**
     * Only stored and returned by this class, as a flag for callers.
     */
    private boolean dismissTag=false;
    public ShareElementDrawee(Context context) {
        super(context);
    }

    public ShareElementDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareElementDrawee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RectF getRectF() {
        return shareRect;
    }

    public void setRectF(RectF shareRect) {
        this.shareRect = shareRect;
    }

    public void setListener(TransitionListener listener){
        this.transitionListener=listener;
    }

    public void setDissmissTag(boolean dismissTag) {
        this.dismissTag = dismissTag;
    }

    public boolean isDismissTag() {
        return dismissTag;
    }



    /**
     * onUpdate receives the exit progress, and onFinish is called once when the exit animation
     * ends or is cancelled.
     */
    public interface TransitionListener{
        void onUpdate(float offset);
        void onFinish();
    }

    private  ScrollUpdateListener scrollListener;

    public interface ScrollUpdateListener{
        void onScrollUpdate();
    }

    public void setOnScrollUpdateListener(ScrollUpdateListener listener){
        this.scrollListener=listener;
    }

    /**
     * startProgress is on the 0–255 scale produced by getOffsetAlpha.
     */
    public void startExitAnimation(final int startProgress) {
        // exitAnimator is never cleared in this class, so only the first call starts an animation
        // and every later call returns here.
        if (exitAnimator != null) {
            return;
        }
        getRectF();
        exitAnimator=this.animate();
        exitAnimator.setInterpolator(new OvershootInterpolator());
        exitAnimator.setListener(new Animator.AnimatorListener() {
            // A cancelled animator also reports an end, so this flag keeps onFinish from being
            // delivered twice.
            private boolean finished;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(finished){
                    return;
                }
                finished=true;
                if(transitionListener!=null){
                    transitionListener.onFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if(finished){
                    return;
                }
                finished=true;
                if(transitionListener!=null){
                    transitionListener.onFinish();
                }

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        exitAnimator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction=animation.getAnimatedFraction();
                float progress;
                // Progress starts from the current offset, e.g. startProgress 128 at fraction 0.5
                // gives 0.5 + 128/255 ≈ 1.0; a start of 0 always reports 1.
                if(startProgress!=0) {
                    progress=fraction + ((float)startProgress/255.0f);
                }else{
                    progress=1;
                }
                if(transitionListener!=null) {
                    transitionListener.onUpdate(progress);
                }
            }
        });

        animateOutOffset();
        exitAnimator.setInterpolator(new AccelerateInterpolator(2));
        exitAnimator.start();

    }

    /**
     * Every redraw request, including those caused by zoom or drag gestures, also notifies the
     * scroll listener.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if(scrollListener!=null) {
            scrollListener.onScrollUpdate();
        }
    }

    private void animateOutOffset(){
        RectF mChildSize=getZoomableGestureHelper().getChildSize();
        exitAnimator.setDuration(300).alpha(0.0f);
        float mTransY;
        // At rest or when moved down (translation ≥ -1) the view exits downward; when dragged
        // upward past -1 px it exits upward, in both cases by the child's full height.
        if(getMTRANSY()>=-1) {
            mTransY=mChildSize.height();
        }else{
            mTransY= -mChildSize.height();
        }
        exitAnimator.translationYBy(mTransY);
    }

    private void animateToShareRect(){
        getZoomableGestureHelper().getParentSize();
        RectF mChildRect=getZoomableGestureHelper().getChildBounds();
        RectF target=getRectF();
        float scaleX=target.width()/mChildRect.width();
        float scaleY=target.height()/mChildRect.height();
        float translationX=0;
        translationX=target.left+target.width()/2-mChildRect.left-mChildRect.width()/2;
        float translationY=target.top + target.height()/2 -mChildRect.top-mChildRect.height()/2;
        exitAnimator.setDuration(300).translationY(translationY).translationX(translationX).alpha(0.0f).scaleX(scaleX).scaleY(scaleY);
    }

    /**
     * Treats the input as dp, with left and top as the origin and its width and height as the
     * size, and stores the pixel result in shareRect.
     */
    public RectF convertRect(RectF target){
        float left=target.left;
        float top=target.top;
        float right=target.width();
        float bottom=target.height();
        left=dpToPx(getContext(),left);
        top=dpToPx(getContext(),top);
        right=dpToPx(getContext(),right);
        bottom=dpToPx(getContext(),bottom);
        shareRect=new RectF(left,top,left+right,top+bottom);
        return shareRect;
    }

    /**
     * Maps vertical drag distance to opacity: |transY| / 500 is clamped to [0, 1] and inverted,
     * e.g. transY -250 gives 0.5 and (int) 127.5 = 127.
     */
    public int getOffsetAlpha(){
        Matrix mChildMatrix=getZoomMatrix();
        float[] val=new float[9];
        mChildMatrix.getValues(val);
        double scale=Math.abs(val[Matrix.MTRANS_Y]/500.0);
        getZoomableGestureHelper();
        if(scale>1){
            scale=1;
        }
        if(scale<0){
            scale=0;
        }
        return (int)((1-scale)*255.0);
    }

    public double getMTRANSY(){
        Matrix mChildMatrix=getZoomMatrix();
        float[] val=new float[9];
        mChildMatrix.getValues(val);
        return val[Matrix.MTRANS_Y];
    }

    /**
     * Computes the minimum scale from the gesture helper's current parent size, child size and
     * border bounds.
     */
    public float getMinSizeScale(){
        ZoomableGestureHelper helper=getZoomableGestureHelper();
        float min=getMinScale(helper.getParentSize(),helper.getChildSize(),helper.getBorderBounds());
        return min;
    }

    /**
     * Multiplies by display density and adds 0.5, e.g. 10 dp at density 2 gives 20.5.
     */
    private float dpToPx(Context context,float dp){
        float scale=context.getResources().getDisplayMetrics().density;
        return (float)(dp*scale+0.5f);
    }

    /**
     * Uses the same minimum-scale calculation as getMinSizeScale, but with the bounds the caller
     * passes in.
     */
    @Override
    public float getMinGestureScale(RectF mParentSize, RectF mChildSize, RectF mBorderBounds) {
        return getMinScale(mParentSize,mChildSize,mBorderBounds);
    }
}
