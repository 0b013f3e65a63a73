/*
 * Builds a shareable shop poster. It shows the shop logo, name, credit icons, label images, fan
 * count and note over a background of either a custom image or the blurred logo, with a QR code
 * for the given URL. init inflates the layout and sizes it to the poster width. bindData fills the
 * views and defers background sizing until layout has run. getPosterFixedView then renders the
 * view into a bitmap of getPosterWidth by getPosterHeight pixels, which both cache their values in
 * the width and height fields.
 */
package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.model.ShopDetailTemplateModel;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;
import com.qualator.wdimage.imagelib.util.ImageBlurUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class ShopPosterView extends AbsShareView {
    private WDImageView shopLogo;
    private TextView shopNameTv;
    private LinearLayout shopIconsFl;
    private TextView shopNoteTv;
    private RelativeLayout shopLayout;
    private View overLayout;
    private ImageView mGoodsQRIv;
    private RoundImageView backGroundImg;
    /**
     * Cached poster size in pixels, where 0 means not yet computed. They are filled lazily by
     * getPosterWidth and getPosterHeight.
     */
    private int width = 0;
    private int height = 0;

    public ShopPosterView(Context context) {
        super(context);
    }

    public ShopPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ShopPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public ShopPosterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wdb_share_poster_shop, this);
        RelativeLayout relativeLayout = view.findViewById(R.id.poster_container);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
        // Forces the poster container to the full poster width so the rendered bitmap and the
        // on-screen layout match horizontally.
        frameLayoutParams.width = this.getPosterWidth();
        shopLayout = view.findViewById(R.id.shop_info_rl);
        backGroundImg = view.findViewById(R.id.background_img);
        overLayout = view.findViewById(R.id.overlay);
        shopLogo = view.findViewById(R.id.shop_logo);
        shopNameTv = view.findViewById(R.id.shop_name_tv);
        shopIconsFl = view.findViewById(R.id.shop_icons_fl);
        shopNoteTv = view.findViewById(R.id.shop_note_tv);
        mGoodsQRIv = view.findViewById(R.id.share_qr_image);

    }

    /**
     * Returns without touching any view when either the model or its content is null.
     */
    public void bindData(ShopDetailTemplateModel data, String goodsURL) {
        if (data == null) {
            return;
        }
        ShopDetailTemplateModel.TemplateOneBean templateOneBean = data.content;

        if (templateOneBean == null) {
            return;
        }
        shopLogo.load(templateOneBean.userLogo);
        shopNameTv.setText(templateOneBean.shopName);
        // Shared params for every credit icon: wrap-content width and a fixed height of 14dp,
        // computed from the system display density.
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (14 * Resources.getSystem().getDisplayMetrics().density));

        int type = templateOneBean.creditType;
        int num = templateOneBean.creditNum;
        // Only a positive creditType adds icons, and it adds creditNum copies of the same grade
        // drawable. For example, type 4 with num 3 adds three crown icons.
        if (type > 0) {

            int icon = getShopGradeDrawable(type);
            for (int i = 0; i < num; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setImageResource(icon);
                shopIconsFl.addView(imageView, layoutParams);
            }
        }
        List<String> labels = templateOneBean.shopLabels;
        // Labels are image URLs. Empty entries are skipped, and each remaining one is added 12dp
        // high with a 6dp left margin, using the aspect ratio that WdImageUrl reads from its path.
        for (int i = 0; labels != null && i < labels.size(); i++) {
            if (TextUtils.isEmpty(labels.get(i))) {
                continue;
            }
            LinearLayout.LayoutParams labelParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            (int) (12 * Resources.getSystem().getDisplayMetrics().density));
            WdImageView labelView = new WdImageView(getContext());
            labelParams.leftMargin = AppUtil.DensityUtil.dip2px(getContext(), 6);
            labelView.setAspectRatio(WdImageUrl.from(labels.get(i)).getRatioInPath(1));
            labelView.load(labels.get(i));
            shopIconsFl.addView(labelView, labelParams);
        }

        // The fan count is shown only from 100 upward. For 12345 the text is "1.2万 粉丝", and only
        // the leading formatted number "1.2万" is set bold.
        if (templateOneBean.shopFansCount >= 100) {
            TextView fansTv = new TextView(getContext());
            fansTv.setTextColor(Color.parseColor("#CBFFFFFF"));
            fansTv.setTextSize(12);
            String fansStr = formatFansNumber(templateOneBean.shopFansCount) + " 粉丝";
            final SpannableString fansKeyValueStr = new SpannableString(fansStr);
            fansKeyValueStr.setSpan(new StyleSpan(Typeface.BOLD), 0, formatFansNumber(templateOneBean.shopFansCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fansTv.setText(fansKeyValueStr);
            //UI 更新
            LinearLayout.LayoutParams fansParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fansParams.leftMargin = AppUtil.DensityUtil.dip2px(getContext(), 8);
            shopIconsFl.addView(fansTv, fansParams);
        }
        if (!TextUtils.isEmpty(templateOneBean.shopNote)) {
            shopNoteTv.setVisibility(VISIBLE);
            // Strips every CR and LF so a multi-line note is shown as one continuous text.
            shopNoteTv.setText(templateOneBean.shopNote.replaceAll("(\r\n|\r|\n|\n\r)", ""));
        } else {
            shopNoteTv.setVisibility(View.GONE);
        }

        // Posted so that it runs after layout, when shopLayout.getHeight() reflects the measured
        // shop-info block. The background and the overlay are both stretched to that height.
        shopLayout.post(new Runnable() {
            @Override
            public void run() {
            /**
             *  默认使用店铺头像放大并虚化作为背景 ； 如果店长设置了自定义背景，则使用自定义背景
             * */
                ViewGroup.LayoutParams params = backGroundImg.getLayoutParams();
                params.height = shopLayout.getHeight();
                backGroundImg.setLayoutParams(params);

                // A custom background is shown sharp with the overlay visible. Without one, the
                // shop logo is blurred and used instead, and the overlay is hidden.
                if (!TextUtils.isEmpty(templateOneBean.shopBgImgUrl)) {
                    loadShopperBgImg(templateOneBean.shopBgImgUrl, backGroundImg, false);
                    overLayout.setVisibility(VISIBLE);
                } else {
                    loadShopperBgImg(templateOneBean.userLogo, backGroundImg, true);
                    overLayout.setVisibility(GONE);
                }
                ViewGroup.LayoutParams overlayParams = overLayout.getLayoutParams();
                overlayParams.height = shopLayout.getHeight();
                overLayout.setLayoutParams(overlayParams);
            }
        });


        // On API 21 and above, the outline is a rounded rectangle with 8dp corners covering the
        // view's current bounds, and clipping to the outline is enabled on the shop layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backGroundImg.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0,   //left
                            0,   //top
                            view.getWidth(),   //right
                            view.getHeight(),   //bottom
                            AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 8));
                }
            });
            shopLayout.setClipToOutline(true);
        }

        // The bundled app logo bitmap is passed along with the URL to the base class's
        // buildQRCode.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wdb_share_ic_logo);
        Bitmap qr = buildQRCode(goodsURL, true, bitmap);
        mGoodsQRIv.setImageBitmap(qr);
    }

    @Override
    public Bitmap getPosterFixedView() {
        // Returns null until the base class reports the QR code as ready.
        if (!ismQRCodeOK()) {
            return null;
        }
        // Swaps to a transparent foreground and a white background only while drawing, so the
        // exported bitmap has a white backdrop without the on-screen layer. The layer foreground
        // and the transparent background are restored afterwards.
        setForegroundColor(android.R.color.transparent);
        setBackgroundColor(getResources().getColor(R.color.wdb_share_white));
        Bitmap mergeBitmap = Bitmap.createBitmap(getPosterWidth(), getPosterHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mergeBitmap);
        // Re-lays out at the current bounds before drawing into a canvas sized to the poster
        // dimensions.
        layout(getLeft(), getTop(), getRight(), getBottom());
        draw(canvas);
        setForegroundColor(R.color.wdb_share_layer);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        return mergeBitmap;
    }

    @Override
    public int getPosterWidth() {
        // Computed once from the screen width and then reused.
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
            // The height is 1.09 times the width, truncated. For example, a 1080 px width gives
            // (int) 1177.2, which is 1177.
            height = (int) (getPosterWidth() * 1.09);
        }
        return this.height;
    }

    /**
     * When blur is true the fetched bitmap is blurred before it is shown. An empty URL leaves the
     * current image untouched.
     */
    public void loadShopperBgImg(String url, final RoundImageView imageView, boolean blur) {
        // The image is cleared on a failed or cancelled fetch, and also when building or starting
        // the fetch throws.
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Requests the full screen width and the target view's current height from the
            // fetcher.
            int width = AppUtil.getScreenWidth(AppUtil.getAppContext());
            WdFetcherBuilder.newBuilderWithString(url).
                    setWidth(width).
                    setHeight(imageView.getHeight()).
                    setCallBack(new WdImageFetchListener() {
                        @Override
                        public void onFetchSuccess(String s, Bitmap bitmap) {
                            if (blur) {
                                imageView.setImageBitmap(getBlurBitmap(bitmap));
                            } else {
                                imageView.setImageBitmap(bitmap);
                            }

                        }

                        @Override
                        public void onFetchFailed(String s) {
                            imageView.setImageBitmap(null);
                        }

                        @Override
                        public void onCanceled(String s) {
                            imageView.setImageBitmap(null);
                        }
                    })
                    .setFetchBehavior(new FetchImgForCallback())
                    .build()
                    .performFetch();
        } catch (Exception e) {
            imageView.setImageBitmap(null);
            e.printStackTrace();
        }
    }

    /**
     * Blurs through ImageBlurUtils.rsBlur with a radius of 20, and passes a null bitmap through
     * unchanged.
     */
    private Bitmap getBlurBitmap(Bitmap bitmap) {

        if (bitmap != null) {
            return ImageBlurUtils.rsBlur(AppUtil.getAppContext(), bitmap, 20, false);
        }
        return bitmap;
    }

    /**
     * Maps credit grades 1 to 4 to the red, blue, cap and crown drawables, and returns 0 for any
     * other grade.
     */
    private int getShopGradeDrawable(int gradeDrawableId) {
        switch (gradeDrawableId) {
            case 1:
                return R.drawable.wdb_share_icon_red;
            case 2:
                return R.drawable.wdb_share_icon_blue;
            case 3:
                return R.drawable.wdb_share_icon_cap;
            case 4:
                return R.drawable.wdb_share_icon_crown;
            default:
                return 0;
        }
    }

    /**
     * A null value gives "0", and values up to 9999 are printed as is. Larger values are divided
     * by 10000 and truncated to one decimal with the 万 suffix. For example, 19999 gives 1.9999,
     * which becomes "1.9万" because of RoundingMode.DOWN.
     */
    private String formatFansNumber(Integer number) {
        String formatedNumber = "0";
        if (number == null) {
            return formatedNumber;
        }
        if (number > 9999) {
            double n = number / 10000.0;
            DecimalFormat df = new DecimalFormat("0.0");
            df.setRoundingMode(RoundingMode.DOWN);
            formatedNumber = df.format(n) + "万";
        } else {
            formatedNumber = String.valueOf(number);
        }
        return formatedNumber;
    }

}
