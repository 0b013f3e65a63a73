/*
 * Shows one of several interaction prompts on a splash screen and reports which one the user
 * completed. On construction it inflates a layout holding every prompt variant, picks a style
 * index from the "SplashConfig" entry of ConfigCenter or at random, and records that index as the
 * page property "showType". A caller then calls showButton with a callback, and the chosen style
 * makes its own variant visible and wires a tap, an upward swipe or a device shake. Each of those
 * calls onSelected once with a type code from 0 to 4. Detaching from the window calls the style's
 * hide, which is where the shake style releases its sensor listener.
 */
package com.fenvolin.qualator.buyer.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventCallback;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.qualator.configcenter.ConfigCenter;
import com.yl.lib.privacy_proxy.PrivacySensorProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SplashViewButton extends LinearLayout {
    final String logTag = "SplashViewButton";

    /**
     * Always this view; used as the swipe touch target and as the context source for sensors and
     * dp conversion.
     */
    private LinearLayout container = this;
    /**
     * Stays false until showButton sets it, and is read only when a style's show calls
     * setBottomMargin.
     */
    private Boolean marginEnabled = false;

    public SplashViewButton(Context context) {
        super(context);
        initStyle();
    }

    public SplashViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public SplashViewButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    private interface InteractionStyle {
        void show();

        void hide();
    }

    /**
     * A separate RedButtonStyle instance outside the list, used only when the chosen index cannot
     * be fetched from styles.
     */
    private InteractionStyle defaultStyle = new RedButtonStyle();
    private  InteractionStyle currentStyle;
    /**
     * List position is the style number used by the config and reported as showType: 0 common, 1
     * red, 2 scale, 3 slide, and 4 shake, which initStyle appends only on API 24 and above.
     */
    private ArrayList<InteractionStyle> styles = new ArrayList<InteractionStyle>(Arrays.asList(
            new CommonButtonStyle(), new RedButtonStyle(), new ScaleButtonStyle(), new SlideStyle()
    ));

    private void initStyle() {
        // The inflated layout holds every variant; each style's show makes only its own root
        // visible.
        LayoutInflater.from(getContext()).inflate(R.layout.splash_view_button, this);
        // On older devices the list keeps four entries, so a chosen index of 4 falls back in the
        // lookup below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            styles.add(new ShakeStyle());
        }
        int select_type = chooseStyleIndex();
        // styles.get throws for an out-of-range index, such as a negative configured value;
        // defaultStyle is then used while showType still reports the chosen number.
        try {
            currentStyle = styles.get(select_type);
        } catch (Exception ex) {
            currentStyle = defaultStyle;
        }
        Map<String, String> param = new HashMap<>(1);
        param.put("showType", String.valueOf(select_type));
        WDUT.appendPageProperty((Activity) getContext(), param);
    }

    /**
     * True for the swipe and shake styles, whose selection comes from a gesture instead of a tap.
     */
    public boolean isGestureStyle() {
        return currentStyle instanceof SlideStyle || currentStyle instanceof ShakeStyle;
    }

    /**
     * Picks one entry of "validInteractionType" uniformly at random; without such a list it picks
     * uniformly among all styles.
     */
    private int chooseStyleIndex() {
        JSONObject splashConfig = ConfigCenter.getInstance().getConfigSync(getContext(), "SplashConfig", JSONObject.class);
        JSONArray arr = new JSONArray();
        if (splashConfig != null) {
            // When the key is missing, arr becomes null and the else branch below runs.
            arr = (JSONArray) splashConfig.get("validInteractionType");
        }
        // 1 selects RedButtonStyle; it is kept when the drawn value is not below styles.size() or
        // is not an Integer, since that cast exception is swallowed.
        int select_type = 1;
        if (arr != null && arr.size() > 0) {
            try {
                // Math.random() is below 1, so the index lies in range; for example size 3 and 0.7
                // give 2.1, which truncates to 2.
                int index = (int) (Math.random() * arr.size());
                Log.i(logTag, String.valueOf(index));
                int configType = (Integer) arr.get(index);
                // With four styles and a configured 4, the check fails and select_type stays 1.
                if (configType < styles.size()) {
                    select_type = configType;
                }
            } catch (Exception ignore) {
            }
        } else {
            // For example, five styles and a random 0.93 give 4.65, which truncates to 4,
            // ShakeStyle.
            select_type = (int) (Math.random() * styles.size());
        }
        return select_type;
    }

    /**
     * Type codes sent to onSelected by the three tap styles; the swipe and shake styles pass 3 and
     * 4 directly.
     */
    private static final int DEFAULT_CLICK_TIME = 0;
    private static final int IMAGE_CLICK_TIME = 1;
    private static final int TEXT_CLICK_TIME = 2;


    private InteractionCallback listener;

    /**
     * Must be called before any interaction, because show reads marginEnabled and the click, touch
     * and sensor handlers call listener without a null check.
     */
    public void showButton(Boolean marginEnabled, InteractionCallback listener) {
        this.marginEnabled = marginEnabled;
        this.listener = listener;

        currentStyle.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases whatever the current style registered; only ShakeStyle's hide does any work.
        currentStyle.hide();
        super.onDetachedFromWindow();
    }

    /**
     * Receives 0, 1 or 2 for taps, 3 for an upward swipe and 4 for a shake.
     */
    public interface InteractionCallback {
        void onSelected(int type);
    }


    class CommonButtonStyle implements InteractionStyle {
        @Override
        public void show() {
            View button_root = findViewById(R.id.common_button);
            button_root.setVisibility(View.VISIBLE);

            setBottomMargin(button_root, 135);

            View button = button_root;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling the button stops later taps from reporting a second selection.
                    button.setEnabled(false);
                    listener.onSelected(DEFAULT_CLICK_TIME);
                }
            });
        }

        @Override
        public void hide() {
        }
    }

    class RedButtonStyle implements InteractionStyle {
        @Override
        public void show() {
            View button_root = findViewById(R.id.button_type_1);
            button_root.setVisibility(View.VISIBLE);
            setBottomMargin(button_root, 135);
            LottieAnimationView lottie = findViewById(R.id.lottie_button);
            // Height follows width at 88/360; for example a width of 1080 px gives 264 px.
            setHeightByRatio(lottie, 88.0 / 360);

            lottie.setAnimation("splash_button_red.json");
            // A repeat count of 0 plays the animation once and leaves it on the last frame.
            lottie.setRepeatCount(0);
            lottie.playAnimation();

            lottie.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setEnabled(false);
                    listener.onSelected(IMAGE_CLICK_TIME);
                }
            });
        }

        @Override
        public void hide() {
        }
    }

    class ScaleButtonStyle implements InteractionStyle {
        @Override
        public void show() {
            View button_root = findViewById(R.id.button_type_2);
            button_root.setVisibility(View.VISIBLE);
            setBottomMargin(button_root, 102);

            LottieAnimationView lottie = findViewById(R.id.lottie_button2);
            // Height becomes width × 214/654; for example 654 px wide gives 214 px.
            setHeightByRatio(lottie, 214.0 / 654);

            lottie.setAnimation("splash_button_scale.json");
            lottie.setRepeatCount(-1/* LottieDrawable.INFINITE*/);
            lottie.playAnimation();


            lottie.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.setEnabled(false);
                    listener.onSelected(TEXT_CLICK_TIME);
                }
            });
        }

        @Override
        public void hide() {
        }
    }

    class SlideStyle implements InteractionStyle {
        /**
         * startY is set on DOWN; currentY is overwritten on MOVE and UP, but only the UP value is
         * compared.
         */
        float startY, currentY;
        /**
         * Measured in pixels of this view's touch coordinates.
         */
        final float slideThreshold  = 300;


        @Override
        public void show() {
            View button_root = findViewById(R.id.slide_button);
            button_root.setVisibility(View.VISIBLE);
            setBottomMargin(button_root, 102);


            LottieAnimationView lottie = findViewById(R.id.lottie_slide);
            lottie.setAnimation("splash_slide.json");
            lottie.setRepeatCount(-1/* LottieDrawable.INFINITE*/);
            lottie.playAnimation();
            setHeightByRatio(lottie, 5.0 / 3);


            // The listener sits on the whole container, so a swipe anywhere on this view counts,
            // not only on the slide graphic.
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startY = event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            currentY = event.getY();
                            Log.i(logTag, " 滑了😂😂 mCurPosY" + String.valueOf(currentY));
                            break;
                        case MotionEvent.ACTION_UP:
                            currentY = event.getY();
                            // For example, a DOWN at y=900 and an UP at y=500 give -400, whose
                            // magnitude exceeds 300, so type 3 is reported; downward or shorter
                            // swipes do nothing.
                            float difY = currentY - startY;
                            Log.i(logTag, " 结束滑动了😂😂" + (difY) + "," + View.X);
                            if (difY < 0) {
                                // 上滑
                                if (Math.abs(difY) > slideThreshold) {
                                    // 上滑阈值判断
                                    Log.i(logTag, " 上滑了😂😂");
                                    // A disabled view no longer receives touch-listener calls, so
                                    // one swipe reports at most once.
                                    view.setEnabled(false);
                                    listener.onSelected(3);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // Consuming every event, including DOWN, is what keeps the MOVE and UP events
                    // of the gesture coming to this listener.
                    return true;
                }
            });

        }

        @Override
        public void hide() {
        }

    }

    class ShakeStyle implements InteractionStyle {
        /**
         * Samples arriving sooner than this after the last processed one are dropped without
         * updating the stored values.
         */
        private static final int MIN_SHAKE_INTERVAL_MS = 70;
        /**
         * Compared against the scaled change rate computed in onSensorChanged.
         */
        private static final int SHAKE_THRESHOLD = 3000;
        SensorEventCallback sensorCallback;
        SensorManager sensorManager;

        /**
         * Starting at 0 makes the first interval the whole epoch time and the deltas the raw
         * readings, so the first sample's speed is tiny and it only seeds lastX, lastY and lastZ.
         */
        private long lastShakeTime = 0;
        private float lastX = 0, lastY = 0, lastZ = 0;


        @Override
        public void show() {
            View button_root = findViewById(R.id.shake_button);
            button_root.setVisibility(View.VISIBLE);
            setBottomMargin(button_root, 102);

            LottieAnimationView lottie = findViewById(R.id.lottie_shake);
            lottie.setAnimation("splash_shake.json");
            lottie.setRepeatCount(-1/* LottieDrawable.INFINITE*/);
            lottie.playAnimation();
            setHeightByRatio(lottie, 5.0 / 3);


            Context context = container.getContext();
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor accelerometerSensor = null;
            if (sensorManager != null) {
                accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            // Without an accelerometer only the animation plays and no shake can be reported.
            if (accelerometerSensor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                sensorCallback = new SensorEventCallback() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {

                        long now = System.currentTimeMillis();

                        long interval = now - lastShakeTime;
                        if (interval < MIN_SHAKE_INTERVAL_MS) {
                            return;
                        }
                        lastShakeTime = now;

                        float x = event.values[0];
                        float y = event.values[1];
                        float z = event.values[2];

                        float deltaX = x - lastX;
                        float deltaY = y - lastY;
                        float deltaZ = z - lastZ;

                        lastX = x;
                        lastY = y;
                        lastZ = z;

                        Log.i(logTag, " 摇了摇 " + deltaX + "," + deltaY + "," + deltaZ);

                        double deltaTotal = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
                        // Change per millisecond scaled by 10000; for example a change of 25 over
                        // 80 ms gives 3125, which passes 3000, while 20 over 80 ms gives 2500 and
                        // is ignored.
                        double speed = (deltaTotal / interval * 10000);

                        if (speed < SHAKE_THRESHOLD) {
                            return;
                        }


                        Log.i(logTag, " 摇了摇  😂😂");
                        // Unregistering before notifying makes one shake report only once.
                        sensorManager.unregisterListener(this);
                        listener.onSelected(4);
                    }
                };
                // SENSOR_DELAY_GAME gives frequent samples; the 70 ms check above thins them.
                PrivacySensorProxy.SensorProxy.registerListener(sensorManager, sensorCallback, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }

        @Override
        public void hide() {
            if (sensorManager != null && sensorCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sensorManager.unregisterListener(sensorCallback);
            }
            // Clearing both fields makes a second hide do nothing.
            sensorManager = null;
            sensorCallback = null;
        }

    }


    /**
     * dis is in dp and is converted to pixels; the button's parent must give it
     * RelativeLayout.LayoutParams or the cast throws.
     */
    private void setBottomMargin(View button, float dis) {
        if (marginEnabled) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, AppUtil.DensityUtil.dip2px(container.getContext(), dis));
            button.setLayoutParams(layoutParams);
        }
    }

    /**
     * 根据宽度设置高度 等比
     *
     * @param view  view
     * @param ratio 高/宽
     */
    private void setHeightByRatio(final View view, final double ratio) {
        // Posted so it runs after layout, when getWidth returns the measured width; the view must
        // sit in a LinearLayout for the cast.
        view.post(new Runnable() {
            @Override
            public void run() {
                int width = view.getWidth();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                // For example, a width of 600 with ratio 5/3 gives a height of 1000.
                layoutParams.height = (int) (width * ratio);
                view.setLayoutParams(layoutParams);
            }
        });
    }
}
