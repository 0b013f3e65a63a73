package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Gives CommonNavigator its tab count, a title view for each tab and the indicator.
 */
public abstract class NavigatorAdapter {
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract PagerTitleView getTitleView(Context context, int index);

    public abstract PagerIndicator getIndicator(Context context);

    public final void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    public final void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }
}
