/*
 * Fills a caller's map with fields of a search item or collect-card item and commits it as a click
 * event through WDUT. The map is written into directly, so it must be non-null and modifiable, and
 * it keeps the added entries after the call.
 */
package melrelor.track2;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchStarAdGoodBean;
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper;

import java.util.Map;

public class SearchTrackUtil {

    //点击event
    public static void trackItemClick(Map<String, String> args, SearchItemDO searchItem, int type) {
        args.put("itemId", searchItem.itemId);
        args.put("shopId", searchItem.shopId);
        args.put("qualityTag", SearchTrackingHelper.hasSeventyTypeTag(searchItem));
        args.put("experienceTag", searchItem.jumpUrlType + "");
        // Type 0 leaves the key out, 1 sends "1", and any other value sends "2", so type 5 also
        // reports "2".
        if (type != 0) {
            args.put("type", type == 1 ? "1" : "2");
        }
        if (!TextUtils.isEmpty(searchItem.adsk)) {
            args.put("adsk", searchItem.adsk);
        }
        if (!TextUtils.isEmpty(searchItem.getSpoor())) {
            args.put("spoor", searchItem.getSpoor());
        }

        // Top items also carry material fields, and materialId is converted with String.valueOf.
        if (searchItem.topItem) {
            args.put("actionName", "rs_search");
            args.put("materialKey", searchItem.materialKey);
            args.put("materialId", String.valueOf(searchItem.materialId));
        }

        WDUT.commitClickEvent("SS_results_item_item", args);
    }

    public static void trackItemClick(Map<String, String> args, SearchItemDO searchItem) {
        trackItemClick(args, searchItem, 0);
    }

    //专辑卡片
    public static void trackCollectCardClick(Map<String, String> args, SearchStarAdGoodBean itemBean, int type) {
        args.put("itemId", itemBean.itemId);
        args.put("qualityTag", SearchTrackingHelper.hasSeventyTypeTagInList(itemBean.tagList));

        // Uses the same type mapping as item clicks: 0 is omitted, 1 gives "1", and anything else
        // gives "2".
        if (type != 0) {
            args.put("type", type == 1 ? "1" : "2");
        }

        if (!TextUtils.isEmpty(itemBean.adsk)) {
            args.put("adsk", itemBean.adsk);
        }
        if (!TextUtils.isEmpty(itemBean.spoor)) {
            args.put("spoor", itemBean.spoor);
        }

        WDUT.commitClickEvent("itemCollectCard", args);
    }

}
