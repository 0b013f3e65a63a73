package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.model.ShotTemplateModel;

/**
 * 长截图海报：截屏图下面带页面链接的二维码。
 */
public class PosterTemplateShotView extends AbsShareView {

    private ImageView mShotIv;
    private ImageView mQrIv;

    public PosterTemplateShotView(Context context) {
        super(context);
    }

    public PosterTemplateShotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_share_poster_shot, this);
        mShotIv = contentView.findViewById(R.id.shot_img);
        mQrIv = contentView.findViewById(R.id.share_qr_image);
    }

    public void bindData(ShotTemplateModel.ShotTemplateModelBean bean) {
        if (bean == null) {
            return;
        }
        if (bean.shotBitmap != null) {
            mShotIv.setImageBitmap(bean.shotBitmap);
        }
        if (!TextUtils.isEmpty(bean.url)) {
            mQrIv.setImageBitmap(buildQRCode(bean.url, true));
        }
    }
}
