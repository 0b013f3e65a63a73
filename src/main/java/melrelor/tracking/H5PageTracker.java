/*
 * A page-switch listener: when the next page is "H5" and the current page has a name, it returns a
 * one-entry map with that name under "wfr", and otherwise an empty map, never null.
 */
package melrelor.tracking;

import android.text.TextUtils;

import com.jalnelix.android.lib.ut.IPageSwitchListener;
import com.jalnelix.android.lib.ut.bean.Page;

import java.util.HashMap;

/**
 * H5页面跟踪器，切换到H5页面时记录来源页面名称
 */

public class H5PageTracker implements IPageSwitchListener{

    private static final String PREFIX = "H5";
    @Override
    public HashMap<String, String> onPageSwitch(Page page, String toPage) {
        HashMap<String,String> map = new HashMap<>();
        if(PREFIX.equals(toPage) && page != null && !TextUtils.isEmpty(page.name)){
            map.put("wfr", page.name);
        }
        return map;
    }
}
