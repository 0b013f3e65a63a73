package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SudokuParam implements Serializable {
    public int screenWidth;
    public String pageIndex;
    public String utId;
    public boolean withOutMargin;
    public boolean hasPadding;
    public Map<Integer, Integer> lineWeight;
    public Map<Integer, Integer> lineCommon;
    public List<Integer> lineNum;
}
