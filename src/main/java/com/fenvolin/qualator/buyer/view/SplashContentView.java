/*
 * Plays a launch splash inside a RelativeLayout in one of four forms (image, video, birthday
 * video, or an ad with a question or a feed card), then counts down and reports the end through
 * SplashCallback. Each show method inflates its own ViewStub once and then looks up views shared
 * by id, such as the skip area, countdown text and divider. The image, video and birthday paths
 * start the same countdown Runnable once content is visible, and it ticks once per second until
 * finishSplash. Clicks on the skip button, question options or the feed button read the shared
 * redirectUrl, log an event, and either open a mini-program dialog or jump to an app page before
 * ending the splash.
 */
package com.fenvolin.qualator.buyer.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.SplashActivity;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.wxapi.WxMinProgramDialog;
import com.fenvolin.qualator.buyer.wxapi.WxMinProgramLauncher;
import com.fenvolin.qualator.buyer.wxapi.WxMinProgramListener;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.jalnelix.android.lib.splash.SplashResult;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vdplayer.view.EmptyMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.route.processor.OutAdPreprocessor;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

public class SplashContentView extends RelativeLayout {

    /**
     * Looked up only in setupSkipButton, so it stays null until an image or video splash without a
     * question or feed card has been shown.
     */
    private SplashViewButton skipButton;
    /**
     * Passed to SplashViewButton.showButton when the skip button is set up, so it must be set
     * before a show method runs.
     */
    public boolean skipButtonEnabled = false;
    /** Whether this splash was picked as a hot-launch flash; SplashActivity sets it. */
    public boolean flashSplash = false;

    private ViewStub imageStub;
    private ViewStub videoStub;
    private ViewStub birthdayStub;
    private ViewStub adStub;

    /**
     * Set by each stub's inflate listener; the show methods check these flags because a ViewStub
     * can only be inflated once.
     */
    private boolean imageInflated;
    private boolean videoInflated;
    private boolean birthdayInflated;
    private boolean adInflated;

    private TextView skipText;
    /**
     * Countdown length in seconds, since each tick is posted 1000 ms after the previous one. It is
     * reset by each show method and keeps its old value when the image splash cannot parse its
     * value.
     */
    private int duration = 3;
    /**
     * Seconds still to show, decremented by countdownTask after each tick.
     */
    private int countdown;
    private View divider;
    private View skipView;
    private View secondView;
    private View gradientView;
    /**
     * Target of the current splash. It is set from render data or from a clicked ad option, and
     * read by every click handler and by the analytics properties.
     */
    private String redirectUrl;

    private VDPlayerView videoView;
    private BirthdaySplashView birthdayView;
    private SplashCallback callbackListener;
    private View questionView;
    private View flowView;
    /**
     * A single Runnable instance so that removeCallbacks(countdownTask) can cancel the pending
     * tick from any path that ends the splash.
     */
    private Runnable countdownTask;

    public SplashContentView(Context context) {
        super(context);
        initViews();
    }

