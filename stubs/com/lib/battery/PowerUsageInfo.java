// Stand-in for the battery-usage library (device power statistics can't be read by an app): the one entry an app can
// measure, its own process's CPU time, used as its usage.
package com.lib.battery;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class PowerUsageInfo {
    private final Context context;
    private final List<BatteryUsageItem> usageList = new ArrayList<>();
    private double totalValue;

    public PowerUsageInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void refresh(boolean force) {
        usageList.clear();
        ApplicationInfo info = context.getApplicationInfo();
        BatteryUsageItem item = new BatteryUsageItem();
        item.uid = getUid();
        item.packageName = context.getPackageName();
        CharSequence label = info != null ? context.getPackageManager().getApplicationLabel(info) : null;
        item.name = label != null ? label.toString() : item.packageName;
        item.cpuTime = Process.getElapsedCpuTime();
        item.value = item.cpuTime;
        usageList.add(item);
        totalValue = item.value;
    }

    public int getUid() {
        return Process.myUid();
    }

    public List<BatteryUsageItem> getUsageList() {
        return usageList;
    }

    public double getTotalValue() {
        return totalValue;
    }
}
