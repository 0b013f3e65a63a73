/*
 * Renders a circle-sharing poster and turns it into a bitmap. init inflates the layout, widens its
 * container to the poster width and caches the child views. bindData then fills the images, the
 * counts, the description, up to four tag slots and a QR code built by the base class.
 * getPosterFixedView draws the bound view into a bitmap as wide as the screen and 1.18 times as
 * tall, and returns null while the base class reports the QR code as not ready.
 */
package com.jalnelix.android.wdb.share.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.model.CircleTemplateModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * des :小组分享
 */

public class CirclePosterView extends AbsShareView {

    private WdImageView bgImg;
    private WdImageView circleLogo;
    private TextView circleNameTv;
    private TextView articleNumTv;
    private TextView memberNumTv;
    private TextView descTv;
    private TextView[] tagTvs;
    private ImageView mGoodsQRIv;
    private View tagLineOne, tagLineTwo;
    private View divider;

    private int width = 0;
    private int height = 0;

    private boolean miniSize = false;

    public CirclePosterView(@NonNull Context context) {
        super(context);
    }

    public CirclePosterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePosterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CirclePosterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View contentView = layoutInflater.inflate(R.layout.wdb_share_poster_circle, this);
        setForegroundColor(R.color.wdb_share_layer);
        ConstraintLayout container = contentView.findViewById(R.id.poster_container);
        // The cast requires the container's layout params to be FrameLayout.LayoutParams;
        // otherwise a ClassCastException is thrown.
        FrameLayout.LayoutParams containerLp = (FrameLayout.LayoutParams) container.getLayoutParams();
        containerLp.width = getPosterWidth();

        bgImg = contentView.findViewById(R.id.share_poster_img);
        circleLogo = contentView.findViewById(R.id.circle_logo);
        circleNameTv = contentView.findViewById(R.id.circle_name);
        articleNumTv = contentView.findViewById(R.id.article_num);
        memberNumTv = contentView.findViewById(R.id.member_num);
        descTv = contentView.findViewById(R.id.circle_desc);
        divider = contentView.findViewById(R.id.divider);

        tagLineOne = contentView.findViewById(R.id.tag_line_one);
        tagLineTwo = contentView.findViewById(R.id.tag_line_two);

        // The order of these ids fixes which tag goes in which slot; bindData writes at most four
        // slots and hides the rest.
        int[] tagIds = new int[] {
                R.id.tag_one, R.id.tag_two, R.id.tag_three, R.id.tag_four
        };
        tagTvs = new TextView[tagIds.length];
        for (int i = 0; i < tagIds.length; i++) {
            tagTvs[i] = contentView.findViewById(tagIds[i]);
        }

        mGoodsQRIv = contentView.findViewById(R.id.share_qr_image);
    }


    /**
     * A null bean returns at once and leaves whatever an earlier call bound.
     */
    public void bindData(CircleTemplateModel.CircleTemplateBean bean, String qrData) {
        if (bean == null) {
            return;
        }
        bgImg.load(bean.bgImg);
        circleLogo.load(bean.logo);
        circleNameTv.setText(bean.circleName);
        articleNumTv.setText(bean.articleNum);
        memberNumTv.setText(bean.memberNum);

        // 重置visibility
        divider.setVisibility(View.VISIBLE);

        // qr
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wdb_share_ic_logo);
        // The QR bitmap is built from qrData with the decoded logo resource and replaces the one
        // shown.
        Bitmap qrCode = buildQRCode(qrData, true, bitmap);
        mGoodsQRIv.setImageBitmap(qrCode);

        // 描述、话题
        if (TextUtils.isEmpty(bean.desc)) {
            // An empty description is made INVISIBLE rather than GONE, so its space stays. The
            // divider was reset to visible above, so an earlier bind cannot leave it hidden; it is
            // hidden only when the tags are empty too.
            descTv.setVisibility(View.INVISIBLE);
            if (bean.tags == null || bean.tags.isEmpty()) {
                divider.setVisibility(View.INVISIBLE);
            }
        } else {
            descTv.setVisibility(View.VISIBLE);
            descTv.setText(bean.desc);
        }

        // Tags beyond four are dropped to match the four slots: a list of six tags gives a count
        // of four.
        int tagCount = bean.tags == null ? 0 : bean.tags.size();
        tagCount = Math.min(4, tagCount);

        // Both drawables get 18dp square bounds because setCompoundDrawables draws with the bounds
        // already set; one instance of each is shared by every tag view.
        Drawable topicDrawable = getResources().getDrawable(R.drawable.wdb_share_ic_topic);
        int drawablePixel = AppUtil.DensityUtil.dip2px(getContext(), 18);
        topicDrawable.setBounds(0, 0, drawablePixel, drawablePixel);

        Drawable dotDrawable = getResources().getDrawable(R.drawable.wdb_share_ic_dot);
        dotDrawable.setBounds(0, 0, drawablePixel, drawablePixel);

        for (int i = 0; i < tagCount; i++) {
            // When topicNum exceeds four, the fourth slot shows the total instead of a tag. With
            // six tags and topicNum 6, slots one to three show the first three tags and the fourth
            // reads 共6个话题 with the dot icon.
            if (i == 3 && bean.topicNum > 4) {
                tagTvs[i].setText("共" + bean.topicNum + "个话题");
                tagTvs[i].setCompoundDrawables(dotDrawable, null, null, null);
            } else {
                tagTvs[i].setText(bean.tags.get(i));
                tagTvs[i].setCompoundDrawables(topicDrawable, null, null, null);
            }
            tagTvs[i].setVisibility(View.VISIBLE);
        }
        // Unused slots are set GONE so tags left from an earlier bind disappear.
        for (int i = tagCount; i < 4; i++) {
            tagTvs[i].setVisibility(View.GONE);
        }


    }

    @Override
    public Bitmap getPosterFixedView() {
        // No bitmap is made until the QR code is ready. For the capture the foreground layer is
        // cleared and the background set to white, then both are put back, so the returned bitmap
        // lacks the on-screen layer.
        if (!ismQRCodeOK()) {
            return null;
        }

        setForegroundColor(android.R.color.transparent);
        setBackgroundColor(getResources().getColor(R.color.wdb_share_white));

        Bitmap bitmap = Bitmap.createBitmap(getPosterWidth(), getPosterHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // The view is drawn at its current bounds into a bitmap of poster size, so content outside
        // that area is cut off.
        layout(getLeft(), getTop(), getRight(), getBottom());
        draw(c);

        setForegroundColor(R.color.wdb_share_layer);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        return bitmap;
    }

    @Override
    public int getPosterWidth() {
        if (width == 0) {
            width = AppUtil.getScreenWidth(getContext());
        }
        return width;
    }

    @Override
    public int getPosterHeight() {
        if (height == 0) {
            // Zero means not yet computed, so the height is worked out once and cached. A
            // 1080-pixel width gives 1080 × 1.18 = 1274.4, truncated to 1274.
            height = (int) (getPosterWidth() * 1.18);
        }
        return height;
    }


}
