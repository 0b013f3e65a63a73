/*
 * Builds a shareable poster with a user's logo, name and description plus a QR code generated from
 * the group image URL. init inflates the layout, sizes the container to the poster width and
 * applies the layer foreground. bindData fills the views, and getPosterFixedView renders the view
 * into a bitmap of the cached width and a height of 1.27 times that width.
 */
package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.model.TalkTemplateModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class TalkPosterView extends AbsShareView {
    WdImageView share_poster_qr_img;
    WdImageView user_logo;
    TextView user_name;
    TextView user_description;
    private int width = 0;
    private int height = 0;

    public TalkPosterView(Context context) {
        super(context);
    }

    public TalkPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TalkPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public TalkPosterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        // The container is widened to getPosterWidth so the exported bitmap and the view share the
        // same width.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wdb_share_poster_talk, this);
        setForegroundColor(R.color.wdb_share_layer);
        RelativeLayout relativeLayout = view.findViewById(R.id.poster_container);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
        frameLayoutParams.width = this.getPosterWidth();

        share_poster_qr_img = view.findViewById(R.id.share_poster_qr_img);
        user_logo = view.findViewById(R.id.user_logo);
        user_name = view.findViewById(R.id.user_name);
        user_description = view.findViewById(R.id.user_description);

    }

    /**
     * The QR bitmap is built by the base class from groupImgUrl with the flag set to false. The
     * text fields and the logo are taken directly from the model.
     */
    public void bindData(TalkTemplateModel.TemplateOneBean data) {
        Bitmap qrBitmap = this.buildQRCode(data.groupImgUrl, false);
        share_poster_qr_img.setImageBitmap(qrBitmap);
        user_logo.load(data.userLogo);
        user_name.setText(data.userName);
        user_description.setText(data.userDescription);
    }

    @Override
    public boolean ismQRCodeOK() {
        return true;
    }

    @Override
    public Bitmap getPosterFixedView() {
        if (!ismQRCodeOK()) {
            return null;
        }
        // Only during the draw does the view get a white background and no foreground layer. Both
        // are reset to the on-screen appearance once the bitmap is drawn.
        setForegroundColor(android.R.color.transparent);
        setBackgroundColor(getResources().getColor(R.color.wdb_share_white));
        Bitmap mergeBitmap = Bitmap.createBitmap(getPosterWidth(), getPosterHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergeBitmap);
        layout(getLeft(), getTop(), getRight(), getBottom());
        draw(canvas);
        setForegroundColor(R.color.wdb_share_layer);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        return mergeBitmap;
    }

    @Override
    public int getPosterWidth() {
        // The width field caches the screen width after the first call, and 0 marks it as not yet
        // computed.
        if (width == 0) {
            width = AppUtil.getScreenWidth(getContext());
        }
        return width;
    }

    /**
     * 海报图真实高度
     */
    @Override
    public int getPosterHeight() {
        if (height == 0) {
            // The height is 1.27 times the width, truncated. For example, a 1080 px width gives
            // (int) 1371.6, which is 1371.
            height = (int) (getPosterWidth() * 1.27);
        }
        return this.height;
    }


}
