/*
 * Detects a fast leftward fling on a picture pager and then opens the goods detail page for the
 * adapter's current item and sends a "slidePic" click event. The constructor makes the view its
 * own touch listener, so every touch goes to a GestureDetector that calls back into this class.
 * Only onFling acts; the other callbacks do nothing or return false. Every callback that returns a
 * value returns false, so none of them claims a touch, and the pager's own scrolling still runs.
 */
package com.jalnelix.android.wdb.business.common.recommend.microitems;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.model.response.MicroDetailItemResp;
import com.jalnelix.android.wdb.business.ui.adwidget.InterruptViewPager;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

public class MicroDetailMainPicViewPager extends InterruptViewPager implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private static final String TAG = "MainPicViewPager";


    private static final int MIN_FLING_VELOCITY = 200;

    /**
     * It is built with this view as its listener, so detected gestures reach the callbacks below.
     * As a field initialiser it exists before the constructor body registers the touch listener.
     */
    GestureDetector gestureDetector = new GestureDetector(this); //手势识别，左划open商详

    public MicroDetailMainPicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, raw touches never reach the detector and onFling is never called.
        this.setOnTouchListener(this);
    }

    //打开商详页
    private void openGoodsDetail(MicroDetailItemResp.Item item) {
        // A null item or an empty item id ends the call without navigating.
        if (item == null || TextUtils.isEmpty(item.itemId)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("product_id", item.itemId);
        map.put("adsk", item.adsk);
        map.put("spoor", item.spoor);
        // Only product_id is checked; adsk and spoor are passed even when null.
        WDBRoute.goodsDetail(getContext(), map);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling counts only if it moves left faster than 200 pixels per second and is more
        // horizontal than vertical. For example, velocityX -800 with velocityY 300 qualifies, but
        // -800 with 900 does not, and +800 never does.
        if (velocityX < -200 && Math.abs(velocityY) < Math.abs(velocityX)) {
            // The adapter must be a MainPicPagerAdapter or this cast throws.
            MicroDetailItemActivity.MainPicPagerAdapter adapter = (MicroDetailItemActivity.MainPicPagerAdapter) getAdapter();
            MicroDetailItemResp.Item item = adapter.getItem();
            openGoodsDetail(item);
            // The event repeats the item's ids and tracking values, and adds the adapter's
            // getPosition as a decimal string.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("itemId", item.itemId);
            hashMap.put("shopId", item.sellerId);
            hashMap.put("positionIndex", String.valueOf(adapter.getPosition()));
            hashMap.put("spoor", item.spoor);
            hashMap.put("adsk", item.adsk);

            WDUT.commitClickEvent("slidePic", hashMap);
        }
        // Returning false leaves the fling unconsumed, so it never stops the pager's normal
        // paging.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }
}
