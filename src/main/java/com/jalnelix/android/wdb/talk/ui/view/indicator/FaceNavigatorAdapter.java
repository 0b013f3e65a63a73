package com.jalnelix.android.wdb.talk.ui.view.indicator;

import android.content.Context;

import com.jalnelix.android.wdb.homepage.widget.NavigatorAdapter;

/**
 * Tabs of the emotion panel: one title view per face group, and an optional indicator.
 */
public abstract class FaceNavigatorAdapter extends NavigatorAdapter {

    @Override
    public abstract IPagerTitleView getTitleView(Context context, int index);

    @Override
    public abstract IPagerIndicator getIndicator(Context context);
}
