/*
 * Builds the ordered set of search result tabs for a lazily created singleton from remote config
 * and string resources. The constructor runs init once with the app context; init reads two config
 * center entries, refreshes the public static tab names from resources and refills tabList in
 * display order. Screens then look tabs up by display name, test names with the is* helpers and
 * map names to list positions. The static names stay null until init has run.
 */
package com.jalnelix.android.wdb.search;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.search.fragment.searchproduct.SearchCircleFragment;
import com.jalnelix.android.wdb.search.fragment.searchproduct.SearchProductFragment;
import com.jalnelix.android.wdb.search.fragment.searchproduct.SearchSayingFragment;
import com.jalnelix.android.wdb.search.fragment.searchproduct.SearchShopFragment;
import com.jalnelix.android.wdb.search.fragment.searchproduct.SearchUserFragment;
import com.jalnelix.android.wdb.search.fragment.searchproduct.SearchWholeFragment;
import com.jalnelix.android.wdb.search.model.TabBean;
import com.qualator.configcenter.ConfigCenter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchTabConfig {

    private static SearchTabConfig mInstance;

    public static String PRODUCT_TAB;
    public static String SAYING_TAB ;
    public static String SHOP_TAB ;
    public static String CREDIT_TAB  ;
    public static String USER_TAB ;
    public static String CIRCLE_TAB;
    public static String WHOLE_TAB;
    /**
     * Keyed by localized tab name; insertion order is the order the tabs are shown, which
     * getPosition and getTabNameList rely on.
     */
    LinkedHashMap<String,TabBean> tabList=new LinkedHashMap<>();
    private boolean showNewestTab=false;
    private boolean showPriceFilter=true;
    private boolean newTabOrder=true;

    private SearchTabConfig(){
        init(AppUtil.getAppContext());
    }

    /**
     * Synchronized so that concurrent first calls create and initialise only one instance.
     */
    public synchronized static SearchTabConfig getInstance(){
        if(mInstance==null)
            mInstance=new SearchTabConfig();
        return mInstance;
    }


    /**
     * The context argument only supplies string resources; both config reads use the app context
     * from AppUtil.
     */
    public void init(Context context) {
        Boolean config = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "ContentSearchSwitch", Boolean.class);
        JSONObject jsonObject = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), "SearchConfig", JSONObject.class);
        if (jsonObject != null) {
            showNewestTab=jsonObject.getBooleanValue("onShelfTimeShow");
            Boolean newTabOrder = jsonObject.getBoolean("newTabOrder");
            // The local shadows the field; a missing key resets the field to true rather than
            // keeping its earlier value.
            if (newTabOrder==null){
                this.newTabOrder=true;
            }else {
                this.newTabOrder=newTabOrder;
            }
        }
        if (jsonObject!=null){
            // getBoolean returns a Boolean, so a missing key unboxes null and throws; the catch
            // then leaves the earlier value, true on the first run.
            try {
                showPriceFilter = jsonObject.getBoolean("showPriceFilter");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Clearing lets init run again without stale or duplicate tabs.
        tabList.clear();

        PRODUCT_TAB = context.getResources().getString(R.string.wdb_search_tab_product);
        SAYING_TAB = context.getResources().getString(R.string.wdb_search_tab_saying);
        SHOP_TAB = context.getResources().getString(R.string.wdb_search_tab_shop);
        CREDIT_TAB = context.getResources().getString(R.string.wdb_search_tab_credit);
        USER_TAB = context.getResources().getString(R.string.wdb_search_tab_author);
        CIRCLE_TAB = context.getResources().getString(R.string.wdb_search_tab_circle);
        WHOLE_TAB = context.getResources().getString(R.string.wdb_search_tab_whole);

        // Both conditions true gives the order whole, product, shop, user, circle, and the content
        // tab is then never added.
        boolean newTab = newTabOrder && UserGroupManager.Manager.INSTANCE.loadHotPageHitLab();

        if (newTab) {
            tabList.put(WHOLE_TAB, new TabBean(WHOLE_TAB, "全部", SearchWholeFragment.class));
        }
        tabList.put(PRODUCT_TAB, new TabBean(PRODUCT_TAB, "商品", SearchProductFragment.class));
        tabList.put(SHOP_TAB, new TabBean(SHOP_TAB, "店铺", SearchShopFragment.class));
        // A null switch counts as off; with the old order and the switch on, the order is product,
        // shop, content, user, circle.
        if (!newTab && config != null && config) {
            tabList.put(SAYING_TAB, new TabBean(SAYING_TAB, "内容", SearchSayingFragment.class));
        }

        tabList.put(USER_TAB, new TabBean(USER_TAB, "用户", SearchUserFragment.class));
        tabList.put(CIRCLE_TAB, new TabBean(CIRCLE_TAB, "圈子", SearchCircleFragment.class));
    }

    public boolean showNewestTab() {
        return showNewestTab;
    }

    public boolean showPriceFilter() {
        return showPriceFilter;
    }

    /**
     * Null and empty names return null without a lookup; unknown names also return null.
     */
    public TabBean getTabBean(String tabName) {
        if(TextUtils.isEmpty(tabName))
            return null;
        return tabList.get(tabName);
    }

    /**
     * Returns the live map, so changes made by callers alter the singleton's tabs.
     */
    public LinkedHashMap<String, TabBean> getTabList() {
        return tabList;
    }

    /**
     * A copy of the names in display order, detached from later init calls.
     */
    public List<String>  getTabNameList(){
        return new ArrayList<String>(tabList.keySet());
    }

    /**
     * Reaching this through an instance means init has run and the name is set; a null argument
     * gives false.
     */
    public boolean isShop(String tabName) {
        return SHOP_TAB.equals(tabName);
    }

    public boolean isGood(String tabName) {
        return PRODUCT_TAB.equals(tabName);
    }

    public boolean isSaying(String tabName) {
        return SAYING_TAB.equals(tabName);
    }

    public boolean isUser(String tabName) {
        return USER_TAB.equals(tabName);
    }

    public boolean isCircle(String tabName) {
        return CIRCLE_TAB.equals(tabName);
    }

    public boolean isWhole(String tabName) {
        return WHOLE_TAB.equals(tabName);
    }

    /**
     * Unknown names fall back to the first tab: with tabs product, shop, user, circle, "user"
     * gives 2 and an absent name gives 0.
     */
    public int getPosition(String tabName){
        int index=new ArrayList<String>(tabList.keySet()).indexOf(tabName);
        return index<0?0:index;
    }

    /**
     * Unlike getPosition, this tells an absent name apart from the first tab.
     */
    public boolean hasTab(String tabName) {
        int index=new ArrayList<String>(tabList.keySet()).indexOf(tabName);
        return index>=0;
    }
}
