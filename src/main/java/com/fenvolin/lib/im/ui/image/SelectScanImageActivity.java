package com.fenvolin.lib.im.ui.image;

import android.os.Bundle;

import com.fenvolin.lib.im.ui.IMDataTransfer;
import com.fenvolin.lib.im.ui.IMPreviewActivity;
import com.fenvolin.lib.im.ui.PreviewImageHolder;

/**
 * 选图页的预览：图片路径由 IMDataTransfer 传来，其余（index、max_count、images_selected、两种 action、返回的选择）同 IMPreviewActivity
 */
public class SelectScanImageActivity extends IMPreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // IMDataTransfer hands each array out once, so a recreated page keeps the holder's copy.
        if (savedInstanceState == null) {
            PreviewImageHolder.clear();
            PreviewImageHolder.setImages(IMDataTransfer.getData());
        }
        super.onCreate(savedInstanceState);
    }
}