    public SplashContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SplashContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates the base layout that holds the four stubs and builds the countdown task. The
     * content views are looked up later, after a show method has inflated its stub.
     */
    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.activity_splash_content, this);
        imageStub = findViewById(R.id.splash_image_layout);
        videoStub = findViewById(R.id.splash_video_layout);
        birthdayStub = findViewById(R.id.splash_birthday_layout);
        adStub = findViewById(R.id.splash_ad_layout);

        imageStub.setOnInflateListener((stub,view)-> onImageInflated(stub,view));
        videoStub.setOnInflateListener((stub,view)-> onVideoInflated(stub,view));
        birthdayStub.setOnInflateListener((stub,view)-> onBirthdayInflated(stub,view));
        adStub.setOnInflateListener((stub,view)-> onAdInflated(stub,view));

        // Trace with duration 3: startCountdown shows "3" and sets countdown to 2; one second
        // later this shows "2" and sets 1; then it shows "1" and sets 0; on the next tick
        // countdown is 0 and finishSplash runs, about three seconds after the start.
        if(countdownTask == null){
            countdownTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        if(countdown <= 0){
                            finishSplash();
                        }else{
                            updateCountdownText(countdown);
                            countdown--;
                            postDelayed(countdownTask, 1000);
                        }
                    }catch (Exception e){
                        // Any exception during a tick stops further ticks, because no new tick is
                        // posted, and notifies the listener through onSplashShown instead of
                        // onSplashEnd.
                        if(callbackListener != null){
                            callbackListener.onSplashShown();
                        }
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    @SuppressWarnings("unused")
    private void onImageInflated(ViewStub stub, View inflated){
        imageInflated = true;
    }

    @SuppressWarnings("unused")
    private void onVideoInflated(ViewStub stub, View inflated){
        videoInflated = true;
    }

    @SuppressWarnings("unused")
    private void onBirthdayInflated(ViewStub stub, View inflated){
        birthdayInflated = true;
    }

    @SuppressWarnings("unused")
    private void onAdInflated(ViewStub stub, View inflated){
        adInflated = true;
    }

    /**
     * Common end path for the countdown, skip clicks, playback errors and the birthday skip. It
     * cancels the pending tick, clears the countdown text, pauses any player and reports end type
     * 1.
     */
    private void finishSplash(){
        removeCallbacks(countdownTask);

        updateCountdownText(0);

        if(videoView != null){
            videoView.pause();
        }
        if(birthdayView != null){
            birthdayView.pause();
        }
        if(callbackListener != null){
            callbackListener.onSplashEnd(1);
        }
    }

    public SplashCallback getOnSplashCallBackListener() {
        return callbackListener;
    }

    public void setOnSplashCallBackListener(SplashCallback callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * With an empty redirectUrl there is nothing to open, so the button stays hidden; otherwise it
     * is shown and its selection is routed to the given callback.
     */
    private void setupSkipButton(View anchorView, SplashViewButton.InteractionCallback interactionCallback) {
        skipButton = findViewById(R.id.splash_button);
        if(TextUtils.isEmpty(redirectUrl)){
            skipButton.setVisibility(GONE);
        }else{
            skipButton.setVisibility(VISIBLE);
            skipButton.showButton(skipButtonEnabled,interactionCallback);
        }
    }

    /**
     * Displays a still or animated image from the given Uri. The countdown does not start here but
     * only after the image has loaded, so a failed load never starts it.
     */
    public void showImageSplash(Uri uri, Pair<String, SplashResult.RenderData> last) {
        if (imageStub != null && !imageInflated) {
            imageStub.inflate();
        }
        // The URL is reported to the listener only when it is non-empty, so a listener may keep a
        // URL from an earlier call.
        redirectUrl = last.second.redirectUrl;
        if (callbackListener != null && !TextUtils.isEmpty(redirectUrl)) {
            callbackListener.onUrlChanged(redirectUrl);
        }

        gradientView = findViewById(R.id.gradient_view);
        WdImageView imageView = findViewById(R.id.splash_image);
        skipText = findViewById(R.id.splash_skip);
        secondView = findViewById(R.id.second_view);
        skipView = findViewById(R.id.skip_view);
        divider = findViewById(R.id.divider);

        // Called after skipView is looked up because fadeInViews also animates skipView.
        fadeInViews(secondView);

        // A question or feed card brings its own clickable controls, so the skip button and its
        // gradient are not used in that case.
        boolean interactive = last.second.showQuestion() || last.second.showFlow();
        try{
            // flashSurvive is parsed as whole seconds; a missing or non-numeric value is caught
            // and duration keeps its previous value, 3 on a fresh view.
            duration = Integer.parseInt(last.second.renderDataJson.flashSurvive);
        }catch (Exception e){
            e.printStackTrace();
        }

        BaseControllerListener listener = new BaseControllerListener(){
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // Starting the countdown on the final image ties the visible time to the moment
                // the image actually appears rather than to the request.
                startCountdown();

                if(!interactive && skipButton.isGestureStyle()){
                    gradientView.setVisibility(VISIBLE);
                }
            }
        };

        imageView.setController(Fresco.newDraweeControllerBuilder().setUri(uri)
                .setControllerListener(listener)
                .setAutoPlayAnimations(true)
                .build());

        if(!interactive){
            setupSkipButton(imageView,new SplashViewButton.InteractionCallback() {
                @Override
                public void onSelected(int showType) {
                    handleButtonClick(showType);
                }
            });
        }

        // A manual skip logs the URL, or an empty string when there is none, and then ends the
        // splash the same way as a finished countdown.
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> properties = new HashMap<>(1);
                properties.put("url",redirectUrl == null?"":redirectUrl);
                WDUT.commitClickEvent("splash_skip",properties);

                finishSplash();
            }
        });

        // Page properties are updated on every image splash, with the same empty-string fallback
        // for a missing URL.
        HashMap<String,String> p = new HashMap<>(1);
        p.put("url",redirectUrl == null?"":redirectUrl);
        p.put("actionName","rs_screen");
        WDUT.updatePageProperties(p);
    }

    /**
     * Plays the birthday animation with a fixed three-second countdown. The countdown starts 1200
     * ms after playback begins rather than on load.
     */
    public void showBirthdaySplash() {
        if (birthdayStub != null && !birthdayInflated) {
            birthdayStub.inflate();
        }
        gradientView = findViewById(R.id.gradient_view);
        // skipButton is only set by an earlier image or video splash, so the null check keeps this
        // path working when neither has run.
        if(skipButton != null && skipButton.isGestureStyle()){
            gradientView.setVisibility(VISIBLE);
        }
        birthdayView = findViewById(R.id.birthday_view);
        skipText = findViewById(R.id.splash_skip);
        skipView = findViewById(R.id.skip_view);
        divider = findViewById(R.id.divider);
        secondView = findViewById(R.id.second_view);

        duration = 3;
        // The seconds area stays hidden until playback reaches PLAYING, when it fades in.
        secondView.setAlpha(0);

        birthdayView.play(new VDVideoView.OnStateListener() {

            @Override
            public void onError(int errorCode, int extra) {
                finishSplash();
            }

            @Override
            public void onStateChange(VDVideoView.PlayStateParams prePlayState, VDVideoView.PlayStateParams newPlayState) {

                // Only the move from a preparing state into PLAYING counts as playback start;
                // other state changes are ignored here.
                if ((prePlayState == VDVideoView.PlayStateParams.PREPARING || prePlayState == VDVideoView.PlayStateParams.PREPARING_SEEK)&& newPlayState == VDVideoView.PlayStateParams.PLAYING) {
                    fadeInViews(secondView);

                    // The Handler is created on the calling thread's looper, so this call relies
                    // on running on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startCountdown();
                        }
                    }, 1200);
                }
            }

            @Override
            public void beforeStateChange(VDVideoView.PlayStateParams prePlayState, VDVideoView.PlayStateParams newPlayState) {

            }

            @Override
            public void onBufferingStart() {

            }

            @Override
            public void onBufferingEnd() {

            }
        });

        // The birthday view is paused here before finishSplash, which pauses it again.
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.commitClickEvent("birthday_splash_skip",new HashMap());

                birthdayView.pause();
                finishSplash();
            }
        });

        HashMap<String,String> properties = new HashMap<>(1);
        properties.put("actionName","birthday_splash");
        WDUT.updatePageProperties(properties);
    }

    /**
     * Adds overlays for an ad splash: logo, ad tag, and either question options or a feed card. It
     * does not start a countdown or set up the skip button.
     */
    public void showAdSplash(SplashResult.RenderData renderData) {
        if (adStub != null && !adInflated) {
            adStub.inflate();
        }
        if (renderData.showWDLogo()) {
            ImageView logoView = findViewById(R.id.splash_logo);
            logoView.setVisibility(VISIBLE);
            // A logo value of 1 selects the white logo; any other value selects the color logo.
            if (renderData.renderDataJson.logo == 1) {
                logoView.setImageResource(R.drawable.wdb_ic_logo_white);
            } else {
                logoView.setImageResource(R.drawable.wdb_ic_logo_color);
            }
        } else {
            findViewById(R.id.splash_logo).setVisibility(GONE);
        }
        if (renderData.showAdTag()) {
            findViewById(R.id.tv_ad).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.tv_ad).setVisibility(GONE);
        }

        // Question and feed card are exclusive; a question takes priority when both flags are set.
        if (renderData.showQuestion()) {
            questionView = findViewById(R.id.splash_ad_1);
            questionView.setVisibility(VISIBLE);

            TextView title = questionView.findViewById(R.id.tv_title);
            title.setText(renderData.renderDataJson.questionTitle);

            int index = 0;
            LinearLayout parent = null;
            if (questionView instanceof LinearLayout) {
                parent = (LinearLayout) questionView;
            }
            // Builds one button per option. index is raised before the layout check, so the first
            // button gets num 1 and default params, and every later one gets a 12 dp top margin.
            for (SplashResult.QuestionOption option : renderData.renderDataJson.options) {
                SplashSelectorButton button = new SplashSelectorButton(getContext());
                button.setText(option.option);
                int iconId = R.drawable.wdb_ic_a;
                // Icons follow option position for the first three options; any later option keeps
                // the default first icon.
                switch (index) {
                    case 0:
                        iconId = R.drawable.wdb_ic_a;
                        break;
                    case 1:
                        iconId = R.drawable.wdb_ic_b;
                        break;
                    case 2:
                        iconId = R.drawable.wdb_ic_c;
                        break;
                }
                button.setIcon(iconId);
                button.setNum(++index);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // redirectUrl changes only when a listener is set; otherwise
                        // handleOptionClick sees the previous URL.
                        if (callbackListener != null) {
                            callbackListener.onUrlChanged(option.url);
                            redirectUrl = option.url;
                        }

                        handleOptionClick(button.getNum());
                    }
                });
                if (index > 1) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = ScreenUtils.dp2px(getContext(), 12.0F);
                    button.setLayoutParams(lp);
                }
                // Buttons are added only when the question container is a LinearLayout, so the
                // margins above apply.
                if (parent != null) {
                    parent.addView(button);
                }
            }
        } else if (renderData.showFlow()) {
            flowView = findViewById(R.id.splash_ad_2);

            WdImageView ivAvatar = flowView.findViewById(R.id.iv_avatar);
            ivAvatar.load(renderData.renderDataJson.headImg);

            TextView tvName = flowView.findViewById(R.id.tv_name);
            tvName.setText(renderData.renderDataJson.nickName);

            TextView tvContent = flowView.findViewById(R.id.tv_content);
            tvContent.setText(renderData.renderDesc);

            VIcon ivIcon = flowView.findViewById(R.id.iv_btn_icon);
            ivIcon.setIconData("&#xe763;");
            ivIcon.setSize(18.0F);
            ivIcon.setColor(Color.BLACK);

            View rlButton = flowView.findViewById(R.id.rl_jumpto);
            // Without a redirect URL the jump button is hidden, since a click would have nowhere
            // to go.
            if (TextUtils.isEmpty(renderData.redirectUrl)) {
                rlButton.setVisibility(GONE);
            } else {
                rlButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callbackListener != null) {
                            callbackListener.onUrlChanged(renderData.redirectUrl);
                            redirectUrl = renderData.redirectUrl;
                            // 5 is sent as the selected option for a feed-card click, separate
                            // from question numbers, which start at 1.
                            handleOptionClick(5);
                        }
                    }
                });
            }

            // The card appears after 2000 ms, and only if the host is a SplashActivity that is not
            // finishing by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null && getContext() instanceof SplashActivity &&
                            !((SplashActivity) getContext()).isFinishing()) {
                        flowView.setVisibility(VISIBLE);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Precondition: skipView, skipText and divider must be looked up first. Showing the full
     * duration at once and storing duration - 1 makes the first posted tick display the next lower
     * second.
     */
    private void startCountdown(){
        skipView.setVisibility(View.VISIBLE);

        updateCountdownText(duration);
        countdown = duration - 1;
        postDelayed(countdownTask, 1000);
    }

    /**
     * Plays the video at last.first on a loop with no player controls and a transparent
     * background. The countdown starts when playback first begins.
     */
    public void showVideoSplash(final Pair<String, SplashResult.RenderData> last) {
        if(videoStub != null && !videoInflated){
            videoStub.inflate();
        }
        gradientView = findViewById(R.id.gradient_view);
        redirectUrl = last.second.redirectUrl;
        if (callbackListener != null && !TextUtils.isEmpty(redirectUrl)) {
            callbackListener.onUrlChanged(redirectUrl);
        }

        videoView = findViewById(R.id.video_view);
        skipText = findViewById(R.id.splash_skip);
        skipView = findViewById(R.id.skip_view);

        divider = findViewById(R.id.divider);
        secondView = findViewById(R.id.second_view);

        fadeInViews(secondView);

        boolean interactive = last.second.showQuestion() || last.second.showFlow();
        // A duration of zero or less falls back to three seconds.
        duration = last.second.renderDataJson.duration;
        if (duration <= 0) {
            duration = 3;
        }

        videoView.setMediaPanel(new EmptyMediaPanel(getContext()));
        videoView.setLooping(true);
        videoView.setDataSource(Uri.parse(last.first));
        videoView.setVideoBackground(new ColorDrawable(getResources().getColor(R.color.transparent)));

        if(!interactive) {
            setupSkipButton(videoView, new SplashViewButton.InteractionCallback() {
                @Override
                public void onSelected(int showType) {
                    // The video is paused before the click is handled so it does not keep playing
                    // while another page opens.
                    videoView.pause();

                    handleButtonClick(showType);
                }
            });
        }

        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> properties = new HashMap<>(1);
                properties.put("url",redirectUrl == null?"":redirectUrl);
                WDUT.commitClickEvent("splash_skip",properties);

                finishSplash();
            }
        });

        videoView.addStateListener(new VDVideoView.OnStateListener() {
            @Override
            public void onError(int errorCode, int extra) {
                finishSplash();
            }

            @Override
            public void beforeStateChange(VDVideoView.PlayStateParams prePlayState, VDVideoView.PlayStateParams newPlayState) {

            }

            @Override
            public void onStateChange(VDVideoView.PlayStateParams prePlayState, VDVideoView.PlayStateParams newPlayState) {
                // PREPARING_SEEK counts as well as PREPARING, so playback that starts after a seek
                // also starts the countdown.
                if ((prePlayState == VDVideoView.PlayStateParams.PREPARING || prePlayState == VDVideoView.PlayStateParams.PREPARING_SEEK)
                    && newPlayState == VDVideoView.PlayStateParams.PLAYING) {
                    startCountdown();

                    if(!interactive && skipButton.isGestureStyle()){
                        gradientView.setVisibility(VISIBLE);
                    }
                } else if (newPlayState == VDVideoView.PlayStateParams.COMPLETE) {

                }
            }

            @Override
            public void onBufferingStart() {

            }

            @Override
            public void onBufferingEnd() {

            }
        });
        // Playback is started after the state listener is added, so the move into PLAYING is not
        // missed.
        videoView.start();

        HashMap<String,String> p = new HashMap<>(1);
        p.put("url",redirectUrl == null?"":redirectUrl);
        p.put("actionName","rs_screen");
        WDUT.updatePageProperties(p);
    }

    /**
     * Handles a skip-button selection. Nothing is done when redirectUrl is empty. A mini-program
     * URL goes to openMiniProgram; otherwise the countdown is stopped only if jumpToAppPage
     * succeeds, and the end type is 2 when the outer-app check passes or 0 when it fails. A failed
     * jump leaves the countdown running.
     */
    private void handleButtonClick(int showType) {
        if(!TextUtils.isEmpty(redirectUrl)) {
            HashMap<String,String> properties = new HashMap<>(3);
            properties.put("url",redirectUrl);
            properties.put("actionName","rs_screen");
            properties.put("showType",String.valueOf(showType));
            WDUT.commitClickEvent("splash_click",properties);

            if (WxMinProgramLauncher.WxMinProgramHelper.INSTANCE.isMiniProgramUri(Uri.parse(redirectUrl))) {
                //微信小程序
                openMiniProgram();
            } else {
                if (AppUtil.jumpToAppPage(getContext(),redirectUrl, 4)) {
                    removeCallbacks(countdownTask);
                    if (OutAdPreprocessor.OutAdChecker.INSTANCE
                        .checkCanOpenOuterApp(Uri.parse(redirectUrl))) {
                        if (callbackListener != null) {
                            callbackListener.onSplashEnd(2);
                        }
                    } else {
                        if (callbackListener != null) {
                            callbackListener.onSplashEnd(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same routing as handleButtonClick, but logged as splashClickOption with the 1-based option
     * number, or 5 for the feed button.
     */
    private void handleOptionClick(int selectOptions) {
        if(!TextUtils.isEmpty(redirectUrl)) {
            HashMap<String,String> properties = new HashMap<>(3);
            properties.put("url",redirectUrl);
            properties.put("actionName","rs_screen");
            properties.put("selectOption", String.valueOf(selectOptions));
            WDUT.commitClickEvent("splashClickOption",properties);

            if (WxMinProgramLauncher.WxMinProgramHelper.INSTANCE.isMiniProgramUri(Uri.parse(redirectUrl))) {
                //微信小程序
                openMiniProgram();
            } else {
                if (AppUtil.jumpToAppPage(getContext(),redirectUrl, 4)) {
                    removeCallbacks(countdownTask);
                    if (OutAdPreprocessor.OutAdChecker.INSTANCE
                        .checkCanOpenOuterApp(Uri.parse(redirectUrl))) {
                        if (callbackListener != null) {
                            callbackListener.onSplashEnd(2);
                        }
                    } else {
                        if (callbackListener != null) {
                            callbackListener.onSplashEnd(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses the URL into path (first) and username (second) and stops the countdown. If either
     * part is empty the splash ends with type 1 at once; otherwise a dialog is shown and both
     * confirm and cancel end with type 1.
     */
    private void openMiniProgram() {
        if(TextUtils.isEmpty(redirectUrl)){
            return;
        }

        Pair<String,String> miniProgramInfo = WxMinProgramLauncher.WxMinProgramHelper.INSTANCE.parseMiniProgramUri(Uri.parse(redirectUrl));

        String path = miniProgramInfo.first;
        String username = miniProgramInfo.second;

        removeCallbacks(countdownTask);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(username)){
            if(callbackListener != null){
                callbackListener.onSplashEnd(1);
            }
            return;
        }
        WxMinProgramDialog dialog = WxMinProgramDialog.DialogFactory.INSTANCE.create();
        dialog.setListener(new WxMinProgramListener() {
            @Override
            public void onConfirm() {

                if(callbackListener != null){
                    callbackListener.onSplashEnd(1);
                }
            }

            @Override
            public void onCancel() {

                if(callbackListener != null){
                    callbackListener.onSplashEnd(1);
                }
            }
        });
        dialog.showDialog(getContext(),path,username);
    }
    /**
     * Ignores the URL argument and only forwards onAdReady to the listener.
     */
    public void onRedirectUrlReady(String redirectUrl) {
        if (callbackListener != null) {
            callbackListener.onAdReady();
        }
    }

    /**
     * Negative values are clamped to 0, and 0 shows empty text and hides the divider. Example: 2
     * shows "2" with the divider; -1 shows "" without it.
     */
    private void updateCountdownText(int countdown){
        if(skipText == null){
            return;
        }
        countdown = countdown > 0?countdown:0;
        String value = countdown == 0?"":String.valueOf(countdown);
        skipText.setText(value);
        divider.setVisibility(countdown == 0 ? GONE : VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stopping the player on detach ends looping playback once the view leaves the window.
        if(videoView != null){
            videoView.stop();
        }
    }

    /**
     * Fades the passed view and the skipView field together from transparent to opaque over 500 ms
     * at constant speed; skipView must already be set.
     */
    private void fadeInViews(View secondView) {
        skipView.setAlpha(0);
        secondView.setAlpha(0);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(secondView, "alpha", 0, 1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(skipView, "alpha", 0, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(animator1).with(animator2);
        animatorSet.start();
    }

    /**
     * Receives the splash lifecycle. onSplashEnd gets 1 from skip, timeout, errors and
     * mini-program handling, and 2 or 0 after a successful app-page jump, depending on the
     * outer-app check.
     */
    public interface SplashCallback{
        void onSplashShown();
        void onSplashEnd(int type);
        void onUrlChanged(String url);
        void onAdReady();
    }
}
