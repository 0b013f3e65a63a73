/*
 * Holds one app module's battery use in mAh and its usage time, with a toString that prints name,
 * package, electricity and time for logging.
 */
package com.fenvolin.lib.analysis.state;

public class ElectricityState extends AbsState {
    public String appName;//应用耗电模块名称
    public String packageName;//应用耗电模块包名
    public double electricity;//应用耗电量，mAh
    public long usingTime;//使用时间

    @Override
    public String toString() {
        return "ElectricityState{" +
                "app='" + appName +
                "'package=" + packageName +
                "', electricity=" + electricity +
                ", usingTime=" + usingTime +
                '}';
    }
}
