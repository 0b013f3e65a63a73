/*
 * For a switch into "H5", records the current page's non-empty name under "wfr". Any other switch
 * gets an empty map.
 */
package framework.analytics;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.IPageSwitchListener;
import com.jalnelix.android.lib.ut.bean.Page;

import java.util.HashMap;

public class H5PageSwitchListener implements IPageSwitchListener {

    @Override
    public HashMap<String, String> onPageSwitch(Page cur, String target) {
        HashMap<String, String> refer = new HashMap<>();
        if ("H5".equals(target) && cur != null && !TextUtils.isEmpty(cur.name)) {
            refer.put("wfr", cur.name);
        }
        return refer;
    }
}
