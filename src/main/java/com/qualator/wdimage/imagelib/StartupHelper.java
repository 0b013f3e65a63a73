package com.qualator.wdimage.imagelib;

import com.qualator.wdimage.imagelib.util.AppConfUtil;

/**
 * Work that follows the pipeline's set-up: the image host rules of the config center are loaded
 * and followed from then on.
 */
class StartupHelper {

    static void start() {
        if (WdImage.getInstance().getContext() != null) {
            AppConfUtil.initConfig(WdImage.getInstance().getContext());
        }
    }
}
