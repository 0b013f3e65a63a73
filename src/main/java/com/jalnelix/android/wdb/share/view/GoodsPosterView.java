/*
 * Renders a product poster and turns it into a bitmap. The poster shows a main picture, a name, a
 * styled price, an optional struck-through price and a QR code. init inflates the layout, sets its
 * container to the screen width, caches the views and makes the price bold; bindData fills them.
 * getPosterFixedView draws the view into a bitmap as wide as the screen and 1.75 times as tall,
 * returning null while the base class reports the QR code as not ready.
 */
package com.jalnelix.android.wdb.share.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterTemplateOne;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class GoodsPosterView extends AbsShareView {

    private WdImageView mMainPicIv;
    private TextView mText1Tv;
    private TextView mText2Tv;
    private TextView mText3Tv;
    private TextView mDeletePriceTv;
    private ImageView mGoodsQRIv;

    private int width = 0;
    private int height = 0;

    public GoodsPosterView(@NonNull Context context) {
        super(context);

    }

    public GoodsPosterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsPosterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public GoodsPosterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View contentView = layoutInflater.inflate(R.layout.wdb_share_poster_goods, this);
        setForegroundColor(R.color.wdb_share_layer);
        RelativeLayout container = contentView.findViewById(R.id.poster_container);
        // The cast needs FrameLayout.LayoutParams on the container, else a ClassCastException is
        // thrown.
        FrameLayout.LayoutParams containerLp = (FrameLayout.LayoutParams) container.getLayoutParams();
        containerLp.width = getPosterWidth();

        mMainPicIv = contentView.findViewById(R.id.share_poster_img);
        mText1Tv = contentView.findViewById(R.id.item_name);
        mText2Tv = contentView.findViewById(R.id.item_price);
        mDeletePriceTv = contentView.findViewById(R.id.delete_price_tv);
        mText3Tv = contentView.findViewById(R.id.extra_txt);
        mGoodsQRIv = contentView.findViewById(R.id.share_qr_image);
        AppUtil.setTypeface(Typeface.BOLD, mText2Tv);
    }

    /**
     * A null bean returns with no change. bean.redText is used before the try block, so a null
     * value throws NullPointerException out of this method.
     */
    public void bindData(SharePosterTemplateOne.TemplateOneBean bean, String qrData) {
        if (bean == null) {
            return;
        }

        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithString(bean.img);
        mMainPicIv.load(builder);
        mText1Tv.setText(bean.smallText);
        SpannableStringBuilder str = new SpannableStringBuilder(bean.redText);
        int address = bean.redText.indexOf(".");
        try {
            // The first character gets a 16dp size. When a dot follows it, the dot and the digits
            // after it also get 16dp, while the rest keeps the view's size: in "¥99.50", "¥" and
            // ".50" are 16dp. An empty redText makes this setSpan throw, and the catch then leaves
            // the price without spans or suffix.
            str.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (address > 0) {
                str.setSpan(new AbsoluteSizeSpan(16, true), address, bean.redText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // The prices are compared through longValue because != on boxed values compares
            // references. When they differ, 起 is appended at 13dp, as in "¥99.50起".
            if (bean.itemHighPrice != null && bean.itemLowPrice != null && bean.itemHighPrice.longValue() != bean.itemLowPrice.longValue()) {
                str.append("起");
                str.setSpan(new AbsoluteSizeSpan(13, true), str.length() - 1, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mText2Tv.setText(str);
        if (!TextUtils.isEmpty(bean.deleteText)) {
            mDeletePriceTv.setVisibility(View.VISIBLE);
            // setFlags replaces all paint flags with anti-aliasing and strike-through.
            mDeletePriceTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
            mDeletePriceTv.setText(bean.deleteText);
        } else {
            // Hidden when there is no original price, so text from an earlier bind does not show.
            mDeletePriceTv.setVisibility(View.GONE);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wdb_share_ic_logo);
        Bitmap qrCode = buildQRCode(qrData, true, bitmap);
        mGoodsQRIv.setImageBitmap(qrCode);
    }

    @Override
    public Bitmap getPosterFixedView() {
        // The overlay is cleared and the background made white only for the capture, then both are
        // restored.
        if (!ismQRCodeOK()) {
            return null;
        }

        setForegroundColor(android.R.color.transparent);
        setBackgroundColor(getResources().getColor(R.color.wdb_share_white));

        Bitmap bitmap = Bitmap.createBitmap(getPosterWidth(), getPosterHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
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
            // Computed once from the width and cached: 1080 pixels gives 1890.
            height = (int) (getPosterWidth() * 1.75);
        }
        return height;
    }


}
