package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SudokuBaseItem implements Serializable {
    public int frontType;
    public SudokuParam sudokuParam;
    public SudokuBaseBean feed;

    public static class SudokuBaseBean implements Serializable {
        public int line;
        public int weight;
        public int height;
        public String itemImg;
        public String title;
        public String titleColor;
        public String subTitleColor;
        public String subTitle;
        public String subTitleBgColor;
        public String maskImg;
        public String targetUrl;
        public String titleImg;
        public List<SudokuBaseItem.SudokuItemPic> itemImgList;
        public boolean isHead;
    }

    public static class SudokuItemPic implements Serializable {
        public int position;
        public String imgUrl;
        public long itemPrice;
    }
}
