/*
 * Scroll view meant to hold category tabs; each constructor only prepares a layout inflater, and
 * the fields keep the default tab state and colors.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryScrollView extends ScrollView {


    private LayoutInflater                                 inflater;
    /**
     * Tab text views and the index of the selected one, starting at the first tab.
     */
    private List<TextView> tabViews          = new ArrayList<TextView>();
    private int                             selectedPosition = 0;

    /**
     * Selected tabs use white text on the selected drawable; normal tabs use grey text and 0,
     * meaning no background resource.
     */
    protected int                selectedTextColor = 0xffffffff;
    protected int                normalTextColor   = 0xff757575;
    protected int                selectedBackground   = R.drawable.wdb_bg_search_category_selected;
    protected int                normalBackground   = 0;

    public CategoryScrollView(Context context) {
        super(context);
        initInflater();
    }

    public CategoryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflater();
    }

    public CategoryScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initInflater();
    }

    /**
     * Every constructor calls this so the inflater comes from the view's own context.
     */
    private void initInflater()
    {
        inflater = LayoutInflater.from(getContext());
    }


}
