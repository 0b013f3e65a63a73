package com.jalnelix.android.wdb.footprint.bean.guessyoulike;

import java.io.Serializable;
import java.util.List;

/** One page of "guess you like" under the goods footprints; lastPage ends the paging. */
public class RecommendRespV2 implements Serializable {
    public List<RecommendItemTitle> items;
    public boolean lastPage;
}
