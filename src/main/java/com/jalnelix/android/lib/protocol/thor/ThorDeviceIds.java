/*
 * Reads three device identifiers from the StatisticsProvider held by ThorManager's AdapteeManager.
 * Each getter makes the same two null checks. It returns an empty string when the adaptee manager
 * or its statistics provider is absent, and otherwise returns whatever the provider gives for the
 * Context. The lookup is repeated on every call; nothing is cached here.
 */
package com.jalnelix.android.lib.protocol.thor;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.adaptee.StatisticsProvider;

class ThorDeviceIds {

    static String getCuid(Context context) {
        AdapteeManager adapteeManager = ThorManager.getInstance().getAdapteeManager();
        if (adapteeManager != null) {
            StatisticsProvider statisticsProvider = adapteeManager.getStatisticsProvider();
            if (statisticsProvider != null) {
                return statisticsProvider.getCUID(context);
            }
        }
        return "";
    }

    static String getSuid(Context context) {
        AdapteeManager adapteeManager = ThorManager.getInstance().getAdapteeManager();
        if (adapteeManager != null) {
            StatisticsProvider statisticsProvider = adapteeManager.getStatisticsProvider();
            if (statisticsProvider != null) {
                return statisticsProvider.getSUID(context);
            }
        }
        return "";
    }

    static String getOaid(Context context) {
        AdapteeManager adapteeManager = ThorManager.getInstance().getAdapteeManager();
        if (adapteeManager != null) {
            StatisticsProvider statisticsProvider = adapteeManager.getStatisticsProvider();
            if (statisticsProvider != null) {
                return statisticsProvider.getOAID(context);
            }
        }
        return "";
    }

}
