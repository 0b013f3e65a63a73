/*
 * Wraps a ViewPager so that, while it is being touched, its ancestors may not steal the gesture
 * unless the drag is mainly vertical or pushes past the first or last page. On ACTION_DOWN it
 * blocks parent interception and records the start point. The first MOVE beyond the touch slop
 * fixes the direction and sets handled, and later events go straight to ViewPager until the next
 * DOWN. Subclasses can react to the start and end of a touch through the two hook methods, and the
 * view records its scrollable ancestors after its first layout.
 */
package com.jalnelix.expcommunity.view.autobanner;

import android.content.Context;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class InterrruptViewPager extends ViewPager {


    public InterrruptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private int mPendingPosition = -1;

    /**
     * When mPendingPosition holds a page, that page replaces the position stored in ViewPager's
     * SavedState through reflection, before the normal restore reads it. Reflection failures are
     * only printed, and the restore then goes ahead with the stored value.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (mPendingPosition != -1 && state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            try {
                // Overwrite the saved page position through reflection
                Field fieldPosition = SavedState.class.getDeclaredField("position");
                fieldPosition.setAccessible(true);

                if (fieldPosition.getInt(ss) != mPendingPosition) {
                    fieldPosition.set(ss, mPendingPosition);
                }
            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }
        }
        super.onRestoreInstanceState(state);
    }

    private boolean handled;
    private List<ViewGroup> mScrollParentViews;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The null check makes the ancestor walk run only on the first layout pass, so later
        // layouts keep the list built then.
        if (mScrollParentViews == null) {
            mScrollParentViews = new ArrayList<ViewGroup>();
            ViewParent parent = getParent();
            // Walks every ancestor up to the root, nearest first, and keeps those that are
            // pull-to-refresh frames, pagers, scroll views, list views or recycler views.
            while (parent != null) {
                if (parent instanceof PtrFrameLayout
                        || parent instanceof ViewPager
                        || parent instanceof ScrollView
                        || parent instanceof HorizontalScrollView
                        || parent instanceof ListView||parent instanceof RecyclerView) {
                    mScrollParentViews.add((ViewGroup) parent);
                }
                parent = parent.getParent();
            }
            Log.e("interrupt", "mScrollParentViews size = " + mScrollParentViews.size());
        }
    }

    private float mDownX = 0, mDownY = 0;
    /**
     * Minimum movement on either axis before a drag counts as a choice of direction.
     */
    private float mTouchSlop = ViewConfiguration.getTouchSlop();

    /**
     * Called on each ACTION_DOWN that reaches the switch; subclasses override it, and the default
     * only logs.
     */
    protected void onTouchDownHook() {
        Log.e("interrupt", "action down hook");
    }

    /**
     * Called on ACTION_UP or ACTION_CANCEL whether or not the direction was decided; the default
     * only logs.
     */
    protected void onTouchUpHook() {
        Log.e("interrupt", "action up hook");
    }



    /**
     * Asks the direct parent, and ViewGroup passes the request on up the chain, so all ancestors
     * stop or resume intercepting together.
     */
    private void setParentDisallowInterceptTouchEvent(boolean disallow){
        getParent().requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.e("scrollTest", "dispatchTouchEvent: motiibevent "+ev);

        PagerAdapter adapter = getAdapter();
        // With no adapter or a single page there is nothing to swipe, so ancestors may intercept
        // freely and ViewPager handles the event as usual.
        if(adapter==null||adapter.getCount()<=1){
            setParentDisallowInterceptTouchEvent(false);
            return super.dispatchTouchEvent(ev);
        }

        int action = ev.getAction();
        // Once handled is set, the direction choice stands for the rest of the gesture: later
        // events skip the switch, and only the up hook fires at the end.
        if(action!=MotionEvent.ACTION_DOWN&&handled){
            Log.e("scrollTest", "down or handled  action "+action+"  mhandled = "+handled);

            if(action==MotionEvent.ACTION_CANCEL||action==MotionEvent.ACTION_UP){
                Log.e("scrollTest", "action cancel or up "+action);
                onTouchUpHook();
            }
            return super.dispatchTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e("scrollTest", "event action down ");

                onTouchDownHook();

                // Blocking interception at DOWN lets this view judge the direction before a parent
                // scroll view or pager claims the gesture.
                setParentDisallowInterceptTouchEvent(true);
                Log.e("scrollTest", "setParentDisallowInterceptTouchEvent true");

                mDownX = ev.getX();
                mDownY = ev.getY();
                // Clears the direction choice so the new gesture is judged afresh.
                handled = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.e("scrollTest", "event action up or cancel "+action);

                onTouchUpHook();
                setParentDisallowInterceptTouchEvent(false);
                Log.e("scrollTest", "setParentDisallowInterceptTouchEvent false");

                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("scrollTest", "event action move"+action);

                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                Log.e("scrollTest", "dispatchTouchEvent: deltax "+dx +"  dy="+dy);

                // Inside the slop no choice is made yet, and the parents stay blocked.
                if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                    break;
                }

                // Vertical wins only when dy is more than 20% larger than dx. With dx=30 and
                // dy=40, 40 > 36 gives vertical, so the parent may take the gesture; with dx=40
                // and dy=40, 40 < 48 gives horizontal.
                if (Math.abs(dy) > 1.2*Math.abs(dx)) {
                    handled = true;
                    setParentDisallowInterceptTouchEvent(false);
                    Log.e("scrollTest", "setParentDisallowInterceptTouchEvent false");

                    break;
                }else {
                    // The direction is fixed on the first MOVE that goes past the touch slop.
                    handled=true;
                    // A right drag (dx > 0) on the first page, or a left drag on the last, has no
                    // page to move to, so the parent gets the chance to scroll instead; any other
                    // horizontal drag keeps the parents blocked.
                    if(getCurrentItem()==0&&dx>0){
                        setParentDisallowInterceptTouchEvent(false);
                        Log.e("scrollTest", "setParentDisallowInterceptTouchEvent false");

                    }
                    if(getCurrentItem()==getAdapter().getCount()-1&&dx<0){
                        setParentDisallowInterceptTouchEvent(false);
                        Log.e("scrollTest", "setParentDisallowInterceptTouchEvent false");

                    }
                    Log.e("scrollTest", "dispatchTouchEvent: horizontal");

                }
                break;
            default:
                break;
        }
        // Every path hands the event on to ViewPager after updating the parent flag, so this view
        // only decides who may intercept and does not consume events itself.
        return super.dispatchTouchEvent(ev);

    }

}
