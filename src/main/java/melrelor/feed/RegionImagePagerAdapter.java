/*
 * Pages through a caller-supplied list of zoomable image views, adding each view itself as the
 * page and using view identity as the page key. A tap closes the activity, and a long press goes
 * to an optional listener. Every page reports POSITION_NONE, so after removeItem the ViewPager
 * rebuilds all pages from the shortened list.
 */
package melrelor.feed;

import android.app.Activity;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;

import java.util.List;

public class RegionImagePagerAdapter extends PagerAdapter {
    /**
     * Held as given, not copied, so removeItem also shortens the caller's list.
     */
    private final List<RegionDecodeZoomableDrawee> regionDrawees;
    private final Activity activity;
    private final GestureDetector gestureDetector;
    private View.OnLongClickListener longClickListener ;
    public RegionImagePagerAdapter(List<RegionDecodeZoomableDrawee> regionDrawees, final Activity activity){
        this.regionDrawees = regionDrawees;
        this.activity = activity;
        gestureDetector = new GestureDetector(activity, new TapGestureListener());
    }
    @Override
    public int getCount() {
        return regionDrawees.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The container must be a ViewPager for this cast.
        ViewPager viewPager = (ViewPager) container;

        // Touch events reach the gesture detector only when the image child has a non-zero size;
        // returning false lets the view's own handling, including clicks, continue.
        regionDrawees.get(position).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RectF rectF = new RectF();
                regionDrawees.get(position).getChildSize(rectF);
                if(rectF.width() !=0&&rectF.height() !=0)
                    gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        // A click closes the activity only when the image child has a size, and it does so without
        // a transition animation.
        regionDrawees.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectF rectF = new RectF();
                regionDrawees.get(position).getChildSize(rectF);
                if(rectF.width() !=0&&rectF.height() !=0){
                    activity.finish();
                    activity.overridePendingTransition(0,0);
                }

            }
        });
        // The listeners capture the position at creation; because getItemPosition returns
        // POSITION_NONE, pages are recreated after a removal and get listeners with current
        // positions.
        viewPager.addView(regionDrawees.get(position));
        return regionDrawees.get(position);
    }

    public void removeItem(int index){
        regionDrawees.remove(index);
        this.notifyDataSetChanged();
    }
    @Nullable
    public View.OnLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public void setLongClickListener(@Nullable View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Closes the activity on any confirmed single tap that reaches the detector.
            activity.finish();
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return false;
        }


        @Override
        public void onLongPress(MotionEvent e) {
            if(longClickListener!=null){
                // The long-click listener receives null instead of a view.
                longClickListener.onLongClick(null);
            }
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes the ViewPager treat every page as changed, so notifyDataSetChanged destroys and
        // re-instantiates all of them.
        return POSITION_NONE;
    }

}
