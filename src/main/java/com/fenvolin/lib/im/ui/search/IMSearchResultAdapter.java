package com.fenvolin.lib.im.ui.search;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvolin.lib.im.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the search result pages: the item view of IMSearchMainFragment, filled by
 * IMSearchManager, and a click that opens the hit as the main search page does.
 */
class IMSearchResultAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<IMSearchManager.SearchBean> mData = new ArrayList<>();

    IMSearchResultAdapter(Activity activity) {
        mActivity = activity;
    }

    void setData(List<IMSearchManager.SearchBean> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public IMSearchManager.SearchBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMSearchManager.ItemViewBean holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.lib_im_search_result_item, parent, false);
            // create adds the icon view to the row, so it is made once per row view.
            holder = IMSearchManager.ItemViewBean.create(mActivity, convertView);
            convertView.setTag(holder);
        } else {
            holder = (IMSearchManager.ItemViewBean) convertView.getTag();
        }
        final IMSearchManager.SearchBean item = getItem(position);
        IMSearchManager.fillDataWithItemView(holder, item, mActivity);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.hitType == IMSearchManager.SearchBean.HIT_MSG) {
                    IMSearchManager.report(IMSearchManager.SEARCH_TYPE_MSG, "a68b3f.search.1.0");
                } else if (item.isGroupChat) {
                    IMSearchManager.report(IMSearchManager.SEARCH_TYPE_GROUP, "a68b3f.search.1.0");
                } else {
                    IMSearchManager.report(IMSearchManager.SEARCH_TYPE_CONTACT, "a68b3f.search.1.0");
                }
                IMSearchManager.goToChatPage(mActivity, item);
            }
        });
        return convertView;
    }
}
