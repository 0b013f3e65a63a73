/*
 * Gathers one snapshot of the device and its environment and sends it as a single analytics event.
 * The snapshot covers storage, memory, SIM and Wi-Fi identifiers, cell tower, VPN and proxy,
 * battery, root/emulator/hook/parallel checks, brightness, GPS, sensors, headset and CPU.
 * reportDeviceInfo is the entry point: it skips the work once lastReportTime is set and moves it
 * off the main thread onto the single executor. Each helper catches its own failures and returns a
 * fallback (null, -1, false or "N/A"), so one unreadable item does not stop the report. The outer
 * catch in trackDeviceInfo swallows the rest and leaves lastReportTime at -1, so a later call
 * tries again.
 */
package framework.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.protocol.thor.EnvironmentDetector;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.common.util.GpsManager;
import com.yl.lib.privacy_proxy.PrivacyTelephonyProxy;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoCollector {

    /**
     * -1 means no report has succeeded yet. After the event is tracked, it holds the wall-clock
     * time in milliseconds.
     */
    private static long lastReportTime = -1;

    // 启动上报
    public static void reportDeviceInfo(final Context context) {
        // 已成功上报过则不再上报
        if (lastReportTime != -1) {
            return;
        }
        // On the main thread, collection is handed to the single executor, because it reads files
        // and system services.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            VExecutorManager.INSTANCE.single().execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the executor: when two calls queue tasks, the single
                    // executor runs them in turn, and the second sees the time set by the first.
                    if (lastReportTime == -1) {
                        trackDeviceInfo(context);
                    }
                }
            });
        } else {
            trackDeviceInfo(context);
        }
    }

    /**
     * Public, so a direct call skips the once-only check and the thread switch in
     * reportDeviceInfo.
     */
    public static void trackDeviceInfo(Context context) {
        try {
            Map<String, Object> args = new HashMap<>();
            args.put("boot_time", SystemClock.elapsedRealtime()); // 开机时长
            // Supplies iccid, wmac, disk_capacity and memory. When it returns null, none of these
            // keys is added.
            Map contextParam = ThorManager.getInstance().getContextParam(true, null, null, null);
            if (contextParam != null) {
                args.put("sim", contextParam.get("iccid"));    //sim卡id
                args.put("wmac", contextParam.get("wmac"));    //wifi mac

                //储存空间，格式为 "可用/总量"
                String disk = (String) contextParam.get("disk_capacity");
                if (disk != null) {
                    // For example, "12G/64G" gives available_capacity "12G" and total_capacity
                    // "64G". A string without exactly one slash adds neither key.
                    String[] split = disk.split("/");
                    if (split != null && split.length == 2) {
                        args.put("available_capacity", split[0]);  //可用储存空间
                        args.put("total_capacity", split[1]);   //设备空间
                    }
                }

                //内存，格式为 "已用/总量"
                String memory = (String) contextParam.get("memory");
                if (memory != null) {
                    // Same split as the disk value: "1.5G/4G" gives use_memory "1.5G" and ram
                    // "4G".
                    String[] split = memory.split("/");
                    if (split != null && split.length == 2) {
                        args.put("use_memory", split[0]);
                        args.put("ram", split[1]);  //总内存
                    }
                }
            }

            // This and the next values may be null when a helper fails, and HashMap stores the
            // null keys' values as they are.
            args.put("station_infomation", getStationInfo(context));  // 基站信息
            args.put("is_vpn", isVpnConnected(context));  // 是否开启vpn
            args.put("vpn_ip", getProxyAddress(context));   // 代理ip和端口号
            Map<String, Object> batteryInfo = getBatteryInfo(context);
            if (batteryInfo != null && batteryInfo.size() > 0) {
                args.putAll(batteryInfo);    //充电状态与电量
            }

            args.put("is_root", EnvironmentDetector.isRoot(context));   //是否root
            args.put("is_emulator", EnvironmentDetector.isEmulator(context));      //是否是模拟器
            args.put("is_hook", EnvironmentDetector.isHook(context));      //是否有hook
            args.put("is_parallel", EnvironmentDetector.isParallel(context));      //是否双开环境

            args.put("brightness", getScreenBrightness(context));   //亮度
            args.put("is_gps", isGpsEnabled(context));  //GPS是否开启
            args.put("gravity_sensor", hasGravitySensor(context));  //计步器、重力等传感器信息

            args.put("connect_headphones", isHeadsetConnected(context));  //是否插入有线耳机

            args.put("cpu", getCpuModel());    //CPU型号
            args.put("cpu_load", getCpuFrequency());     //CPU当前频率

            UTEventInfo.Builder builder = UTEventInfo.newBuilder();
            builder.setEventId(3064);
            builder.setArgs(args);
            WDUT.trackEvent(builder.build());
            // Set only after trackEvent returns, so an exception anywhere above leaves it at -1
            // and a later reportDeviceInfo retries.
            lastReportTime = System.currentTimeMillis();
        } catch (Throwable e) {
            // 忽略捕获的异常
        }
    }

    private static String getStationInfo(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return null;
            }
            String networkOperator = PrivacyTelephonyProxy.TelephonyProxy.getNetworkOperator(telephonyManager);
            int mcc, mnc, lac, cellId;
            // The operator string is MCC followed by MNC. For example, "31026" gives mcc 310 and
            // mnc 26, and parseInt drops leading zeros of the MNC. A string shorter than three
            // characters throws and leads to null.
            mcc = Integer.parseInt(networkOperator.substring(0, 3));
            mnc = Integer.parseInt(networkOperator.substring(3));
            // Without location permission, lac and cellId stay -1, giving a result such as
            // "310:26:-1:-1".
            lac = -1;
            cellId = -1;
            // 有定位权限时获取Lac和Cid
            if (new GpsManager(context, null).checkLocationPermission()) {
                GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
                lac = location.getLac();
                cellId = location.getCid();
            }
            return mcc + ":" + mnc + ":" + lac + ":" + cellId;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private static boolean isVpnConnected(final Context context) {
        // 存在已启用且有地址的tun0或ppp0接口时视为开启了VPN
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces != null) {
                for (NetworkInterface intf : Collections.list(interfaces)) {
                    // Interfaces that are down or have no address are skipped, so only an active
                    // tun0 or ppp0 counts.
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }

                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true;
                    }
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    private static Map<String, Object> getBatteryInfo(Context context) {
        try {
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without keeping any receiver registered.
            Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryInfoIntent != null) {
                int status = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                // Only the CHARGING status counts, so a full or discharging battery reports false.
                // A missing status is -1 and also gives false.
                boolean charging = (status == BatteryManager.BATTERY_STATUS_CHARGING); // 是否充电中
                Map<String, Object> battery = new HashMap<>();
                battery.put("charging", charging);
                battery.put("battery", level);
                return battery;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private static String getProxyAddress(final Context context) {
        String vpnAddress;
        try {
            String ip = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            int p = Integer.parseInt(port != null ? port : "-1");
            if (!TextUtils.isEmpty(ip) && p != -1) {
                vpnAddress = ip + ":" + p;
                return vpnAddress;
            }
        } catch (Throwable t) {
        }
        return null;
    }

    private static int getScreenBrightness(Context context) {
        // Stays -1 when the brightness setting is not found.
        int brightness = -1;
        try {
            brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * 获取GPS是否开启
     *
     * @param context
     * @return true 表示开启
     */
    private static boolean isGpsEnabled(Context context) {
        try {
            LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
            // A null service or any other failure falls into the catch and reports false.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 是否有计步器或重力传感器
     */
    private static boolean hasGravitySensor(Context context) {
        try {
            SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor stepCounterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER); // 计步器
            Sensor stepDetectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR); // 步行检测
            Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY); // 重力感应器
            // True if any one of the three sensors exists.
            return stepCounterSensor != null || stepDetectorSensor != null || gravitySensor != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * @param context
     * @return true 表示插入
     */
    private static boolean isHeadsetConnected(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audioManager.isWiredHeadsetOn();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 从 /proc/cpuinfo 的 Hardware 行读取CPU型号
     */
    private static String getCpuModel() {
        String CPU;

        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("Hardware")) {
                    String[] array = line.split(":");
                    // For example, "Hardware\t: ABC123" gives "ABC123". The first matching line
                    // wins, and a file with no such line returns null.
                    CPU = array[1].trim();
                    return CPU;
                }
            }

        } catch (IOException ex) {

        } finally {

            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * 读取cpu0当前频率，失败时返回 "N/A"
     */
    private static String getCpuFrequency() {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            bufferedReader = new BufferedReader(fileReader);
            // The cpufreq sysfs file holds the current frequency in kHz as one line. A missing
            // file or an empty read leads to "N/A".
            return bufferedReader.readLine().trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "N/A";
    }
}
