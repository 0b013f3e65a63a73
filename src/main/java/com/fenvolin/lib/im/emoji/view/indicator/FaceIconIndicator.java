package com.fenvolin.lib.im.emoji.view.indicator;

import com.fenvolin.lib.im.emoji.bean.FaceBaseBean;

/**
 * Tab icons of the emotion panel.
 */
public class FaceIconIndicator {

    /**
     * One tab's icon: emoji and custom-face tabs show emojiResourceId, the others loadUrl.
     */
    public static class IconBean extends FaceBaseBean {
    }
}
