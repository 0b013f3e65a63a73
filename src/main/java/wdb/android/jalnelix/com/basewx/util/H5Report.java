/*
 * Reports a click event that a web page stored in its cookies. When the page URL carries a
 * spider_token query parameter, report reads the cookies for that URL and picks the cookie named
 * after the token. It URL-decodes that cookie's JSON and adds fixed type fields, then sends the
 * result twice through EventReporter: once with metadata built from other cookies, and once as
 * event 2101 with the page name. parseCookies turns the raw cookie string into the name-to-value
 * map that report reads from. If any piece is missing, the run ends silently.
 */
package wdb.android.jalnelix.com.basewx.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.fenvolin.Globals;
import com.fenvolin.lib.statistics.KDEntity;
import com.fenvolin.lib.statistics.KDEntityHelper;
import com.qualator.lib.webview.cookie.WDCookieManager;

import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class H5Report implements Runnable {

    private final String referrer;
    private final String documentUrl;
    private final String pageName;


    public H5Report(String referrer, String documentUrl, String pageName) {
        this.referrer = referrer;
        this.documentUrl = documentUrl;
        this.pageName = pageName;
    }

    @Override
    public void run() {
        report();
    }

    /**
     * Every failure, such as bad JSON or a decode error, is caught and printed, so the thread
     * running this never sees an exception.
     */
    private void report() {
        try {
            Uri uri = Uri.parse(documentUrl);
            String scriptToken = uri.getQueryParameter("spider_token");
            // Pages without a spider_token parameter are never reported.
            if (TextUtils.isEmpty(scriptToken)) {
                return;
            }
            String cookie = WDCookieManager.getInstance().getCookiesDecode(documentUrl);
            HashMap<String, String> cookieMap = parseCookies(cookie);
            if (cookieMap == null || cookieMap.isEmpty()) {
                return;
            }
            String cookieValue = cookieMap.get("__spider__token_" + scriptToken);
            if (TextUtils.isEmpty(cookieValue)) {
                return;
            }
            // Replacing every "prev" with "cur" before decoding turns a key such as
            // prev_action_name into cur_action_name, which the second event reads below. The
            // replacement also applies inside values.
            String jsonString = URLDecoder.decode(cookieValue.replaceAll("prev", "cur"), "utf-8");
            // The device cuid, when present, takes precedence over the visitor id cookie.
            String vid = TextUtils.isEmpty(cookieMap.get("__spider__visitorid")) ? "" : cookieMap.get("__spider__visitorid");
            KDEntity kdEntity = KDEntityHelper.getKDEntity(Globals.getApplication());
            if (kdEntity != null && !TextUtils.isEmpty(kdEntity.cuid)) {
                vid = kdEntity.cuid;
            }


            CollectRequest collectRequest = null;

            JSONObject meta = new JSONObject();
            meta.put("document_url", documentUrl);
            meta.put("document_ref", referrer);
            meta.put("visitor_id", vid);
            meta.put("session_id", TextUtils.isEmpty(cookieMap.get("__spider__sessionid")) ? "" : cookieMap.get("__spider__sessionid"));
            meta.put("visit_id", "");
            meta.put("buyer_id", TextUtils.isEmpty(cookieMap.get("WD_b_id")) ? "" : cookieMap.get("WD_b_id"));
            meta.put("seller_id", TextUtils.isEmpty(cookieMap.get("WD_s_id")) ? "" : cookieMap.get("WD_s_id"));
            meta.put("spma", "native");
            meta.put("spmb", "maijiaban");
            meta.put("biz_version", "0.0.0");

            JSONArray data = new JSONArray();
            HashMap<String, Object> elementsLinkedMap = JSON.parseObject(jsonString, new TypeReference<HashMap<String, Object>>() {
            });
            // The decoded cookie fields are kept, and the four fields put below overwrite any with
            // the same names.
            JSONObject jsonObject = new JSONObject(elementsLinkedMap);
            jsonObject.put("type", "spider");
            jsonObject.put("subtype", "click");
            jsonObject.put("uuid", "");
            jsonObject.put("report_time", String.valueOf(System.currentTimeMillis()));
            data.add(jsonObject);

            collectRequest = new CollectRequest();
            collectRequest.meta = meta;
            collectRequest.data = data;

            // The metadata and the single event record are sent together here.
            EventReporter.send(meta, data);

            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("eventId", 2101);
            eventData.put("arg1", jsonObject.get("cur_action_name"));
            eventData.put("args", jsonObject.get("cur_action_args"));
            eventData.put("pageName", pageName);
            EventReporter.send(eventData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty cookie string; otherwise returns a map that may be empty. Entries
     * are split on ';' and trimmed, and any URL-encoded "%3B" is turned back into ';' so a value
     * can hold one. When a name repeats, the later entry overwrites the earlier one.
     */
    private HashMap<String, String> parseCookies(String cookie) {
        HashMap<String, String> map = null;
        if (!TextUtils.isEmpty(cookie)) {
            String[] arraysMain = cookie.split(";");
            String[] arrays = arraysMain;
            int length = arrays.length;
            String target = "";
            try {
                target = URLEncoder.encode(";", "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (int i = 0; i < length; i++) {
                arrays[i] = arrays[i].trim();
                if (!TextUtils.isEmpty(arrays[i]) && !TextUtils.isEmpty(target)) {
                    if (arrays[i].contains(target)) {
                        arrays[i] = arrays[i].replace(target, ";");
                    }
                }
            }
            map = new HashMap<>();
            for (int i = 0; i < length; i++) {
                if (!TextUtils.isEmpty(arrays[i]) && arrays[i].contains("=")) {
                    // The -1 limit keeps a trailing empty value, so "a=" maps a to "". For
                    // "a=b=c", only "b" is stored.
                    String[] otherarr = arrays[i].split("=", -1);
                    map.put(otherarr[0], otherarr[1]);
                }
            }
        }
        return map;
    }

    class CollectRequest implements Serializable {
        public JSONObject meta;
        public JSONArray data;
    }
}
