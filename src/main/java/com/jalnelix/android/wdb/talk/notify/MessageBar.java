/*
 * Shows a short-lived in-app notification bar at the top of an activity's content view, built from
 * a MessageBean. show inflates and binds the layout into the bar, picks layout params that suit
 * the content parent, lifts the bar above its siblings and removes it after 3 seconds. Sound and
 * vibration are limited by a static timestamp shared by all bars. setMessage must run before show,
 * because show, bindContent and onTouch all read the message.
 */
package com.jalnelix.android.wdb.talk.notify;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityEventCompat;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.TalkInitializer;
import com.jalnelix.android.wdb.talk.util.MediaPlayerHelper;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class MessageBar extends FrameLayout implements View.OnTouchListener {
    /**
     * Shared by every bar, so sound and vibration fire at most once per 2-second window however
     * many bars are shown.
     */
    private static long lastNotifyTime;
    private MessageBean message;
    /**
     * Swipe tracking: the down position, then the distance from it on each move; deltaX is
     * absolute, deltaY keeps its sign, so upward moves are negative.
     */
    int lastTouchX = 0;
    int lastTouchY = 0;
    int touchDeltaX = 0;
    int touchDeltaY = 0;

    public MessageBar(Context context) {
        super(context);
    }

    public MessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static MessageBar create(Context context) {
        return new MessageBar(context);
    }

    public MessageBar setMessage(MessageBean message) {
        if (message != null) {
            this.message = message;
        }
        return this;
    }

    public void dismiss() {
        remove();
    }

    /**
     * Calling this again after removal does nothing, because the parent is then null.
     */
    private void remove() {
        clearAnimation();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void show(Activity activity) {
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        // The bar is attached only when showNotify is set. Without an application context, neither
        // the bar nor the sound and vibration below run.
        if (message.showNotify) {
            Application applicationContext = TalkInitializer.INSTANCE.getApplicationContext();
            if (applicationContext == null) {
                return;
            }
            ViewGroup.MarginLayoutParams layoutParams = inflateLayout(applicationContext, activity, viewGroup);
            attachToGroup(layoutParams, viewGroup);
        }

        // Within 2 seconds of the last alert only the bar shows. For example, a bar at t=1500 ms
        // after one at t=0 stays silent.
        if (Math.abs(System.currentTimeMillis() - lastNotifyTime) < 1000 * 2) {
            return;
        }

        // 播放声音
        if (message.vibrator) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        }
        if (message.sound != null) {
            // play sound...
            MediaPlayerHelper.getInstance().playUri(message.sound, activity.getApplicationContext());
        }

        lastNotifyTime = System.currentTimeMillis();
    }


    private ViewGroup.MarginLayoutParams inflateLayout(Context context, Activity activity, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with this bar as its root and attached to it, so the bar itself
        // is the container added to the activity. The returned params span the full width and wrap
        // the content height.
        View view = inflater.inflate(R.layout.wdb_talk_top_inner_notify, this, true);
        bindContent(context, activity, view);
        return createLayoutParams(parent, ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    private void bindContent(Context context, Activity activity, View view) {
        TextView title = view.findViewById(R.id.txt_title);
        TextView content = view.findViewById(R.id.txt_content);
        TextView time = view.findViewById(R.id.txt_time);
        TextView txt_at = view.findViewById(R.id.txt_at);
        WdImageView avatar = view.findViewById(R.id.img_avator);

        if (!TextUtils.isEmpty(message.title)) {
            title.setText(message.title);
        } else {
            title.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(message.content)) {
            content.setText(message.content);
        } else {
            content.setVisibility(GONE);
        }

        // A non-positive time hides the time view; otherwise the view keeps whatever the layout
        // gives it, because no text is set here.
        if (message.time <= 0) {
            time.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(message.image)) {
            avatar.load(message.image);
        } else {
            avatar.setVisibility(GONE);
        }

        if (message.imMessage) {
            txt_at.setVisibility(VISIBLE);
        } else {
            txt_at.setVisibility(GONE);
        }

        View header = view.findViewById(R.id.ly_header);

        // Pads the header by the top system inset so its content sits below the status bar.
        WindowInsetsPadding.applyTo(header);
    }

    /**
     * Returns parent-specific params that pin the bar to the top; any other parent type makes show
     * throw IllegalStateException.
     */
    private static ViewGroup.MarginLayoutParams createLayoutParams(ViewGroup parent
            , int width, int height) {
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                    width,
                    height);
            frameParams.gravity = Gravity.TOP;
            return frameParams;
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    width,
                    height);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            return relativeParams;
        } else if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
                    width,
                    height);
            relativeParams.gravity = Gravity.TOP;
            return relativeParams;
        } else {
            throw new IllegalStateException(
                    "Requires FrameLayout or RelativeLayout for the parent of Snackbar");
        }
    }

    private void attachToGroup(ViewGroup.MarginLayoutParams params, ViewGroup viewGroup) {
        // Detaching first lets the same bar be added again without addView failing because it
        // already has a parent.
        viewGroup.removeView(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Raises the bar's elevation to the highest among the current children so it draws
            // above raised siblings. For example, children at 0, 4 and 8 leave it at 8.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                float elevation = viewGroup.getChildAt(i).getElevation();
                if (elevation > this.getElevation()) {
                    this.setElevation(elevation);
                }
            }
        }
        viewGroup.addView(this, params);
        this.setOnTouchListener(this);
        this.bringToFront();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Older versions need an explicit relayout after bringToFront().
            viewGroup.requestLayout();
            viewGroup.invalidate();
        }
        announceToAccessibility(this);
        scheduleAutoDismiss();
    }

    private void scheduleAutoDismiss() {
        // Posted on this view, so the callback runs on the UI thread 3 seconds after attaching. If
        // the user has already dismissed the bar, remove finds no parent.
        this.postDelayed(this::autoDismiss, 3 * 1000);
    }

    private void autoDismiss() {
        dismiss();
    }

    /**
     * Sends a focus event with this bar as its source so accessibility services can read it. An
     * IllegalStateException from the send is swallowed, so the bar still shows.
     */
    private void announceToAccessibility(View v) {
        AccessibilityEvent event =
                AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        AccessibilityEventCompat.asRecord(event).setSource(v);
        try {
            v.sendAccessibilityEventUnchecked(event);
        } catch (IllegalStateException e) {
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN and UP consume the gesture; MOVE only updates the deltas and returns false.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();
                return true;

            case MotionEvent.ACTION_MOVE:
                int nowX = (int) event.getX();
                int nowY = (int) event.getY();
                touchDeltaX = Math.abs(nowX - lastTouchX);
                touchDeltaY = nowY - lastTouchY;
                break;

            case MotionEvent.ACTION_UP:
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();

                // A sideways or upward move of more than 150 px dismisses the bar. For example,
                // down at y=200 and a move to y=40 gives -160. Otherwise a release within the
                // bar's height counts as a tap and starts clickIntent, if one is set.
                if (touchDeltaX > 150 || touchDeltaY < -150) {
                    dismiss();
                } else if (lastTouchY <= getHeight()) {
                    if (message.clickIntent != null) {
                        getContext().startActivity(message.clickIntent);
                        dismiss();
                    }

                }
                return true;
        }

        return false;
    }
}
