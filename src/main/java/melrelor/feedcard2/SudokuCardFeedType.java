/*
 * Describes a grid card tagged "head_activity" whose cells are laid out in numbered lines by
 * weight. parseFeed parses JSON into SudokuCardModel and then calls arrangeLines. arrangeLines
 * moves a leading head cell into headerData and, for each line, stores the weight total reduced by
 * the line's common divisor, the divisor itself and the cell count on the feed. buildParams reads
 * the header URL and each cell's URL and title into a string map.
 */
package melrelor.feedcard2;

import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.homepage.model.SudokuBaseItem;
import com.jalnelix.android.wdb.homepage.model.SudokuCardModel;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.SudokuViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SudokuCardFeedType extends CardDataModel {

    public static  final int SPAN_LARGE = 11;
    public static  final int SPAN_SMALL = 7;
    public static  final int SPAN_XLARGE = 12;

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_suduko_card;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData data) {
        return new SudokuViewHolder(itemView);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String data) {
        //头部处理
        return arrangeLines(JsonUtil2.fromJson(data, SudokuCardModel.class));
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean bean) {
        NullMap<String, String> params = new NullMap<>();
        SudokuCardModel model = (SudokuCardModel)bean;
        if(model == null || model.feed == null || model.feed.data == null){
            return params;
        }

        if(model.feed.headerData != null && model.feed.headerData.feed != null) {
            params.put("headUrl", model.feed.headerData.feed.targetUrl);
        }
        List<String> url = new ArrayList<String>();
        List<String> title = new ArrayList<String>();
        for(int i = 0; i < model.feed.data.size(); i++){
            SudokuBaseItem item = model.feed.data.get(i);
            if(item == null || item.feed == null){
                continue;
            }
            url.add(item.feed.targetUrl);
            if(!TextUtils.isEmpty(item.feed.title)){
                title.add(item.feed.title);
            }else{
                title.add("");
            }
        }
        params.put("actionName","rs_banner");
        params.put("url", TrackUtil.joinNonEmpty(url, "~"));
        params.put("title", TrackUtil.joinWithDefaultSeparator(title));

        return params;
    }

    // 统计行数和行宽度
    private SudokuCardModel arrangeLines(SudokuCardModel model) {
        Map<Integer, Integer> lineWeightMap = new HashMap<Integer,Integer>();
        Map<Integer, Integer> lineCommonMap = new HashMap<Integer,Integer>();
        List<Integer> lineNumList = new ArrayList<Integer>();

        List<Integer> sameLineWeight = new ArrayList<Integer>();
        if(model == null || model.feed == null || model.feed.data == null || model.feed.data.isEmpty()){
            return model;
        }
        // The first cell and its feed must be non-null here, since this check sits outside the try
        // block below.
        if(model.feed.data.get(0).feed.isHead){//有banner信息
            model.feed.headerData = model.feed.data.get(0);
            // stripHeader removes the head cell, so the line statistics count only grid cells. If
            // the head was the only cell, data.get(0) below throws and the catch leaves the
            // statistics unset.
            model.feed.data = stripHeader(model.feed.data);
        }
        try {
            // Cells must arrive grouped by line number, because a new group starts whenever line
            // changes. A line number that reappears later overwrites its earlier map entries.
            int line = model.feed.data.get(0).feed.line;
            int weight = 0;
            int lineNum = 0;
            for (int i = 0; i < model.feed.data.size(); i++) {
                SudokuBaseItem.SudokuBaseBean cell = model.feed.data.get(i).feed;
                if (line == cell.line) {
                    weight += cell.weight;//当前行总宽度
                    sameLineWeight.add(cell.weight);
                    lineNum++;
                } else {
                    int common = findCommonDivisor(sameLineWeight);
                    lineCommonMap.put(line,common);
                    sameLineWeight.clear();
                    sameLineWeight.add(cell.weight);

                    lineWeightMap.put(line, weight/common);//行总宽度为格信息
                    lineNumList.add(lineNum);

                    line = cell.line;
                    weight = cell.weight;
                    lineNum = 1;
                }

                // This runs after the branch above in the same pass, so the last cell is already
                // counted when its line is closed. A list with a single cell closes its only line
                // here.
                if (i == model.feed.data.size() - 1) {
                    //最后一格单独统计
                    int common = findCommonDivisor(sameLineWeight);
                    lineCommonMap.put(line,common);
                    lineWeightMap.put(line, weight/common);
                    lineNumList.add(lineNum);
                }
            }

            //保存统计对象
            model.feed.lineWeight = lineWeightMap;
            // These assignments run only if the loop finishes. Any exception inside the try, such
            // as a null cell feed, is swallowed and leaves lineWeight, lineCommon and lineNum as
            // they were. The header split done above still stands.
            model.feed.lineCommon = lineCommonMap;
            model.feed.lineNum = lineNumList;
        }catch(Exception e){}

        return model;
    }

    /**
     * Copies every element after index 0 into a new list and leaves the input unchanged. An input
     * of one element gives an empty list.
     */
    private List<SudokuBaseItem> stripHeader(List<SudokuBaseItem> data){
        List<SudokuBaseItem> model = new ArrayList<SudokuBaseItem>();
        for (int i = 1; i < data.size(); i++) {
            model.add(data.get(i));
        }

        return model;
    }

    /**
     * Returns 1 as soon as any weight is 1. Otherwise it tries each i from 2 up to and including
     * the smallest weight and keeps the largest i dividing every weight. For weights 6 and 9 the
     * smallest is 6, and 3 divides both, so the result is 3. The list must be non-empty;
     * arrangeLines always passes at least one weight.
     */
    public int findCommonDivisor(List<Integer> sameLineWeight){
        int result = sameLineWeight.get(0);
        int tempResult = 1;
        for(int m : sameLineWeight){
            if(m == 1){
                result = m;
                return result;
            }
            if(m < result){
                result = m;
            }
        }

        for (int i = 2; i <= result; i++) {
            for (int j = 0; j < sameLineWeight.size(); j++) {
                if (sameLineWeight.get(j) % i != 0) {
                    break;
                }else if(sameLineWeight.get(j) % i == 0 && j == (sameLineWeight.size() - 1)){
                    tempResult = i;
                }
            }
        }
        // With no divisor above 1, as for weights 4 and 7, tempResult stays 1.
        return tempResult;
    }

    @Override
    public String getCardType() {
        return "head_activity";
    }
}
