package com.jalnelix.android.wdb.talk.ui.view.indicator;

import com.jalnelix.android.wdb.homepage.widget.PagerIndicator;

/**
 * The mark under the selected tab of the talk emotion panel's navigator.
 */
public interface IPagerIndicator extends PagerIndicator {
}
