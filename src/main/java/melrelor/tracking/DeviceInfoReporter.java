/*
 * Gathers a one-time snapshot of device state and sends it as a single tracking event through
 * WDUT. reportOnce is the entry point: it returns at once after a successful report and moves the
 * work off the main thread. It then calls collectAndReport, which fills one argument map from
 * ThorManager, ThorDetector and the private VPN, battery and CPU readers, then records the report
 * time. The static lastReportTime is the only shared state and doubles as the "already reported"
 * flag.
 */
package melrelor.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.protocol.thor.ThorDetector;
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

public class DeviceInfoReporter {

    /**
     * -1 means no report has succeeded yet. Any other value is the wall-clock millis of the
     * successful report, and reportOnce uses it only as a flag.
     */
    private static long lastReportTime = -1;

    public static void reportOnce(final Context context) {
        // This fast exit runs before any thread hop. It is checked again inside the worker because
        // another queued task may have reported in the meantime.
        if (lastReportTime != -1) {
            return;
        }
        //在主线程执行的话，放到线程池中
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            VExecutorManager.INSTANCE.single().execute(new Runnable() {
                @Override
                public void run() {
                    // single() runs two threads, so the check and the report share one lock.
                    synchronized (DeviceInfoReporter.class) {
                        if (lastReportTime != -1) {
                            return;
                        }
                        collectAndReport(context);
                    }
                }
            });
        } else {
            // Off the main thread the collection runs inline, so the caller blocks for the file,
            // interface and detector calls.
            collectAndReport(context);
        }
    }

    /**
     * 收集设备信息并上报埋点
     */
    public static void collectAndReport(Context context) {
        // Every failure, including one thrown by the tracking call itself, lands in the Throwable
        // catch before lastReportTime is set. It then stays -1, so a later reportOnce tries again.
        try {
            final Map<String, Object> args = new HashMap<>();
            //开机时间
            args.put("boot_time", SystemClock.elapsedRealtime());
            Map<String, Object> deviceInfo = ThorManager.getInstance().getContextParam(true, null, null, null);
            if (deviceInfo != null) {
                //磁盘空间
                String disk_capacity = (String) deviceInfo.get("disk_capacity");
                if (disk_capacity != null) {
                    // The value is expected as two fields joined by '/'. For example "12/64"
                    // yields available_capacity "12" and total_capacity "64", while a value with
                    // no slash or several slashes adds neither key.
                    String[] splits = disk_capacity.split("/");
                    if (splits != null && splits.length == 2) {
                        args.put("available_capacity", splits[0]);
                        args.put("total_capacity", splits[1]);
                    }
                }
                //内存
                String memory = (String) deviceInfo.get("memory");
                if (memory != null) {
                    // This is the same split as for disk capacity: "3/8" gives use_memory "3" and
                    // ram "8".
                    String[] splits = memory.split("/");
                    if (splits != null && splits.length == 2) {
                        args.put("use_memory", splits[0]);
                        args.put("ram", splits[1]);
                    }
                }
            }

            args.put("is_vpn", isVpnActive(context));
            Map<String, Object> batteryInfo = getBatteryInfo(context);
            // getBatteryInfo returns null on failure or when no battery broadcast is available,
            // and then the charging and battery keys are simply absent.
            if (batteryInfo != null && batteryInfo.size() > 0) {
                args.putAll(batteryInfo);
            }
            // Each detector result is stored under its own key. A throw from any of them aborts
            // the whole report through the outer catch.
            args.put("is_root", ThorDetector.isRoot(context));
            args.put("is_emulator", ThorDetector.isEmulator(context));
            args.put("is_hook", ThorDetector.isHook(context));
            args.put("is_parallel", ThorDetector.isParallel(context));
            args.put("cpu", getCpuModel());
            // Despite the key name, the value is cpu0's current clock frequency text, or "N/A".
            args.put("cpu_load", getCpuLoad());

            UTEventInfo.Builder builder = UTEventInfo.newBuilder();
            builder.setEventId(3064);
            builder.setArgs(args);
            // The capacity, memory and battery keys are omitted when their source yields nothing,
            // while cpu may be stored as null.
            WDUT.trackEvent(builder.build());
            //成功后记录上报时间
            lastReportTime = System.currentTimeMillis();
        } catch (Throwable t) {
        }
    }

    private static String getCellInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }
            String operator = PrivacyTelephonyProxy.TelephonyProxy.getNetworkOperator(tm);
            int mcc = Integer.parseInt(operator.substring(0, 3));
            int mnc = Integer.parseInt(operator.substring(3));
            GpsManager gpsManager = new GpsManager(context, null);
            int lac = -1;
            int cid = -1;
            if (gpsManager.checkLocationPermission()) {
                GsmCellLocation cl = (GsmCellLocation) tm
                        .getCellLocation();
                lac = cl.getLac();
                cid = cl.getCid();
            }
            return mcc + ":" + mnc + ":" + lac + ":" + cid;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * 判断是否正在使用VPN
     */
    private static boolean isVpnActive(Context context) {
        try {
            // getNetworkInterfaces returns null when no interfaces are found, which is treated as
            // no VPN.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return false;
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                // An interface counts only if it is up and has at least one address. Only the
                // exact names tun0 and ppp0 match, so a tunnel named tun1 is not reported.
                if (networkInterface.isUp() && networkInterface.getInterfaceAddresses().size() != 0) {
                    if ("tun0".equals(networkInterface.getName()) || "ppp0".equals(networkInterface.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * 获取电量信息
     */
    private static Map<String, Object> getBatteryInfo(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering a null receiver just
            // returns the last such intent and leaves no registration to undo. The result is null
            // if none has been sent.
            Intent batteryStatus = context.registerReceiver(null, intentFilter);

            if (batteryStatus != null) {
                // 是否在充电
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // Only BATTERY_STATUS_CHARGING counts as charging, so a full battery on the
                // charger (BATTERY_STATUS_FULL) reports false.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
                // 获取当前电量
                int batteryPct = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                // The level is stored raw, without dividing by EXTRA_SCALE, and is -1 when the
                // extra is missing.
                Map<String, Object> result = new HashMap<>();
                result.put("charging", isCharging);
                result.put("battery", batteryPct);

                return result;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * 获取代理地址
     */
    private static String getProxyAddress(Context context) {
        try {
            String host = System.getProperty("http.proxyHost");
            String port = System.getProperty("http.proxyPort");
            int portValue = Integer.parseInt(port != null ? port : "-1");
            if (!TextUtils.isEmpty(host) && portValue != -1) {
                return host + ":" + portValue;
            }
        } catch (Throwable t) {
            // ignore
        }
        return null;
    }

    /**
     * 获取屏幕亮度
     */
    private static int getScreenBrightness(Context context) {
        int screenBrightness = -1;
        try {
            screenBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenBrightness;
    }

    /**
     * 是否开启GPS
     */
    private static boolean isGpsEnabled(Context context) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * 是否有运动传感器
     */
    private static boolean hasMotionSensors(Context context) {
        try {
            SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor type1 = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            Sensor type2 = manager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            Sensor type3 = manager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            return type1 != null || type2 != null || type3 != null;
        } catch (Throwable t) {
            //ignore
        }
        return false;
    }

    /**
     * 获取CPU型号
     */
    private static String getCpuModel() {
        FileReader fstream = null;
        BufferedReader in = null;
        try {
            fstream = new FileReader("/proc/cpuinfo");
            in = new BufferedReader(fstream);
            String line;
            // The method returns on the first line containing "Hardware". For "Hardware\t: X" it
            // yields "X", the text after the first colon, trimmed. If no line matches, it falls
            // through to null.
            while ((line = in.readLine()) != null) {
                if (line.contains("Hardware")) {
                    return line.split(":")[1].trim();
                }
            }

        } catch (IOException ex) {
        } finally {
            // Both the reader and its wrapper are closed in finally on every path, including the
            // early return from inside the loop.
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获取CPU频率
     */
    private static String getCpuLoad() {
        FileReader fstream = null;
        try {
            // The kernel cpufreq file holds the current frequency of cpu0 in kHz as one line, and
            // only that first line is read and trimmed.
            String file = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
            fstream = new FileReader(file);
            BufferedReader in = new BufferedReader(fstream);
            return in.readLine().trim();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fstream != null) {
                try {
                    fstream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // This is reached when the file is missing or unreadable, or when it is empty (readLine
        // returns null and trim throws). Callers therefore always get a non-null string.
        return "N/A";
    }
}
