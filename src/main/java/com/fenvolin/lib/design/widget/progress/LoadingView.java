/*
 * Inflates a content layout into this FrameLayout and shows or hides it through a
 * ProgressDelegate. A counter makes nested calls pair up: the delegate shows on the first show and
 * hides only when the last matching hide arrives. setVisibility goes through the same counter, so
 * VISIBLE counts as one show and any other value as one hide.
 */
package com.fenvolin.lib.design.widget.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvolin.lib.design.R;
import com.fenvolin.lib.design.utils.ProgressDelegate;

/***
 * 一个支持可自定义内容的progressBar
 *
 */

public class LoadingView extends FrameLayout {

    private ProgressDelegate delegate;
    /**
     * Number of show calls not yet matched by hide, e.g. show, show, hide leaves 1 and the view
     * still shown.
     */
    private int showCount;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.loadingView);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        delegate = new ProgressDelegate(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingView,defStyleAttr, 0);
        // The content layout comes from ld_loadingViewContentLayout, falling back to
        // design_loading_content.
        int contentLayoutId = a.getResourceId(R.styleable.LoadingView_ld_loadingViewContentLayout, R.layout.design_loading_content);
        a.recycle();
        inflate(getContext(), contentLayoutId,this);
        hide();
    }

    @Override
    public void setVisibility(int visibility) {
        if(visibility == View.VISIBLE){
            show();
        }else{
            hide();
        }
        super.setVisibility(visibility);
    }



    /**
     * 用户和内部都可调用
     * 多次调用需要配对调用hide
     */
    public void show(){

        if(showCount <=0){
            delegate.show();
            // Clears any negative count before counting this call.
            showCount = 0;
        }

        showCount++;
    }

    /**
     * 用户和内部都可调用
     * 多次调用需要配对调用show
     */
    public void hide(){

        // With the counter at zero, extra hide calls do nothing.
        if(showCount>0){

            if(showCount>1){
                showCount--;
                return;
            }

            // Exceptions from delegate.hide are printed and swallowed so the counter below is
            // still reset.
            try{
                delegate.hide();
            }catch(Exception e){
                e.printStackTrace();
            }

            showCount=0;
        }
    }
}
