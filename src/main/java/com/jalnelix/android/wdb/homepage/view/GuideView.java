/*
 * A full-screen guide overlay that is added directly to an Activity's decor view and shows a
 * caller-supplied content view over a shadow background. Builder2 collects the color, direction,
 * content, navigation height and click listener. build passes them through setInfo, which also
 * wires the content's touch and close views. show lays the content out by direction, attaches the
 * overlay and saves a boolean flag under the given key; dismiss detaches it and resets its drawing
 * state. The Context must be an Activity whose decor view is a FrameLayout, because show and
 * dismiss both cast to those types.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.wdb.homepage.R;

public class GuideView extends RelativeLayout {

    /**
     * Default preference key written by showIfFirstTime.
     */
    public static final String HISTORY_SHOW_TAG = "tag_history_show";
    private Context context;
    private int[] location;
    private Paint paint;
    private boolean captureEnabled;
    private Canvas snapshotCanvas;
    private Bitmap snapshot;
    private Direction direction;
    /**
     * Cleared by show; while it is still true, setCustomGuideView skips reset.
     */
    private boolean neverShown = true;
    private int navigationHeight = 0;
    private GuideViewContent customView;
    private int bgColor;
    private GuideClickListener clickListener;

    public GuideView(Context context) {
        super(context);
        this.context = context;
    }

    boolean dirty = true;

    public int[] getLocation() {
        return location;
    }

    public void setLocation(int[] location) {
        this.location = location;
    }

    /**
     * bindListeners reads the content view, so builder.customView must be non-null before build,
     * or a NullPointerException is thrown.
     */
    public void setInfo(Builder2 builder) {
        setBgColor(builder.bgColor);
        setDirection(builder.direction);
        setCustomGuideView(builder.customView);   //add child view later
        setNavigationHeight(builder.navigationHeight);
        setOnclickListener(builder.clickListener);
        bindListeners();
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setCustomGuideView(GuideViewContent customView) {
        this.customView = customView;
        if (!neverShown) {
            reset();
        }
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }


    /**
     * Does nothing unless content is set. Otherwise it removes the content, removes the overlay
     * from the decor view and resets drawing state, so the same instance can be shown again.
     */
    public void dismiss() {
        if (context == null) {
            return;
        }
        if (customView != null) {
            removeAllViews();
            ((FrameLayout) ((Activity) context).getWindow().getDecorView()).removeView(this);
            reset();
        }
    }

    public void showIfFirstTime() {
        show(HISTORY_SHOW_TAG);
    }

    /**
     * The overlay must be dismissed before it is shown again, because adding a view that already
     * has a parent throws IllegalStateException. The flag under key is written here, not read.
     */
    public void show(String key) {
        if (context == null) {
            return;
        }
        layoutCustomView();
        setBackgroundResource(R.color.wdb_homepage_shadow);
        ((FrameLayout) ((Activity) context).getWindow().getDecorView()).addView(this);
        FileUtil.saveBoolean(context, key, true);
        neverShown = false;
    }

    /**
     * The gravity is set on this layout and positions the content within it. A null direction
     * keeps the default position, and LEFT_TOP, which has no case, leaves the gravity unchanged.
     */
    private void layoutCustomView() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (customView != null) {
            if (direction != null) {
                switch (direction) {
                    case TOP:
                        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        break;
                    case LEFT:
                        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        break;
                    case BOTTOM:
                        setGravity(Gravity.CENTER | Gravity.BOTTOM);
                        break;
                    case RIGHT:
                        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                    case LEFT_BOTTOM:
                        setGravity(Gravity.BOTTOM);
                        break;
                    case RIGHT_TOP:
                        setGravity(Gravity.RIGHT);
                        break;
                    case RIGHT_BOTTOM:
                        setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                        break;
                    case CENTER:
                        setGravity(Gravity.CENTER);
                        break;
                    default:
                        break;
                }
            } else {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }
            // Lifts the content by navigationHeight pixels from the bottom edge.
            params.bottomMargin = navigationHeight;
            addView(customView, params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay fill runs only while captureEnabled is set; reset clears it.
        if (!captureEnabled) {
            return;
        }
        drawSnapshot(canvas);
    }

    // 绘制蒙层
    private void drawSnapshot(Canvas canvas) {
        dirty = false;
        snapshot = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        snapshotCanvas = new Canvas(snapshot);
        Paint paint = new Paint();
        // A bgColor of 0 falls back to the shadow color resource.
        if (bgColor != 0) {
            paint.setColor(bgColor);
        } else {
            paint.setColor(getResources().getColor(R.color.wdb_homepage_shadow));
        }
        snapshotCanvas.drawRect(0, 0, snapshotCanvas.getWidth(), snapshotCanvas.getHeight(), paint);
        canvas.drawBitmap(snapshot, 0, 0, paint);
        snapshot.recycle();
    }

    /**
     * A non-null listener makes the overlay clickable, so it consumes taps on its area instead of
     * passing them to the views beneath; passing null does not undo this.
     */
    public void setOnclickListener(GuideClickListener clickListener) {
        this.clickListener = clickListener;
        if (this.clickListener != null) {
            this.setClickable(true);
        }
    }

    public void setNavigationHeight(int navigationHeight) {
        this.navigationHeight = navigationHeight;
    }

    /**
     * Clears the drawing state; it is called after dismiss and when the content changes after the
     * first show.
     */
    public void reset() {
        paint = null;
        captureEnabled = false;
        snapshot = null;
        this.dirty = true;
        snapshotCanvas = null;
    }

    /**
     * Either view may be null. A tap on the touch view notifies the listener first and then
     * dismisses; the close view only dismisses.
     */
    private void bindListeners() {
        View touchEventView = customView.getTouchEventView();
        if (touchEventView != null) {
            touchEventView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onGuideClick();
                    }
                    dismiss();
                }
            });
        }
        View closeView = customView.getCloseView();
        if (closeView != null) {
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }


    /**
     * The fields are public and are read directly by setInfo. The no-arg constructor is private,
     * so a Context is always supplied.
     */
    public static final class Builder2 {
        public GuideViewContent customView;
        public int navigationHeight;
        public int bgColor;
        public Direction direction;
        public GuideClickListener clickListener;
        Context context;

        private Builder2() {
        }

        public Builder2(Context context) {
            this.context = context;
        }

        public Builder2 setBgColor2(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder2 setDirection2(Direction direction) {
            this.direction = direction;
            return this;
        }

        public Builder2 setCustomView(GuideViewContent customView) {
            this.customView = customView;
            return this;
        }

        /**
         * Creates the view and applies every setting at once; changes made to the builder
         * afterwards do not reach the view.
         */
        public GuideView build() {

            GuideView instance = new GuideView(context);
            instance.setInfo(this);
            return instance;
        }

        public Builder2 setNavigationHeight2(int navigationHeight) {
            this.navigationHeight = navigationHeight;
            return this;
        }

        public Builder2 setOnClickListener(GuideClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }
    }

    public interface GuideClickListener {
        void onGuideClick();
    }

    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM,
        CENTER
    }

}
