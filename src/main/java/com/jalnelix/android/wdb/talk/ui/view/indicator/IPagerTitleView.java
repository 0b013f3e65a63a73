package com.jalnelix.android.wdb.talk.ui.view.indicator;

import com.jalnelix.android.wdb.homepage.widget.PagerTitleView;

/**
 * A tab of the talk emotion panel's navigator; the homepage navigator drives it.
 */
public interface IPagerTitleView extends PagerTitleView {
}
