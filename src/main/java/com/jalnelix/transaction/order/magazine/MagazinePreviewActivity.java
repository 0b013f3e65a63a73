/*
 * Shows a full-screen preview of a purchased magazine item passed in the launch intent, filling in
 * its cover, stamp and order details and offering an optional voice clip, image saving and a share
 * panel. onCreate reads the item, closes when it is missing, then binds views in a fixed order:
 * findViews must run after setContentView and before every bind step. Tapping the voice button
 * builds an ExoMediaPlayer once through preparePlayer and toggles voicePlaying, and a main-thread
 * handler refreshes the remaining time each second while playing. onPause, onResume and onDestroy
 * pause, restart and release that player and keep audio focus paired with playback.
 * loadShareQrCode renders a QR bitmap from the share URL, replaces it with a service-converted URL
 * cached across instances, and save later merges that bitmap into the saved image.
 */
package com.jalnelix.transaction.order.magazine;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.compat.permission.FontBaseActivity;
import com.fenvolin.lib.utils.ScreenUtils;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdplayer.exo.ExoMediaPlayer;
import com.jalnelix.android.lib.vdplayer.exo.ExoPlayerProvider;
import com.jalnelix.android.lib.vdplayer.player.IMediaPlayer;
import com.jalnelix.android.lib.vdplayer.player.VDMediaDataSource;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.tool.PermissionHelper;
import com.jalnelix.android.wdb.business.tool.QRCodeUtil;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.WdShare;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.bean.response.GetShareUrlResponse;
import com.jalnelix.android.wdb.share.ShareUrlService;
import com.jalnelix.android.wdb.share.model.MagazineTemplateModel;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.pay.model.MagazineItemInfo;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MagazinePreviewActivity extends FontBaseActivity implements IForbidPage {

    /**
     * Intent extra key for the Serializable MagazineItemInfo; when the extra is absent onCreate
     * finishes before any layout is set.
     */
    public static final String TAG_MAGAZINE_INFO = "magazine_info";
    /**
     * Intent extra key for a boolean that defaults to true; passing false suppresses the delayed
     * guide animation over the voice button.
     */
    public static final String TAG_MAGAZINE_AUDIO_GUIDE_ANIM = "magazine_audio_guide_anim";

    /**
     * Static, so entries outlive this activity: maps a raw share URL to the URL returned by the
     * share-URL service, letting later previews of the same URL skip the request. Entries are only
     * ever added.
     */
    private static final Map<String, String> shareUrlCache = new HashMap<>();
    /**
     * Milliseconds, used as the duration of the shared-element enter and return transitions.
     */
    private final int animDuration = 200;

    private ImageView closeButton;
    private Button saveButton, shareButton;
    private MagazineAutoScaleView contentLayout;
    private WdImageView coverImage, stampImage;
    private LottieAnimationView guideAnimView, voicePlayAnimView, voiceSpectrumAnimView;
    private ImageView voicePlayIcon;
    private Group voiceGroup;
    private TextView magazineNameText, ownerNameText, buyNumText, buyMoneyText, buyTimeText, stampNickNameText, stampNumberText, voiceTimeText;
    private MagazineItemInfo magazineInfo;
    private Bitmap qrBitmap;
    private AudioManager audioManager;
    /**
     * The same instance is passed to requestAudioFocus and abandonAudioFocus so that the abandon
     * call matches the earlier request; focus changes themselves are ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };
    private ExoMediaPlayer mediaPlayer;
    /**
     * Posted by updateVoiceTime and calling it back, forming a once-a-second countdown loop that
     * runs only while voicePlaying is true.
     */
    private final Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            updateVoiceTime();
        }
    };

    /**
     * Bound to the main looper, so the countdown touches views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the intended playback state, not the player's: flipped by taps, cleared on completion,
     * and read by onResume to decide whether to restart.
     */
    private boolean voicePlaying = false;
    /**
     * Set whenever focus is requested and cleared when it is abandoned, so each request is matched
     * by at most one abandon.
     */
    private boolean audioFocusGranted;
    /**
     * Separates the first play, which must start the Lottie animations from their beginning, from
     * later plays that resume where they were paused.
     */
    private boolean voiceAnimStarted = false;
    private boolean showAudioGuideAnim = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        magazineInfo = (MagazineItemInfo) getIntent().getSerializableExtra(TAG_MAGAZINE_INFO);
        showAudioGuideAnim = getIntent().getBooleanExtra(TAG_MAGAZINE_AUDIO_GUIDE_ANIM, true);
        // Every bind step below dereferences magazineInfo, so the activity closes before
        // setContentView when the item is missing.
        if (magazineInfo == null) {
            finish();
            return;
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        setContentView(R.layout.lib_transaction_activity_magazine_preview);

        dimWindowBackground();
        setupSharedElementTransition();
        // Each bind step after this reads fields assigned here, so this call must stay ahead of
        // them.
        findViews();
        applyButtonFonts();
        bindCoverAndTitle();
        setupVoiceSection();
        bindStampInfo();
        bindOrderInfo();
        loadShareQrCode();
        bindClickListeners();
    }

    private void applyButtonFonts() {
        FontUtils.changeViewFont(saveButton, 1);
        FontUtils.changeViewFont(shareButton, 1);
    }

    private void dimWindowBackground() {
        // A dim amount of zero keeps the window behind this one from being darkened.
        getWindow().setDimAmount(0);
    }

    /**
     * Uses a ChangeBounds transition for both entering and returning shared elements.
     */
    private void setupSharedElementTransition() {
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(new ChangeBounds());
        transitionSet.setDuration(animDuration);
        // Standard ease-in-out cubic-bezier curve with control points (0.33, 0) and (0.67, 1).
        transitionSet.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
        getWindow().setSharedElementEnterTransition(transitionSet);
        // The same set serves the return, so finishAfterTransition animates the shared element
        // back with identical timing.
        getWindow().setSharedElementReturnTransition(transitionSet);
    }

    private void bindCoverAndTitle() {
        coverImage.load(magazineInfo.poster);
        magazineNameText.setText(magazineInfo.title);
    }

    private void bindOrderInfo() {
        ownerNameText.setText(magazineInfo.getOrderBuyNickName());
        buyNumText.setText(magazineInfo.getOrderBuyNum());
        buyMoneyText.setText(magazineInfo.getPriceStr());
        buyTimeText.setText(magazineInfo.getOrderDateStr());
    }

    private void bindStampInfo() {
        stampImage.load(magazineInfo.renderImage);
        stampNickNameText.setTextColor(magazineInfo.getStampColor());
        stampNumberText.setTextColor(magazineInfo.getStampColor());
        stampNumberText.setText(magazineInfo.getStampNumber());
        stampNickNameText.setText(magazineInfo.nickName);
    }

    private void findViews() {
        contentLayout = findViewById(R.id.content_layout_magazine);
        guideAnimView = findViewById(R.id.lottie_guide);
        saveButton = findViewById(R.id.btn_save);
        shareButton = findViewById(R.id.btn_share);
        closeButton = findViewById(R.id.btn_close);

        voicePlayAnimView = contentLayout.findViewById(R.id.bg_voice_play);
        // The spectrum view comes from a MagazineAutoScaleView accessor rather than an id lookup
        // like its neighbours.
        voiceSpectrumAnimView = contentLayout.getVoiceSpectrumLottieView();
        voicePlayIcon = contentLayout.findViewById(R.id.img_voice_play);
        voiceTimeText = contentLayout.findViewById(R.id.text_voice_time);

        coverImage = contentLayout.findViewById(R.id.image_cover);
        magazineNameText = contentLayout.findViewById(R.id.text_mag_name);
        voiceGroup = contentLayout.findViewById(R.id.group_voice_play);
        ownerNameText = contentLayout.findViewById(R.id.text_owner_name);
        buyNumText = contentLayout.findViewById(R.id.text_buy_num_name);
        buyMoneyText = contentLayout.findViewById(R.id.text_buy_money_name);
        buyTimeText = contentLayout.findViewById(R.id.text_buy_time_name);
        stampImage = contentLayout.findViewById(R.id.image_stamp_mark);
        stampNickNameText = contentLayout.findViewById(R.id.text_stamp_nick_name);
        stampNumberText = contentLayout.findViewById(R.id.text_stamp_number_name);
    }

    private void setupVoiceSection() {
        // Without voice the whole group is hidden and neither the click listener nor the guide is
        // set up, so preparePlayer is never reached from this screen.
        if (!magazineInfo.hasVoice()) {
            voiceGroup.setVisibility(View.GONE);
            return;
        }
        voiceGroup.setVisibility(View.VISIBLE);
        voicePlayAnimView.setAnimation("lib_transaction_lottie_magazine_voice_bg.zip");
        voicePlayAnimView.setRepeatCount(LottieDrawable.INFINITE);
        // Shows the first frame while idle; the looping animation only starts in
        // updateVoicePlayState.
        voicePlayAnimView.setFrame(0);
        voiceTimeText.setText(magazineInfo.getVoiceDurationStr());
        voicePlayAnimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on the voice button dismisses the guide at once.
                guideAnimView.setVisibility(View.GONE);
                // If the player cannot be created the tap does nothing and voicePlaying stays
                // unchanged, keeping state, icon and animations in step.
                if (preparePlayer()) {
                    voicePlaying = !voicePlaying;
                    if (voicePlaying) {
                        mediaPlayer.start();
                        // Shows the remaining time immediately and, because voicePlaying is now
                        // true, starts the once-a-second refresh loop.
                        updateVoiceTime();
                    } else {
                        mediaPlayer.pause();
                    }
                    updateVoicePlayState();
                    trackAudioClick();
                }
            }
        });
        schedulePreviewGuide();
    }

    private void schedulePreviewGuide() {
        if (!showAudioGuideAnim) {
            return;
        }
        // The voice button's position is read inside the delayed run rather than here, because a
        // view that has not been laid out yet reports a top of 0.
        guideAnimView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The guide sits outside the scaled content, so the button's unscaled top is
                // multiplied by the content's scale factor; for example a top of 400 px at scale
                // 0.8 places the guide 320 px down.
                guideAnimView.setTranslationY(contentLayout.getScaleFactor() * voicePlayAnimView.getTop());
                playGuideAnimation();
            }
        }, 800);
    }

    private void playGuideAnimation() {
        guideAnimView.setAnimation("lib_transaction_lottie_magazine_preview_guide.zip");
        // The first pass plays the whole animation once; the listener below then switches to an
        // endless loop.
        guideAnimView.setRepeatCount(0);
        guideAnimView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the first full pass only frames 20 to 170 repeat, so the part before frame
                // 20 plays just once.
                guideAnimView.setMinAndMaxFrame(20, 170);
                guideAnimView.setRepeatCount(LottieDrawable.INFINITE);
                guideAnimView.playAnimation();
            }
        });
        guideAnimView.playAnimation();
        // Hides the guide three seconds after it starts, whether or not the loop is running; a tap
        // on the voice button hides it sooner.
        guideAnimView.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideAnimView.setVisibility(View.GONE);
            }
        }, 3 * 1000);
    }

    private void bindClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSharePanel();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing through the transition plays the shared-element return set up in
                // setupSharedElementTransition instead of closing instantly.
                finishAfterTransition();
            }
        });
    }


    private void loadShareQrCode() {
        final String shareUrl = magazineInfo.shareUrl;
        // With no share URL there is no QR code, qrBitmap stays null and save writes the preview
        // alone.
        if (TextUtils.isEmpty(shareUrl)) {
            return;
        }
        // On a cache hit the QR is drawn from the converted URL and no request is made.
        String cache = shareUrlCache.get(shareUrl);
        if (!TextUtils.isEmpty(cache)) {
            loadQrCode(cache);
            return;
        }
        // Draws a QR from the raw URL straight away so one exists before the service answers; a
        // successful reply overwrites it.
        loadQrCode(shareUrl);
        // The request carries the URL with link parameters added, but the cache key stays the raw
        // URL, matching the lookup above.
        String url = ShareJump.addLinkParam(this, shareUrl, 12, "NewBuyerQRCode");
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("url", url);
        ThorManager.getInstance().getService(ShareUrlService.class).requestShareUrl(params, new ThorLifecycleCallback<GetShareUrlResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, GetShareUrlResponse getShareUrlResponse) {
                // On a null response, as on failure, the QR built from the raw URL remains in use.
                if (getShareUrlResponse != null) {
                    shareUrlCache.put(shareUrl, getShareUrlResponse.shareUrl);
                    loadQrCode(getShareUrlResponse.shareUrl);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
            }
        });
    }

    private void loadQrCode(String shareUrl) {
        try {
            // A 58 dp square, for example 174 px on a screen with density 3.0.
            int qrCodeSize = (int) ScreenUtils.dpToPx(this, 58);
            // The app logo is decoded and handed to the QR utility; if anything throws, qrBitmap
            // keeps whatever it held before, null or an earlier QR.
            qrBitmap = QRCodeUtil.createQRImage(shareUrl, qrCodeSize, qrCodeSize, BitmapFactory.decodeResource(getResources(), R.drawable.lib_transaction_share_app_logo));
        } catch (Throwable e) {
        }
    }

    private void updateVoiceTime() {
        if (mediaPlayer == null) {
            return;
        }
        // Remaining time is duration minus position; for example 95,000 ms minus 30,500 ms leaves
        // 64,500 ms, shown as 01:04.
        long remain = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition();
        voiceTimeText.setText(formatDuration(remain));
        // Removing before posting means calls from the tap, from onPrepared and from the task
        // itself never leave more than one update pending.
        handler.removeCallbacks(updateTimeTask);
        // When playback is off this refresh is the last one and the loop stops.
        if (voicePlaying) {
            handler.postDelayed(updateTimeTask, 1000);
        }
    }

    private void updateVoicePlayState() {
        if (voicePlaying) {
            // The first play starts both animations from the beginning; later plays resume from
            // the paused frame.
            if (!voiceAnimStarted) {
                voiceAnimStarted = true;
                voicePlayAnimView.playAnimation();
                voiceSpectrumAnimView.playAnimation();
            } else {
                voicePlayAnimView.resumeAnimation();
                voiceSpectrumAnimView.resumeAnimation();
            }
            voicePlayIcon.setImageResource(R.drawable.lib_transaction_btn_mag_voice_playing);
        } else {
            voicePlayAnimView.pauseAnimation();
            voiceSpectrumAnimView.pauseAnimation();
            voicePlayIcon.setImageResource(R.drawable.lib_transaction_btn_mag_voice_pause);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the player and gives up focus while hidden, but leaves voicePlaying true so
        // onResume can restart playback.
        pauseVoice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume mediaPlayer is still null, so nothing starts.
        resumeVoice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is stopped before the player is released so no pending update queries a
        // released player.
        handler.removeCallbacks(updateTimeTask);
        releasePlayer();
    }

    /**
     * 初始化音频播放器
     *
     * @return 当前是否是可播放状态
     */
    private boolean preparePlayer() {
        // Gate used by the voice tap: no voice means the tap is ignored.
        if (!magazineInfo.hasVoice()) {
            return false;
        }
        // The player is built once and reused; later taps only toggle start and pause.
        if (mediaPlayer != null) {
            return true;
        }
        try {
            final ExoMediaPlayer player = (ExoMediaPlayer) new ExoPlayerProvider().createMediaPlayer(this, null);
            player.setDataSource(this, new VDMediaDataSource(Uri.parse(magazineInfo.getVoiceUrl())));
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // Refreshes the time once the real duration is known; focus is requested here
                    // only if playback is already running by then.
                    updateVoiceTime();
                    if (!audioFocusGranted && player.isPlaying()) {
                        audioFocusGranted = true;
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    }
                }
            });
            player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mp) {
                    // Clearing voicePlaying stops the countdown at its next tick, and
                    // updateVoicePlayState shows the paused icon and freezes the animations.
                    voicePlaying = false;
                    player.reset();
                    player.pause();
                    updateVoicePlayState();
                }
            });
            // Preparation is asynchronous, so this method returns true before onPrepared fires.
            player.prepareAsync();
            // Assigned only after every setup call succeeds, so a throw leaves mediaPlayer null
            // and the next tap tries again.
            mediaPlayer = player;
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    private void pauseVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (audioFocusGranted) {
            // Abandoned only when the flag says focus is held, keeping requests and abandons
            // paired.
            audioManager.abandonAudioFocus(audioFocusListener);
            audioFocusGranted = false;
        }
    }

    private void resumeVoice() {
        // Restarts only if the user had playback on before the activity was paused.
        if (voicePlaying && mediaPlayer != null) {
            mediaPlayer.start();
            // Requests focus only when it is not already held, matching the single abandon in
            // pauseVoice.
            if (!audioFocusGranted) {
                audioFocusGranted = true;
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    private String formatDuration(long duration) {
        // A negative remaining time is clamped, so it shows as 00:00.
        if (duration < 0) {
            duration = 0;
        }
        long ms = duration;
        // For example 125,999 ms gives 125 whole seconds, hence 2 minutes and 5 seconds, formatted
        // as 02:05.
        long min = ms / 1000 / 60;
        long sec = ms / 1000 % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", min, sec);
    }

    /**
     * 申请存储权限后保存预览图片
     */
    public void save() {
        // Builds a request for write-storage permission, with tips shown on denial and on
        // never-ask-again.
        PermissionHelper.Builder builder = new PermissionHelper.Builder()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .deniedTip("已禁止使用存储权限，如需正常使用请到设置中更改")
                .neverAskTip(true, "请在设置中开启存储空间权限，以正常保存图片");
        builder.build().prepare(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // Captures the preview layout exactly as it is currently drawn.
                View view = MagazinePreviewActivity.this.contentLayout.getPreviewLayout();
                int width = view.getWidth();
                int height = view.getHeight();
                // A view that has not been laid out has zero size, in which case nothing is saved
                // and no error is shown.
                if (width > 0 && height > 0) {
                    // RGB_565 has no alpha channel, so transparent parts of the view are not kept
                    // in the saved image.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    view.draw(new Canvas(bitmap));
                    if (qrBitmap != null) {
                        // When composing fails and returns null, the plain screenshot is saved
                        // instead.
                        final Bitmap newBitmap = composeShareImage(bitmap, qrBitmap);
                        if (newBitmap != null) {
                            bitmap = newBitmap;
                        }
                    }
                    WdShare.getInstance().savePictureBitmap(MagazinePreviewActivity.this, bitmap, "qualator", magazineInfo.itemId, magazineInfo.itemId);
                }
            }

            @Override
            public void onDenied() {
            }

            @Override
            public void onNeverAskAgain() {
            }
        });
        // Tracked as soon as the permission request starts, whatever its outcome.
        trackSaveClick();
    }

    /**
     * 把预览截图和二维码放进分享布局,测量布局后绘制成一张图片;失败时返回 null。
     */
    private Bitmap composeShareImage(Bitmap bitmap, Bitmap qrBitmap) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflating against a FrameLayout parent without attaching still gives
            // FrameLayout.LayoutParams from the XML, which the cast below needs.
            View shareView = inflater.inflate(R.layout.lib_transaction_preview_magazine_share, new FrameLayout(this), false);

            ImageView qrImageView = shareView.findViewById(R.id.image_qr);
            ImageView contentImage = shareView.findViewById(R.id.magazine_image);
            contentImage.setImageBitmap(bitmap);
            qrImageView.setImageBitmap(qrBitmap);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) shareView.getLayoutParams();
            // Width comes from the layout's declared width, exactly; height is unspecified so the
            // content decides how tall the view is.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            shareView.measure(widthSpec, heightSpec);
            int width = shareView.getMeasuredWidth();
            int height = shareView.getMeasuredHeight();
            // The view is never attached to a window, so it has to be measured and laid out by
            // hand before it can draw.
            shareView.layout(0, 0, width, height);
            Bitmap selfBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(selfBitmap);
            shareView.draw(canvas);
            return selfBitmap;
        } catch (Throwable e) {
            return null;
        }
    }

    private void openSharePanel() {
        ShareDO sdo = new ShareDO();
        sdo.panelStyle = 1;
        // Builds a share description with one poster panel that holds one magazine poster; both
        // lists are JSON arrays.
        sdo.panelList = new JSONArray();

        SharePosterPanelBean posterPanelBean = new SharePosterPanelBean();
        posterPanelBean.panelType = 2;
        sdo.panelList.add(posterPanelBean);

        SharePosterPanelBean.PosterPanel posterPanel = new SharePosterPanelBean.PosterPanel();
        posterPanelBean.content = posterPanel;
        posterPanel.postList = new JSONArray();
        posterPanel.scene = "1_2_5_7_116";
        posterPanel.forwardPoster = false;

        MagazineTemplateModel magazineModel = new MagazineTemplateModel();
        magazineModel.postType = 10;
        MagazineTemplateModel.MagazineTemplateListBean listBean = new MagazineTemplateModel.MagazineTemplateListBean();
        listBean.userItemBadges = new ArrayList<>();
        magazineModel.content = listBean;

        // Copies magazineInfo into the template bean by a JSON round trip, so fields with matching
        // names carry over and fields without a counterpart are dropped.
        MagazineTemplateModel.MagazineTemplateBean badge = JSON.parseObject(JSON.toJSONString(magazineInfo), MagazineTemplateModel.MagazineTemplateBean.class);
        listBean.userItemBadges.add(badge);
        // The poster model is added as a JSON tree rather than as the Java object.
        posterPanel.postList.add(JSONObject.toJSON(magazineModel));
        WDBShareManager.jumpToSharePanel(this, sdo);
        // Tracked after the jump call returns.
        trackShareClick();
    }

    private void trackSaveClick() {
        // Each tracking method swallows any exception so an analytics failure never interrupts the
        // click that triggered it.
        try {
            org.json.JSONObject jo = new org.json.JSONObject();
            jo.put("itemId", magazineInfo.itemId);
            jo.put("skuId", magazineInfo.skuId);
            WDUT.trackClickEvent("savePictureClick", jo, "pay_success", "");
        } catch (Throwable e) {
        }
    }

    private void trackShareClick() {
        try {
            org.json.JSONObject jo = new org.json.JSONObject();
            jo.put("itemId", magazineInfo.itemId);
            jo.put("skuId", magazineInfo.skuId);
            WDUT.trackClickEvent("shareClick", jo, "pay_success", "");
        } catch (Throwable e) {
        }
    }

    private void trackAudioClick() {
        try {
            org.json.JSONObject jo = new org.json.JSONObject();
            jo.put("itemId", magazineInfo.itemId);
            jo.put("skuId", magazineInfo.skuId);
            WDUT.trackClickEvent("audioClick", jo, "pay_success", "");
        } catch (Throwable e) {
        }
    }

    @Override
    public void finish() {
        // Reported to ActivityStore before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // The next activity is recorded after the launch call returns.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Here the record is made before delegating, unlike the other two launch overrides, which
        // record afterwards.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
