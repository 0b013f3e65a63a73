/*
 * Category filter page listing a leading "全部" (all) entry followed by categories from the filter
 * bundle. The list is built once in onCreate into an adapter that outlives the view. A tap writes
 * the chosen category's id and name into the shared filterParams and reports the change to
 * filterListener. Rows are highlighted by comparing them with filterParams as they are drawn.
 */
package com.fenvolin.qualator.buyer.fragment.search;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.SearchFilterCategory;

import java.util.ArrayList;
import java.util.List;

public class SearchFilterCategoryFragment extends SearchFilterFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private CategoryAdapter adapter;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before any view exists, so onCreateView can hand the already filled
        // adapter to the new ListView.
        if (adapter == null) {
            adapter = new CategoryAdapter();
        }
        Bundle bundle = getFilterBundle();
        // Without a bundle nothing is set, and the list stays empty.
        if (bundle != null) {
            // Trace: bundle items A and B give [全部, A, B]. With no items but a preset name and id
            // in filterParams, the list is [全部, preset]. A preset named "全部", or one with no name,
            // gives only [全部].
            List<SearchFilterCategory> categories = new ArrayList<SearchFilterCategory>();
            SearchFilterCategory allCategory = new SearchFilterCategory();
            allCategory.id = "";
            allCategory.name = "全部";
            categories.add(allCategory);
            ArrayList<SearchFilterCategory> items = bundle.getParcelableArrayList("categories");
            if (items != null && items.size() > 0) {
                categories.addAll(items);
            }
            else if (!TextUtils.isEmpty(filterParams.taobaoCategoryName) && !"全部".equals(filterParams.taobaoCategoryName)) {
                SearchFilterCategory presetCategory = new SearchFilterCategory();
                presetCategory.id = filterParams.taobaoCategoryId;
                presetCategory.name = filterParams.taobaoCategoryName;
                categories.add(presetCategory);
            }
            adapter.setItems(categories);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdb_common_listview, null);
        listView = view.findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only an empty filterParams.categoryId scrolls the list back to its first row.
        if (TextUtils.isEmpty(filterParams.categoryId)) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the adapter return early, since getItem would give null there and the
        // field reads below would fail.
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        SearchFilterCategory selectedCategory = (SearchFilterCategory) adapter.getItem(position);
        // The choice is stored in the shared filterParams, which the adapter reads when it redraws
        // rows.
        filterParams.taobaoCategoryId = selectedCategory.id;
        filterParams.taobaoCategoryName = selectedCategory.name;
        // When no listener is set nothing is reported, and the change stays only in filterParams.
        if (filterListener != null) {
            filterListener.onFilterChanged(1, filterParams);
        }

    }

    /**
     * Holds the category rows, which stay empty until setItems gets a non-empty list.
     */
    private class CategoryAdapter extends BaseAdapter {
        private List<SearchFilterCategory> items;
        private int normalColor;
        private int selectedColor;

        public CategoryAdapter() {
            items = new ArrayList<SearchFilterCategory>();
            normalColor = getActivity().getResources().getColor(R.color.wdb_gray00);
            selectedColor = getActivity().getResources().getColor(R.color.wdb_red00);
        }

        public void setItems(List<SearchFilterCategory> items) {
            // A null or empty list leaves the current rows in place.
            if (items != null && items.size() > 0) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions give null rather than throwing.
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wdb_common_listitem, null);
            }
            TextView listItem = convertView.findViewById(R.id.list_item);
            SearchFilterCategory category = items.get(position);
            listItem.setText(category.name);
            // Worked case: with taobaoCategoryId null, the 全部 row's id "" does not equal null, so
            // only the name check highlights it. With taobaoCategoryId 12, only the row whose id
            // is 12 gets the selected colour.
            if ((TextUtils.isEmpty(filterParams.taobaoCategoryId) && "全部".equals(category.name))
                || TextUtils.equals(category.id, filterParams.taobaoCategoryId)) { //要么id相等，要么id都没有，名字都是"全部"
                listItem.setTextColor(selectedColor);
            }
            else {
                listItem.setTextColor(normalColor);
            }
            return convertView;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Skips null, which the framework's observable would reject with an exception.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }
}
