/*
 * Pages a list of zoomable image views in a ViewPager, adding the list's own view instance for
 * each position rather than creating new views. On instantiation each view gets two listeners. A
 * touch listener feeds a shared GestureDetector, whose listener closes the activity on a confirmed
 * single tap and passes long presses to the optional long-click callback. A click listener also
 * closes the activity, with no transition. Both listeners do nothing while the view's child size
 * has zero width or height.
 */
package framework.cu;

import android.app.Activity;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;

import java.util.List;

public class RegionDecodePagerAdapter extends PagerAdapter {

    private View.OnLongClickListener longClickListener;
    private List<RegionDecodeZoomableDrawee> drawees;
    private Activity activity;
    //gestureDetector
    private GestureDetector gestureDetector;

    public RegionDecodePagerAdapter(List<RegionDecodeZoomableDrawee> drawees, Activity activity) {
        this.drawees = drawees;
        this.activity = activity;
        gestureDetector = new GestureDetector(activity, new GestureListener());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager vpager = (ViewPager) container;

        // Returning false after feeding the detector lets the view's own touch handling, including
        // its click, still run.
        drawees.get(position).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RectF rectF = new RectF();
                drawees.get(position).getChildSize(rectF);
                if(rectF.width() == 0f || rectF.height() == 0f){
                    return false;
                }

                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        drawees.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectF rectF = new RectF();
                drawees.get(position).getChildSize(rectF);
                if(rectF.width() == 0f || rectF.height() == 0f){
                    return;
                }

                activity.finish();
                // Passing 0, 0 turns off the exit animation so the screen closes at once.
                activity.overridePendingTransition(0, 0);
            }
        });
        vpager.addView(drawees.get(position));
        // The returned page key is the view itself, which is what the identity check in
        // isViewFromObject relies on.
        return drawees.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return drawees.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void removeItem(int position) {
        drawees.remove(position);
        notifyDataSetChanged();
    }

    public View.OnLongClickListener getOnLongClickListener() {
        return longClickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes removeItem's notifyDataSetChanged destroy and rebuild every page,
        // which is needed because removing shifts all later indices.
        return POSITION_NONE;
    }


    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            activity.finish();
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (longClickListener != null) {
                // The callback receives null rather than the pressed view, so it must not rely on
                // its argument.
                longClickListener.onLongClick(null);
            }
        }
    }
}
