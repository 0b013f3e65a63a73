/*
 * Builds a full-screen playback panel on DefaultMediaPanel that adds a titled toolbar, a
 * playback-speed picker and 15-second skip controls. findViews looks up the extra views, builds
 * the speed popup, puts double-tap detectors on the on-screen skip areas and, inside an Activity,
 * inflates a bottom control bar. setupViews then wires the toolbar's back action and the button
 * that opens the popup. One speed array feeds both the popup adapter and its click handler, and
 * updateState keeps the bottom play button's selected state in step with the player.
 */
package com.jalnelix.android.lib.vdplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;

import com.jalnelix.android.lib.vdplayer.R;

public class AdvanceMediaPanel extends DefaultMediaPanel {
    private Toolbar toolbar;
    private TextView speedPlay;
    private ImageView bottomPlayButton;
    private ListPopupWindow mListPopupWindow;
    private GestureDetector forwardDetector;
    private GestureDetector backwardDetector;
    /**
     * Popup rows map one-to-one onto this array: row position i selects speed[i], so reordering it
     * reorders the menu and the applied speeds together.
     */
    private final float[] speed = {0.75f, 1f, 1.25f, 1.5f, 2f};

    public AdvanceMediaPanel(Context context) {
        super(context, R.layout.vd_play_layout_advance_full_media_panel);
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * @param enable enable when true, disable when false
     */
    public void enableSpeedPlay(boolean enable) {
        if (enable) {
            speedPlay.setVisibility(VISIBLE);
        } else {
            speedPlay.setVisibility(GONE);
        }
    }

    @Override
    void findViews() {
        super.findViews();
        toolbar = findViewById(R.id.vd_play_tbr);
        speedPlay = findViewById(R.id.vd_play_speed_play);
        // The popup is built here because setupViews later makes the speedPlay button show it.
        initPopup();

        // Each detector fires a 15-second seek only on a double tap; single taps and other
        // gestures on the skip areas do nothing.
        forwardDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                forward15s();
                return super.onDoubleTap(e);
            }
        });

        backwardDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                backward15s();
                return super.onDoubleTap(e);
            }
        });

        // Returning true claims every touch on this view, so the whole gesture stream reaches the
        // detector and no click listener on the view receives it.
        findViewById(R.id.vd_play_fast_backward).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                backwardDetector.onTouchEvent(event);
                return true;
            }
        });

        findViewById(R.id.vd_play_fast_forward).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                forwardDetector.onTouchEvent(event);
                return true;
            }
        });

        configBottomControlView();
    }

    private void forward15s() {
        // Seeks relative to the current position in milliseconds: at 40000 ms this seeks to 55000
        // ms.
        getPlayerView().seekTo(getPlayerView().getCurrentPosition() + 15 * 1000L);
    }

    private void backward15s() {
        // At 40000 ms this seeks to 25000 ms. Near the start the target can be negative, for
        // example 10000 ms gives -5000 ms, and this method passes it to seekTo unchanged.
        getPlayerView().seekTo(getPlayerView().getCurrentPosition() - 15 * 1000L);
    }

    private void configBottomControlView() {
        LinearLayout bottomLayout = findViewById(R.id.vd_play_ll_bottom);
        LinearLayout innerBottomLayout = findViewById(R.id.vd_play_ll_bottom_inner);
        // Without an Activity context no bottom bar is inflated, so bottomPlayButton stays null;
        // updateState checks for that.
        if (getContext() instanceof Activity) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.vd_play_layout_advance_bottom_control_view, this, false);
            configBottomControl(view);
            // Only an exact SCREEN_ORIENTATION_LANDSCAPE request puts the bar first in the inner
            // layout. Every other requested orientation, including sensor landscape, appends it to
            // the outer bottom layout instead.
            if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                innerBottomLayout.addView(view, 0);
            } else {
                bottomLayout.addView(view);
            }
        }
    }

    private void configBottomControl(View bottomContainInner) {
        bottomContainInner.findViewById(R.id.vd_play_bottom_fast_forward).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forward15s();
            }
        });

        bottomContainInner.findViewById(R.id.vd_play_bottom_fast_backward).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backward15s();
            }
        });

        bottomPlayButton = bottomContainInner.findViewById(R.id.vd_play_bottom_play_pause);
        bottomPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getPlayerView() == null) {
                    return;
                }
                // Toggles playback: a started and unpaused player is paused, and any other state,
                // including not yet started, calls start.
                if (getPlayerView().isStarted() && !getPlayerView().isPaused()) {
                    getPlayerView().pause();
                } else {
                    getPlayerView().start();
                }
            }
        });
    }

    @Override
    public void updateState() {
        super.updateState();
        if (bottomPlayButton == null) {
            return;
        }
        // Selected marks the button as showing the playing state; a completed video counts as not
        // playing even if it is started and unpaused.
        if (getPlayerView().isStarted() && !getPlayerView().isPaused() && !getPlayerView().isComplete()) {
            bottomPlayButton.setSelected(true);
        } else {
            bottomPlayButton.setSelected(false);
        }
    }

    private void initPopup() {
        mListPopupWindow = new ListPopupWindow(getContext());
        // Width and offsets are given in dp and converted to pixels, so the popup sits the same
        // relative to its anchor at any screen density.
        mListPopupWindow.setWidth(DensityUtil.dip2px(getContext(), 72));
        mListPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#90000000")));
        mListPopupWindow.setModal(true);
        mListPopupWindow.setHorizontalOffset(-DensityUtil.dip2px(getContext(), 15));
        mListPopupWindow.setVerticalOffset(DensityUtil.dip2px(getContext(), -5));
        MenuAdapter adapter = new MenuAdapter();
        mListPopupWindow.setAdapter(adapter);
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                float s = speed[position];
                getPlayerView().setSpeed(s);
                // Normal speed shows the fixed label instead of a number. Other speeds show the
                // float's string form, so 1.25f gives "1.25x" and 2f gives "2.0x".
                if (s == 1.0f) {
                    speedPlay.setText("倍速");
                } else {
                    speedPlay.setText(speed[position] + "x");
                }

                mListPopupWindow.dismiss();
                Toast.makeText(getContext(), speed[position] + "x", Toast.LENGTH_SHORT).show();
            }
        };
        mListPopupWindow.setOnItemClickListener(listener);
    }

    @Override
    void onDisplayAnimatorUpdate(float fraction) {
        super.onDisplayAnimatorUpdate(fraction);
        // The toolbar's alpha follows the panel's show/hide animation fraction, so it fades
        // together with the other controls.
        toolbar.setAlpha(fraction);
    }

    @Override
    void setupViews() {
        super.setupViews();
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //back press
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        speedPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anchor is set on each click so that the popup opens below the speed button.
                mListPopupWindow.setAnchorView(v);
                mListPopupWindow.show();
            }
        });
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return speed.length;
        }

        @Override
        public Object getItem(int position) {
            return speed[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built for every row and convertView is not reused; with five rows
            // this costs little.
            TextView textView = new TextView(parent.getContext());
            textView.setText(speed[position] + "x");
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setHeight(DensityUtil.dip2px(getContext(), 30));
            return textView;
        }

    }

    public static class DensityUtil {
        /**   * 根据手机的分辨率从 dp 的单位 转成为 px(像素)   */

        public static int dip2px(Context context, float dpValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 72 dp
            // at density 2.75 is 198.0, plus 0.5 is 198.5, which truncates to 198. For negative
            // input the cast truncates toward zero, so -5 dp at 2.75 gives -13.75 + 0.5 = -13.25,
            // which becomes -13.
            return (int) (dpValue * scale + 0.5f);
        }
        /**
         * * 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
        public static int px2dip(Context context, float pxValue) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (pxValue / scale + 0.5f);
        }
        /**
         * 将sp值转换为px值，保证文字大小不变（DisplayMetrics类中属性scaledDensity）
         */
        public static int sp2px(Context context, float spValue) {
            // scaledDensity includes the user's font-size setting, so the same sp value gives more
            // pixels when larger text is chosen.
            final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
            return (int) (spValue * fontScale + 0.5f);
        }
    }
}
