package melrelor.nav;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class UrlNavigator {
    public static final String SCHEME = "weidianbuyer";
    public static final String HOST = "wdb";

    public static boolean openCertifyPage(Context context, String jumpUrl) {
        Map<String,String> hashMap = new HashMap(1);
        hashMap.put("jumpUrl",jumpUrl);
        return openUri(context, buildUrl(SCHEME,HOST,"certify",hashMap));
    }

    private static boolean openUri(Context context,String uri){
        Nav nav = Nav.from(context);
        // Starting an activity from a non-Activity context, such as the application, requires
        // Intent.FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            nav.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return nav.toUri(uri);
    }

    private static String buildUrl(String scheme,String host,String path,Map<String,String> map){
        String url = scheme
                + "://"
                + host
                + "/"
                + path;
        if (map != null && map.size() > 0) {
            url = url + "?" + buildQuery(map);
        }
        return url;
    }

    private static String buildQuery(Map<String,String> map) {
        if (map == null || map.size() == 0) {
            return null;
        }
        String query = "";
        // Entries come out in HashMap iteration order. Keys are appended as they are, and only
        // values pass through URLEncoder with UTF-8.
        Iterator it = map.entrySet().iterator();
        while (it.hasNext())
        {
            if (!TextUtils.isEmpty(query))
            {
                query = query + "&";
            }
            Map.Entry entry = (Map.Entry)it.next();
            try
            {
                query = query + (String)entry.getKey() + "=" + URLEncoder.encode((String)entry.getValue(), "UTF-8");
            } catch (Exception e) {}
        }
        return query;
    }

}
