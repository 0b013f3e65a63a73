package com.fenvolin.qualator.buyer.view;

import android.graphics.Rect;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.model.ImagePreviewInfo;

import java.util.List;

/**
 * The panel of the comment image preview: the images it pages through, where each came from on
 * screen, the save menu, and what leaving the last image opens.
 */
public interface PreViewItem extends OverlayController {
    void setPosition(int position);

    int getPosition();

    List<String> getListUrl();

    List<Rect> getRects();

    Rect getOnlyOneRect();

    ImagePreviewInfo getImageInfo();

    void showSaveMenu(SimpleDraweeView view);

    void dismiss();

    /** Called before the preview builds its pages; the panels bind what they read from the intent, so nothing is left. */
    default void prepare() {
    }
}
