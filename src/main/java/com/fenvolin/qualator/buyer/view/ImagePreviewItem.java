/*
 * Declares what an image-preview view exposes: its alpha, visibility, position and animation
 * state, binding a drawee view, resetting, the image info with its Rects and URLs, and launching
 * an Intent.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Intent;
import android.graphics.Rect;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.model.ImagePreviewInfo;

import java.util.List;

public interface ImagePreviewItem {
    void setViewAlpha(float alpha);
    void setPosition(int position);
    void bindImageView(SimpleDraweeView draweeView);
    void setViewVisibility(int visibility);
    boolean isAnimating();
    void resetView();
    Rect getOnlyOneRect();
    ImagePreviewInfo getImageInfo();
    List<Rect> getRects();
    List<String> getListUrl();
    int getPosition();
    int getViewVisibility();
    void startIntent(Intent intent);
}
