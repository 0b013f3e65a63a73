/*
 * TabLayout subclass that restyles the material tabs by reflecting into their private fields. It
 * narrows and raises the selection indicator through a pre-draw listener, switches tab text
 * between bold and normal, and swaps per-tab icons between selected and unselected forms. Icons
 * are registered by Integer tab tag with setTabImageUrl or setTabIconRes, and updateTabIcon is
 * then called on each selection change. Reflection failures are caught, and the default look is
 * left in place.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.jalnelix.android.lib.media.base.util.ScreenUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TabLayoutEx extends TabLayout {

    /**
     * -1 means no margin. addTab applies it only to tabs added after it is set.
     */
    private int tabMargin = -1;

    /**
     * Tab tag to (selected, unselected) image URLs; resIcons below holds drawable ids in the same
     * order.
     */
    private HashMap<Integer, Pair<String, String>> urlIcons = new HashMap<>();

    private HashMap<Integer, Pair<Integer, Integer>> resIcons = new HashMap<>();

    /**
     * One shared listener; setIndicatorWidth removes it before adding it, so it is never
     * registered twice.
     */
    private IndicatorPreDrawListener indicatorListener = new IndicatorPreDrawListener();

    public TabLayoutEx(Context context) {
        this(context, null);
    }

    public TabLayoutEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTabStyle(attrs);
    }

    private void initTabStyle(AttributeSet attrs) {
        setTabRippleColor(null);
        setTabIndicatorFullWidth(false);
        setIndicatorWidth(21);
    }

    public void showTabs() {
        setVisibility(View.VISIBLE);
    }

    public void hideTabs() {
        setVisibility(View.GONE);
    }

    /**
     * The left margin is written after super.addTab, and the layout params are set again so the
     * change takes effect.
     */
    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tab.view.getLayoutParams();
        if(params != null && tabMargin >= 0){
            params.leftMargin = tabMargin;
        }
        tab.view.setLayoutParams(params);
    }

    public void setTabMargin(int margin){
        this.tabMargin = margin;
    }

    /**
     * Reads TabLayout's private slidingTabIndicator and converts the width from dp to px with the
     * system display metrics; for example, 21 dp at density 3 gives 63 px.
     */
    public void setIndicatorWidth(int indicatorWidth) {
        try {
            Field field = TabLayout.class.getDeclaredField("slidingTabIndicator");
            field.setAccessible(true);
            LinearLayout linearLayout = (LinearLayout) field.get(this);
            int dp53 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorWidth, Resources.getSystem().getDisplayMetrics());
            linearLayout.getViewTreeObserver().removeOnPreDrawListener(indicatorListener);
            linearLayout.getViewTreeObserver().addOnPreDrawListener(indicatorListener);
            indicatorListener.bindIndicator(linearLayout, dp53);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reaches the tab's private view and its textView field, then sets the style; the text is set
     * again after the typeface. The two branches differ only in BOLD versus NORMAL.
     */
    public void setTabTextBold(TabLayout.Tab tab, boolean bold) {
        if (bold) {
            try {
                Field field = tab.getClass().getDeclaredField("view");
                field.setAccessible(true);
                Object view = field.get(tab);
                field = view.getClass().getDeclaredField("textView");
                field.setAccessible(true);
                TextView tv = (TextView) field.get(view);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tv.setText(tab.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                Field field = tab.getClass().getDeclaredField("view");
                field.setAccessible(true);
                Object view = field.get(tab);
                field = view.getClass().getDeclaredField("textView");
                field.setAccessible(true);
                TextView tv = (TextView) field.get(view);
                tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tv.setText(tab.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A URL pair wins over a resource pair, and it is used only when the custom view is a
     * WdImageView. A tab whose tag is not an Integer gets no icon change, only the bold or normal
     * text.
     */
    public void updateTabIcon(TabLayout.Tab tab, boolean selected) {
        Pair<Integer, Integer> res = null;
        Pair<String, String> uris = null;
        if(tab.getTag() != null && tab.getTag() instanceof Integer){
            if(resIcons.get((Integer) tab.getTag()) != null){
                res = resIcons.get((Integer) tab.getTag());
            }
            if(urlIcons.get((Integer) tab.getTag()) != null){
                uris = urlIcons.get((Integer) tab.getTag());
            }
        }
        if (selected) {
            if(uris != null){
                if(tab.getCustomView() instanceof WdImageView){
                    ((WdImageView) tab.getCustomView()).load(uris.first);
                }
            }else if(res != null){
                tab.setIcon(res.first);
            }
        } else {
            if(uris != null){
                if(tab.getCustomView() instanceof WdImageView){
                    ((WdImageView) tab.getCustomView()).load(uris.second);
                }
            }else if(res != null){
                tab.setIcon(res.second);
            }
        }
        setTabTextBold(tab, selected);
    }

    /**
     * Installs a 75×39 dp image view that shows the unselected icon. The tag must already be an
     * Integer; otherwise the cast throws after the custom view is set, and no pair is stored.
     */
    public void setTabImageUrl(Tab tab, String selectedIcon, String unselectedIcon) {
        try {
            WdImageView imageView = new WdImageView(tab.view.getContext());
            imageView.load(unselectedIcon);
            int width = ScreenUtils.dp2px(tab.view.getContext(), 75);
            int height = ScreenUtils.dp2px(tab.view.getContext(), 39);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            tab.setCustomView(imageView);
            urlIcons.put((Integer)tab.getTag(), new Pair<>(selectedIcon, unselectedIcon));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the unselected icon at once and stores the pair under the Integer tag for
     * updateTabIcon.
     */
    public void setTabIconRes(Tab tab, int selectedRes, int unselectedRes) {
        try {
            tab.setIcon(unselectedRes);
            resIcons.put((Integer)tab.getTag(), new Pair<>(selectedRes, unselectedRes));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private class IndicatorPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        private LinearLayout slidingLayout = null;

        private Field leftField;

        private Field rightField;

        private Field topField;

        private Field bottomField;

        private int indicatorGap;


        /**
         * Errors are swallowed. The gap is stored before the field lookups, so a failed lookup
         * leaves null fields, and onPreDraw's catch then skips the adjustment.
         */
        public void bindIndicator(LinearLayout slidingLayout, int gap) {
            try {
                this.slidingLayout = slidingLayout;
                this.indicatorGap = gap;

                Class clazz = slidingLayout.getClass();

                leftField = clazz.getDeclaredField("indicatorLeft");
                leftField.setAccessible(true);

                rightField = clazz.getDeclaredField("indicatorRight");
                rightField.setAccessible(true);

                topField = clazz.getDeclaredField("indicatorTop");
                topField.setAccessible(true);

                bottomField = clazz.getDeclaredField("indicatorBottom");
                bottomField.setAccessible(true);
            } catch (Exception e) {
            }
        }

        /**
         * Centres the indicator at indicatorGap px wide. For example, left 100, right 200 and gap
         * 60 give space 40, so the indicator becomes 120 to 180; an odd space leaves it one px
         * wider. Top and bottom then move up 29 px. Returning true lets drawing proceed.
         */
        @Override
        public boolean onPreDraw() {
            try {
                if (indicatorGap > 0) {
                    int left = leftField.getInt(slidingLayout);
                    int right = rightField.getInt(slidingLayout);
                    int space = right - left - indicatorGap;
                    left += space / 2;
                    right -= space / 2;
                    leftField.setInt(slidingLayout, left);
                    rightField.setInt(slidingLayout, right);
                    // Shift the indicator upwards
                    int top = topField.getInt(slidingLayout);
                    int bottom = bottomField.getInt(slidingLayout);
                    topField.setInt(slidingLayout, top - 29);
                    bottomField.setInt(slidingLayout, bottom - 29);
                }
            } catch (Exception e) {
            }
            return true;
        }
    }

}
