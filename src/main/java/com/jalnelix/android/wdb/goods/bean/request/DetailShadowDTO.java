package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Answer of search.itemDetailShadowWord: the shading word of the detail page's search box, the
 * word shown (keyword when null), whether the box shows (1), and the material it came from.
 */
public class DetailShadowDTO implements Serializable {
    private String keyword;
    private String showKeyword;
    private int showSearchBoxFlag;
    private boolean needShowKeywordInNext;
    private String jumpUrl;
    private String materialKey;
    private long materialId;

    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
    public String getShowKeyword() { return showKeyword; }
    public void setShowKeyword(String showKeyword) { this.showKeyword = showKeyword; }
    public int getShowSearchBoxFlag() { return showSearchBoxFlag; }
    public void setShowSearchBoxFlag(int showSearchBoxFlag) { this.showSearchBoxFlag = showSearchBoxFlag; }
    public boolean isNeedShowKeywordInNext() { return needShowKeywordInNext; }
    public void setNeedShowKeywordInNext(boolean needShowKeywordInNext) { this.needShowKeywordInNext = needShowKeywordInNext; }
    public String getJumpUrl() { return jumpUrl; }
    public void setJumpUrl(String jumpUrl) { this.jumpUrl = jumpUrl; }
    public String getMaterialKey() { return materialKey; }
    public void setMaterialKey(String materialKey) { this.materialKey = materialKey; }
    public long getMaterialId() { return materialId; }
    public void setMaterialId(long materialId) { this.materialId = materialId; }
}
