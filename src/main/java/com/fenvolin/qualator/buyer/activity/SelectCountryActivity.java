/*
 * Lets the user pick a country dialing code from an alphabetically grouped list whose groups stay
 * open, and returns the choice to the caller. onCreate loads a JSON array from a file in internal
 * storage or, if that file is absent, from the bundled asset. It splits the entries into groups by
 * index letter and binds them to an expandable list through the inner adapter. The adapter reads
 * the activity's groups list directly, so loading must finish before setAdapter and before the
 * groups are expanded. Tapping a country sets a result with "code" (with a leading plus) and
 * "country", then finishes.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.fenvolin.qualator.buyer.view.SuspendExpandableListView;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SelectCountryActivity extends DefaultActivity {

    public static final int REQUEST_CODE_FIRST = 200;
    /**
     * Result code passed to setResult when a country is tapped, so a caller can tell a selection
     * apart from other results.
     */
    public static final int RESULT_COUNTRY_SELECTED = 201;
    public static final int REQUEST_CODE_THIRD = 202;

    private SuspendExpandableListView countryList;

    /**
     * Group being filled while parsing; it is replaced by a fresh list each time a group is
     * closed, so lists already in groups are not changed afterwards.
     */
    private List<CountryInfo> currentGroup;
    /**
     * One inner list per run of equal index letters, in file order; an inner list is only added
     * when it has at least one entry.
     */
    private List<List<CountryInfo>> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_select_country);

        findViewById(R.id.back).setOnClickListener(mBackListener);

        countryList = findViewById(R.id.country_list);

        currentGroup = new ArrayList<CountryInfo>();
        groups = new ArrayList<List<CountryInfo>>();

        // Must run before setAdapter and the expand loop, since both read groups.
        loadCountries();
        countryList.setAdapter(new CountryAdapter());
        countryList.setSuspendEnabled(true);
        // Returning true consumes header clicks so the default expand/collapse toggle never runs
        // and groups cannot be collapsed.
        countryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Expanding needs the adapter already set; with no groups loaded the loop does nothing and
        // the list is empty.
        for (int i = 0; i < groups.size(); i++) {
            countryList.expandGroup(i);
        }

        countryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Positions index groups exactly as the adapter does, so the tapped row maps back
                // to its CountryInfo.
                CountryInfo countryInfo = groups.get(groupPosition).get(childPosition);
                Intent intent = new Intent();
                // A code of 86 is returned as "+86", matching the text shown in the row.
                intent.putExtra("code", "+" + countryInfo.code);
                intent.putExtra("country", countryInfo.name);
                setResult(RESULT_COUNTRY_SELECTED, intent);
                finish();
                return false;
            }
        });
    }

    /**
     * Rebuilds groups from the country file; on an empty file it returns with no groups, a failure
     * in reading or parsing the whole array is logged, and a failure in one entry skips only that
     * entry.
     */
    private void loadCountries() {
        currentGroup.clear();
        groups.clear();
        InputStream inputStream = null;
        try {
            // Prefer the copy in internal storage over the bundled asset
            File file = new File(getFilesDir(), "zh_zero_code.txt");
            if (file.exists()) {
                inputStream = new FileInputStream(file);
            } else {
                inputStream = getAssets().open("zh_zero_code.txt");
            }
            // Bytes are decoded with the platform default charset.
            String jsonString = new String(FileUtil.convertStreamToByte(inputStream));
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }

            JSONArray jsonArray = new JSONArray(jsonString);
            // Starts empty so the first entry normally takes the branch that opens a new group.
            String currentIndex = "";
            // Consecutive entries with the same index letter form one group
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // Each entry holds "i" (index letter), "c" (numeric code) and "n" (name); a
                    // missing key throws and the inner catch skips that entry.
                    String jsonIndex = jsonArray.getJSONObject(i).getString("i");
                    // Comparison ignores case, so "a" after "A" joins the same group. For index
                    // letters A, A, B: the first A opens a group, the second A joins it, and B
                    // closes [A, A] and opens a new group that the step after the loop appends.
                    // Letters that repeat out of order, as in A, B, A, give three groups.
                    if (currentIndex.equalsIgnoreCase(jsonIndex)) {
                        CountryInfo countryInfo = new CountryInfo();
                        countryInfo.initial = currentIndex;
                        countryInfo.code = jsonArray.getJSONObject(i).getInt("c");
                        countryInfo.name = jsonArray.getJSONObject(i).getString("n");
                        currentGroup.add(countryInfo);
                    } else {
                        currentIndex = jsonIndex;
                        // The size check keeps the empty starting list out of groups on the first
                        // entry.
                        if (currentGroup.size() > 0) {
                            groups.add(currentGroup);
                            currentGroup = new ArrayList<>();
                        }
                        CountryInfo countryInfo = new CountryInfo();
                        countryInfo.initial = currentIndex;
                        countryInfo.code = jsonArray.getJSONObject(i).getInt("c");
                        countryInfo.name = jsonArray.getJSONObject(i).getString("n");
                        currentGroup.add(countryInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // There is no later index to close the last group, so it is appended here after
            // the loop. An empty array or an empty last group adds nothing.
            if (currentGroup.size() > 0) {
                groups.add(currentGroup);
            }


        } catch (Exception e) {
            logger.e("load default category error", e);
        } finally {
            // Stream is closed in finally on every path, including the early return; errors from
            // close are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Plain holder for one parsed entry; initial is the index letter of the group it belongs to.
     */
    public static class CountryInfo {
        public String initial;
        public String name;
        public int code;
    }

    private class CountryAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Reads the activity's list on each call, so the counts follow whatever loadCountries
            // left there.
            return SelectCountryActivity.this.groups != null ? SelectCountryActivity.this.groups.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (SelectCountryActivity.this.groups != null && groupPosition >= 0 && groupPosition < SelectCountryActivity.this.groups.size()) {
                List<CountryInfo> group = SelectCountryActivity.this.groups.get(groupPosition);
                if (group != null) {
                    return group.size();
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (SelectCountryActivity.this.groups != null && groupPosition >= 0 && groupPosition < SelectCountryActivity.this.groups.size()) {
                return SelectCountryActivity.this.groups.get(groupPosition);
            }
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (SelectCountryActivity.this.groups != null && groupPosition >= 0 && groupPosition < SelectCountryActivity.this.groups.size()) {
                List<CountryInfo> group = SelectCountryActivity.this.groups.get(groupPosition);
                if (group != null && childPosition >= 0 && childPosition < group.size()) {
                    return group.get(childPosition);
                }
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are just positions, which is why hasStableIds reports false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView;
            // The header shows the initial of the group's first entry; every stored group has at
            // least one entry, so get(0) always finds one.
            if (groupPosition >= 0 && groupPosition < SelectCountryActivity.this.groups.size()) {
                if (null == view) {
                    // A recycled header view is reused when given; otherwise one is inflated
                    // without a parent.
                    view = LayoutInflater.from(SelectCountryActivity.this).inflate(R.layout.wdb_country_item_index, null);
                }
                List<CountryInfo> group = (List<CountryInfo>) getGroup(groupPosition);
                TextView initial = view.findViewById(R.id.index_name);
                initial.setText(group.get(0).initial);
            } else {
                view = null;
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            if (SelectCountryActivity.this.groups == null || groupPosition < 0 || groupPosition >= SelectCountryActivity.this.groups.size()) {
                view = null;
            } else {
                List<CountryInfo> group = SelectCountryActivity.this.groups.get(groupPosition);
                if (group != null && childPosition >= 0 && childPosition < group.size()) {
                    if (null == view) {
                        view = LayoutInflater.from(SelectCountryActivity.this).inflate(R.layout.wdb_country_item, null);
                    }
                    // The bounds were already checked above, so getChild returns the entry rather
                    // than null here.
                    CountryInfo countryInfo = (CountryInfo) getChild(groupPosition, childPosition);
                    TextView name = view.findViewById(R.id.country_name);
                    name.setText(countryInfo.name);
                    TextView code = view.findViewById(R.id.code);
                    // The code is shown with a leading plus, in the same format as the "code"
                    // result extra.
                    code.setText("+" + countryInfo.code);
                } else {
                    view = null;
                }
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows must be selectable for the child click listener in onCreate to receive taps.
            return true;
        }
    }
}
