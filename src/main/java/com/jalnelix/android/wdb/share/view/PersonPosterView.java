package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.model.PersonTemplateModel;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 个人主页海报：背景图、头像、名字、达人标签、简介、粉丝数和二维码。
 */
public class PersonPosterView extends AbsShareView {

    private WdImageView mBgIv;
    private WdImageView mLogoIv;
    private TextView mNameTv;
    private TextView mTalentTv;
    private TextView mNoteTv;
    private TextView mFansTv;
    private ImageView mQrIv;

    public PersonPosterView(Context context) {
        super(context);
    }

    public PersonPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_share_poster_person, this);
        setForegroundColor(R.color.wdb_share_layer);
        RelativeLayout container = contentView.findViewById(R.id.poster_container);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        lp.width = getPosterWidth();
        mBgIv = contentView.findViewById(R.id.background_img);
        mLogoIv = contentView.findViewById(R.id.user_logo);
        mNameTv = contentView.findViewById(R.id.user_name_tv);
        mTalentTv = contentView.findViewById(R.id.user_talent_tv);
        mNoteTv = contentView.findViewById(R.id.user_note_tv);
        mFansTv = contentView.findViewById(R.id.user_fans_tv);
        mQrIv = contentView.findViewById(R.id.share_qr_image);
    }

    /**
     * 空模型不绑定。粉丝数不足 100 时不显示。
     */
    public void bindData(PersonTemplateModel model, String qrData) {
        if (model == null || model.content == null) {
            return;
        }
        PersonTemplateModel.TemplateOneBean bean = model.content;
        if (!TextUtils.isEmpty(bean.userBgImgUrl)) {
            mBgIv.load(WdFetcherBuilder.newBuilderWithString(bean.userBgImgUrl));
        }
        if (!TextUtils.isEmpty(bean.userLogo)) {
            mLogoIv.load(WdFetcherBuilder.newBuilderWithString(bean.userLogo));
        }
        mNameTv.setText(bean.userName);
        setTextOrGone(mTalentTv, bean.creatorTalent);
        setTextOrGone(mNoteTv, bean.userNote);
        setTextOrGone(mFansTv, bean.userFansCount >= 100 ? formatFans(bean.userFansCount) + " 粉丝" : null);
        if (!TextUtils.isEmpty(qrData)) {
            mQrIv.setImageBitmap(buildQRCode(qrData, true));
        }
    }

    private static void setTextOrGone(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }

    /** 1 万以上显示为 "1.2万" */
    static String formatFans(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(java.util.Locale.US, "%.1f万", count / 10000f);
    }
}
