/*
 * Builds a row of equal-width tabs from the ordered tab list in SearchTabConfig, tagging each
 * inflated item and its label with the tab key so that selection, styling and clicks can match
 * children by key. The selection is held in currentTag and changes only through
 * setCurrentPosition; a click reports the key to the listener and to an analytics event but leaves
 * selection to the caller. A badge on the saying tab stays visible until that tab is first
 * selected, which is recorded with a stored flag. Label colors come either from setTextStyle or
 * from changeColor, which recomputes them from a fraction.
 */
package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.ui.indicator.GradientColorUtil;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.model.TabBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SearchTabView extends LinearLayout implements View.OnClickListener {

    /**
     * Stored flag key; once it is true, the saying tab's badge stays hidden.
     */
    private static final String SEARCH_SAYING_POINT_SHOWED = "search_saying_point_showed";
    /**
     * Key of the selected tab; it is empty until init selects one.
     */
    private String currentTag = "";

    private TabSelectListener tabSelectListener;


    /**
     * Optional custom label colors, where 0 means not configured.
     */
    private int selectedColor = 0;
    private int defaultColor = 0;

    public SearchTabView(Context context) {
        super(context);
        init();
    }

    public SearchTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Adds one tab per configured entry in map order, then selects the whole tab if one exists and
     * the product tab otherwise.
     */
    private void init() {
        LinkedHashMap<String, TabBean> tabBeanLinkedHashMap = SearchTabConfig.getInstance().getTabList();

        boolean hasWholeTab = false;
        if (tabBeanLinkedHashMap != null && !tabBeanLinkedHashMap.isEmpty()) {
            for (TabBean tabBean : tabBeanLinkedHashMap.values()) {
                if (SearchTabConfig.WHOLE_TAB.equals(tabBean.key)) {
                    hasWholeTab = true;
                }
                addTabItem(tabBean);
            }
        }

        if(hasWholeTab){
            setCurrentPosition(SearchTabConfig.WHOLE_TAB);
        }else {
            setCurrentPosition(SearchTabConfig.PRODUCT_TAB);
        }
    }

    private void addTabItem(TabBean tabBean) {
        View root = View.inflate(getContext(), R.layout.wdb_search_view_search_result_tab_item, null);
        TextView tvTabName = root.findViewById(R.id.tv_tab_name);
        View badgeView = root.findViewById(R.id.badge);
        root.setTag(tabBean.key);
        tvTabName.setTag(tabBean.key);


        tvTabName.setText(tabBean.name);
        // A weight of 1 with zero width shares the row equally among the tabs.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        tvTabName.setVisibility(VISIBLE);
        // Only the label listens for clicks, and its tag is the key that onClick reads.
        tvTabName.setOnClickListener(this);


        addView(root, layoutParams);

        // Only the saying tab's badge visibility is set here, from the stored flag.
        if (tabBean.key.equals(SearchTabConfig.SAYING_TAB)) {
            if (FileUtil.loadBoolean(getContext(), SEARCH_SAYING_POINT_SHOWED, false)) {
                badgeView.setVisibility(GONE);
            } else {
                badgeView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Takes effect on the next setTextStyle or changeColor call; if either value is 0,
     * setTextStyle falls back to its white defaults.
     */
    public void configTabColor(int selectedColor, int normalColor) {
        this.selectedColor = selectedColor;
        this.defaultColor = normalColor;
    }

    /**
     * Re-applies label styles for the current selection and refreshes the saying badge from
     * storage.
     */
    public void initTabTheme(boolean animation) {
        for (int i = 0; i < getChildCount(); i++) {
            View root = getChildAt(i);
            TextView tvTabName = root.findViewById(R.id.tv_tab_name);
            View badgeView = root.findViewById(R.id.badge);

            setTextStyle(tvTabName, root.getTag().equals(currentTag),animation);
            if (root.getTag().equals(SearchTabConfig.SAYING_TAB)) {
                if (FileUtil.loadBoolean(getContext(), SEARCH_SAYING_POINT_SHOWED, false)) {
                    badgeView.setVisibility(GONE);
                } else {
                    badgeView.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Ignores a repeat of the current key. Otherwise it restyles every label with the fixed
     * animated colors, and when the saying tab is chosen it hides a visible badge and stores the
     * flag so the badge stays hidden.
     */
    public void setCurrentPosition(String position) {
        if (position.equals(currentTag)) {
            return;
        }
        currentTag = position;

        for (int i = 0; i < getChildCount(); i++) {
            View root = getChildAt(i);
            TextView tvTabName = root.findViewById(R.id.tv_tab_name);
            View badgeView = root.findViewById(R.id.badge);

            setTextStyle(tvTabName, currentTag.equals(tvTabName.getTag()),true);

            if(SearchTabConfig.SAYING_TAB.equals(position)&&badgeView.getVisibility()==VISIBLE){
                badgeView.setVisibility(GONE);
                FileUtil.saveBoolean(getContext(), SEARCH_SAYING_POINT_SHOWED, true);
            }
        }
    }

    /**
     * With animation true, the selected label is fixed red and the others dark gray. With
     * animation false, the configured colors are used only if both are nonzero, otherwise white
     * and translucent white. Selected labels are 18sp and the others 16sp.
     */
    public void setTextStyle(TextView textView, boolean isCenter,boolean animation) {
       if(animation) {
           textView.setTextColor(isCenter ? 0xFFFF1F50 : 0xFF333333);
       }else{
           if(selectedColor!=0&&defaultColor!=0) {
               textView.setTextColor(isCenter ? selectedColor : defaultColor);
           }else{
               textView.setTextColor(isCenter ? 0xFFFFFFFF : 0x99FFFFFF);
           }
       }
       textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isCenter ? 18 : 16);
   }

    private void commitClickEvent(String tab) {
        Map<String, String> args = new HashMap<>();
        args.put("tabName", tab);
        WDUT.commitClickEvent("SS_tab", args);
    }

    /**
     * A click on the selected tab is ignored; otherwise the key is logged and passed to the
     * listener without changing currentTag.
     */
    @Override
    public void onClick(View view) {

        String itemTag = (String) view.getTag();

        if (currentTag.equals(itemTag)) {
            return;
        }
        commitClickEvent(itemTag);
        if (tabSelectListener != null) {
            tabSelectListener.onSelectTab(itemTag);
        }
    }


    public void setTabSelectListener(TabSelectListener tabSelectListener) {
        this.tabSelectListener = tabSelectListener;
    }

    public interface TabSelectListener {
        public void onSelectTab(String tabKey);
    }

    /**
     * Computes selected and normal label colors from the fraction with GradientColorUtil, starting
     * from the configured color where it is nonzero or else a white default, toward fixed red and
     * dark gray. Each child gets one color or the other depending on whether its tag matches
     * currentTag.
     */
    public void changeColor(float fraction) {

        int textSelectedColor = GradientColorUtil.caculateColor(getContext(), 0xFFFFFFFF, 0xFFFF1F50, fraction);
        if(selectedColor!=0){
            textSelectedColor = GradientColorUtil.caculateColor(getContext(), selectedColor, 0xFFFF1F50, fraction);
        }
        int textNormalColor = GradientColorUtil.caculateColor(getContext(), 0x99FFFFFF, 0xFF333333, fraction);

        if(defaultColor!=0){
            textNormalColor = GradientColorUtil.caculateColor(getContext(), defaultColor, 0xFF333333, fraction);
        }

        for (int i = 0; i < getChildCount(); i++) {
            View root = getChildAt(i);
            TextView tvTabName = root.findViewById(R.id.tv_tab_name);
            View badgeView = root.findViewById(R.id.badge);

            tvTabName.setTextColor(root.getTag().equals(currentTag) ? textSelectedColor : textNormalColor);
        }
    }
}
