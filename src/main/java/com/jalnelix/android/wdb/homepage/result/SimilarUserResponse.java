package com.jalnelix.android.wdb.homepage.result;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SimilarUserResponse implements Serializable {
    public List<SimilarUser> userList;

    public static class SimilarUser implements Serializable {
        public boolean collected;
        public String userName;
        public String userHead;
        public String userId;
        public String userTalent;
        public String userMark;
        public String userIntroduction;
    }
}
