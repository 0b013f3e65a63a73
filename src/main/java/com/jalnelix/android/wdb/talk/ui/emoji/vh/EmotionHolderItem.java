/*
 * Binds one face item into a grid cell's icon and optional name. Emoji faces use a bundled
 * resource when one is set, else the file at loadUrl if it exists, else a remote fetch. Other
 * faces use the file in the face cache directory under their group, else a remote fetch, and also
 * show their key as the name. Local files are shown at their measured aspect ratio; remote ones
 * are fetched as PNG at a size taken from TalkUtils.
 */
package com.jalnelix.android.wdb.talk.ui.emoji.vh;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.fenvolin.lib.im.emoji.FaceManager;
import com.fenvolin.lib.im.emoji.bean.FaceItem;
import com.fenvolin.lib.utils.FileUtils;
import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.model.ImageSize;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class EmotionHolderItem extends BaseViewHolder {

    WdImageView iconView;
    TextView nameView;

    public EmotionHolderItem(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.iv_emotion_icon);
        nameView = itemView.findViewById(R.id.iv_emotion_name);
    }


    public void bindEmotion(int position, View itemView, ViewGroup parent, FaceItem faceItem) {
        // The cache path is the cache directory plus groupName/fileName; only non-emoji faces use
        // it.
        String localUrl = FaceManager.getInstance().getCacheDirPath() + faceItem.groupName + "/" + faceItem.fileName;
        String remoteUrl = faceItem.loadUrl;
        // An empty loadUrl falls back to loadAnimUrl, so faces that have only an animated source
        // still load remotely.
        if(TextUtils.isEmpty(remoteUrl)){
            remoteUrl = faceItem.loadAnimUrl;
        }
        if (faceItem.isEmoji) {
            if (faceItem.emojiResourceId != 0) {
                iconView.setImageResource(faceItem.emojiResourceId);
            } else if(!FileUtils.isFileExist(faceItem.loadUrl)) {
                loadRemoteImage(iconView, remoteUrl);
            } else {
                loadLocalImage(iconView, faceItem.loadUrl);
            }
        } else {
            if (!FileUtils.isFileExist(localUrl)) {
                loadRemoteImage(iconView, remoteUrl);
            } else {
                loadLocalImage(iconView, localUrl);
            }
            // nameView is null when the cell layout has no iv_emotion_name view, and then no name
            // is shown.
            if (nameView != null) {
                nameView.setText(faceItem.key);
            }
        }
    }

    private void loadLocalImage(WdImageView imageView, String url) {
        ImageSize imageSize = TalkUtils.getImageSize(url);
        imageView.setAspectRatio(imageSize.ratio);
        imageView.load(!url.startsWith("http") ? "file://" + url : url);
    }

    private void loadRemoteImage(final WdImageView wdImageView, String url) {
        ImageSize imageSize = TalkUtils.getImgAspectRatio(url);
        // ARGB_8888 keeps a full alpha channel when the image is decoded.
        ImageDecodeOptions imageDecodeOptions =
                ImageDecodeOptions
                        .newBuilder()
                        .setBitmapConfig(Bitmap.Config.ARGB_8888)
                        .build();
        WdFetcherBuilder builder =
                WdFetcherBuilder
                        .newBuilderWithString(url)
                        .setImgFormat(WdImageUrl.Format.PNG.name())
                        .setImageDecodeOptions(imageDecodeOptions)
                        .setHeight(imageSize.height)
                        .setWidth(imageSize.width);
        wdImageView.setResizeDecode(false);
        wdImageView.load(builder);
    }
}
