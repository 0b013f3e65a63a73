/*
 * Reads per-app battery usage through PowerUsageInfo and turns it into ElectricityState entries.
 * readBattery refreshes a lazily created PowerUsageInfo and keeps the first ten valid items in
 * list order. If this app's uid was not seen among those, the scan goes on and appends this app's
 * entry when it appears later. The static flag set by setBatteryStatus makes readBattery return
 * null outside debug mode. In debug mode every item and step is also written to a log file through
 * writeBatteryLogToFile.
 */
package com.fenvolin.lib.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.lib.analysis.log.Logger;
import com.fenvolin.lib.analysis.state.ElectricityState;
import com.fenvolin.lib.analysis.util.CommonUtil;
import com.fenvolin.lib.statistics.AppContextHolder;
import com.lib.battery.BatteryUsageItem;
import com.lib.battery.PowerUsageInfo;

import java.util.ArrayList;
import java.util.List;

public class BatteryInfo {
    private PowerUsageInfo mPowerUsageInfo;
    /**
     * Created on the first getInstance call.
     */
    private static BatteryInfo mBatteryInfo;
    /**
     * Static flag. When it is true and the app is not in debug mode, readBattery returns null
     * before touching PowerUsageInfo.
     */
    private static boolean mIsBatteryChanging = false;

    private BatteryInfo(){

    }

    public static BatteryInfo getInstance(){
        if(mBatteryInfo == null){
            mBatteryInfo = new BatteryInfo();
        }
        return mBatteryInfo;
    }

    public void setBatteryStatus(boolean isSwitchManager){
        mIsBatteryChanging = isSwitchManager;
    }

    public ArrayList<ElectricityState> readBattery(Context context) {
        //直接返回默认的值，获取不到但不影响主流程
        Logger logger = CommonUtil.getDefaultLogger();
        logger.d("battery : BatteryInfo readBattery mIsBatteryChanging=" + mIsBatteryChanging);
        if(!AppContextHolder.isDebug && mIsBatteryChanging) {
            //非调试模式下电量状态变化中时直接返回
            logger.d("mIsBatteryChanging = true,return");
            return null;
        }
        if(context == null){
            return null;
        }
        try{
            // PowerUsageInfo is created once, from the first non-null context, and then reused;
            // refresh runs on every read.
            if (mPowerUsageInfo == null){
                mPowerUsageInfo = new PowerUsageInfo(context);
            }
            mPowerUsageInfo.refresh(false);
            int uid = mPowerUsageInfo.getUid();
            List<BatteryUsageItem> list = mPowerUsageInfo.getUsageList();
            double totaValue = mPowerUsageInfo.getTotalValue();
            if(list != null && list.size() != 0){
                ArrayList<ElectricityState> applist = new ArrayList<ElectricityState>();
                int size = list.size();

                String logFileName = null;
                // The debug dump lists every item, valid or not, before any filtering.
                if(AppContextHolder.isDebug){
                    logFileName = CommonUtil.constructFilePath("/battery", ".txt");
                    for (int i = 0; i < size; i++){
                        String msg = "\n*********battery:第" + i + "电量 ************\n battery defaultPackageName: " +
                                list.get(i).packageName + "\n battery name:" + list.get(i).name +
                                "\n battery value:"  + list.get(i).value +
                                "\n battery time:"  + list.get(i).cpuTime;
                        writeBatteryLogToFile(logFileName, msg);
                    }
                }

                // index counts entries actually added, so invalid items do not use up one of the
                // ten slots. isFind records that this app's uid was met while fewer than ten were
                // kept, even if that item then fails isValid.
                int index = 0;
                boolean isFind = false;
                for (int i = 0; i < size; i++) {
                    //返回top10，若本应用不在其中则追加本应用
                    if(AppContextHolder.isDebug){
                        writeBatteryLogToFile(logFileName, "\nbattery:第" + i + "次循环读取电量");
                    }
                    BatteryUsageItem batteryUsageItem = list.get(i);
                    // Example with every item valid and this app at position 15: positions 0-9 are
                    // added, 10-14 are skipped, 15 is added, and the scan runs on to the end
                    // skipping other uids, giving 11 entries. When the app is already among the
                    // first ten, the loop breaks at the first item after ten are kept.
                    if(index < 10){
                        if(uid == batteryUsageItem.uid){
                            isFind = true;
                        }
                    }else if(!isFind){
                        if(uid != batteryUsageItem.uid){
                            continue;
                        }
                    }else {
                        break;
                    }
                    if(isValid(batteryUsageItem.name, batteryUsageItem.packageName, batteryUsageItem.value, batteryUsageItem.cpuTime)){
                        // Share of the refreshed total: value 30 with a total of 120 gives
                        // (30/120)*100 = 25.
                        batteryUsageItem.percentOfTotal = (float) (batteryUsageItem.value / totaValue) * 100;
                        // Double division, so a value of 2500 gives 2.5.
                        double electricity = batteryUsageItem.value / 1000;
                        // cpuTime is divided as a double and then rounded: 2999 ms
                        // gives 3.
                        long time = Math.round(batteryUsageItem.cpuTime / 1000.0);
                        ElectricityState es = new ElectricityState();
                        es.electricity = electricity;
                        es.appName = batteryUsageItem.name;
                        es.usingTime = time;
                        es.packageName = batteryUsageItem.packageName;
                        applist.add(es);
                        if(AppContextHolder.isDebug){
                            writeBatteryLogToFile(logFileName, "\n===battery:读取第 " + index + "个数据===");
                            writeBatteryLogToFile(logFileName, "\nbattery name: " + batteryUsageItem.name);
                            writeBatteryLogToFile(logFileName, "\nbattery defaultPackageName: " + batteryUsageItem.packageName);
                            writeBatteryLogToFile(logFileName, "\nbattery percentOfTotal: " + String.format("%1$.2f%%",batteryUsageItem.percentOfTotal));
                            writeBatteryLogToFile(logFileName, "\nbattery value: " + batteryUsageItem.value + " " + electricity);
                            writeBatteryLogToFile(logFileName, "\nbattery cpuTime: " + batteryUsageItem.cpuTime + "ms " + time + "s");
                        }
                        index++;
                    }
                }
                // May be empty when no item passes isValid; null means the flag, a null context,
                // an empty list or a thrown error.
                return applist;
            }else{
                logger.d("list.size() == 0,return");
                return null;
            }
        }catch(Throwable e){
            logger.d("readBattery error: " + e);
            return null;
        }

    }

    public static void writeBatteryLogToFile(String filename, String message){
        CommonUtil.getDefaultLogger().d(message);
        // Every message is logged, but it is appended to the file only when both filename and
        // message are non-empty.
        if(!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(message)){
            AppContextHolder.appendToFile(filename, message, true);
        }
    }

    private static boolean isValid(String name, String defaultPackageName, double value, long cpuTime){
        if(AppContextHolder.isDebug) {
            Logger logger = CommonUtil.getDefaultLogger();
            logger.d("battery: name=" + (TextUtils.isEmpty(name)?"null":name) +
                            " packageName=" + (TextUtils.isEmpty(defaultPackageName)?"null":defaultPackageName) +
                            " value=" + value + " time=" + cpuTime);
        }
        // Rejects an item that has no name or package, a value not above zero (NaN fails !(value >
        // 0) too), or a non-positive cpuTime.
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(defaultPackageName) || !(value > 0) || cpuTime <= 0){
            return false;
        }
        return true;
    }
}
