/*
 * Shows a bottom sheet for charging a target with virtual coins. It reads targetId, type and
 * subType, fetches the user's coin balance, lets the user pick a charge of 1 or 2, and submits it.
 * Control runs onCreate → initMainView (adds VChargeMainView and wires close and confirm) →
 * loadVCoinData (validates params, shows loading, calls getMyVcoin) → showVCoinResult →
 * VChargeMainView.setData. Confirming calls addVcoin, and showChargeResult either finishes at once
 * on failure or plays an animation that fades the window dim before finishing. finishWithResult
 * always sets RESULT_OK with the result as a JSONObject under "coinResult" and posts a toast, and
 * start and finish calls are reported to ActivityStore.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.request.AddVCoinRequest;
import com.jalnelix.android.wdb.goods.model.vcoin.VCoinMyResult;
import com.jalnelix.android.wdb.goods.model.vcoin.VCoinResult;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.vidan.android.navtomain.ActivityStore;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import melrelor.api2.VCoinThorApi;

/**
 * Hosts the sheet view, holds the parsed request parameters, and owns the finish animation that
 * replaces the sheet after a successful charge.
 */
public class VChargeDialogActivity extends DefaultActivity {
    /**
     * Each key is looked up first in the intent extras and, when absent there, in the route
     * parameter map given to parseParams.
     */
    public static final String TARGET_ID = "targetId";
    public static final String TYPE = "type";
    public static final String SUB_TYPE = "subType";

    VChargeMainView mainView;
    LottieAnimationView finishAnimation;
    RelativeLayout rootLayout;

