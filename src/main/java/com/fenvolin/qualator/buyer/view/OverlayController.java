package com.fenvolin.qualator.buyer.view;

/**
 * The panel laid over an image preview: the pager fades it while an image is dragged and hides it
 * when the preview closes.
 */
public interface OverlayController {
    void setViewAlpha(float alpha);

    int getViewVisibility();

    void setViewVisibility(int visibility);
}
