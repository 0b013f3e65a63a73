/*
 * Renders a poster for a single feed post and turns it into a bitmap. init inflates the layout,
 * sets its container to the screen width and caches the views. bindData fills the author block,
 * the post text, an optional main picture and a QR code built by the base class.
 * getPosterFixedView uses the screen width and the view's current height rather than a fixed
 * ratio, so it gives a usable bitmap only after layout; with a height of 0, Bitmap.createBitmap
 * throws IllegalArgumentException.
 */
package com.jalnelix.android.wdb.share.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.model.FeedDetailTemplateModel;
import com.jalnelix.android.wdb.share.util.ImageSizeParser;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class FeedDetailPosterView extends AbsShareView {

    private WdImageView authorIv;
    private TextView authorTv;
    private TextView authorDescTv;
    private TextView authorTagTv;
    private WdImageView mainPicIv;
    private TextView mainDescTv;
    private ImageView shareQrIv;
    private int width = 0;
    private int height = 0;

    public FeedDetailPosterView(@NonNull Context context) {
        super(context);
    }

    public FeedDetailPosterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedDetailPosterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public FeedDetailPosterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View contentView = layoutInflater.inflate(R.layout.wdb_share_poster_feed_detail, this);
        setForegroundColor(R.color.wdb_share_layer);
        ViewGroup container = contentView.findViewById(R.id.poster_container);
        container.getLayoutParams().width = getPosterWidth();
        authorTv = contentView.findViewById(R.id.share_poster_author_tv);
        authorIv = contentView.findViewById(R.id.share_poster_author_iv);
        authorDescTv = contentView.findViewById(R.id.share_poster_author_desc_tv);
        authorTagTv = contentView.findViewById(R.id.share_poster_tag_name);
        mainPicIv = contentView.findViewById(R.id.share_poster_img);
        mainDescTv = contentView.findViewById(R.id.share_poster_desc);
        shareQrIv = contentView.findViewById(R.id.share_qr_image);
    }

    /**
     * model.content is read without a check, so it must be set whenever model is non-null.
     */
    public void bindData(FeedDetailTemplateModel model, String qrData) {
        if (model == null) {
            return;
        }
        authorIv.load(model.content.headerUrl);
        authorTv.setText(model.content.nickName);
        // Empty fields are set GONE so the author block closes up. Visibility is set in both
        // branches so a reused view drops state from an earlier bind.
        if (TextUtils.isEmpty(model.content.descStr)) {
            authorDescTv.setVisibility(View.GONE);
        } else {
            authorDescTv.setText(model.content.descStr);
            authorDescTv.setVisibility(View.VISIBLE);
        }
        // With no tag, the whole tag block is hidden and the text cleared; the block is looked up
        // by id on each bind.
        if (TextUtils.isEmpty(model.content.tagName)) {
            authorTagTv.setText("");
            findViewById(R.id.share_poster_author_tag).setVisibility(View.GONE);
        } else {
            authorTagTv.setText(model.content.tagName);
            findViewById(R.id.share_poster_author_tag).setVisibility(View.VISIBLE);
        }
        String content = "";
        if(!TextUtils.isEmpty(model.content.contentStr)) {
            // The regex removes every \r\n pair and every whitespace character, so "Hi there\n ok"
            // becomes "Hithereok". Java's \s matches only ASCII whitespace here, so full-width
            // spaces stay.
            content = model.content.contentStr.trim().replaceAll("(\r\n|\\s)", "");
        }
        mainDescTv.setText(content);
        // With no picture URL the image view is hidden and nothing is loaded.
        if (TextUtils.isEmpty(model.content.bigImageUrl)) {
            mainPicIv.setVisibility(View.GONE);
        } else {
            loadMainPic(model.content.type, model.content.bigImageUrl);
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wdb_share_ic_logo);
        Bitmap qrCode = buildQRCode(qrData, true, bitmap);
        shareQrIv.setImageBitmap(qrCode);
    }

    /**
     * Type 2 shows the play icon and any other type hides it. The ratio from ImageSizeParser is
     * kept between 9/16 and 1.34: 0.4 becomes 0.5625 and 2.0 becomes 1.34.
     */
    private void loadMainPic(int type, String picUrl) {
        float imageRatio = ImageSizeParser.getAspectRatio(picUrl);
        if (2 == type) {
            findViewById(R.id.share_poster_play_icon).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.share_poster_play_icon).setVisibility(View.GONE);
        }
        if (imageRatio < 9F / 16) {
            imageRatio = 9F / 16;
        }
        if (imageRatio > 1.34F) {
            imageRatio = 1.34F;
        }
        mainPicIv.setAspectRatio(imageRatio);
        mainPicIv.load(picUrl);
        mainPicIv.setVisibility(View.VISIBLE);
    }

    @Override
    public Bitmap getPosterFixedView() {
        // Returns null until the QR code is ready. For the capture the foreground layer is cleared
        // and the background made white, then both are restored.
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
        // Not cached, so each capture uses the height from the latest layout.
        return getHeight();
    }
}
