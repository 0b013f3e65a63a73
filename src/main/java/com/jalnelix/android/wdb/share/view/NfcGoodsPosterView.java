/*
 * Builds a fixed-size share poster for an NFC-bound collectible and turns it into a bitmap. init
 * inflates the layout, looks up the child views, fixes the poster size at 375 by 687 dp, sets
 * fonts, and posts rounded-corner clipping for the container. bindData then fills the texts and
 * picks one of two content areas: a character image for style 0, or a stand-card image otherwise.
 * Star-wish stand cards keep the image and an optional level frame hidden until their loads report
 * back or a timeout fires, using a shared generation counter and pending-load count.
 * Comma-separated hex color strings set the text color, a masked gradient label background and a
 * gradient top background, and getPosterFixedView draws the view into a bitmap of the poster size.
 */
package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.image.ImageInfo;
import com.fenvolin.lib.utils.ScreenUtils;
import com.jalnelix.android.lib.fontmanager.TypefaceUtils;
import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.model.NfcGoodsTemplateModel;
import com.jalnelix.android.wdb.share.util.FontLoader;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NfcGoodsPosterView extends AbsShareView {

    /**
     * If the star-wish load callbacks have not revealed the card within 3000 ms, the posted
     * fallback reveals it anyway, provided its generation is still current.
     */
    private static final long STAR_CARD_SHOW_FALLBACK_MS = 3000L;

    /**
     * Pixel sizes set once in initViewSize; getPosterWidth and getPosterHeight return them, so
     * they also size the snapshot bitmap.
     */
    private int width;
    private int height;

    private View topLayout;
    private View posterContainer;
    private TextView tvGoodsName;
    private TextView tvGoodsId;
    private WdImageView rareLabel;
    private TextView bindTimeTV;
    private WdImageView wawaContentImg;
    private WdImageView standCardContentImg;
    private ViewGroup standCardContentLayout;
    private WdImageView standCardLevelFrame;
    private View label;
    private TextView ownerName;
    private TextView creatorName;
    private TextView publisherName;
    private ImageView imageViewGoodsScanCode;

    /**
     * Number of star-wish image loads still outstanding for the current generation: 2 when a level
     * frame is loaded, otherwise 1. When it reaches 0, showStarCardViews makes the hidden views
     * opaque.
     */
    private int pendingStarCardLoads;
    /**
     * Incremented on every star-wish configuration, and captured by each load listener and
     * fallback timer. Any callback carrying an older value is ignored, so loads from an earlier
     * bind cannot reveal or miscount a newer one.
     */
    private int starCardLoadGeneration;

    // 星愿卡：外层盒子边长（dp）
    private static final int STAR_WISH_BOX_DP = 337;
    // 无星级框时的圆角占盒子边长的比例
    private static final float STAR_WISH_CARD_RADIUS_RATIO = 0.07f;
    // 有星级框时的内圆角占盒子边长的比例
    private static final float STAR_LEVEL_FRAME_INNER_RADIUS_RATIO = 0.055944f;
    // 星级框边框宽度占盒子边长的比例
    private static final float STAR_LEVEL_FRAME_STROKE_RATIO = 0.011889f;

    public NfcGoodsPosterView(Context context) {
        super(context);
    }

    public NfcGoodsPosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NfcGoodsPosterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NfcGoodsPosterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById lookups that follow search this poster's own hierarchy.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_share_poster_nfc_goods, this);
        findView();
        // Runs after findView but does not depend on it; it only fixes this view's own layout
        // size.
        initViewSize();
        initFont();
        
        // 在布局完成后再设置圆角，确保尺寸已经正确设置
        posterContainer.post(new Runnable() {
            @Override
            public void run() {
                // The outline provider reads the view's size each time the outline is computed, so
                // posting here only delays installing the clipping until after the current layout
                // pass.
                initRadius();
            }
        });
    }

    private void initViewSize() {
        // 375 by 687 dp become device pixels; at density 3 that is 1125 by 2061 px, which is also
        // the size of the bitmap from getPosterFixedView.
        width = (int) ScreenUtils.dpToPx(getContext(), 375);
        height = (int) ScreenUtils.dpToPx(getContext(), 687);

        // Before the view is attached there may be no layout params, so plain params are created;
        // otherwise the existing ones are changed and set again so a new layout is requested.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
            setLayoutParams(lp);
        } else {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    private void findView() {
        topLayout = findViewById(R.id.top_layout);
        posterContainer = findViewById(R.id.poster_container);
        tvGoodsName = findViewById(R.id.nft_name);
        tvGoodsId = findViewById(R.id.TextView_Goods_Id);
        rareLabel = findViewById(R.id.rare_label);
        bindTimeTV = findViewById(R.id.bind_time_tv);
        wawaContentImg = findViewById(R.id.wawa_content_img);
        standCardContentImg = findViewById(R.id.stand_card_content_img);
        standCardLevelFrame = findViewById(R.id.stand_card_level_frame);
        standCardContentLayout = findViewById(R.id.stand_card_content_layout);
        label = findViewById(R.id.label);
        ownerName = findViewById(R.id.owner_name);
        creatorName = findViewById(R.id.creator_name);
        publisherName = findViewById(R.id.publisher_name);
        imageViewGoodsScanCode = findViewById(R.id.ImageView_Goods_Scan_Code);
    }

    private void initRadius() {
        // 使用 ViewOutlineProvider 设置圆角
        posterContainer.setClipToOutline(true);
        posterContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Rounds all four corners with a 15 dp radius over the container's current bounds;
                // setClipToOutline then clips the children to that shape.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        (float) ScreenUtils.dpToPx(getContext(), 15));
            }
        });
    }

    private void initFont() {
        // The name uses the bold asset typeface, which falls back to the default face, while the
        // id and bind time use the typeface from FontLoader.
        tvGoodsName.setTypeface(getBoldFontTypeFace());
        tvGoodsId.setTypeface(FontLoader.loadTypeface());
        bindTimeTV.setTypeface(FontLoader.loadTypeface());
    }

    /**
     * Fills every poster field from data, which must be non-null because it is read at once; each
     * view is null-checked. Category 1 marks a star-wish card, which changes the id prefix and the
     * image path; for example a short id of A1 shows as NO:A1 on a star-wish card and as ID:A1
     * otherwise.
     */
    public void bindData(NfcGoodsTemplateModel.NfcGoodsTemplateBean data, String qrCodeLink) {
        boolean isStarWish = data.materialCategory == MATERIAL_CATEGORY_STAR_WISH;
        if (tvGoodsName != null) {
            tvGoodsName.setText(data.materialName);
        }
        if (tvGoodsId != null) {
            tvGoodsId.setText((isStarWish ? "NO:" : "ID:") + data.nftShortId);
        }
        if (rareLabel != null && data.rareIcon != null) {
            rareLabel.load(data.rareIcon);
        }
        // A bind time of zero or less leaves the text view as it was instead of formatting the
        // epoch.
        if (bindTimeTV != null && data.bindTime > 0) {
            bindTimeTV.setText(formatBindTime(data.bindTime));
        }

        // Style 0 shows the character image and hides the stand-card layout; any other style does
        // the reverse and routes the image by category.
        if (data.style == 0) {
            if (wawaContentImg != null) {
                wawaContentImg.load(data.staticPic);
                wawaContentImg.setVisibility(View.VISIBLE);
            }
            if (standCardContentLayout != null) {
                standCardContentLayout.setVisibility(View.GONE);
            }
        } else {
            if (standCardContentLayout != null) {
                standCardContentLayout.setVisibility(View.VISIBLE);
            }
            if (standCardContentImg != null) {
                if (isStarWish) {
                    configureStarWishImageDisplay(standCardContentImg, data.staticPic, data.starLevelFrame);
                } else {
                    configureStandCardImageDisplay(standCardContentImg, data.staticPic);
                }
            }
            if (wawaContentImg != null) {
                wawaContentImg.setVisibility(View.GONE);
            }
            // 星愿边框由 applyStarLevelFrame 按开关显隐，勿在此无条件隐藏
            if (!isStarWish && standCardLevelFrame != null) {
                standCardLevelFrame.setVisibility(View.GONE);
            }
        }

        // Only a non-empty origin changes the label. The value official picks one mask drawable
        // and any other value picks the other; both are tinted with the supportColor gradient.
        // buildSvgGradient returns null when there are no colors, more than three, or any failure,
        // and that null clears the label background.
        if (label != null && !TextUtils.isEmpty(data.materialOrigin)) {
            BitmapDrawable labelBg;
            if (data.materialOrigin != null && data.materialOrigin.equals("official")) {
                labelBg = buildSvgGradient(R.drawable.wdb_share_official_nfc_bg, parseColors(data.supportColor));

            } else {
                labelBg = buildSvgGradient(R.drawable.wdb_share_norlam_bg, parseColors(data.supportColor));
            }
            label.setBackground(labelBg);
        }

        // Runs after the label so that text colors and the top background come from the same
        // parsed data.
        applyColorScheme(data);

        if (ownerName != null) {
            ownerName.setText(data.owner);
        }
        if (creatorName != null) {
            creatorName.setText(data.creator);
        }
        if (publisherName != null) {
            publisherName.setText(data.publisher);
        }

        if (imageViewGoodsScanCode != null) {
            // The logo is decoded on every bind and passed with the link to the inherited
            // buildQRCode; the returned bitmap is shown as the scan code.
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.wdb_share_ic_logo);
            Bitmap qrBitmap = buildQRCode(qrCodeLink, true, logo);
            imageViewGoodsScanCode.setImageBitmap(qrBitmap);
        }
    }

    private static final int MATERIAL_CATEGORY_STAR_WISH = 1;

    /**
     * Formats epoch milliseconds as year.month.day hour:minute in the default time zone and
     * locale. A new formatter is made on each call, so no formatter instance is shared.
     */
    private String formatBindTime(long bindTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(bindTime));
    }

    @Override
    public Bitmap getPosterFixedView() {
        // Draws the view's current layout into an ARGB bitmap of the fixed poster size, so the
        // output holds whatever the latest layout and image loads have produced.
        Bitmap bitmap = Bitmap.createBitmap(getPosterWidth(), getPosterHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public int getPosterWidth() {
        return width;
    }

    @Override
    public int getPosterHeight() {
        return height;
    }

    private Typeface getBoldFontTypeFace() {
        // Loads a bold face from an app asset path; a null result falls back to Typeface.DEFAULT,
        // so callers always receive a typeface.
        Typeface typeface = TypefaceUtils.load(AppUtil.getAppContext().getApplicationContext().getAssets(), "flutter_assets/packages/wdb_font_icon/fonts/wdb_purple_font.otf");
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    /**
     * Paints the color gradient across the decoded drawable's size, then keeps it only where the
     * drawable has alpha. One to three colors are accepted; a null or empty array, more colors, a
     * failed decode, a zero size or any caught error gives null.
     */
    private BitmapDrawable buildSvgGradient(int resId, int[] colors) {
        // 参数校验
        if (colors == null || colors.length == 0) {
            return null;
        }
        
        // 超过3个颜色时不处理
        if (colors.length > 3) {
            return null;
        }
        
        Bitmap svgMaskBitmap = null;
        Bitmap resultBitmap = null;
        Canvas canvas = null;
        Paint gradientPaint = null;
        Paint maskPaint = null;
        
        try {
            // svg 资源转图，作为aphla mask
            svgMaskBitmap = BitmapFactory.decodeResource(getResources(), resId);
            if (svgMaskBitmap == null) {
                return null;
            }

            // 获取bitmap尺寸
            int width = svgMaskBitmap.getWidth();
            int height = svgMaskBitmap.getHeight();
            
            // 验证尺寸
            if (width <= 0 || height <= 0) {
                return null;
            }
            
            // 创建结果bitmap
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(resultBitmap);

            // 创建渐变Paint
            gradientPaint = createGradientPaint(colors, width, height);
            if (gradientPaint == null) {
                return null;
            }

            // 绘制渐变背景
            canvas.drawRect(0, 0, width, height, gradientPaint);

            // 创建遮罩Paint
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // DST_IN keeps the gradient already drawn and multiplies it by the mask's alpha. For
            // example, an opaque red gradient pixel under a mask pixel of alpha 128 becomes red at
            // alpha 128, and fully transparent mask areas erase the gradient.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            
            // 应用遮罩
            canvas.drawBitmap(svgMaskBitmap, 0, 0, maskPaint);

            // 创建BitmapDrawable
            return new BitmapDrawable(getResources(), resultBitmap);
            
        } catch (OutOfMemoryError e) {
            // 内存不足时的处理
            System.gc();
            // On out-of-memory the method requests a collection and returns null, so the label
            // gets no background.
            return null;
        } catch (IllegalArgumentException e) {
            // 参数错误
            return null;
        } catch (Exception e) {
            // 其他未预期的错误
            return null;
        } finally {
            // 回收遮罩图
            if (svgMaskBitmap != null && !svgMaskBitmap.isRecycled()) {
                // Runs on every exit path, early null returns included, and frees only the mask;
                // the result bitmap lives on inside the returned drawable.
                svgMaskBitmap.recycle();
            }
        }
    }
    
    /**
     * 创建渐变Paint
     */
    private Paint createGradientPaint(int[] colors, int width, int height) {
        // A single color gives a solid paint. Two or three colors give a diagonal gradient from
        // the top-left to the bottom-right corner, and null positions spread them evenly, so three
        // colors sit at 0, 0.5 and 1. Bad input or any caught exception returns null.
        if (colors == null || colors.length == 0 || width <= 0 || height <= 0) {
            return null;
        }
        
        Paint paint = null;
        try {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            
            if (colors.length == 1) {
                // 单色
                paint.setColor(colors[0]);
                return paint;
            }
            
            // 多色渐变
            LinearGradient gradient = new LinearGradient(
                0, 0, width, height, 
                colors, 
                null, 
                Shader.TileMode.CLAMP
            );
            paint.setShader(gradient);
            
            return paint;
            
        } catch (Exception e) {
            // 创建Paint失败
            return null;
        }
    }

    /**
     * 站立卡片：不拉伸到固定展示框，按原始比例显示
     * @param imageView 目标图片视图
     * @param imageUrl 图片URL
     */
    private void configureStandCardImageDisplay(final WdImageView imageView, final String imageUrl) {
        // An empty URL returns before any sizing or loading, so the image view keeps whatever it
        // showed before.
        if (imageView == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }

        try {
            // 获取展示框尺寸信息
            final ViewGroup containerLayout = standCardContentLayout;
            if (containerLayout == null) {
                // 如果没有容器信息，使用默认配置
                loadImageWithOptimization(imageView, imageUrl);
                return;
            }

            // 预先计算图片比例
            final WdImageUrl wdImageUrl = WdImageUrl.from(imageUrl);
            // The ratio comes from the URL and is computed now, while sizing is posted so the
            // container has been laid out by the time its width and height are read.
            final float ratio = getRatioSafely(wdImageUrl);

            // 在布局完成后调整ImageView参数
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    // If sizing or scaling throws, the view falls back to default config and the
                    // image is still loaded, so a layout problem never blocks the image.
                    try {
                        // 按比例调整图片尺寸
                        adjustImageViewSize(imageView, containerLayout, ratio);

                        // 配置ImageView为fitCenter模式
                        configureImageScaling(imageView, ratio);

                        // 加载图片
                        loadImageWithOptimization(imageView, imageUrl);

                    } catch (Exception e) {
                        // 如果出错，使用默认配置
                        setDefaultImageViewConfig(imageView);
                        loadImageWithOptimization(imageView, imageUrl);
                    }
                }
            });

        } catch (Exception e) {
            // 如果出错，使用默认配置
            setDefaultImageViewConfig(imageView);
            loadImageWithOptimization(imageView, imageUrl);
        }
    }

    /**
     * 调整ImageView尺寸以保持原始比例
     * @param imageView 目标ImageView
     * @param containerLayout 容器布局
     * @param ratio 图片宽高比
     */
    private void adjustImageViewSize(WdImageView imageView, ViewGroup containerLayout, float ratio) {
        // Fits a box of the given width-to-height ratio inside the container, as large as it can
        // be, and writes that size into the image view's params.
        int containerWidth = containerLayout.getWidth();
        int containerHeight = containerLayout.getHeight();

        // A container that has not been laid out yet is treated as a 300 dp square.
        if (containerWidth <= 0 || containerHeight <= 0) {
            // 使用默认尺寸
            containerWidth = (int) ScreenUtils.dpToPx(getContext(), 300);
            containerHeight = (int) ScreenUtils.dpToPx(getContext(), 300);
        }

        // 获取ImageView的LayoutParams
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // WRAP_CONTENT is only a starting value here; both fields are overwritten below.
        if (params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        // 复用已有的LayoutParams
        ViewGroup.LayoutParams newParams = params;

        // 根据容器尺寸和图片比例计算实际显示尺寸
        if (ratio > 1) {
            // 宽图：限制宽度
            newParams.width = containerWidth;
            // A wide image first takes the full width. For a 900 by 600 container and ratio 2,
            // that gives 900 by 450, which fits.
            newParams.height = (int) (containerWidth / ratio);

            // 确保高度不超过容器
            if (newParams.height > containerHeight) {
                // If the height overflows, the height is capped instead. For a 900 by 300
                // container and ratio 2, 900 by 450 becomes 600 by 300.
                newParams.height = containerHeight;
                newParams.width = (int) (containerHeight * ratio);
            }
        } else if (ratio < 1) {
            // 长图：限制高度
            newParams.height = containerHeight;
            // A tall image first takes the full height. For a 900 by 600 container and ratio 0.5,
            // that gives 300 by 600.
            newParams.width = (int) (containerHeight * ratio);

            // 确保宽度不超过容器
            if (newParams.width > containerWidth) {
                newParams.width = containerWidth;
                // For a 200 by 600 container and ratio 0.5, 300 by 600 overflows the width and
                // becomes 200 by 400.
                newParams.height = (int) (containerWidth / ratio);
            }
        } else {
            // 正方形图片：取容器较小边
            int minDimension = Math.min(containerWidth, containerHeight);
            newParams.width = minDimension;
            newParams.height = minDimension;
        }

        // 应用新的LayoutParams
        imageView.setLayoutParams(newParams);
    }

    /**
     * 配置图片缩放以保持比例
     * @param imageView 目标ImageView
     * @param ratio 图片宽高比
     */
    private void configureImageScaling(WdImageView imageView, float ratio) {
        // 对于WdImageView，我们需要设置真实的缩放模式
        if (imageView instanceof WdImageView) {
            // 设置ImageView本身为fitCenter
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // 同时设置Fresco的缩放模式
            try {
                // The drawee hierarchy's scale type decides how the loaded image fits the view
                // bounds. Failures here are swallowed so the load still goes ahead.
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            } catch (Exception e) {
                // 忽略设置失败
            }
        } else {
            // 对于标准ImageView，配置缩放模式
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * 配置星愿卡专用的图片显示：fitCenter + 按比例 + 圆角
     */
    private void configureStarWishImageDisplay(WdImageView imageView, String imageUrl, String starLevelFrameUrl) {
        // Sizes a star-wish image inside a square box of 337 dp, rounds its corners, hides it and
        // any level frame, and starts a counted load that reveals them together.
        if (imageView == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        try {
            // With a 1011 px box at density 3: ratio 1.5 gives 1011 by 674, and ratio 0.75 gives
            // 758 by 1011. A ratio of exactly 1 fills the box.
            float ratio = getRatioSafely(WdImageUrl.from(imageUrl));
            int boxSize = (int) ScreenUtils.dpToPx(getContext(), STAR_WISH_BOX_DP);
            int w, h;
            if (ratio > 1.0f) {
                w = boxSize;
                h = (int) (boxSize / ratio);
            } else if (ratio < 1.0f) {
                w = (int) (boxSize * ratio);
                h = boxSize;
            } else {
                w = boxSize;
                h = boxSize;
            }
            boolean hasLevelFrame = !TextUtils.isEmpty(starLevelFrameUrl);
            // 无星级框时不用内层边框缩小主图
            int starFrameStroke = hasLevelFrame ? Math.round(w * STAR_LEVEL_FRAME_STROKE_RATIO) : 0;
            int imgW = w - starFrameStroke;
            int imgH = h - starFrameStroke;
            // The radius scales with w. For w of 1011 it is 57 px with a frame and 71 px without
            // one.
            int radiusPx = Math.round(w * (hasLevelFrame ? STAR_LEVEL_FRAME_INNER_RADIUS_RATIO : STAR_WISH_CARD_RADIUS_RATIO));

            android.view.ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params == null) {
                // Centered FrameLayout params are created only when the view has none; existing
                // params keep their gravity and margins and only change size.
                params = new android.widget.FrameLayout.LayoutParams(imgW, imgH, android.view.Gravity.CENTER);
            } else {
                params.width = imgW;
                params.height = imgH;
            }
            imageView.setLayoutParams(params);

            configureImageScaling(imageView, ratio);

            // The rounding is applied to the drawn image by the drawee hierarchy, not to the view
            // outline.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(radiusPx);
            imageView.getHierarchy().setRoundingParams(roundingParams);

            // Starting a new generation makes every older listener or timer stale. Both views go
            // transparent here, and the frame is marked visible so that applyStarLevelFrame alone
            // decides whether it ends up GONE.
            final int loadGeneration = ++starCardLoadGeneration;
            pendingStarCardLoads = hasLevelFrame ? 2 : 1;
            imageView.setAlpha(0f);
            if (standCardLevelFrame != null) {
                standCardLevelFrame.setVisibility(View.VISIBLE);
                standCardLevelFrame.setAlpha(0f);
            }
            // This timer catches loads that never report back; it acts only while its generation
            // is current and some load is still pending.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadGeneration != starCardLoadGeneration) {
                        return;
                    }
                    if (pendingStarCardLoads > 0) {
                        pendingStarCardLoads = 0;
                        showStarCardViews();
                    }
                }
            }, STAR_CARD_SHOW_FALLBACK_MS);

            // The frame gets the full box size, not the reduced image size, so it covers the
            // stroke around the image. Its load is started before the main image, and both count
            // toward the pending total.
            applyStarLevelFrame(hasLevelFrame ? starLevelFrameUrl : null, w, h, loadGeneration);
            loadImageWithListener(imageView, imageUrl, loadGeneration);
        } catch (Exception e) {
            // After a failure the count is reset to one, the frame is hidden, and the image loads
            // with default config; on this path the card is revealed by that load's callback.
            final int loadGeneration = ++starCardLoadGeneration;
            pendingStarCardLoads = 1;
            setDefaultImageViewConfig(imageView);
            applyStarLevelFrame(null, 0, 0, loadGeneration);
            loadImageWithListener(imageView, imageUrl, loadGeneration);
        }
    }

    /** 仅在启用星级框时传入 url；否则 GONE */
    private void applyStarLevelFrame(String starLevelFrameUrl, int imageWidth, int imageHeight, int loadGeneration) {
        if (standCardLevelFrame == null) {
            return;
        }
        // A missing URL or a non-positive size hides the frame; showStarCardViews then skips it
        // because it is GONE.
        if (TextUtils.isEmpty(starLevelFrameUrl) || imageWidth <= 0 || imageHeight <= 0) {
            standCardLevelFrame.setVisibility(View.GONE);
            return;
        }
        // If the content layout has a fixed positive height, the frame is centered vertically in
        // it. For example, a 1011 px layout and a 674 px frame give a top margin of 168 px, from
        // integer division of 337 by 2.
        int layoutHeight = imageHeight;
        if (standCardContentLayout != null && standCardContentLayout.getLayoutParams() != null
                && standCardContentLayout.getLayoutParams().height > 0) {
            layoutHeight = standCardContentLayout.getLayoutParams().height;
        }
        // These params replace any existing ones, so margins from the layout file are dropped for
        // the frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageWidth, imageHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = (layoutHeight - imageHeight) / 2;
        standCardLevelFrame.setLayoutParams(lp);
        loadImageWithListener(standCardLevelFrame, starLevelFrameUrl, loadGeneration);
    }

    private void loadImageWithListener(WdImageView imageView, String imageUrl, final int loadGeneration) {
        if (imageView == null) {
            return;
        }
        // 占位空白框：占位 URL / 空 URL 不阻塞星愿卡展示
        if (TextUtils.isEmpty(imageUrl) || !isValidImageUrl(imageUrl)) {
            setPlaceholderImage(imageView);
            onStarCardImageLoadFinished(loadGeneration);
            return;
        }
        try {
            // Success and failure both count as finished, so each load request lowers the pending
            // count once.
            BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    onStarCardImageLoadFinished(loadGeneration);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    onStarCardImageLoadFinished(loadGeneration);
                }
            };
            // The URL is parsed into a Uri and loaded through a fetcher builder so the controller
            // listener can be attached.
            imageView.load(WdFetcherBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                    .setControllerListener(listener));
        } catch (Exception e) {
            setPlaceholderImage(imageView);
            onStarCardImageLoadFinished(loadGeneration);
        }
    }

    private void onStarCardImageLoadFinished(int loadGeneration) {
        // Callbacks from an earlier generation leave the current count alone.
        if (loadGeneration != starCardLoadGeneration) {
            return;
        }
        // The decrement is floored at zero. With a frame, the count goes from 2 to 1 on the first
        // callback and returns; the second reaches 0 and reveals the views. A late callback after
        // the fallback stays at 0 and reveals again, which changes nothing.
        pendingStarCardLoads = Math.max(pendingStarCardLoads - 1, 0);
        if (pendingStarCardLoads > 0) {
            return;
        }
        showStarCardViews();
    }

    private void showStarCardViews() {
        // The card image is made opaque whenever it is not already.
        if (standCardContentImg != null && standCardContentImg.getAlpha() != 1f) {
            standCardContentImg.setAlpha(1f);
        }
        // The frame is shown only when applyStarLevelFrame left it visible and its layout params
        // have a positive width, as set for a usable frame.
        if (standCardLevelFrame != null && standCardLevelFrame.getVisibility() != View.GONE
                && standCardLevelFrame.getLayoutParams() != null
                && standCardLevelFrame.getLayoutParams().width > 0
                && standCardLevelFrame.getAlpha() != 1f) {
            standCardLevelFrame.setVisibility(View.VISIBLE);
            standCardLevelFrame.setAlpha(1f);
        }
    }
    
    /**
     * 优化后的图片加载方法
     * @param imageView 目标ImageView
     * @param imageUrl 图片URL
     */
    private void loadImageWithOptimization(WdImageView imageView, String imageUrl) {
        // Used for plain stand cards, without a listener. An empty URL does nothing, and a URL
        // whose scheme is not accepted gets the transparent placeholder.
        if (imageView == null || TextUtils.isEmpty(imageUrl)) {
            return;
        }
        
        try {
            // 检查URL是否有效
            if (!isValidImageUrl(imageUrl)) {
                // 如果URL无效，设置占位图
                setPlaceholderImage(imageView);
                return;
            }
            
            // 使用简化的图片加载
            // 直接使用WdImageView的加载方法，不添加复杂的构建器配置
            imageView.load(imageUrl);
            
        } catch (Exception e) {
            // 如果加载失败，尝试最简单的加载方法
            try {
                // The same load is tried once more; if that throws too, the placeholder is shown.
                imageView.load(imageUrl);
            } catch (Exception ex) {
                // 如果还是失败，设置占位图
                setPlaceholderImage(imageView);
            }
        }
    }
    
    /**
     * 验证图片URL是否有效
     * @param imageUrl 图片URL
     * @return 是否有效
     */
    private boolean isValidImageUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        
        // 检查URL格式
        String lowerUrl = imageUrl.toLowerCase();
        return lowerUrl.startsWith("http://") || 
               lowerUrl.startsWith("https://") || 
               lowerUrl.startsWith("file://") || 
               lowerUrl.startsWith("content://");
    }
    
    /**
     * 获取最佳图片尺寸
     * @return 最佳尺寸
     */
    private int getOptimalImageSize() {
        // Returns 400 dp in pixels, scaled by 1.2 at density 3 or above and by 0.8 at 1.5 or
        // below. Density 3 gives 1440, density 2 gives 800, and density 1.5 gives 480; any
        // exception returns 800.
        try {
            // 根据设备DPI计算最佳尺寸
            float density = getContext().getResources().getDisplayMetrics().density;
            int baseSize = (int) (400 * density);
            
            // 根据DPI调整尺寸
            if (density >= 3.0f) {
                // 高分辨率设备，使用更大的图片
                return (int)(baseSize * 1.2f);
            } else if (density <= 1.5f) {
                // 低分辨率设备，使用较小的图片
                return (int)(baseSize * 0.8f);
            }
            
            return baseSize;
            
        } catch (Exception e) {
            return 800;
        }
    }
    
    /**
     * 设置占位图片
     * @param imageView 目标ImageView
     */
    private void setPlaceholderImage(WdImageView imageView) {
        // A transparent color resource replaces any previous image, so the view shows nothing.
        try {
            // 设置一个透明的占位图
            imageView.setImageResource(android.R.color.transparent);
        } catch (Exception e) {
            // 忽略设置占位图失败的异常
        }
    }

    /**
     * 设置默认的ImageView配置
     * @param imageView 目标ImageView
     */
    private void setDefaultImageViewConfig(WdImageView imageView) {
        // Gives a 200 dp square only when the view has no layout params; existing params are kept,
        // and the scale type is always set to fit center. Errors are ignored.
        try {
            // 设置默认的LayoutParams
            if (imageView.getLayoutParams() == null) {
                ViewGroup.LayoutParams defaultParams = new ViewGroup.LayoutParams(
                        (int) ScreenUtils.dpToPx(getContext(), 200),
                        (int) ScreenUtils.dpToPx(getContext(), 200)
                );
                imageView.setLayoutParams(defaultParams);
            }

            // 设置默认缩放模式
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } catch (Exception e) {
            // 忽略配置失败
        }
    }

    /**
     * 安全地获取图片比例
     * @param wdImageUrl 图片URL
     * @return 图片比例，如果失败返回1.0
     */
    private float getRatioSafely(WdImageUrl wdImageUrl) {
        // Returns the ratio read from the URL path, with 1.0 as its default. Only values strictly
        // between 0.1 and 10 are accepted; a ratio of 0.05, a null input or an exception all give
        // 1.0.
        if (wdImageUrl == null) {
            return 1.0f;
        }

        try {
            // 方法1：从URL路径中获取
            float ratio = wdImageUrl.getRatioInPath(1.0f);

            // 验证比例是否合理
            if (ratio > 0.1f && ratio < 10.0f) {
                return ratio;
            }

            // 方法2：直接使用默认值
            return 1.0f;

        } catch (Exception e) {
            // 所有方法都失败，返回默认值
            return 1.0f;
        }
    }

    /**
     * 解析颜色字符串
     * @param colorString 颜色字符串（用逗号分隔）
     * @return 颜色数组
     */
    private int[] parseColors(String colorString) {
        // Splits on commas and prefixes each part with #, without trimming. Any part that fails to
        // parse becomes gray, so the array length always equals the number of parts; for example
        // ff0000,zz gives red and gray. Null input returns null.
        if (colorString == null) {
            return null;
        }

        String[] colorArray = colorString.split(",");
        int[] colors = new int[colorArray.length];

        for (int i = 0; i < colorArray.length; i++) {
            try {
                colors[i] = Color.parseColor("#" + colorArray[i]);
            } catch (IllegalArgumentException e) {
                // 使用默认颜色
                colors[i] = Color.GRAY;
            }
        }

        return colors;
    }

    /**
     * 应用颜色方案
     * @param data 模板数据
     */
    private void applyColorScheme(NfcGoodsTemplateModel.NfcGoodsTemplateBean data) {
        // 应用文字颜色
        if (data.fontColor != null) {
            // An unparseable font color is printed and skipped, and the three text colors stay as
            // they were.
            try {
                String fontColor = "#" + data.fontColor;
                int textColor = Color.parseColor(fontColor);

                if (tvGoodsName != null) {
                    tvGoodsName.setTextColor(textColor);
                }
                if (tvGoodsId != null) {
                    tvGoodsId.setTextColor(textColor);
                }
                if (bindTimeTV != null) {
                    bindTimeTV.setTextColor(textColor);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // 应用支持颜色（可能用于背景等）
        if (data.supportColor != null && posterContainer != null) {
            // supportColor is also applied to the top layout's background, using the same parsed
            // colors as the label.
            applySupportColorGradient(data.supportColor);
        }
    }

    /**
     * 应用supportColor颜色到渐变背景
     * @param supportColorString 颜色字符串（用逗号分隔）
     */
    private void applySupportColorGradient(String supportColorString) {
        // Exceptions raised while building or setting the background are printed and swallowed,
        // leaving the previous background in place.
        try {
            int[] supportColors = parseColors(supportColorString);
            if (supportColors == null || supportColors.length == 0) {
                return;
            }

            // 创建渐变背景
            Drawable gradientDrawable = createGradientDrawable(supportColors);

            // 应用到topLayout
            topLayout.setBackground(gradientDrawable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建渐变背景Drawable
     * @param colors 渐变颜色数组
     * @return 渐变Drawable
     */
    private Drawable createGradientDrawable(int[] colors) {
        // 获取容器尺寸
        int width = topLayout.getWidth();
        // The top layout's current size is used; a missing width falls back to 375 dp and a
        // missing height to 750 dp. The bitmap is drawn at that size and then scaled to the view's
        // bounds as a background.
        int height = topLayout.getHeight();

        // 如果尺寸为0，使用默认尺寸
        if (width <= 0) {
            width = (int) ScreenUtils.dpToPx(getContext(), 375);
        }
        if (height <= 0) {
            height = (int) ScreenUtils.dpToPx(getContext(), 750);
        }

        // 创建 Bitmap
        Bitmap gradientBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gradientBitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // One color fills the bitmap solid, and two colors run from the top-left to the
        // bottom-right corner. This method puts no upper limit on the number of colors.
        if (colors.length == 1) {
            // 单色
            paint.setColor(colors[0]);
        } else if (colors.length == 2) {
            // 双色渐变：左上到右下
            LinearGradient gradient = new LinearGradient(
                    0, 0, width, height,
                    colors[0], colors[1],
                    Shader.TileMode.CLAMP
            );
            paint.setShader(gradient);
        } else {
            // 多色渐变
            // 计算每个颜色的位置
            float[] positions = new float[colors.length];
            for (int i = 0; i < colors.length; i++) {
                // Stops are spread evenly over the diagonal; four colors sit at 0, 1/3, 2/3 and 1.
                positions[i] = (float) i / (colors.length - 1);
            }

            LinearGradient gradient = new LinearGradient(
                    0, 0, width, height,
                    colors, positions,
                    Shader.TileMode.CLAMP
            );
            paint.setShader(gradient);
        }

        // 绘制背景
        canvas.drawRect(0, 0, width, height, paint);

        // 转换为 Drawable
        return new android.graphics.drawable.BitmapDrawable(getContext().getResources(), gradientBitmap);
    }

    /**
     * 创建模拟数据
     */
    private NfcGoodsTemplateModel.NfcGoodsTemplateBean createMockData() {
        // Returns a bean with fixed sample values for every field bindData reads, with style 0,
        // official origin and the current time as bind time, so the character-image path is the
        // one shown.
        NfcGoodsTemplateModel.NfcGoodsTemplateBean data = new NfcGoodsTemplateModel.NfcGoodsTemplateBean();

        // 基本信息
        data.materialName = "小飞鱼数字藏品";
        data.nftShortId = "VD020706YUNI";
        data.bindTime = System.currentTimeMillis();
        data.supportColor = "667eea,764ba2,f093fb"; // 渐变色
        data.fontColor = "FFFFFF";

        // 图片资源
        data.staticPic = "https://cdn-test.example/daily_nova11111-0c5c000001980cfc1fdd0a2561da-unadjust_882_882.png";
        data.rareIcon = "https://img.example/img-2c690000019a48b95c140a23111a-unadjust_96_56.png";

        // 归属信息
        data.owner = "示例用户";
        data.creator = "示例藏品工作室";
        data.publisher = "极速飞鱼计划";

        // 其他
        data.style = 0; // 0-角色图，其他-站立卡片
        data.materialOrigin = "official"; // 官方

        return data;
    }
}