    VCoinMyResult myResult;
    /**
     * -1 means no type was supplied, which parseParams reports as invalid, so the activity closes
     * before any request is sent.
     */
    int type = -1;
    /**
     * Stays 0 when neither the extras nor the route map provide a subType; unlike type, a missing
     * value is not rejected.
     */
    int subType;
    String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_goods_activity_vcharge);
        finishAnimation = findViewById(R.id.lv_finish);
        rootLayout = findViewById(R.id.rl_root);

        // initMainView must run first, because loadVCoinData uses mainView's loading and content
        // layouts.
        initMainView();
        loadVCoinData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadVCoinData() {
        // parseParams returns true for bad input, so true here closes the activity without calling
        // the service.
        boolean params = parseParams(getIntent(), mParams);
        if (params) {
            finish();
            return;
        }

        // INVISIBLE rather than GONE keeps the content measured and taking its space while the
        // loader shows.
        mainView.contentLayout.setVisibility(View.INVISIBLE);
        mainView.loadingLayout.setVisibility(View.VISIBLE);
        // Color 0 is fully transparent, so the loader has no background of its own over the sheet.
        mainView.loadingLayout.setLoadingLayoutBackGround(new ColorDrawable(0));
        mainView.loadingLayout.showLoading();
        ThorManager.getInstance().getService(VCoinThorApi.class).getMyVcoin(new ThorCallback() {

            @Override
            public void onSuccess(ThorStatus status, Object obj) {
                handleResult(status, (VCoinMyResult) obj);
            }

            @Override
            public void onFailure(ThorException e) {
                // Any service failure closes the sheet after a generic toast; there is no retry.
                ToastManager.appDefaultToast(Globals.getApplication(), "系统有点累了，请稍候~");
                VChargeDialogActivity.this.finish();
            }

            // A null body counts as failure, and the server's status description is preferred over
            // the generic text when it is non-empty.
            public void handleResult(ThorStatus status, VCoinMyResult result) {
                if (result != null) {
                    showVCoinResult(result);
                } else {
                    String toast = "系统有点累了，请稍候~";
                    if (status != null && !TextUtils.isEmpty(status.getDescription())) {
                        toast = status.getDescription();
                    }
                    ToastManager.appDefaultToast(Globals.getApplication(), toast);
                    VChargeDialogActivity.this.finish();
                }
            }
        });
    }

    /**
     * Reads type, subType and targetId from the intent extras or the route params.
     * Returns true when the params are missing or invalid.
     */
    private boolean parseParams(final Intent intent, ArrayMap<String, String> params) {
        // An exception not caught by the inner blocks, such as a non-numeric string extra, makes
        // the method report invalid params.
        try {
            if (intent != null) {
                if (intent.hasExtra(TYPE)) {
                    // The extra may arrive as a String or as an int, so its runtime class picks
                    // the reader: "3" parses to 3, an int 3 is read directly, and any other type
                    // makes getIntExtra return the -1 default.
                    Object obj = intent.getExtras().get(TYPE);
                    if (obj instanceof String) {
                        type = Integer.parseInt(intent.getStringExtra(TYPE));
                    } else {
                        type = intent.getIntExtra(TYPE, -1);
                    }
                } else {
                    try {
                        // Route-map fallback: a missing key gives parseInt(null), which throws
                        // NumberFormatException; this is logged and leaves type at -1.
                        type = Integer.parseInt(params.get(TYPE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (intent.hasExtra(SUB_TYPE)) {
                    Object obj = intent.getExtras().get(SUB_TYPE);
                    if (obj instanceof String) {
                        subType = Integer.parseInt(intent.getStringExtra(SUB_TYPE));
                    } else {
                        subType = intent.getIntExtra(SUB_TYPE, -1);
                    }
                } else {
                    try {
                        subType = Integer.parseInt(params.get(SUB_TYPE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (intent.hasExtra(TARGET_ID)) {
                    targetId = intent.getStringExtra(TARGET_ID);
                } else {
                    try {
                        targetId = params.get(TARGET_ID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            return true;
        }
        // Valid only when type is not -1 and targetId is non-empty; for example, type 2 with
        // targetId "" still returns true.
        return type == -1 || TextUtils.isEmpty(targetId);
    }

    private void showVCoinResult(VCoinMyResult result) {
        // Swaps the loader for the content and hands the balance to the view, which picks the
        // default option.
        myResult = result;
        mainView.loadingLayout.setVisibility(View.GONE);
        mainView.contentLayout.setVisibility(View.VISIBLE);
        mainView.setData(result);
    }

    private void initMainView() {
        mainView = new VChargeMainView(this);
        // Full width and wrapped height, pinned to the bottom of the root so the view sits as a
        // bottom sheet.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(mainView, params);

        mainView.closeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VChargeDialogActivity.this.finish();
            }
        });

        mainView.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps cannot send a second addVcoin while the first
                // is pending; each callback path below ends by finishing the activity.
                mainView.okButton.setClickable(false);
                final AddVCoinRequest request = new AddVCoinRequest();
                // selectedCount is 1 or 2, set by updateConfirmButton through the option handlers
                // or setData.
                request.vcoinCount = mainView.selectedCount;
                request.subType = subType;
                request.type = type;
                request.targetId = targetId;
                Map<String, String> pro = new HashMap<>();
                pro.put("itemId", targetId);
                // Records a click event with the target id as itemId before the request is sent.
                WDUT.commitClickEvent("chargeConfirm", pro);
                ThorManager.getInstance().getService(VCoinThorApi.class).addVcoin(request, new ThorCallback() {

                    @Override
                    public void onSuccess(ThorStatus status, Object obj) {
                        handleChargeResult(status, (VCoinResult) obj);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        // The exception's description is passed on, and finishWithResult falls
                        // back to the generic failure text when it is empty.
                        showChargeResult(null, e.getDescription());
                    }

                    // Only status code 0 with a non-null body counts as success; a null status, a
                    // non-zero code, or code 0 with no body all take the failure path with the
                    // best message available.
                    public void handleChargeResult(ThorStatus status, VCoinResult result) {
                        if (status == null) {
                            String toast = "充电失败";
                            showChargeResult(null, toast);
                        } else {
                            if (status.getCode() != 0) {
                                showChargeResult(null, status.getDescription());
                            } else {
                                if (result != null) {
                                    showChargeResult(result, "充电成功");
                                } else {
                                    showChargeResult(null, status.getDescription());
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the JSONObject placed in the result intent. Clearing UseBigDecimal from the default
     * features makes fastjson parse decimal numbers as Double instead of BigDecimal.
     */
    private JSONObject parseJsonObject(String jsonString) {
        int featureValues = JSON.DEFAULT_PARSER_FEATURE;
        featureValues &= ~Feature.UseBigDecimal.mask;
        Object obj = JSON.parse(jsonString, featureValues);
        if (obj instanceof JSONObject) {
            return normalizeVcoinCounts((JSONObject) obj);
        } else {
            // A non-object value is converted through JSON.toJSON, and when auto-type is in the
            // default features the class name is stored under the type key.
            JSONObject object = (JSONObject) JSON.toJSON(obj);
            boolean autoType = (JSON.DEFAULT_PARSER_FEATURE & Feature.SupportAutoType.mask) != 0;
            if (autoType) {
                object.put(JSON.DEFAULT_TYPE_KEY, obj.getClass().getName());
            }
            return normalizeVcoinCounts(object);
        }
    }

    // Stores integral coin counts as doubles
    private JSONObject normalizeVcoinCounts(JSONObject obj) {
        if (obj == null) {
            return obj;
        }
        // Whole numbers parse as Integer or Long: {"myVcoinCount":5} yields Integer 5, which is
        // stored back as 5.0, while a value already parsed as Double is left unchanged.
        Object myCount = obj.get("myVcoinCount");
        if (myCount != null) {
            if (myCount instanceof Long) {
                obj.put("myVcoinCount", (double) ((Long) myCount).longValue());
            } else if (myCount instanceof Integer) {
                obj.put("myVcoinCount", (double) ((Integer) myCount).intValue());
            }
        }
        Object targetCount = obj.get("targetVcoinCount");
        if (targetCount != null) {
            if (targetCount instanceof Long) {
                obj.put("targetVcoinCount", (double) ((Long) targetCount).longValue());
            }
            if (targetCount instanceof Integer) {
                obj.put("targetVcoinCount", (double) ((Integer) targetCount).intValue());
            }
        }
        return obj;
    }

    private void finishWithResult(VCoinResult result, final String msg) {
        // The result is round-tripped through a JSON string to get a JSONObject, which the intent
        // carries as a Serializable extra.
        String json = JSON.toJSONString(result);
        Intent intent = new Intent();
        JSONObject obj = parseJsonObject(json);
        intent.putExtra("coinResult", obj);
        // RESULT_OK is set whatever the outcome, so the caller can tell success from failure only
        // through the coinResult extra.
        setResult(RESULT_OK, intent);

        // The toast is posted 300 ms later through the application context, so it still appears
        // after the activity has finished; an empty message becomes the generic failure text.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String message = "充电失败";
                if (!TextUtils.isEmpty(msg)) {
                    message = msg;
                }
                ToastManager.appDefaultToast(Globals.getApplication(), message);
            }
        }, 300);
    }

    private void showChargeResult(final VCoinResult result, final String msg) {
        // Failure path: there is no animation, the result intent and toast are set up, and the
        // sheet closes immediately.
        if (result == null) {
            finishWithResult(result, msg);
            finish();
            return;
        }

        // Success path: the sheet is removed so only the finish animation remains visible.
        rootLayout.removeView(mainView);

        final Window window = getWindow();
        finishAnimation.setVisibility(View.VISIBLE);
        finishAnimation.setImageAssetsFolder("vchargeFinish/images");
        finishAnimation.setAnimation("vchargeFinish/data.json");
        // Plays once, so the end callback below fires once and triggers finish.
        finishAnimation.setRepeatCount(0);
        finishAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = finishAnimation.getProgress();
                // Fades the window dim from 0.3 to 0 as the animation runs: progress 0 gives 0.3,
                // 0.5 gives 0.15 and 1 gives 0, and max keeps it from dropping below 0.
                window.setDimAmount(Math.max(0.3f - 0.3f * ratio, 0f));
            }
        });
        finishAnimation.playAnimation();
        finishAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            // Set by whichever of end or cancel runs first, so the result and finish run only once
            // even if both callbacks fire.
            private boolean finished;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (finished) {
                    return;
                }
                finished = true;
                finishWithResult(result, msg);
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (finished) {
                    return;
                }
                finished = true;
                finishWithResult(result, msg);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the base finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Here the start is recorded after the base call, whereas startActivityIfNeeded records it
        // before.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    private class RoundOutlineProvider extends ViewOutlineProvider {

        private final float cornerRadius;

        public RoundOutlineProvider(float cornerRadius) {
            this.cornerRadius = cornerRadius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // Rounds all four corners of the view's full bounds, read from its current size each
            // time the outline is requested.
            outline.setRoundRect(new Rect(0, 0, view.getWidth(), view.getHeight()), cornerRadius);
        }
    }

    /**
     * Bottom-sheet view that inflates its layout in the constructor, shows the balance, offers
     * charge options of 1 and 2, and keeps the chosen amount in selectedCount for the activity's
     * confirm handler.
     */
    public class VChargeMainView extends FrameLayout {
        public VCoinMyResult data;
        public WDLoadingLayout loadingLayout;
        public LinearLayout contentLayout;
        public TextView myVcoinText;
        public TextView text1;
        public TextView text2;
        public LinearLayout vcharge1Layout;
        public LinearLayout vcharge2Layout;
        public ImageView icon1;
        public ImageView icon2;
        public LottieAnimationView anim1;
        public LottieAnimationView anim2;
        public TextView okButton;
        public VIcon vcoinIcon;
        public VIcon closeIcon;

        /**
         * The amount the confirm button submits; it stays 0 until setData or a tap selects an
         * option.
         */
        public int selectedCount;

        public VChargeMainView(Context context) {
            this(context, null);
        }

        public VChargeMainView(Context mContext, AttributeSet attrs) {
            this(mContext, attrs, 0);
        }

        public VChargeMainView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews();
        }

        /**
         * data must be non-null, since its myVcoinCount is read at once and drives the default
         * choice.
         */
        public void setData(VCoinMyResult data) {
            this.data = data;
            myVcoinText.setText(formatVcoinCount(this.data.myVcoinCount));
            // A balance in [1, 2) defaults to option 1 so the button is usable, and any other
            // balance defaults to option 2. For example, 1.5 selects 1 and enables the button, 3
            // selects 2 and enables it, and 0.5 selects 2 and shows the insufficient state.
            if (this.data.myVcoinCount < 2 && this.data.myVcoinCount >= 1) {
                selectFirstOption();
                updateConfirmButton(1);
            } else {
                selectSecondOption();
                updateConfirmButton(2);
            }
        }

        private String formatVcoinCount(double count) {
            // Rounding DOWN to at most one decimal never shows more coins than are held: 0.29
            // shows "0.2", 12345 becomes 1.2345 and shows "1.2万", and 9999.99 stays below the
            // threshold and shows "9999.9".
            DecimalFormat df = new DecimalFormat("0.#");
            df.setRoundingMode(RoundingMode.DOWN);
            if (count >= 10000f) {
                String value = df.format(count / 10000f);
                return value + "万";
            } else {
                return df.format(count);
            }
        }

        private void initViews() {
            LayoutInflater.from(getContext()).inflate(R.layout.wdb_goods_vcharge_main, this);
            loadingLayout = findViewById(R.id.loadingLayout);
            contentLayout = findViewById(R.id.ll_vcoin_content);
            myVcoinText = findViewById(R.id.tv_my_vcharge);
            text1 = findViewById(R.id.tv_vcharge1);
            text2 = findViewById(R.id.tv_vcharge2);
            vcharge1Layout = findViewById(R.id.ll_vcharge1);
            vcharge2Layout = findViewById(R.id.ll_vcharge2);
            icon1 = findViewById(R.id.iv_vcharge1);
            icon2 = findViewById(R.id.iv_vcharge2);
            okButton = findViewById(R.id.ok_btn);
            vcoinIcon = findViewById(R.id.vicon_vcharge);
            closeIcon = findViewById(R.id.icon_close);
            anim1 = findViewById(R.id.lv_vcharge1);
            anim2 = findViewById(R.id.lv_vcharge2);

            vcoinIcon.setIconData("&#xe771;");
            vcoinIcon.setColor(Color.parseColor("#999999"));
            vcoinIcon.setSize(12);

            closeIcon.setIconData("&#xe738;");
            closeIcon.setColor(Color.parseColor("#999999"));

            // Option taps only change the selection and the button state; nothing is sent until
            // okButton is tapped.
            vcharge1Layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectFirstOption();
                }
            });

            vcharge2Layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSecondOption();
                }
            });

            View topImageView = findViewById(R.id.iv_topheader);
            // Gives the header image a 15dp rounded outline, and setClipToOutline makes that
            // outline crop its drawing.
            topImageView.setOutlineProvider(
                    new RoundOutlineProvider(AppUtil.DensityUtil.dip2px(getContext(), 15))
            );
            topImageView.setClipToOutline(true);

            findViewById(R.id.ll_click_vcharge).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both entry rows route to the same vcoinVmsUrl, and they do nothing before
                    // data arrives or when the URL is empty.
                    if (data != null && !TextUtils.isEmpty(data.vcoinVmsUrl)) {
                        RouteUtils.route(VChargeDialogActivity.this, data.vcoinVmsUrl);
                    }
                }
            });
            findViewById(R.id.ll_click_vcharge2).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (data != null && !TextUtils.isEmpty(data.vcoinVmsUrl)) {
                        RouteUtils.route(VChargeDialogActivity.this, data.vcoinVmsUrl);
                    }
                }
            });
        }

        /**
         * Mirrored by selectSecondOption: the chosen text turns bold black and its looping
         * animation plays, while the other option's animation is cancelled and hidden and its icon
         * gets the circle background.
         */
        private void selectFirstOption() {
            text1.setTextColor(Color.parseColor("#000000"));
            text2.setTextColor(Color.parseColor("#666666"));
            FontUtils.changeViewFont(text1, Typeface.BOLD);
            FontUtils.changeViewFont(text2, Typeface.NORMAL);
            anim2.cancelAnimation();
            anim2.setVisibility(GONE);
            playLottieAnimation(anim1);
            anim1.setVisibility(VISIBLE);
            icon1.setBackground(null);
            icon2.setBackgroundResource(R.drawable.wdb_goods_shape_circle_08000000);
            updateConfirmButton(1);
        }

        private void selectSecondOption() {
            text2.setTextColor(Color.parseColor("#000000"));
            text1.setTextColor(Color.parseColor("#666666"));
            FontUtils.changeViewFont(text2, Typeface.BOLD);
            FontUtils.changeViewFont(text1, Typeface.NORMAL);
            anim1.cancelAnimation();
            anim1.setVisibility(GONE);
            playLottieAnimation(anim2);
            anim2.setVisibility(VISIBLE);
            icon1.setBackgroundResource(R.drawable.wdb_goods_shape_circle_08000000);
            icon2.setBackground(null);
            updateConfirmButton(2);
        }

        /**
         * While data is null, only the amount is recorded. Once data is set, a balance below the
         * amount disables the button and changes its label; for example, balance 1.5 with amount 2
         * disables it.
         */
        private void updateConfirmButton(int count) {
            selectedCount = count;
            if (data != null) {
                if (data.myVcoinCount < count) {
                    okButton.setBackgroundResource(R.drawable.wdb_goods_shape_btn_ffbccb);
                    okButton.setClickable(false);
                    okButton.setText("电量不足哦");
                } else {
                    okButton.setBackgroundResource(R.drawable.wdb_goods_shape_btn_ff1f50);
                    okButton.setClickable(true);
                    okButton.setText("确定充电");
                }
            }
        }

        /**
         * Reloads the looping charge animation into the given view each time an option is
         * selected.
         */
        private void playLottieAnimation(LottieAnimationView lottieView) {
            lottieView.setImageAssetsFolder("vcharge/images");
            lottieView.setAnimation("vcharge/data.json");
            lottieView.setRepeatCount(LottieDrawable.INFINITE);
            lottieView.playAnimation();
        }
    }
}
