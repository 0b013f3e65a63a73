/*
 * Process-wide singleton that decides when to open the floating live-stream window and owns it. A
 * caller sets the stream id with setWdId. showFloatingWindow then checks the overlay permission
 * with a checker picked by API level and ROM, and either requests it or calls initLiveWindow.
 * initLiveWindow inflates the player view, starts playback and hands both to FloatingWindow.show.
 * The isEnd flag blocks all three methods that can open a window, and the small player's close and
 * click callbacks dismiss it.
 */
package com.jalnelix.android.wdb.melrelor.floatwindow;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.widget.LiveSmallView;

import melrelor.admin.WdzbLog;

public class LiveFloatUtil {
    private FloatingWindow mFloatingWindow;
    private LiveSmallView mLiveSmallView;
    /**
     * Stream id passed to startPlayLive; it is kept between calls and replaced only by a non-empty
     * value.
     */
    private String wdId;
    /**
     * Most recently chosen checker, reassigned on each permission check.
     */
    private FloatPermissionApi apiApply;
    private boolean isEnd = false;


    /**
     * Holder idiom: the JVM creates the instance lazily and thread-safely on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        public static LiveFloatUtil instance = new LiveFloatUtil();
    }

    public static LiveFloatUtil getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Returns false before any window has been created; otherwise a pending window also counts as
     * showing.
     */
    public boolean isShowing(){
        if(mFloatingWindow!= null) {
            Log.i("LiveApp "," ShowingStatus "+ mFloatingWindow.isShowing());
            return mFloatingWindow.isShowing();
        }else {
            Log.i("LiveApp "," ShowingStatus mFloatingWindow == null");
            return false;
        }
    }
    /**
     * Acts only while a window is showing or pending, stopping the small player before
     * FloatingWindow.dismiss.
     */
    public void dismiss(){
        if (mFloatingWindow != null && mFloatingWindow.isShowing()) {
            if (mLiveSmallView != null){
                mLiveSmallView.stopPlay();
            }
            mFloatingWindow.dismiss();
        }
    }

    /**
     * Null or empty ids are ignored, so the previous id stays in effect.
     */
    public void setWdId(String wdId){
        if(!TextUtils.isEmpty(wdId)) {
            this.wdId =wdId;
        }
    }
    /**
     * Behaves the same as setWdId.
     */
    public void setIs(String wdId){
        if(!TextUtils.isEmpty(wdId)) {
            this.wdId =wdId;
        }
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    /**
     * Creates the FloatingWindow on first use and reuses it afterwards. Nothing happens without a
     * stream id or while a window is showing or pending, so repeated calls during a show inflate
     * no second view.
     */
    public void initLiveWindow(Context context) {

        if (isEnd()) return;
        if (mFloatingWindow == null) {
            mFloatingWindow = new FloatingWindow();
        }
        if (!TextUtils.isEmpty(wdId) && !mFloatingWindow.isShowing()) {
            // Inflating assigns mLiveSmallView, which has to happen before show receives it.
            View floatView = initFloatView(context, wdId);
            mFloatingWindow.show(context, floatView, mLiveSmallView);
        }
    }

    /**
     * A single call either requests the permission or opens the window, never both; nothing here
     * opens the window after a request, so another call is needed once the permission is granted.
     */
    public void showFloatingWindow(Context context) {
        if (isEnd()) return;
        try {
            // From Android M on, one checker is used for every ROM. Below M only MIUI and Flyme
            // are checked, and other ROMs open the window directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                apiApply = new ApiFloatPermission();
                if (!apiApply.hasPermission(context)) {
                    apiApply.requestPermission(context);
                } else {
                    initLiveWindow(context);
                }
            } else {
                if (RomChecker.isMiui()) {
                    apiApply = new MiuiFloatPermission();
                    if (apiApply.hasPermission(context)) {
                        initLiveWindow(context);
                    } else {
                        apiApply.requestPermission(context);
                    }
                } else if (RomChecker.isFlyme()) {
                    apiApply = new FlymeFloatPermission();
                    if (apiApply.hasPermission(context)) {
                        initLiveWindow(context);
                    } else {
                        apiApply.requestPermission(context);
                    }
                } else {
                    initLiveWindow(context);
                }
            }
        } catch (Exception e) {
            // Exceptions from checking, requesting or inflating are printed and swallowed; the
            // delayed addView in FloatingWindow runs later on its handler, outside this try.
            e.printStackTrace();
        }
    }


    /**
     * Mirrors the branch choice of showFloatingWindow without requesting anything. It answers true
     * below M on other ROMs and whenever a check throws.
     */
    public boolean haveFloatPerssion(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                apiApply = new ApiFloatPermission();
                return apiApply.hasPermission(context);
            } else {
                if (RomChecker.isMiui()) {
                    apiApply = new MiuiFloatPermission();
                    return apiApply.hasPermission(context);
                } else if (RomChecker.isFlyme()) {
                    apiApply = new FlymeFloatPermission();
                    return apiApply.hasPermission(context);
                } else {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens the window with no permission check, swallowing any Throwable.
     */
    public void startInitWindow(Context context) {
        try {
            if (isEnd()) return;
            initLiveWindow(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Has no effect until initFloatView has created a player.
     */
    public void setMute(boolean mute) {
        if (mLiveSmallView != null) {
            mLiveSmallView.setMute(mute);
        }
    }

    /**
     * Inflates the float layout, keeps its player in mLiveSmallView and starts playback for wdId
     * right away, while FloatingWindow.show adds the window 3 seconds later.
     */
    private View initFloatView(Context context, String wdId) {
        View view = View.inflate(context, R.layout.wdb_live_floatview, null);
        mLiveSmallView = view.findViewById(R.id.live_small_view);
        mLiveSmallView.startPlayLive(wdId, null, true, new LiveSmallView.SmallViewListener() {
            @Override
            public void onLiveViewClose() {
                WdzbLog.debug("直播窗口被关闭");
                // The close and click-jump callbacks both stop playback and dismiss the window;
                // the other callbacks only log.
                if (mFloatingWindow != null) {
                    if (mLiveSmallView != null) {
                        mLiveSmallView.stopPlay();
                    }
                    mFloatingWindow.dismiss();
                }
            }

            @Override
            public void onErrorClose() {
                WdzbLog.debug("异常关闭");
            }


            @Override
            public void onClickJump() {
                WdzbLog.debug("点击跳转直播页面");
                if (mFloatingWindow != null) {
                    if (mLiveSmallView != null) {
                        mLiveSmallView.stopPlay();
                    }
                    mFloatingWindow.dismiss();
                }
            }

            @Override
            public void onStreamBreak() {
                WdzbLog.debug("直播拉流失败");
            }

            @Override
            public void onStreamFinish() {
                WdzbLog.debug("直播结束");
            }

            @Override
            public void onStreamPause() {
                WdzbLog.debug("直播未开始或直播暂时离开");
            }
        });
        return view;
    }

}
