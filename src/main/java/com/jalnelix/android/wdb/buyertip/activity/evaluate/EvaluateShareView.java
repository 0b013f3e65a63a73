/*
 * Builds a share poster for an evaluation. bindShareBean inflates the poster layout into the
 * content container and fills in its texts, images, star rating and QR code. It also sets a
 * blurred copy of the main picture as the background. The main picture is the content picture when
 * one is given, either fetched over HTTP(S) or read as a local file path; otherwise it is the item
 * picture. setReason and setRecNumTip change two labels that exist only after a bind, and
 * getPosterFixedView renders the drawn area to a bitmap once the inherited QR check passes and
 * layout has sized the views.
 */
package com.jalnelix.android.wdb.buyertip.activity.evaluate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.widget.StarBarView;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class EvaluateShareView extends AbsShareView {

    /**
     * Shows either the blurred main picture or the placeholder drawable.
     */
    private ImageView backgroundView;
    private FrameLayout contentLayout;
    /**
     * Area rendered into the poster bitmap; its width is also the poster width.
     */
    private View drawView;
    /**
     * Assigned only in bindShareBean, so setReason and setRecNumTip need an earlier bind with a
     * non-null bean.
     */
    private TextView buyNumView;
    private TextView feedNumView;

    public EvaluateShareView(Context context) {
        super(context);
    }

    public EvaluateShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaluateShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EvaluateShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates the outer container with this view as parent, so the background, content and draw
     * views found here are children of this view.
     */
    @Override
    protected void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wdb_buyer_tips_evaluate_share_view_container, this);
        backgroundView = view.findViewById(R.id.share_display_background);
        contentLayout = view.findViewById(R.id.content);
        drawView = view.findViewById(R.id.draw);
    }

    private String itemId;

    /**
     * A null bean returns before anything is inflated, which leaves the two label fields unset.
     */
    public void bindShareBean(EvaluateShareActivity.ShareBean shareBean) {
        if (shareBean == null) {
            return;
        }
        // Inflated without a parent; its layout params come from the addView call at the end,
        // which gives it full width and wrapped height.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wdb_buyer_tips_evaluate_share_view, null, false);
        // With no content picture, the item picture drives both the blurred background and the
        // main image.
        if (TextUtils.isEmpty(shareBean.contentMainPic)) {
            // The picture is fetched once through the callback for the blur and loaded separately
            // into the image view. Success blurs the bitmap, while failure and cancel pass null
            // and end on the placeholder if the blur yields nothing.
            WdFetcherBuilder.newBuilderWithString(shareBean.itemPic)
                    .setCallBack(new WdImageFetchListener() {
                        @Override
                        public void onFetchSuccess(String url, Bitmap bitmap) {
                            setBlurBackground(bitmap);
                        }

                        @Override
                        public void onFetchFailed(String url) {
                            setBlurBackground(null);
                        }

                        @Override
                        public void onCanceled(String url) {
                            setBlurBackground(null);
                        }
                    }).setFetchBehavior(new FetchImgForCallback())
                    .build().performFetch();
            WdImageView shareImage = view.findViewById(R.id.share_image);
            shareImage.load(shareBean.itemPic);
        } else {
            // Only http and https schemes are fetched remotely; a plain path such as /sdcard/a.jpg
            // parses with no scheme and takes the file branch.
            if (isHttpUri(Uri.parse(shareBean.contentMainPic))) {
                WdFetcherBuilder.newBuilderWithString(shareBean.contentMainPic)
                        .setCallBack(new WdImageFetchListener() {
                            @Override
                            public void onFetchSuccess(String url, Bitmap bitmap) {
                                setBlurBackground(bitmap);
                            }

                            @Override
                            public void onFetchFailed(String url) {
                                setBlurBackground(null);
                            }

                            @Override
                            public void onCanceled(String url) {
                                setBlurBackground(null);
                            }
                        }).setFetchBehavior(new FetchImgForCallback())
                        .build().performFetch();
                WdImageView shareImage = view.findViewById(R.id.share_image);
                shareImage.load(shareBean.contentMainPic);
            } else {
                setBlurBackground(BitmapFactory.decodeFile(shareBean.contentMainPic));
                WdImageView shareImage = view.findViewById(R.id.share_image);
                shareImage.load("file://" + shareBean.contentMainPic);
            }
        }
        TextView creatorName = view.findViewById(R.id.share_creator_name);
        creatorName.setText(shareBean.creatorName);
        WdImageView creatorHead = view.findViewById(R.id.share_creator_pic);
        creatorHead.load(shareBean.creatorHead);
        // An empty or null title hides the title view instead of showing blank text.
        if (!TextUtils.isEmpty(shareBean.contentTitle)) {
            TextView contentTileView = view.findViewById(R.id.share_content_title);
            contentTileView.setText(shareBean.contentTitle);
        } else {
            TextView contentTileView = view.findViewById(R.id.share_content_title);
            contentTileView.setVisibility(GONE);
        }
        // Kept as fields so setReason and setRecNumTip can change them after binding.
        buyNumView = view.findViewById(R.id.share_buy_num);
        feedNumView = view.findViewById(R.id.share_feed_num);
        StarBarView starBarView = view.findViewById(R.id.share_star_bar);
        starBarView.setStarRating(shareBean.rate);
        TextView contentView = view.findViewById(R.id.share_content);
        contentView.setText(shareBean.content);
        TextView itemNameView = view.findViewById(R.id.share_item_name);
        itemNameView.setText(shareBean.itemTitle);
        WdImageView itemPic = view.findViewById(R.id.share_item_pic);
        itemPic.load(shareBean.itemPic);
        TextView itemPriceView = view.findViewById(R.id.share_item_price);
        // The price string follows the currency sign unchanged, e.g. 19.90 shows as ￥19.90.
        itemPriceView.setText(String.format("￥%s", shareBean.promotionPrice));
        ImageView itemQRCodeView = view.findViewById(R.id.share_item_qrcode);
        itemQRCodeView.setImageBitmap(buildQRCode(shareBean.itemUrl, false));
        itemId = shareBean.itemId;
        // Each call adds another child to contentLayout, whose height feeds getPosterHeight.
        contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null uri gives a null scheme and so false; the comparison is case-sensitive, so an
     * upper-case HTTP scheme does not match.
     */
    private static boolean isHttpUri(final Uri uri) {
        final String scheme = getUriScheme(uri);
        return "https".equals(scheme) || "http".equals(scheme);
    }

    private static String getUriScheme(final Uri uri) {
        return uri == null ? null : uri.getScheme();
    }

    /**
     * A null blur result shows the placeholder drawable instead of leaving the old image.
     */
    private void setBlurBackground(Bitmap bitmap) {
        Bitmap bg = ImageBlurUtils.rsBlur(getContext(), bitmap, 25, false);
        if (bg == null) {
            backgroundView.setImageResource(R.drawable.wdb_buyer_tips_default_place_holder);
        } else {
            backgroundView.setImageBitmap(bg);
        }
    }

    /**
     * An empty or null reason hides the label; otherwise the label is shown with the text.
     */
    public void setReason(String reason) {
        if (TextUtils.isEmpty(reason)) {
            buyNumView.setVisibility(GONE);
        } else {
            buyNumView.setText(reason);
            buyNumView.setVisibility(VISIBLE);
        }
    }

    /**
     * Zero shows a fixed prompt in dark text with no padding. Any other count, e.g. 5, is put into
     * the count text, shown in white on the badge background with 12 pixels of padding on each
     * side.
     */
    public void setRecNumTip(long recNum) {
        if (recNum == 0) {
            feedNumView.setText("长按识别 查看商品");
            feedNumView.setTextColor(Color.parseColor("#242424"));
            feedNumView.setPadding(0, 0, 0, 0);
        } else {
            feedNumView.setBackgroundResource(R.drawable.wdb_buyer_tips_shape_share_feed_num_bg);
            feedNumView.setText(String.format("还有%s条口碑", recNum));
            feedNumView.setTextColor(Color.WHITE);
            feedNumView.setPadding(12, 0, 12, 0);
        }
    }

    /**
     * Public wrapper over the inherited buildQRCode, using the same false flag as the item code in
     * bindShareBean.
     */
    public Bitmap createQRCode(String url) {
        return buildQRCode(url, false);
    }

    /**
     * Returns null until the inherited QR check passes. Bitmap.createBitmap throws for a zero
     * width or height, so this must run after drawView and contentLayout have been laid out.
     */
    @Override
    public Bitmap getPosterFixedView() {
        if (!ismQRCodeOK()) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getPosterWidth(), getPosterHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawView.draw(canvas);
        return bitmap;
    }

    @Override
    public int getPosterWidth() {
        return drawView.getWidth();
    }

    @Override
    public int getPosterHeight() {
        // Height is contentLayout's height plus 70dp converted to pixels by dip2px, while the
        // width follows drawView.
        return contentLayout.getHeight() + AppUtil.DensityUtil.dip2px(getContext(), 70);
    }
}
