/*
 * Fixed-size 156 × 162 dp popup that shows an enlarged face. A caller sets the FaceItem and then
 * shows the popup; each showAtLocation loads the image, from the local cache when the file exists
 * and otherwise from the item's URL.
 */
package com.jalnelix.android.wdb.talk.ui.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.utils.FileUtils;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class FacePreviewPopup extends PopupWindow {
    private WdImageView previewImage;
    /**
     * Must be set before showAtLocation, since loadPreview reads it without a null check.
     */
    private FaceItem faceItem;

    public FacePreviewPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.wdb_talk_widget_face_preview, null),
                AppUtil.DensityUtil.dip2px(context, 156), AppUtil.DensityUtil.dip2px(context, 162));
        previewImage = getContentView().findViewById(R.id.iv_face);
    }

    public void setFaceItem(FaceItem faceItem) {
        this.faceItem = faceItem;
    }

    @Override
    public void showAtLocation(View v, int gravity, int x, int y) {
        super.showAtLocation(v, gravity, x, y);
        // Loading on every show makes the image follow the latest setFaceItem call.
        loadPreview();
    }

    // 优先加载本地缓存文件，不存在时使用网络地址
    private void loadPreview() {
        String url;
        // Animated items use the animation file name and URL, static items the plain ones; the
        // cache path is the cache directory, then the group name, then the file name.
        if (faceItem.isAnim) {
            String path = FaceManager.getInstance().getCacheDirPath() + faceItem.groupName + "/" + faceItem.fileAnimName;
            url = FileUtils.isFileExist(path) ? "file://" + path : faceItem.loadAnimUrl;
        } else {
            String path = FaceManager.getInstance().getCacheDirPath() + faceItem.groupName + "/" + faceItem.fileName;
            url = FileUtils.isFileExist(path) ? "file://" + path : faceItem.loadUrl;
        }
        previewImage.load(url);
    }
}
