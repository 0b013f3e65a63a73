/*
 * Chooses the container implementation for a dynamic card. createDynamicContainer reports a
 * creation event, looks up the card's type in DynamicCardManager, converts it through
 * DynamicType.getTypeByKey and builds a VirtualView, Flutter or Weex container. A single shared
 * factory is obtained through getInstance.
 */
package com.jalnelix.android.lib.vdynamic.card.extension.factory;

import android.content.Context;

import com.jalnelix.android.lib.vdynamic.card.DynamicCardManager;
import com.jalnelix.android.lib.vdynamic.card.IDynamicContainer;
import com.jalnelix.android.lib.vdynamic.card.IDynamicFactory;
import com.jalnelix.android.lib.vdynamic.card.VDynamicUTEventId;
import com.jalnelix.android.lib.vdynamic.card.extension.container.FlutterDynamicContainer;
import com.jalnelix.android.lib.vdynamic.card.extension.container.WeexDynamicContainer;
import com.jalnelix.android.lib.vdynamic.card.extension.container.VirtualViewDynamicContainer;
import com.jalnelix.android.lib.vdynamic.config.DynamicType;

import java.util.HashMap;
import java.util.Map;

public class VDynamicFactory implements IDynamicFactory {

    private static VDynamicFactory sInstance;

    /**
     * Lazily creates the instance, locking only while it is still null and re-checking inside the
     * lock so a thread that waited does not create a second one.
     */
    public static VDynamicFactory getInstance() {
        if (sInstance == null) {
            synchronized (VDynamicFactory.class) {
                if (sInstance == null) {
                    sInstance = new VDynamicFactory();
                }
            }
        }
        return sInstance;
    }

    @Override
    public IDynamicContainer createDynamicContainer(Context context, int id) {
        IDynamicContainer container = null;
        Map<String, Object> paramsMap = new HashMap<>();
        // The id is reported as a String under arg1 here, while the invalid-type report below puts
        // the raw int.
        paramsMap.put("arg1", String.valueOf(id));
        DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.CREATE_DYNAMIC_CARD, paramsMap);
        switch (DynamicType.getTypeByKey(DynamicCardManager.INSTANCE.getDynamicCardType(id))) {
            case VirtualView:
                container = new VirtualViewDynamicContainer(context);
                break;
            case Flutter:
                container = new FlutterDynamicContainer(context);
                break;
            case Weex:
                container = new WeexDynamicContainer(context);
                break;
            // Unknown types are reported as INVALID_DYNAMIC_TYPE and leave container null, so
            // callers receive null and must handle a missing container.
            default:
                Map<String, Object> paramsMap1 = new HashMap<>();
                paramsMap1.put("arg1", id);
                DynamicCardManager.INSTANCE.getDynamicMonitor().uploadMonitor(VDynamicUTEventId.INVALID_DYNAMIC_TYPE, paramsMap1);
                break;
        }
        return container;
    }

}
