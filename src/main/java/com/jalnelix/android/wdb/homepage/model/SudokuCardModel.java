package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SudokuCardModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class FeedBean implements Serializable {
        public boolean withOutMargin;
        public String bgImg;
        public List<SudokuBaseItem> data;
        public SudokuBaseItem headerData;
        public Map<Integer, Integer> lineWeight;
        public Map<Integer, Integer> lineCommon;
        public List<Integer> lineNum;
    }
}
