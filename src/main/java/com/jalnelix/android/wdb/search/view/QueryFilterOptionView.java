/*
 * Shows a horizontally scrolling row of filter tags, each an QueryFilterOption.Option, and keeps
 * at most one selected option per type in the shared SearchFilterInfo: queryFilterOptionOne for
 * type 1, queryFilterOptionTwo for any other type. setFilterInfo must run before setData, because
 * setData checks the stored selections against the new list and marks matching options selected
 * before handing the list to TagAdapter. A tap goes through TagAdapter.judgeAndSetSelect, which
 * updates both the option flags and the SearchFilterInfo slots, then logs a click and notifies the
 * listener. A scroll listener reports exposure for the tags that are far enough on screen.
 */
package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.exposure.listener.ExposurePartlyReportView;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.QueryFilterOption;
import com.jalnelix.android.wdb.search.view.pagelayout.PagerGridRecyleView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryFilterOptionView extends RelativeLayout {


    /**
     * Shared selection state that setData and judgeAndSetSelect read and write without a null
     * check, so it must be set before data arrives or a tag is tapped.
     */
    protected SearchFilterInfo mFilterInfo;

    private PagerGridRecyleView tag_List;
    private TagAdapter tagAdapter;

    public QueryFilterOptionView(Context context) {
        super(context);
        init();
    }

    public QueryFilterOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QueryFilterOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setFilterInfo(SearchFilterInfo filterInfo) {
        this.mFilterInfo = filterInfo;

    }

    /**
     * The listener is stored on TagAdapter, not on this view; init creates the adapter in every
     * constructor, so the null check only guards the field.
     */
    public void setQuerySelectFilterOptionListener(QuerySelectFilterOptionListener querySelectFilterOptionListener) {
        if (tagAdapter != null) {
            tagAdapter.setQuerySelectFilterOptionListener(querySelectFilterOptionListener);
        }
    }

    /**
     * Called from every constructor; it builds the list, its adapter and the exposure tracking, so
     * tag_List and tagAdapter are non-null after construction.
     */
    private void init() {
        setBackgroundResource(R.color.wdb_search_white);
        inflate(getContext(), R.layout.wdb_search_item_rcv_query_filter_options, this);
        tag_List = findViewById(R.id.tag_List);
        tag_List.addItemDecoration(new ClubGuideView.DividerItemDecoration(getContext(), 9));
        tag_List.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tagAdapter = new TagAdapter();
        tag_List.setAdapter(tagAdapter);

        // Supplies the first and last positions whose visible share meets the ratio the scroll
        // listener passes in, both measured on tag_List.
        ExposurePartlyReportView reportHelpView = new ExposurePartlyReportView() {
            @Override
            public int getFirstPartVisibleVisiblePosition(float onScreenRatio) {
                return ExposureUtil.getFirstPartVisiblePosition(tag_List, onScreenRatio);
            }

            @Override
            public int getLastPartVisibleVisiblePosition(float onScreenRatio) {
                return ExposureUtil.getLastPartVisiblePosition(tag_List, onScreenRatio);
            }
        };

        ExposureRecyclerScrollListener scrollExposure = new ExposureRecyclerScrollListener(reportHelpView);
        scrollExposure.setTriggerRecycleToReport(new ExposureReportListener() {
            @Override
            public void triggerReport(int firstPartVisibleVisiblePosition, int lastPartVisibleVisiblePosition) {
                if (tagAdapter == null) {
                    return;
                }
                // Reports every position from first to last inclusive, one exposure event per tag.
                int indexTmp = firstPartVisibleVisiblePosition;
                while (indexTmp <= lastPartVisibleVisiblePosition) {
                    // Each index has its own try, so a failed lookup, such as an index past the
                    // end of getData(), skips only that report and the loop moves on.
                    try {
                        QueryFilterOption.Option option = tagAdapter.getData().get(indexTmp);
                        if (option != null) {
                            HashMap<String, String> map = new HashMap<>(1);
                            map.put("labelName", option.text);
                            // The position is the adapter index, so the leftmost tag reports "0".
                            map.put("position", String.valueOf(indexTmp));
                            WDUT.trackExposure(map, WDUT.getCurrentPage(), "selectLabel");
                        }
                    } catch (Throwable throwable) {
                        //nothing to do
                    }
                    indexTmp++;
                }
            }
        }, 500, 0.6f);
        tag_List.addOnScrollListener(scrollExposure);
    }

    /**
     * A null or empty list is ignored and the previous tags stay shown.
     */
    public void setData(List<QueryFilterOption.Option> data) {
        if (tagAdapter != null && !CollectionUtil.isEmpty(data)) {
            LogUtil.getLogger().d("QueryFilterOptionView setData success");
            // Adds 1 when an option matches the stored type-one key and 2 when one matches the
            // stored type-two key; because of the else-if, an option matching both keys adds only
            // 1.
            int hasSelectState = 0;
            for (QueryFilterOption.Option option : data) {
                // Only matching options are changed; the others keep whatever isSelect they
                // arrived with.
                if (mFilterInfo.queryFilterOptionOne != null && mFilterInfo.queryFilterOptionOne.getKey().equals(option.getKey())) {
                    option.isSelect = true;
                    hasSelectState += 1;
                } else if (mFilterInfo.queryFilterOptionTwo != null && mFilterInfo.queryFilterOptionTwo.getKey().equals(option.getKey())) {
                    option.isSelect = true;
                    hasSelectState += 2;
                }
            }
            // Drops each stored selection whose key was not found. Example: type-one key present
            // and type-two key absent gives 1, so only queryFilterOptionTwo is cleared. Sums above
            // 3 fall to default and change nothing.
            switch (hasSelectState) {
                case 0: {
                    mFilterInfo.queryFilterOptionOne = null;
                    mFilterInfo.queryFilterOptionTwo = null;
                    break;
                }
                case 1: {
                    mFilterInfo.queryFilterOptionTwo = null;
                    break;
                }
                case 2: {
                    mFilterInfo.queryFilterOptionOne = null;
                    break;
                }
                case 3: {
                    //do nothing
                    break;
                }
                default: {
                    //do nothing
                }
            }
            tagAdapter.setNewData(data);
        }
    }

    /**
     * Binds each Option to the tag layout and owns the toggle logic; it is an inner class because
     * it reads and writes the outer view's mFilterInfo.
     */
    public class TagAdapter extends com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter<QueryFilterOption.Option> {

        QuerySelectFilterOptionListener querySelectFilterOptionListener;

        public void setQuerySelectFilterOptionListener(QuerySelectFilterOptionListener querySelectFilterOptionListener) {
            this.querySelectFilterOptionListener = querySelectFilterOptionListener;
        }

        @Override
        protected int getDefItemViewType(int position) {
            return super.getDefItemViewType(position);
        }

        @Override
        protected com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return new com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder(getItemView(R.layout.wdb_search_item_tag, parent));
        }

        /**
         * Flips the option, then records it. When mFilterInfo.isSelfExit returns true for it, the
         * slot for its type is set to the option if it is now selected, or cleared if not.
         * Otherwise the option in that slot is found in the list and deselected, and curOption
         * takes the slot. notifyDataSetChanged then rebinds every tag with its new state.
         */
        public void judgeAndSetSelect(QueryFilterOption.Option curOption) {
            curOption.isSelect = !curOption.isSelect;
            if (mFilterInfo.isSelfExit(curOption)) {
                if (curOption.getType() == 1) {
                    if (curOption.isSelect) {
                        mFilterInfo.queryFilterOptionOne = curOption;
                    } else {
                        mFilterInfo.queryFilterOptionOne = null;
                    }
                } else if (curOption.isSelect) {
                    mFilterInfo.queryFilterOptionTwo = curOption;
                } else {
                    mFilterInfo.queryFilterOptionTwo = null;
                }

            } else {
                if (curOption.getType() == 1) {
                    if (mFilterInfo.queryFilterOptionOne != null) {
                        // The previous holder is looked up in the list so its flag is cleared and
                        // only one tag of this type shows as selected.
                        int pos = getData().indexOf(mFilterInfo.queryFilterOptionOne);
                        QueryFilterOption.Option oldOption = getData().get(pos);
                        oldOption.isSelect = false;
                    }
                    mFilterInfo.queryFilterOptionOne = curOption;
                } else {
                    if (mFilterInfo.queryFilterOptionTwo != null) {
                        int pos = getData().indexOf(mFilterInfo.queryFilterOptionTwo);
                        QueryFilterOption.Option oldOption = getData().get(pos);
                        oldOption.isSelect = false;
                    }
                    mFilterInfo.queryFilterOptionTwo = curOption;
                }
            }

            notifyDataSetChanged();
        }

        @Override
        protected void convert(com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder helper, QueryFilterOption.Option option, int position) {
            TextView tv = helper.itemView.findViewById(R.id.tv_tag);
            // The selected flag drives both the TextView's drawable state and the text:
            // selectedText in bold when selected, text in the normal face otherwise.
            tv.setSelected(option.isSelect);
            if (option.isSelect) {
                tv.setText(option.selectedText);
                tv.setTypeface(FontUtils.getBoldFontTypeFace());
            } else {
                tv.setText(option.text);
                tv.setTypeface(FontUtils.getNormalFontTypeFace());
            }
            // The handler reads mData at the position captured when this item was bound;
            // judgeAndSetSelect's notifyDataSetChanged rebinds all items after each tap.
            helper.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mData != null) {
                        QueryFilterOption.Option option = mData.get(position);
                        judgeAndSetSelect(option);
                        // Updates the tapped view at once, before the rebind.
                        v.setSelected(option.isSelect);
                        JSONObject params = new JSONObject();
                        try {
                            params.put("labelName", option.text);
                            // type is 1 when the tap selected the tag and 0 when it deselected it.
                            params.put("type", option.isSelect ? 1 : 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        WDUT.trackClickEvent("selectLabel", params);

                        // The listener receives the option after mFilterInfo has already been
                        // updated.
                        if (querySelectFilterOptionListener != null) {
                            querySelectFilterOptionListener.selectFilterOption(option);
                        }
                    }
                }
            });
        }
    }

    public interface QuerySelectFilterOptionListener {
        /**
         * 选择筛选项
         *
         * @param queryFilterOption
         */
        void selectFilterOption(QueryFilterOption.Option queryFilterOption);

    }

    /**
     * Gives every item a right gap of difWidth converted with dip2px. The first item also gets a
     * 12 left gap, and the last item gets 12 on the right instead. Example: difWidth 9 with three
     * items gives left 12/right 9, right 9, then right 12. A single item gets left 12 and right 9,
     * because the first-item check wins.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {

        int padding;

        Context context;

        public DividerItemDecoration(Context context, int difWidth) {
            this.context = context;
            this.padding = AppUtil.DensityUtil.dip2px(context, difWidth);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int index = parent.getChildLayoutPosition(view);
            int count = parent.getAdapter().getItemCount();
            outRect.right = padding;
            if (index == 0) {
                outRect.left = AppUtil.DensityUtil.dip2px(context, 12);
            } else if (index + 1 == count) {
                outRect.right = AppUtil.DensityUtil.dip2px(context, 12);
            }
        }
    }
}
