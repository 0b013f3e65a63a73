/*
 * Collects images, an optional filter list, a default filter and a start position through Builder,
 * then packs them into Intent extras for ImageFilterActivity. The constructor copies the builder's
 * lists and gives every item that has no filterId the default filter's identifier. Each time an
 * Intent is built, the requested filters are narrowed to those FilterManager reports as supported,
 * or replaced by all supported filters when none were requested.
 */
package com.qualator.lib.imagefilter.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.qualator.lib.imagefilter.ui.ImageFilterActivity;
import com.qualator.lib.imagefilter.util.FilterCacheUtil;
import com.qualator.lib.imagefilter.util.FilterType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FilterHelper {
    public static final String KEY_IMAGE = "image";

    public static final String KEY_FILTER = "filter";

    public static final String KEY_POSITION = "position";

    public static final String FILTER_RESULT = "filter_result_items";

    public static final int RESULT_CODE_FILTER_ITEMS = 2004;

    public static final String RESULT_RECEIVER = "edit_result_receiver";

    public static final int RESULT_RECEIVER_CODE = 9000;

    private ArrayList<FilterItemBean> mImageList =
            new ArrayList<>();
    private ArrayList<String> mInputFilterList =
            new ArrayList<>();
    private int mPosition;

    /**
     * addAll copies only references, so filling in filterId changes the FilterItemBean objects the
     * caller passed to items(); items that already have an id keep it.
     */
    public FilterHelper(Builder builder) {
        mImageList.addAll(builder.imageList);
        mInputFilterList.addAll(builder.filterList);
        mPosition = builder.position;
        for (FilterItemBean item :
                mImageList) {
            if (TextUtils.isEmpty(item.filterId)) {
                item.filterId = builder.defaultType.getIdentifier();
            }
        }
    }

    public static void clearFilterCache(Context context){
        FilterCacheUtil.clearCache(context);
    }

    public static class Builder {
        List<FilterItemBean> imageList;
        List<String> filterList;
        /**
         * Used when defaultFilter is never called or is given null.
         */
        FilterType defaultType = FilterType.M1;
        int position;


        public Builder() {
            imageList = new ArrayList<>();
            filterList = new ArrayList<>();
        }

        public Builder defaultFilter(FilterType type) {
            if (type != null) {
                defaultType = type;
            }
            return this;
        }

        /**
         * Repeated calls append to the list, and null is ignored.
         */
        public Builder items(List<FilterItemBean> items) {
            if (items != null) {
                imageList.addAll(items);
            }
            return this;
        }

        public Builder filters(List<String> filters) {
            if (filters != null) {
                filterList.addAll(filters);
            }
            return this;
        }

        public Builder position(int position) {
            this.position = position;
            return this;
        }

        public FilterHelper build() {
            return new FilterHelper(this);
        }

    }

    /**
     * Keeps the caller's order and any duplicates while dropping names FilterManager does not
     * list, so one supported name plus one unknown name yields just the supported one. If every
     * requested name is unsupported, the result is empty, not the full list.
     */
    private ArrayList<String> getFinalFilterList(List<String> filterList) {
        ArrayList<String> finalList = new ArrayList<>();
        if (filterList == null ||
                filterList.size() == 0) {
            finalList.addAll(FilterManager.getInstance().getSupportedFilters());
        } else {
            Set<String> set = new ArraySet<>(FilterManager.getInstance().getSupportedFilters());
            for (String filterType :
                    filterList) {
                if (set.contains(filterType)) {
                    finalList.add(filterType);
                }
            }
        }
        return finalList;
    }

    /**
     * Does nothing for a null Activity. The image list goes in as a Serializable ArrayList extra,
     * the narrowed filter names as a string list and the position as an int.
     */
    public void startFilterForResult(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, ImageFilterActivity.class);
        intent.putExtra(KEY_IMAGE, mImageList);
        intent.putStringArrayListExtra(KEY_FILTER, getFinalFilterList(mInputFilterList));
        intent.putExtra(KEY_POSITION, mPosition);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the same extras as startFilterForResult but returns the Intent so the caller can
     * launch it; a null Context gives null.
     */
    public Intent startFilterWithIntent(Context context){
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, ImageFilterActivity.class);
        intent.putExtra(KEY_IMAGE, mImageList);
        intent.putStringArrayListExtra(KEY_FILTER, getFinalFilterList(mInputFilterList));
        intent.putExtra(KEY_POSITION, mPosition);
        return intent;
    }
}
