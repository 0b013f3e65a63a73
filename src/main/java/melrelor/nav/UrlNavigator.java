package melrelor.nav;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class UrlNavigator {
    public static final String SCHEME = "weidianbuyer";
    public static final String HOST = "wdb";

    public static boolean openCertifyPage(Context context, String str) {
        Map<String,String> hashMap = new HashMap(1);
        hashMap.put("jumpUrl",str);
        return openUri(context, buildUrl(SCHEME,HOST,"certify",hashMap));
    }

    private static boolean openUri(Context context,String str){
        Nav from = Nav.from(context);
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. Starting an activity from a non-Activity
        // context, such as the application, requires it.
        if (!(context instanceof Activity)) {
            from.withFlags(268435456);
        }
        return from.toUri(str);
    }

    private static String buildUrl(String str,String str2,String str3,Map<String,String> map){
        String stringBuilder = str
                + "://"
                + str2
                + "/"
                + str3;
        // A null or empty map gives a URL with no "?".
        if (map != null && map.size() > 0) {
            stringBuilder = stringBuilder + "?" + buildQuery(map);
        }
        return stringBuilder;
    }

    private static String buildQuery(Map<String,String> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        String str2 = "";
        Iterator it = map.entrySet().iterator();
        while (it.hasNext())
        {
            // The "&" goes before every pair but the first, so {a=1, b=2} gives "a=1&b=2". Pair
            // order follows HashMap iteration. Only values are URL-encoded, not keys.
            if (!TextUtils.isEmpty(str2))
            {
                str2 = str2 + "&";
            }
            Map.Entry entry = (Map.Entry)it.next();
            try
            {
                str2 = str2 + (String)entry.getKey() + "=" + URLEncoder.encode((String)entry.getValue(), "UTF-8");
            } catch (Exception e) {}
        }
        return str2;
    }

}
