// Stand-in for the battery-usage library (device power statistics can't be read by an app): one app's usage entry.
package com.lib.battery;

public class BatteryUsageItem {
    public int uid;
    public String name;
    public String packageName;
    /** The usage, in the unit of PowerUsageInfo.getTotalValue(). */
    public double value;
    /** CPU time in milliseconds. */
    public long cpuTime;
    public float percentOfTotal;
}
