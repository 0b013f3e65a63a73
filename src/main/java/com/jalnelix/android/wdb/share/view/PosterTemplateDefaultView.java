package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterDefault;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认海报 (postType 0)：一张图加二维码。
 */
public class PosterTemplateDefaultView extends AbsShareView {

    private WdImageView mPosterIv;
    private ImageView mQrIv;
    private SharePosterDefault.DefaultBean mData;
    private final Map<String, Object> mExtensionInfo = new HashMap<>();

    public PosterTemplateDefaultView(Context context) {
        super(context);
    }

    public PosterTemplateDefaultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_share_poster_default, this);
        setForegroundColor(R.color.wdb_share_layer);
        RelativeLayout container = contentView.findViewById(R.id.poster_container);
        FrameLayout.LayoutParams containerLp = (FrameLayout.LayoutParams) container.getLayoutParams();
        containerLp.width = getPosterWidth();
        mPosterIv = contentView.findViewById(R.id.share_poster_img);
        mQrIv = contentView.findViewById(R.id.share_qr_image);
    }

    public void setExtensionInfo(Map<String, Object> extensionInfo) {
        mExtensionInfo.clear();
        if (extensionInfo != null) {
            mExtensionInfo.putAll(extensionInfo);
        }
    }

    /**
     * 数据为空时不绑定。qrData 为空时不画二维码。
     */
    public void bindData(SharePosterDefault.DefaultBean data, String qrData) {
        mData = data;
        if (data == null) {
            return;
        }
        if (!TextUtils.isEmpty(data.img)) {
            mPosterIv.load(WdFetcherBuilder.newBuilderWithString(data.img));
        }
        if (!TextUtils.isEmpty(qrData)) {
            mQrIv.setImageBitmap(buildQRCode(qrData, true));
        }
    }

    /**
     * 需要保存原图(downloadOriginImage 为 1，或扩展信息 HD 为 true)时返回海报原图地址，否则 ""。
     */
    public String getOriginImageUrl() {
        if (mData == null || TextUtils.isEmpty(mData.img)) {
            return "";
        }
        boolean hd = Boolean.TRUE.equals(mExtensionInfo.get("HD"));
        return mData.downloadOriginImage == 1 || hd ? mData.img : "";
    }
}
