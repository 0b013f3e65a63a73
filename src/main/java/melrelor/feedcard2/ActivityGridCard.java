/*
 * Defines a grid card of venue items: its layout, its view holder, parsing of feed JSON into a
 * DoubleElevenModel, and tracking parameters built from the items. parseFeed deserializes the JSON
 * and then passes the model through computeLineWeights. computeLineWeights groups consecutive
 * items by their line value and, for each row, stores the greatest common divisor of the weights,
 * the weight sum divided by that divisor, and the item count on feed.lineWeight, feed.lineCommon
 * and feed.lineNum. It calls findCommonDivisor once per row. buildParams reads feed.data directly
 * and does not use those computed maps.
 */
package melrelor.feedcard2;

import android.text.TextUtils;
import android.view.View;

import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.DoubleElevenModel;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.android.wdb.homepage.model.HomeBaseFeedBean;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.homepage.util.CardDataModel;
import com.jalnelix.android.wdb.homepage.util.JsonUtil2;
import com.jalnelix.android.wdb.homepage.util.TrackUtil;
import com.jalnelix.android.wdb.homepage.viewholder.ActivityGridViewHolder;
import com.jalnelix.android.wdb.homepage.viewholder.CardViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityGridCard extends CardDataModel {

    @Override
    public int getLayoutId() {
        return R.layout.wdb_homepage_activity_grid;
    }

    @Override
    public CardViewHolder createViewHolder(View itemView, HomeAdapterData homeAdapterData) {
        return new ActivityGridViewHolder(itemView);
    }

    @Override
    public HomeBaseFeedBean parseFeed(String feedJson) {
        DoubleElevenModel model = JsonUtil2.fromJson(feedJson, DoubleElevenModel.class);
        // The per-line maps are computed right after parsing, so the model leaves parseFeed with
        // lineWeight, lineCommon and lineNum filled whenever the computation succeeds.
        model = computeLineWeights(model);
        return model;
    }

    @Override
    public NullMap<String, String> buildParams(HomeBaseFeedBean model) {
        NullMap<String, String> nullMap = new NullMap<>();
        DoubleElevenModel doubleElevenModel = (DoubleElevenModel) model;
        // With no model, feed or data list, nothing is tracked and the map comes back empty.
        if (doubleElevenModel != null && doubleElevenModel.feed != null && doubleElevenModel.feed.data != null) {
            nullMap.put("headUrl", doubleElevenModel.feed.targetUrl);
            List<String> targetUrlList = new ArrayList<>();
            List<String> titleList = new ArrayList<>();
            Iterator<DoubleElevenModel.HomeVenueItem> iterator = doubleElevenModel.feed.data.iterator();
            while (iterator.hasNext()) {
                DoubleElevenModel.HomeVenueItem next = iterator.next();
                // Null items are skipped, so they add neither a URL nor a title slot, and both
                // lists keep one entry per non-null item in the same order.
                if (next == null) {
                    continue;
                }
                targetUrlList.add(next.forwardUrl);
                // An empty or null name still adds "" so each title stays at the same index as its
                // URL.
                if (!TextUtils.isEmpty(next.name)) {
                    titleList.add(next.name);
                } else {
                    titleList.add("");
                }
            }
            nullMap.put("actionName", "rs_banner");
            // URLs are joined with "~", while titles use TrackUtil's default separator.
            nullMap.put("url", TrackUtil.joinNonEmpty(targetUrlList, "~"));
            nullMap.put("title", TrackUtil.joinWithDefaultSeparator(titleList));
        }
        return nullMap;
    }

    private DoubleElevenModel computeLineWeights(DoubleElevenModel doubleElevenModel) {

        Map<Integer, Integer> weightRadioHashMap = new HashMap<>();//记录每一行的weight简化比值
        Map<Integer, Integer> lineWeightCommonMap = new HashMap<>();//记录每一行最大公约数
        List<Integer> lineNum = new ArrayList<>();// 记录每一行item的个数
        List<Integer> commonDivisorList = new ArrayList<>();//记录当前行的weight，用于求最大公约数
        try {
            // Null or empty input is returned unchanged, with no line maps set.
            if (doubleElevenModel == null || doubleElevenModel.feed == null || doubleElevenModel.feed.data == null || doubleElevenModel.feed.data.isEmpty()) {
                return doubleElevenModel;
            }
            // Nulls are filtered out first, so item 0 is a real item whose line seeds the first
            // row, and null entries neither count nor add weight.
            List<DoubleElevenModel.HomeVenueItem> items = new ArrayList<>();
            for (DoubleElevenModel.HomeVenueItem entry : doubleElevenModel.feed.data) {
                if (entry != null) {
                    items.add(entry);
                }
            }
            // If every entry was null there is no row to seed, so the model comes back without
            // line maps.
            if (items.isEmpty()) {
                return doubleElevenModel;
            }
            int currentLineNum = items.get(0).line;//当前行数
            int currentWeightSum = 0;//记录当前行的weightSum
            int currentLineWidgetNum = 0;//记录当前行的item个数

            for (int p = 0; p < items.size(); p++) {
                DoubleElevenModel.HomeVenueItem item = items.get(p);
                // Same line as the current row: the weight goes into the running sum and the
                // divisor list, and the count grows.
                if (currentLineNum == item.line) {
                    currentWeightSum += item.weight;
                    commonDivisorList.add(item.weight);
                    currentLineWidgetNum += 1;
                } else {
                    // A different line value closes the previous row. Its divisor and reduced sum
                    // are stored under the old line number before the running state is reset to
                    // this item.
                    int greatestCommonDivisor = findCommonDivisor(commonDivisorList);
                    lineWeightCommonMap.put(currentLineNum, greatestCommonDivisor);
                    // The list is cleared and then seeded with this item's weight, so the next
                    // row's divisor starts from it.
                    commonDivisorList.clear();//重置列表
                    commonDivisorList.add(item.weight);
                    // findCommonDivisor returns 1 or a value that divides every weight in the row,
                    // so it divides their sum and this integer division loses nothing.
                    int currentRatio = (int) (currentWeightSum / greatestCommonDivisor);
                    weightRadioHashMap.put(currentLineNum, currentRatio);

                    lineNum.add(currentLineWidgetNum);//记录上一行item个数
                    currentWeightSum = item.weight;//开启新一行的weightSum计算
                    currentLineNum = item.line;
                    currentLineWidgetNum = 1;
                }
                //最后一行结果计算
                if (p == items.size() - 1) {
                    // On the last item the current row is closed here too. The branch above has
                    // already added the item or started its row, so a one-item list still yields
                    // one entry in each map.
                    int greatestCommonDivisor = findCommonDivisor(commonDivisorList);
                    lineWeightCommonMap.put(currentLineNum, greatestCommonDivisor);
                    int currentRatio = (int) (currentWeightSum / greatestCommonDivisor);
                    weightRadioHashMap.put(currentLineNum, currentRatio);
                    lineNum.add(currentLineWidgetNum);//记录最后一行item个数
                }
            }

            // These fields are assigned only after the whole walk. If anything throws earlier, the
            // catch leaves the model's line fields as they were.
            doubleElevenModel.feed.lineWeight = weightRadioHashMap;
            doubleElevenModel.feed.lineCommon = lineWeightCommonMap;
            doubleElevenModel.feed.lineNum = lineNum;
        } catch (Exception e) {
        }
        return doubleElevenModel;
    }

    /**
     * Finds, by trial, the largest i from 2 up to the smallest weight that divides every weight.
     * It returns 1 at once when any weight equals 1, and also when no such i exists. Example: for
     * [6, 9] the minimum is 6; i=3 divides both and i=6 fails on 9, so 3 is returned. The list
     * must be non-empty, because get(0) seeds the minimum.
     */
    public int findCommonDivisor(List<Integer> nums) {
        int divisor = 1;
        int min = nums.get(0);
        for (int weight : nums) {
            if (weight == 1) {
                return weight;
            }
            if (weight < min) {
                min = weight;
            }
        }
        // divisor changes only when the inner loop reaches the last index without a break, meaning
        // i divides all weights; since i rises, the last value stored is the greatest.
        for (int i = 2; i <= min; i++) {
            for (int j = 0; j < nums.size(); j++) {
                if (nums.get(j) % i == 0) {
                    if (j == nums.size() - 1) {
                        divisor = i;
                    }
                } else {
                    break;
                }
            }
        }
        return divisor;
    }

    @Override
    public String getCardType() {
        return "head_activity";
    }
}
