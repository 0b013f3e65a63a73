package melrelor.preview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.qualator.buyer.view.PreViewItem;
import com.fenvolin.qualator.buyer.view.ShareElementDrawee;

import java.util.List;

/**
 * The picture preview's pages: one prebuilt drawee a page, shown at the panel's position; a long
 * press goes to the listener (the save menu), a tap shows or hides the panel over the picture.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final List<ShareElementDrawee> drawees;
    private final PreViewItem panel;
    private View.OnLongClickListener longClickListener;

    public ImagePagerAdapter(List<ShareElementDrawee> drawees, Activity activity, ViewPager viewPager, PreViewItem panel) {
        this.drawees = drawees;
        this.panel = panel;
    }

    public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getCount() {
        return drawees.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ShareElementDrawee drawee = drawees.get(position);
        drawee.setOnLongClickListener(longClickListener);
        drawee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setViewVisibility(panel.getViewVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        container.addView(drawee);
        return drawee;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
