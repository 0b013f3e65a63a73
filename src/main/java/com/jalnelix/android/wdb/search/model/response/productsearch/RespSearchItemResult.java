package com.jalnelix.android.wdb.search.model.response.productsearch;

import com.jalnelix.android.wdb.search.model.StarTopicActivityCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the goods search (search.item): the rows of the list and what the page shows above
 * them (filters, correction words, a topic or star header, a shop or word card, the red packet
 * hint).
 */
public class RespSearchItemResult implements Serializable {
    public ArrayList<SearchItem> viewContainer;
    public List<SearchItem> recommend4us;
    public List<String> correctionWords;
    public FilterOption filterOption;
    public List<QueryFilterOption.Option> filterShortcutBar;
    public SearchFilterOptions searchFilterOptions;
    public SearchText searchText;
    public RemindInfo remindInfo;
    public String questionnaireUrl;
    public String onShelfTime;
    public boolean showOnShelfTimeOrder;
    public int viewMode;
    public ThemeData topicBackGroundView;
    public List<SearchItem> topicViews;
    public StarView starView;
    public StarTopicActivityCard starTopicActivityView;
    public ClubGuideDo fansDollClubGuideView;
    public BrandProtectionView brandProtectionView;
    public ShopWordAreaView shopWordAreaView;
    public SearchWaKeyWordDO waWordAreaView;
    /** Other keywords to try, shown under a short result list. */
    public List<String> guideWords;
    public String guideType;

    public SearchFilterOptions getSearchFilterOptions() {
        return searchFilterOptions;
    }

    /** Colours and picture of a topic page: the header background and the tab colours. */
    public static class ThemeData implements Serializable {
        public String bannerUrl;
        public String mainStartBgColor;
        public String mainEndBgColor;
        public String tabSelectedColor;
        public String tabUnselectedColor;
    }

    /** The word the search engine took as the core of the keyword. */
    public static class SearchText implements Serializable {
        public String coreWord;
    }

    /** Choices of the filter panel: brands, services, features, tags and price ranges. */
    public static class SearchFilterOptions implements Serializable {
        public ArrayList<KeyValue> brands;
        public ArrayList<KeyValue> wdServices;
        public ArrayList<KeyValue> featureServices;
        public ArrayList<KeyValue> filterTags;
        public List<KeyValue> intelPrices;

        public ArrayList<KeyValue> getBrands() {
            return brands;
        }

        public ArrayList<KeyValue> getWdServices() {
            return wdServices;
        }

        public List<KeyValue> getIntelPrices() {
            return intelPrices;
        }
    }

    /** A star's header: who the star is and the topic banners shown with it. */
    public static class StarView implements Serializable {
        public String name;
        public String headUrl;
        public String desc;
        public String jumpUrl;
        public List<SearchItem> topicBanner;
    }

    /** The brand's official shop put above the results. */
    public static class BrandProtectionView implements Serializable {
        public String shopId;
        public String shopName;
        public String shopLogo;
        public String title;
        public String jumpUrl;
    }
}
