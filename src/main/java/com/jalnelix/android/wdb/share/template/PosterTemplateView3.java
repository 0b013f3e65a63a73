/*
 * Renders a share poster from a SharePosterTemplateOne.TemplateOneBean. init inflates the
 * wdb_share_poster_t3 layout into this view and caches its image, text and QR views, and bindData
 * fills them. getPosterFixedView then draws the laid-out view into a bitmap of getPosterWidth by
 * getPosterHeight, which is 375 by 595 dp converted to pixels. init must have run before bindData,
 * because bindData uses the cached views.
 */
package com.jalnelix.android.wdb.share.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.bean.poster.SharePosterTemplateOne;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 分享海报模板视图
 */
public class PosterTemplateView3 extends AbsShareView {

    private WdImageView posterImageView;

    private TextView smallTextView;

    private TextView redTextView;

    private TextView deleteTextView;

    private ImageView qrImageView;

    public PosterTemplateView3(Context context) {
        super(context);
    }

    public PosterTemplateView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterTemplateView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PosterTemplateView3(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        // Inflating with this view as the root attaches the layout's views as children, so the
        // findViewById calls below find them inside the poster.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_share_poster_t3,this);
        posterImageView = contentView.findViewById(R.id.share_poster_img);
        smallTextView = contentView.findViewById(R.id.share_text1);
        redTextView = contentView.findViewById(R.id.share_text2);
        deleteTextView = contentView.findViewById(R.id.share_text3);
        qrImageView = contentView.findViewById(R.id.share_qr_image);
    }

    public void bindData(SharePosterTemplateOne.TemplateOneBean data, String qrUrl) {
        // A null bean leaves every view untouched, including the QR image.
        if (data == null) return;
        WdFetcherBuilder builder = WdFetcherBuilder.newBuilderWithString(data.img);
        posterImageView.load(builder);
        smallTextView.setText(data.smallText);
        redTextView.setText(data.redText);
        String deleteText = data.deleteText;
        // An empty or null deleteText leaves the strikethrough view's visibility as the layout
        // sets it.
        if (!TextUtils.isEmpty(data.deleteText)) {

            // Only the part before the first dash is shown, so "99-199" becomes "99". The length
            // check matters because "-".split("-") yields an empty array, and in that case the
            // full text is kept.
            if (data.deleteText.contains("-")) {
                String[] strings = data.deleteText.split("-");
                if (strings.length > 0) {
                    deleteText = strings[0];
                }
            }

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(deleteText);
            spannableStringBuilder.setSpan(new StrikethroughSpan(),0, spannableStringBuilder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            deleteTextView.setText(spannableStringBuilder);
            deleteTextView.setVisibility(VISIBLE);
        }
        // This runs for every non-null bean, whether or not deleteText was set.
        qrImageView.setImageBitmap(buildQRCode(qrUrl, false));
    }

    @Override
    public Bitmap getPosterFixedView() {
        // Returns null until AbsShareView reports that the QR code is ready, so callers must
        // handle a missing bitmap.
        if (!ismQRCodeOK()) return null;
        // The colours are swapped only for the capture: a transparent foreground and the shared
        // background colour are drawn into the bitmap, and then the two are swapped back.
        setForegroundColor(android.R.color.transparent);
        setBackgroundColor(getResources().getColor(R.color.wdb_share_common_background));
        Bitmap bitmap = Bitmap.createBitmap(getPosterWidth(), getPosterHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Laying out again with the current bounds before draw places the children where the
        // canvas expects them.
        layout(getLeft(), getTop(), getRight(), getBottom());
        draw(canvas);
        setForegroundColor(R.color.wdb_share_common_background);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        return bitmap;
    }

    @Override
    public int getPosterWidth() {
        return AppUtil.DensityUtil.dip2px(getContext(), 375);
    }

    @Override
    public int getPosterHeight() {
        return AppUtil.DensityUtil.dip2px(getContext(), 595);
    }
}
