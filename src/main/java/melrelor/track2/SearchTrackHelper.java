/*
 * Sends exposure events through WDUT and builds joined strings for tracking parameters. The
 * commitExposure overloads fill in the page "SS_results" and an empty arg1, and all of them end in
 * the four-argument form. The join helpers turn lists into one string with a separator.
 */
package melrelor.track2;

import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;

import java.util.HashMap;
import java.util.List;

public class SearchTrackHelper {

    public static void commitExposure(int eventId, HashMap<String, String> args) {
        commitExposure(eventId, args, "SS_results");
    }

    public static void commitExposure(int eventId, HashMap<String, String> args,String page) {
        commitExposure(eventId, args, page,"");
    }

    public static void commitExposure(int eventId, HashMap<String, String> args,String page,String arg1) {
        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder()
                .setEventId(eventId)
                .setPage(page);

        // Null or empty args and arg1 are left off the builder rather than sent blank.
        if (args != null && !args.isEmpty()) {
            builder.setArgs(args);
        }
        if (!TextUtils.isEmpty(arg1)) {
            builder.setArg1(arg1);
        }
        if (BPluginDebugUtil.isDebug()) {
            Log.i("exposure", String.valueOf(args));
        }
        WDUT.commitEvent(builder);
    }


    /**
     * 组装商品的图片Id，中间用～连接
     */
    public static String joinPictureIds(List<SearchItemDO> list) {
        StringBuilder sb = new StringBuilder();
        if(list != null && !list.isEmpty()) {
            for(int i=0,size=list.size();i<size;i++) {
                SearchItemDO itemDO = list.get(i);
                // The separator goes before every item but the first, even when that item's id is
                // empty, so [a, empty, b] gives "a~~b".
                if(i != 0) {
                    //分隔符
                    sb.append("~");
                }
                //图片ID可能为空
                if (!TextUtils.isEmpty(itemDO.pictureId)){
                    sb.append(itemDO.pictureId);
                }
            }
        }
        // Three items with no ids produce exactly "~~", which is returned as an empty string.
        if("~~".equals(sb.toString())) {
            return "";
        }
        return sb.toString();
    }

    /**
     * 拼接字符串的链表，用自定义字符连接
     * @param linktable linktable
     * @return String
     */
    public static String joinWithSeparator(List<String> linktable, String separator) {
        StringBuilder sb = new StringBuilder();
        String reuslt = "";
        if (linktable != null && !linktable.isEmpty()) {
            boolean allEmpty = true;
            // A null or empty separator falls back to the underscore default.
            if(TextUtils.isEmpty(separator)) {
                separator = SEPARATOR;
            }
            for (String s : linktable) {
                if (!TextUtils.isEmpty(s)) {
                    allEmpty = false;
                }
                // When other entries are non-empty, a null entry is appended by StringBuilder as
                // the text "null".
                sb.append(s);
                sb.append(separator);
            }
            // If every entry is null or empty, the result stays "". Otherwise ["a", "", "b"] with
            // "-" builds "a--b-" and is cut to "a--b".
            if (!allEmpty) {
                // This drops the trailing separator, whatever its length.
                sb.setLength(sb.length() - separator.length());
                reuslt = sb.toString();
            }
        }
        return reuslt;
    }

    /**
     * 拼接字符串的链表，用下划线连接
     */
    public static String joinWithDefaultSeparator(List<String> linktable) {
        return joinWithSeparator(linktable, SEPARATOR);
    }

    private static String SEPARATOR = "_";

    /**
     * Keys and event ids for push tracking.
     */
    public static class PushConstants2 {

        public static final String PUSH_TYPE_KEY = "pushType";//ut事件中type字段

        public static final int PUSH_EVENT_ID = 2201;
        public static final int PUSH_EVENT_ID_ALT = 2200;

    }


}
