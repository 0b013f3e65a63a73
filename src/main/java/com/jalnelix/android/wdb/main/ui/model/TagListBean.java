/*
 * Wraps a list of TagItemBean entries, which is null until assigned.
 */
package com.jalnelix.android.wdb.main.ui.model;

import java.util.List;

public class TagListBean {

    public List<TagItemBean> items;


}
