/*
 * Horizontal scroll view that fills its single child ViewGroup, which must already exist, with one
 * view per Adapter item. Item views are made fresh through getView without recycling, and a
 * DataSetObserver rebuilds the row on change and empties it on invalidation. setClicked clicks the
 * item view at a position, which must already exist.
 */
package com.jalnelix.android.lib.media.image.take.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

public class TXHorizontalPickerView2 extends HorizontalScrollView {
    private Adapter adapter;
    private DataSetObserver dataObserver;

    public TXHorizontalPickerView2(Context context) {
        super(context);
        initObserver();
    }

    public TXHorizontalPickerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initObserver();
    }

    public TXHorizontalPickerView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initObserver();
    }

    public void setAdapter(Adapter adapter){
        if (this.adapter !=null){
            // Detaches the observer from the old adapter, so later changes to it no longer rebuild
            // this row.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataObserver);

        refreshViews();
    }

    private void refreshViews() {
        ViewGroup layout = (ViewGroup) getChildAt(0);
        layout.removeAllViews();

        for(int i=0;i < this.adapter.getCount(); i++){
            // Passing null as convertView makes the adapter build a new view for every item on
            // every rebuild.
            layout.addView(this.adapter.getView(i,null,layout));
        }
    }

    /**
     * Runs in each constructor so the observer exists before setAdapter registers it.
     */
    void initObserver(){
        dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshViews();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                ViewGroup layout = (ViewGroup) getChildAt(0);
                layout.removeAllViews();
            }
        };
    }

    public void setClicked(int position){
        ViewGroup layout = (ViewGroup) getChildAt(0);
        // Calls the item view's own click listener, so the selection runs as if the user had
        // tapped it.
        layout.getChildAt(position).performClick();
    }
}
