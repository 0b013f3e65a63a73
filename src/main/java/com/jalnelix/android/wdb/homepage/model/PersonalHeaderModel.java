package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PersonalHeaderModel extends HomeBaseFeedBean implements Serializable {
    public PersonalHeaderBean feed;

    public static class HeadTabBean implements Serializable {
        public String title;
    }

    public static class PersonalHeaderBean implements Serializable {
        public boolean hostStat;
        public boolean isSpecialCollected;
        public String shopName;
        public String shopId;
        public String finalLogoStr;
        public String shareUrl;
        public String finalNameStr;
        public String shopFrontCover;
        public String creatorTalent;
        public String shopNote;
        public long shopFavorCount;
        public long myFavorCount;
        public long favorNum;
        public boolean shopFavorListShow;
        public boolean myFavorListShow;
        public String imUrl;
        public String liveUrl;
        public String shopFeaturesLogo;
        public String shopLocation;
        public boolean shopNoteBlank;

        public String getFinalLogoStr() {
            return finalLogoStr;
        }

        public String getFinalNameStr() {
            return finalNameStr;
        }
    }
}
