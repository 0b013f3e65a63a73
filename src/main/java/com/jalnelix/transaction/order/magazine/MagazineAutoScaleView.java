/*
 * A card view that shows a magazine purchase preview and scales it uniformly so it fills this
 * view's width. initView inflates the layout, binds the text views, sets their fonts and prepares
 * a looping Lottie spectrum. It then centers the preview, clips it to a 15dp rounded outline and
 * gives it a transition name for shared-element transitions. Each size change, and each layout
 * pass that changes bounds, recomputes scaleFactor as the available width divided by the preview's
 * own width. Callers read that factor and the spectrum view through getters; this class never
 * starts the animation.
 */
package com.jalnelix.transaction.order.magazine;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.fenvolin.lib.utils.ScreenUtils;
import com.jalnelix.android.lib.fontmanager.FontConfig;
import com.jalnelix.android.lib.fontmanager.TypefaceUtils;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.transaction.R;
import com.qualator.configcenter.ConfigCenter;

public class MagazineAutoScaleView extends FrameLayout {

    private View previewLayout;
    private LottieAnimationView voiceSpectrumView;
    /**
     * Stays 1 until both this view and the preview layout have a non-zero width.
     */
    private float scaleFactor = 1F;
    //期刊
    private TextView voiceTimeText;
    //标题
    private TextView ownerTitle;
    private TextView buyNumTitle;
    private TextView buyMoneyTitle;
    private TextView buyTimeTitle;
    //内容
    private TextView magName;
    private TextView stampNumberName;
    private TextView ownerName;
    private TextView buyNumName;
    private TextView buyMoneyName;
    private TextView buyTimeName;

    public MagazineAutoScaleView(Context context) {
        super(context);
        initView();
    }

    public MagazineAutoScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MagazineAutoScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public MagazineAutoScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_layout_magazine_preview, this, true);
        bindViews();
        applyFonts();
        setupVoiceSpectrum();
        // The cast holds because the preview is inflated directly into this FrameLayout. Centering
        // it keeps the scaled card in the middle, because scaling pivots on the view's center by
        // default.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewLayout.getLayoutParams();
        params.gravity = Gravity.CENTER;
        previewLayout.setLayoutParams(params);
        previewLayout.setClipToOutline(true);
        previewLayout.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle is taken from the view's current size each time the outline is
                // requested, and the 15dp radius is converted to pixels for this screen.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ScreenUtils.dpToPx(getContext(), 15));
            }
        });
        setTransitionName("magazine_transition");
    }

    private void bindViews() {
        previewLayout = findViewById(R.id.preview_layout);
        voiceTimeText = findViewById(R.id.text_voice_time);
        ownerTitle = findViewById(R.id.text_owner_title);
        buyNumTitle = findViewById(R.id.text_buy_num_title);
        buyMoneyTitle = findViewById(R.id.text_buy_money_title);
        buyTimeTitle = findViewById(R.id.text_buy_time_title);
        magName = findViewById(R.id.text_mag_name);
        stampNumberName = findViewById(R.id.text_stamp_number_name);
        ownerName = findViewById(R.id.text_owner_name);
        buyNumName = findViewById(R.id.text_buy_num_name);
        buyMoneyName = findViewById(R.id.text_buy_money_name);
        buyTimeName = findViewById(R.id.text_buy_time_name);
        voiceSpectrumView = findViewById(R.id.img_voice_spectrum);
    }

    private void setupVoiceSpectrum() {
        // The animation is loaded from a zip asset and parked on frame 0, so the first frame shows
        // until a caller plays it through getVoiceSpectrumLottieView.
        voiceSpectrumView.setAnimation("lib_transaction_lottie_magazine_voice_spectrum.zip");
        voiceSpectrumView.setRepeatCount(LottieDrawable.INFINITE);
        voiceSpectrumView.setFrame(0);
    }

    public LottieAnimationView getVoiceSpectrumLottieView() {
        return voiceSpectrumView;
    }

    private void applyFonts() {
        voiceTimeText.setTypeface(getNumBoldFontTypeFace());
        FontUtils.changeViewFont(ownerTitle, Typeface.BOLD);
        FontUtils.changeViewFont(buyNumTitle, Typeface.BOLD);
        FontUtils.changeViewFont(buyMoneyTitle, Typeface.BOLD);
        FontUtils.changeViewFont(buyTimeTitle, Typeface.BOLD);
        FontUtils.changeViewFont(magName, Typeface.BOLD);
        FontUtils.changeViewFont(ownerName, Typeface.BOLD);
        buyNumName.setTypeface(getNumBoldFontTypeFace());
        buyMoneyName.setTypeface(getNumBoldFontTypeFace());
        buyTimeName.setTypeface(getNumBoldFontTypeFace());
        stampNumberName.setTypeface(getNumBoldFontTypeFace());
    }

    public View getPreviewLayout() {
        return previewLayout;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On the first size change the preview may not be laid out yet, so its width is 0 and
        // applyScale skips. This pass after super.onLayout runs once the children have real
        // widths.
        if (changed) {
            applyScale(getWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScale(w);
    }

    private void applyScale(int availableWidth) {
        int previewLayoutWidth = previewLayout.getWidth();
        if (availableWidth > 0 && previewLayoutWidth > 0) {
            // For example, an available width of 360 and a preview width of 300 give 1.2. Scaling
            // does not change getWidth, so repeated passes give the same factor instead of
            // compounding.
            scaleFactor = availableWidth * 1F / previewLayoutWidth;
            previewLayout.setScaleY(scaleFactor);
            previewLayout.setScaleX(scaleFactor);
        }
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    private static Typeface getNumBoldFontTypeFace() {
        // If the "fontDownGrade" config value is true, the plain default typeface is used. A null
        // or false value loads the numeric bold font from assets, and a failed load also falls
        // back to the default. Each call repeats the config read and the load.
        Boolean downgrade = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "fontDownGrade", Boolean.class);
        if (downgrade != null && downgrade) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = TypefaceUtils.load(AppUtil.getAppContext().getApplicationContext().getAssets(), FontConfig.get().getNumBoldFontPath());
        return typeface == null ? Typeface.DEFAULT : typeface;
    }
}
