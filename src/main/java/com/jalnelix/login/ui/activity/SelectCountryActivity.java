/*
 * Shows a country and region picker. Entries are requested from the login service and grouped by
 * their index letter into an expandable list; all groups are expanded and cannot be collapsed. A
 * side bar jumps to the group for a touched letter. Tapping a country returns its code with a
 * leading plus and its name as a RESULT_OK result and closes the screen, while the back button
 * closes it without a result. countryGroups and indexPositionMap, filled by the request callback,
 * are shared by the adapter and both listeners, and optional colors from StyleConfig are kept in
 * flags the adapter reads while binding rows.
 */
package com.jalnelix.login.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.common.StyleConfig;
import com.jalnelix.login.network.callback.LoginCallback;
import com.jalnelix.login.network.request.RequestManager;
import com.jalnelix.login.ui.R;
import com.jalnelix.login.ui.view.SideBar;
import com.jalnelix.login.ui.view.SuspendExpandableListView;
import com.jalnelix.login.util.LoginUtils;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择国家和地区
 */
public class SelectCountryActivity extends WdLoginBaseActivity implements View.OnClickListener {

    private SuspendExpandableListView countryListView;

    /**
     * Group being filled while parsing; replaced by a fresh list each time a different index
     * letter starts.
     */
    private List<CountryItem> currentGroup;
    private RelativeLayout toolBarTitleContainer;
    private FrameLayout selectCountryContainer;
    private LinearLayout parentContainer;
    private TextView toolBarTitle;
    private ImageView toolBarBack;
    private SideBar sideBar;
    /**
     * One list per index letter in response order; the adapter and the child click listener both
     * index into it by position.
     */
    private List<List<CountryItem>> countryGroups;
    /**
     * Maps an index letter, in the form first seen in the response, to its group position in
     * countryGroups; the side bar looks letters up by exact key.
     */
    private Map<String, Integer> indexPositionMap;
    /**
     * Style flags and colors set by applyConfigStyles and read when the adapter binds rows; while
     * a flag is false the layout's own color stays.
     */
    private boolean hasItemBackgroundColor = false;
    private int itemBackgroundColor;
    private int selectIndexColor;
    private boolean hasSelectIndexColor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vd_login_select_country);

        // initViews must come first, since bindListeners, loadCountryData and applyConfigStyles
        // all use the view fields it assigns.
        initViews();

        bindListeners();
        loadCountryData();
        applyConfigStyles();

        // Only in WdLogin's transparent status bar mode are initTransparentStatusBar and
        // fitStatusBarHeight applied, the latter to the toolbar.
        if (WdLogin.getInstance().isInTransparentStatusBarMode()) {
            initTransparentStatusBar();
            fitStatusBarHeight(findViewById(R.id.tool_bar));
        }
    }


    /**
     * 加载国家的数据  国家名称 国家编号    字母索引
     */
    private void loadCountryData() {

        // The three containers are created before the request is made, so they exist by the time
        // onCreate returns, even while the list is still empty.
        currentGroup =new ArrayList<>();
        countryGroups =new ArrayList<>();
        indexPositionMap = new HashMap<>();

        RequestManager.getInstance().getLoginService().requestCountryList(new LoginCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is treated as a List, serialised with fastjson and parsed back, so
                // each entry can be read as a JSONObject whose i, c and n keys supply the index
                // letter, code and name.
                JSONArray jsonArray = JSON.parseArray(JSON.toJSONString((List) result));
                // iStr is the letter of the group being filled and groupCount the position the
                // next new group will get. Equal letters must be adjacent, because each entry is
                // compared only with the previous letter; a letter that reappears later starts a
                // second group, and the map then points there. Example: A, A, B gives groups [A,
                // A] and [B] and the map A to 0, B to 1.
                String iStr = "";
                int groupCount = 0;

                for (int i = 0; i < jsonArray.size(); i++) {
                    try {

                        String currentStr = jsonArray.getJSONObject(i).getString("i");
                        // Same letter, ignoring case: the entry joins the current group. The size
                        // check covers a group whose first entry failed to parse, so that letter
                        // is mapped when its first good entry arrives.
                        if (iStr.equalsIgnoreCase(currentStr)) {

                            CountryItem countryItem = new CountryItem();
                            countryItem.indexLetter = iStr;
                            countryItem.code = jsonArray.getJSONObject(i).getInteger("c");
                            countryItem.countryName = jsonArray.getJSONObject(i).getString("n");
                            currentGroup.add(countryItem );
                            if(currentGroup.size() == 1){
                                indexPositionMap.put(iStr , groupCount++ );
                            }
                        } else {
                            // A new letter stores the previous group only if it has entries, then
                            // starts a fresh list and gives the letter the next group position.
                            if(currentGroup.size() >0){
                                countryGroups.add(currentGroup);
                                currentGroup=new ArrayList<>();
                            }
                            try {
                                CountryItem countryItem = new CountryItem();
                                countryItem.indexLetter = currentStr;
                                countryItem.code = jsonArray.getJSONObject(i).getInteger("c");
                                countryItem.countryName = jsonArray.getJSONObject(i).getString("n");
                                currentGroup.add(countryItem);
                                indexPositionMap.put(currentStr , groupCount++ );
                            } finally {
                                // 新的索引字母即使本条解析失败也作为当前索引
                                iStr = currentStr;
                            }
                        }
                    } catch (Exception e) {
                        // A malformed entry is logged and skipped, and the loop carries on with
                        // the next one.
                        e.printStackTrace();
                    }
                    // Runs on every pass, not only the last: the adapter, suspend mode and group
                    // click handler are set again and the groups stored so far are expanded. The
                    // pass for the final entry, after the last group is stored, leaves every group
                    // shown; with an empty response the loop never runs and no adapter is set.
                    try {
                        if(i == jsonArray.size()-1 && currentGroup.size() > 0){// 如果是最后一个增加最后一组的数据
                            countryGroups.add(currentGroup);
                        }
                        countryListView.setAdapter(new CountryListAdapter());
                        countryListView.setSuspendEnabled(true);
                        countryListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                // Returning true consumes header clicks, so groups stay expanded.
                                return true;
                            }
                        });
                        // Expanding by index covers every group stored so far; the group still
                        // being filled is not yet in countryGroups.
                        for(int j=0; j< countryGroups.size(); j++){
                            countryListView.expandGroup(j);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFail(Status status) {

            }
        });

    }


    private void bindListeners() {
        toolBarBack.setOnClickListener(this);
        countryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Positions index straight into countryGroups because the adapter builds groups
                // and children from the same lists. Example: code 7 is returned as "+7" under the
                // extra code, with the name under country.
                CountryItem item = countryGroups.get(groupPosition).get(childPosition);
                Intent intent = new Intent();
                intent.putExtra("code", "+" + item.code);
                intent.putExtra("country", item.countryName);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                try{
                    // A letter that is not in the map yields a null Integer, and unboxing it
                    // throws the NullPointerException caught below, which shows a toast. A found
                    // letter selects the first child of its group and expands the group if needed.
                    int positionKey = indexPositionMap.get(s);
                    countryListView.setSelectedChild(positionKey , 0 , true);
                }catch (NullPointerException e){
                    LoginUtils.showToast(SelectCountryActivity.this, "没有对应的国家~");
                }

            }
        });
    }

    private void initViews() {
        countryListView = (SuspendExpandableListView) findViewById(R.id.country_list);
        toolBarTitleContainer = (RelativeLayout)findViewById(R.id.tool_bar_title_container);
        selectCountryContainer = (FrameLayout)findViewById(R.id.select_country_container);
        parentContainer = (LinearLayout)findViewById(R.id.parent_container);
        toolBarTitle = (TextView)findViewById(R.id.tool_bar_title);
        toolBarBack = (ImageView)findViewById(R.id.tool_bar_back);
        sideBar = (SideBar)findViewById(R.id.side_bar);
        toolBarTitle.setText("请选择国家和地区");
    }

    private void applyConfigStyles() {
        // The toolbar, selectCountry and app keys must all be present in StyleConfig.styles, since
        // size() is called on each looked-up list. Entries map a style name to a resource id and
        // are applied in list order, so a later entry overrides an earlier one.
        List<HashMap<String, Integer>> toolStyle=StyleConfig.styles.get("toolbar");
        List<HashMap<String, Integer>> selectCountryStyle=StyleConfig.styles.get("selectCountry");
        List<HashMap<String, Integer>> appStyle=StyleConfig.styles.get("app");

        int toolStyleSize=StyleConfig.styles.get("toolbar").size();
        int selectCountryStyleSize=StyleConfig.styles.get("selectCountry").size();
        int appStyleSize=StyleConfig.styles.get("app").size();

        // Per toolbar entry only the first matching key among backgroundColor, textColor and
        // background is applied, so an entry holding both backgroundColor and textColor only
        // colors the bar and back button.
        if(toolStyleSize > 0){
            for (int i=0;i< toolStyleSize; i++){
                // 替换工具条样式
                if (toolStyle.get(i).containsKey("backgroundColor")){
                    findViewById(R.id.tool_bar).setBackgroundColor(getResources().getColor(toolStyle.get(i).get("backgroundColor")));
                    toolBarBack.setBackgroundColor(getResources().getColor(toolStyle.get(i).get("backgroundColor")));
                }else if (toolStyle.get(i).containsKey("textColor")){
                    // textColor is a color resource id, resolved through getResources() like the
                    // other entries.
                    toolBarTitle.setTextColor(getResources().getColor(toolStyle.get(i).get("textColor")));
                }else if (toolStyle.get(i).containsKey("background")){
                    findViewById(R.id.tool_bar).setBackgroundDrawable(getResources().getDrawable(toolStyle.get(i).get("background")));

                }
            }
        }

        if(selectCountryStyleSize > 0){
            for (int i=0;i< selectCountryStyleSize; i++){
                // Only the color is resolved here; the adapter paints group index headers with it
                // when hasSelectIndexColor is set.
                if (selectCountryStyle.get(i).containsKey("selectIndexColor")){
                    hasSelectIndexColor = true;
                    selectIndexColor = getResources().getColor(selectCountryStyle.get(i).get("selectIndexColor"));
                }
            }
        }
        if(appStyleSize > 0) {
            for (int i = 0; i < appStyleSize; i++) {
                // The app background color goes on the page and side bar at once and is saved for
                // the adapter to paint each child row.
                if (appStyle.get(i).containsKey("backgroundColor")) {
                    hasItemBackgroundColor = true;
                    itemBackgroundColor = getResources().getColor(appStyle.get(i).get("backgroundColor"));
                    parentContainer.setBackgroundColor(itemBackgroundColor);
                    sideBar.setBackgroundColor(itemBackgroundColor);

                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled, and finishing here sets no result, unlike a country
        // tap.
        int i = view.getId();
        if (i == R.id.tool_bar_back) {
            finish();
        }

    }

    /**
     * Holder for one parsed entry; code is kept as a number and only gets its plus sign when shown
     * or returned.
     */
    public static class CountryItem {
        public String indexLetter;

        public int code;

        public String countryName;

    }

    private class CountryListAdapter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {
            // This check and the range checks below make each lookup return 0 or null rather than
            // throw for positions outside the loaded data.
            return countryGroups != null ? countryGroups.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if (countryGroups != null) {
                if (groupPosition >= 0 && groupPosition < countryGroups.size()) {
                    List<CountryItem> currGroups = countryGroups.get(groupPosition);
                    if (currGroups != null) {
                        return currGroups.size();
                    }
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (countryGroups != null) {
                if (groupPosition >= 0 && groupPosition < countryGroups.size()) {
                    return countryGroups.get(groupPosition);
                }
            }
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (countryGroups != null) {
                if (groupPosition >= 0 && groupPosition < countryGroups.size()) {
                    List<CountryItem> currGroups = countryGroups.get(groupPosition);
                    if (currGroups != null) {
                        if (childPosition >= 0 && childPosition < currGroups.size()) {
                            return currGroups.get(childPosition);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions within their own level, so child ids repeat across groups;
            // hasStableIds reports false to match.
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
            View view = null;
            // Groups are stored only once they hold an entry, so get(0) exists and its letter
            // becomes the header text. An out-of-range position returns null, and a recycled view
            // is reused instead of inflating against the list.
            if (groupPosition >= 0 && groupPosition < countryGroups.size()) {
                view = convertView == null ? LayoutInflater.from(SelectCountryActivity.this).inflate(R.layout.vd_login_country_item_index, countryListView, false) : convertView;
                List<CountryItem> currentGroupItems = (List<CountryItem>) getGroup(groupPosition);
                LinearLayout indexContainer =(LinearLayout) view.findViewById(R.id.country_index_container);
                TextView indexName = (TextView) view.findViewById(R.id.index_name);
                indexName.setText(currentGroupItems.get(0).indexLetter);
                if(hasSelectIndexColor){
                    indexContainer.setBackgroundColor(selectIndexColor);
                }

            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = null;
            if (countryGroups != null) {
                if (groupPosition >= 0 && groupPosition < countryGroups.size()) {
                    List<CountryItem> currGroups = countryGroups.get(groupPosition);
                    if (currGroups != null) {
                        if (childPosition >= 0 && childPosition < currGroups.size()) {
                            // Rows are inflated without a parent and reused when convertView is
                            // given; the background is set only if an app color was configured,
                            // and the code is shown with a leading plus.
                            view = convertView == null ? LayoutInflater.from(SelectCountryActivity.this).inflate(R.layout.vd_login_country_item, null) : convertView;
                            CountryItem currentItem = (CountryItem) getChild(groupPosition, childPosition);
                            RelativeLayout itemContainer = (RelativeLayout) view.findViewById(R.id.item_container);
                            if(hasItemBackgroundColor){
                                itemContainer.setBackgroundColor(itemBackgroundColor);
                            }
                            TextView countryName = (TextView) view.findViewById(R.id.country_name);
                            countryName.setText(currentItem.countryName);
                            TextView code = (TextView) view.findViewById(R.id.code);
                            code.setText("+" + currentItem.code);
                        }
                    }
                }
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child is selectable, which keeps country rows clickable for the child click
            // listener set in bindListeners.
            return true;
        }
    }
}
