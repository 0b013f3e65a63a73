/*
 * Extends the Tencent SDK VideoActivity to strip certain images from its layout. After the base
 * onCreate, a listener on the content frame scans each view group added there, depth first. When
 * the last child of a LinearLayout is an ImageView showing a bitmap whose width and height differ,
 * the scan removes that child. Finishing and starting other activities also notify ActivityStore.
 */
package com.qualator.lib.webview;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.tencent.smtt.sdk.VideoActivity;
import com.vidan.android.navtomain.ActivityStore;

public class WDTBSVideoActivity extends VideoActivity {

    private FrameLayout contentFrame;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hooked after super.onCreate, so views the base class already placed in the content frame
        // are not scanned. Only direct children added later trigger the scan.
        hookContentView();
    }

    private void hookContentView(){
        contentFrame = findViewById(android.R.id.content);
        // A view group holds one hierarchy listener, so this replaces any listener the frame
        // already had.
        contentFrame.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ViewGroup) {
                    // Exceptions from the walk are printed and dropped, so they do not propagate
                    // out of the view-add callback.
                    try {
                        hideBannersInGroup((ViewGroup) child);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /**
     * LinearLayouts are checked but not descended into, while other view groups are walked
     * recursively. A removal stops the loop only at the current level, because the recursive call
     * returns nothing to its caller.
     */
    private void hideBannersInGroup(ViewGroup parent){
        int childCount = parent.getChildCount();
        for(int i = 0 ; i < childCount ; ++i){
            View child = parent.getChildAt(i);
            if(child instanceof LinearLayout){
                if(removeBannerFromLayout((LinearLayout) child)){
                    break;
                }
            }else if(child instanceof ViewGroup){
                hideBannersInGroup((ViewGroup) child);
            }
        }
    }

    // Removes the layout's last child if it is an ImageView showing a non-square bitmap
    private boolean removeBannerFromLayout(LinearLayout layout){
        // An empty layout gives index -1, for which getChildAt returns null, so the method returns
        // false. Example: a 640x100 bitmap is removed and true is returned, while a 48x48 one
        // stays.
        int childCount = layout.getChildCount();
        View lastChild = layout.getChildAt(childCount - 1);
        if (lastChild instanceof ImageView) {
            ImageView bannerImageView = (ImageView) lastChild;
            Drawable background = bannerImageView.getDrawable();
            if (background != null && background instanceof BitmapDrawable) {
                int width = background.getIntrinsicWidth();
                int height = background.getIntrinsicHeight();
                if (width != height) {
                    ViewParent viewParent = bannerImageView.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(bannerImageView);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * ActivityStore is notified before the base finish. The launch overrides notify it after
     * starting, except startActivityIfNeeded, which notifies before.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, @Nullable Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, @Nullable Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
