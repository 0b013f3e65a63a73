/*
 * Renders the magazine share poster and captures it as a bitmap. setData fills the text views and
 * starts three loads, for the QR code, the cover and the stamp image, and each load outcome sets
 * one of three flags. capture runs at once when every flag is set; otherwise it queues the request
 * with a timeout, and whichever comes first, the last load outcome or the timeout, delivers the
 * bitmap and dequeues the request. The view takes the screen width and a height kept at the
 * layout's design aspect ratio, and that size is also the captured bitmap size. Short URLs for QR
 * codes are cached in a static map shared by all instances.
 */
package com.jalnelix.android.wdb.share.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.fenvolin.lib.utils.ScreenUtils;
import com.jalnelix.android.lib.fontmanager.FontConfig;
import com.jalnelix.android.lib.fontmanager.TypefaceUtils;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.share.AbsShareView;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.share.R;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.ShareUrlService;
import com.jalnelix.android.wdb.share.bean.response.GetShareUrlResponse;
import com.jalnelix.android.wdb.share.model.MagazineTemplateModel;
import com.qualator.configcenter.ConfigCenter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MagazineShareView extends AbsShareView {

    /**
     * Maps a long URL to its short URL for the life of the process; a hit skips the network call.
     */
    private static final Map<String, String> SHORT_URL_MAP = new HashMap<>();
    /**
     * Posts capture timeouts on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Capture requests waiting for all three loads; the list is emptied when they are served.
     */
    private final List<CaptureRequest> requestList = new ArrayList<>();

    /**
     * These are set to true once per load outcome. setData resets them, so capture waits for the
     * new loads.
     */
    private final AtomicBoolean coverCondition = new AtomicBoolean();
    private final AtomicBoolean stampCondition = new AtomicBoolean();
    private final AtomicBoolean qrCondition = new AtomicBoolean();

    private ImageView imageViewQR;
    private ImageView imageViewCover;
    private ImageView imageViewStamp;
    private TextView textViewMagName;
    private Group groupVoice;
    private TextView tvVoiceTime;
    private TextView tvStampNickName;
    private TextView tvStampNumber;
    private TextView tvBuyUserName;
    private TextView tvBuyNum;
    private TextView tvBuyMoney;
    private TextView tvBuyTime;
    private TextView tvBuyOwnerTitle;
    private TextView tvBuyNumTitle;
    private TextView tvBuyMoneyTitle;
    private TextView tvBuyTimeTitle;
    private LottieAnimationView voiceSpectrumLottieView;

    private int viewWidth;
    private int viewHeight;

    /**
     * Checked together by canCapture: every entry must be true before a capture runs without
     * waiting for its timeout.
     */
    private final AtomicBoolean[] requestConditions = {
            coverCondition, stampCondition, qrCondition
    };

    public MagazineShareView(Context context) {
        super(context);
    }

    public MagazineShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagazineShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MagazineShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init() {
        // findView must run first, because changeFont, loadLottie and matchScreen use the fields
        // it fills.
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_share_poster_magazine_share, this, true);
        findView();
        changeFont();
        loadLottie();
        matchScreen();
    }

    private void changeFont() {
        tvVoiceTime.setTypeface(getNumBoldFontTypeFace());
        FontUtils.changeViewFont(tvBuyOwnerTitle, Typeface.BOLD);
        FontUtils.changeViewFont(tvBuyNumTitle, Typeface.BOLD);
        FontUtils.changeViewFont(tvBuyMoneyTitle, Typeface.BOLD);
        FontUtils.changeViewFont(tvBuyTimeTitle, Typeface.BOLD);
        FontUtils.changeViewFont(textViewMagName, Typeface.BOLD);
        FontUtils.changeViewFont(tvBuyUserName, Typeface.BOLD);
        tvBuyNum.setTypeface(getNumBoldFontTypeFace());
        tvBuyMoney.setTypeface(getNumBoldFontTypeFace());
        tvBuyTime.setTypeface(getNumBoldFontTypeFace());
        tvStampNumber.setTypeface(getNumBoldFontTypeFace());
    }

    private static Typeface getNumBoldFontTypeFace() {
        // The config flag "fontDownGrade" set to true forces the default typeface. Otherwise the
        // numeric bold font is loaded from assets, with the default as fallback when loading gives
        // null.
        Boolean fontDownGrade = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "fontDownGrade", Boolean.class);
        if (fontDownGrade != null && fontDownGrade) {
            return Typeface.DEFAULT;
        }
        Typeface numTypeface = TypefaceUtils.load(AppUtil.getAppContext().getApplicationContext().getAssets(), FontConfig.get().getNumBoldFontPath());
        return numTypeface == null ? Typeface.DEFAULT : numTypeface;
    }

    private void loadLottie() {
        voiceSpectrumLottieView.setAnimation("lib_share_lottie_magazine_voice_spectrum.zip");
        voiceSpectrumLottieView.setRepeatCount(LottieDrawable.INFINITE);
        // Only frame 0 is shown; nothing here starts playback.
        voiceSpectrumLottieView.setFrame(0);
    }

    private void findView() {
        imageViewQR = findViewById(R.id.image_qr);
        imageViewCover = findViewById(R.id.image_cover);
        imageViewStamp = findViewById(R.id.image_stamp_mark);
        textViewMagName = findViewById(R.id.text_mag_name);

        groupVoice = findViewById(R.id.group_voice_play);
        tvVoiceTime = findViewById(R.id.text_voice_time);

        tvStampNickName = findViewById(R.id.text_stamp_nick_name);
        tvStampNumber = findViewById(R.id.text_stamp_number_name);

        tvBuyUserName = findViewById(R.id.text_owner_name);
        tvBuyNum = findViewById(R.id.text_buy_num_name);
        tvBuyMoney = findViewById(R.id.text_buy_money_name);
        tvBuyTime = findViewById(R.id.text_buy_time_name);

        tvBuyOwnerTitle = findViewById(R.id.text_owner_title);
        tvBuyNumTitle = findViewById(R.id.text_buy_num_title);
        tvBuyMoneyTitle = findViewById(R.id.text_buy_money_title);
        tvBuyTimeTitle = findViewById(R.id.text_buy_time_title);

        voiceSpectrumLottieView = findViewById(R.id.img_voice_spectrum);
    }

    private void matchScreen() {
        View view = findViewById(R.id.magazine_share_view);
        viewWidth = AppUtil.getScreenWidth(getContext());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        // 长宽比
        float rate = layoutParams.height * 1.00F / layoutParams.width;
        viewHeight = (int) (viewWidth * rate);
        // 与viewWidth的比例
        float scale = viewWidth * 1.00F / layoutParams.width;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotY(0);
        // The pivot sits at the top-left, so the scaled content grows right and down from the
        // origin and fills the measured area.
        view.setPivotX(0);
    }

    public void setData(MagazineTemplateModel.MagazineTemplateBean bean) {
        textViewMagName.setText(bean.title);
        tvStampNickName.setTextColor(bean.getStampColor());
        tvStampNumber.setTextColor(bean.getStampColor());
        tvStampNumber.setText(bean.getStampNumber());
        tvStampNickName.setText(bean.nickName);

        groupVoice.setVisibility(bean.hasVoice() ? VISIBLE : GONE);

        tvBuyUserName.setText(bean.getOrderBuyNickName());
        tvBuyNum.setText(bean.getOrderBuyNum());
        tvBuyMoney.setText(bean.getPriceStr());
        tvBuyTime.setText(bean.getOrderDateStr());

        // The flags are cleared before the loads start, because some loads set their flag
        // synchronously: a cached short URL, or an empty cover or stamp URL.
        for (AtomicBoolean condition : requestConditions) {
            condition.set(false);
        }
        loadQrCode(bean.shareUrl);
        loadCover(bean.poster);
        loadStamp(bean.renderImage);
        loadDuration(bean.audioTime, bean.hasVoice());
    }

    /**
     * 截屏分享图
     *
     * @param timeout 超时时间，若达到该超时值，将会立即生成当前能生成的分享图
     */
    public void capture(final CaptureRequest request, int timeout) {
        // Draws whatever has loaded so far.
        final Runnable captureRunnable = new Runnable() {
            @Override
            public void run() {
                Bitmap posterFixedView = getPosterFixedView();
                request.onCapture(posterFixedView);
            }
        };
        // When all loads are done, the request is answered synchronously before capture returns.
        if (canCapture()) {
            captureRunnable.run();
        } else {
            requestList.add(request);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The capture runs only if updateCaptureRequest has not served the request
                    // already; otherwise this does nothing. Images still loading at this point are
                    // missing from the bitmap.
                    if (requestList.remove(request)) {
                        captureRunnable.run();
                    }
                }
            }, timeout);
        }
    }

    @Override
    public Bitmap getPosterFixedView() {
        // Before layout there is nothing to draw, so the base class result is returned.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return super.getPosterFixedView();
        }

        // RGB_565 uses 2 bytes per pixel and has no alpha, so areas nothing draws over stay black.
        Bitmap bitmap = Bitmap.createBitmap(getPosterWidth(), getPosterHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, so the view always measures to the size from
        // matchScreen, the same size getPosterFixedView uses for the bitmap.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
    }

    /**
     * @return 分享图片的宽度
     */
    @Override
    public int getPosterWidth() {
        return viewWidth;
    }

    /**
     * @return 分享图片的高度
     */
    @Override
    public int getPosterHeight() {
        return viewHeight;
    }

    private void loadQrCode(final String rawUrl) {
        // An empty URL is replaced by a fixed default. The cache key is this URL before link
        // parameters are added.
        String url = TextUtils.isEmpty(rawUrl) ? "https://www.shop.example/" : rawUrl;
        String shortUrl = SHORT_URL_MAP.get(url);
        // The logo goes into each QR draw, including the later redraw from the short URL.
        final Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wdb_share_ic_logo);
        // On a cache miss, the QR code is drawn at once from the long URL, then redrawn from the
        // short URL. A success with null data keeps the long-URL QR code.
        if (shortUrl == null) {
            loadQrCodeForShortUrl(url, logoBitmap);

            // The link parameters go only on the URL sent for shortening; the cache key stays the
            // bare URL.
            final String urlWithParam = ShareJump.addLinkParam(getContext(), url, 12, "NewBuyerQRCode");

            Map<String, String> params = new HashMap<>(1);
            params.put("url", urlWithParam);

            ThorManager.getInstance().getService(ShareUrlService.class).getShareUrl(params,
                    new ThorLifecycleCallback<GetShareUrlResponse>(MagazineShareView.this) {

                        @Override
                        public void onSuccessWithLifecycle(ThorStatus thorStatus, GetShareUrlResponse data) {
                            if (data != null) {
                                SHORT_URL_MAP.put(url, data.shareUrl);

                                loadQrCodeForShortUrl(data.shareUrl, logoBitmap);
                            }
                            // The flag is set on every outcome, so a failed or empty response
                            // still lets capture go ahead with the long-URL code.
                            updateCondition(qrCondition);
                        }

                        @Override
                        public void onFailureWithLifecycle(ThorException e) {
                            updateCondition(qrCondition);
                        }
                    });
        } else {
            loadQrCodeForShortUrl(shortUrl, logoBitmap);
            updateCondition(qrCondition);
        }
    }

    private void loadQrCodeForShortUrl(String shortUrl, Bitmap logoBitmap) {
        imageViewQR.setImageBitmap(buildQRCode(shortUrl, true, logoBitmap));
    }

    private void loadCover(String coverImage) {
        if (TextUtils.isEmpty(coverImage)) {
            updateCondition(coverCondition);
            return;
        }
        DrawableHolder holder = new DrawableHolder(getContext());
        imageViewCover.setImageDrawable(holder.getDrawable());
        holder.setDecodeSize(imageViewCover.getLayoutParams().width, imageViewCover.getLayoutParams().height);
        holder.setCornersRadius((int) ScreenUtils.dpToPx(getContext(), 21));
        // Only the final image or a failure sets the flag; intermediate images do not.
        holder.load(coverImage, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                updateCondition(coverCondition);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                updateCondition(coverCondition);
            }
        });
        holder.attach();
    }

    private void loadStamp(String url) {
        if (TextUtils.isEmpty(url)) {
            updateCondition(stampCondition);
            return;
        }

        DrawableHolder holder = new DrawableHolder(getContext());
        imageViewStamp.setImageDrawable(holder.getDrawable());
        holder.setDecodeSize(imageViewStamp.getLayoutParams().width, imageViewStamp.getLayoutParams().height);

        // Loaded like the cover, but without rounded corners.
        holder.load(url, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                updateCondition(stampCondition);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                updateCondition(stampCondition);
            }
        });
        holder.attach();
    }

    private void loadDuration(long duration, boolean hasVoice) {
        groupVoice.setVisibility(hasVoice ? VISIBLE : GONE);
        // The duration is in seconds and is shown as minutes and seconds. Example: 75 gives
        // "01:15".
        tvVoiceTime.setText(getTimeTxt(duration * 1000L));
    }

    private void updateCondition(AtomicBoolean condition) {
        condition.set(true);
        updateCaptureRequest();
    }

    private void updateCaptureRequest() {
        // One bitmap is drawn and the same instance goes to every waiting request. The queue is
        // then emptied, so their timeouts find nothing to remove.
        if (canCapture() && !requestList.isEmpty()) {
            Bitmap posterFixedView = getPosterFixedView();
            for (CaptureRequest request : requestList) {
                request.onCapture(posterFixedView);
            }
            requestList.clear();
        }
    }

    private boolean canCapture() {
        for (AtomicBoolean condition : requestConditions) {
            if (!condition.get()) {
                return false;
            }
        }
        return true;
    }

    private String getTimeTxt(long d) {
        if (d < 0L) {
            d = 0L;
        }
        // Negative input shows as zero, and minutes are not wrapped at 60: 3725000 ms gives
        // "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d", d / (1000L * 60L), (d / 1000L) % 60L);
    }

    private String getPriceString(long price) {
        // The price is in cents and is truncated to two decimals: 12345 gives "¥123.45" and 5
        // gives "¥0.05".
        return "¥" + new BigDecimal(price).divide(new BigDecimal(100), 2, RoundingMode.DOWN).toPlainString();
    }

    private String getDateString(long date) {
        // Formats epoch milliseconds with a fixed pattern and the China locale, in the device's
        // default time zone.
        return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA).format(new Date(date));
    }

    public interface CaptureRequest {

        /**
         * The bitmap may be shared with other requests served at the same moment. It is the base
         * class result when the view has no size yet.
         */
        void onCapture(Bitmap bitmap);
    }

}
