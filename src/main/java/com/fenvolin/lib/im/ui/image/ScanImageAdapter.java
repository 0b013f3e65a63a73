/*
 * Builds one fragment per ScanImageItem through the createFragment hook, which subclasses override
 * to choose the fragment class; as a FragmentStatePagerAdapter it saves state for pages that leave
 * the kept range and removes their fragments.
 */
package com.fenvolin.lib.im.ui.image;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ScanImageAdapter extends FragmentStatePagerAdapter {
    public List<ScanImageItem> dataList;

    public ScanImageAdapter(FragmentManager fm) {
        super(fm);
        dataList = new ArrayList<>();
    }

    public ScanImageAdapter(FragmentManager fm, List<ScanImageItem> dataList) {
        super(fm);
        // The given list is kept by reference, so setDataList clears and refills the caller's
        // list.
        this.dataList = dataList;
    }

    public void setDataList(List<ScanImageItem> dataList) {
        // Null is ignored; the items are copied into dataList, and the caller must call
        // notifyDataSetChanged itself.
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(dataList.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    protected Fragment createFragment(ScanImageItem item) {
        return ScanImageFragment.newInstance(ScanImageFragment.class, item);
    }
}
