/*
 * Keeps one process-wide device identifier and restores it from its stored copies. On first need,
 * initDeviceIdInfo looks for a saved record in shared preferences, then in system settings, then
 * in a file in the storage directory. A record that parses fills the shared DeviceId. Otherwise a
 * new id is hashed from hardware and system values, or from random data, and written back to all
 * three places. getCUID and getSUID start this lookup while the cuid is empty, and the OAID is
 * held in the same object.
 */
package com.jalnelix.android.lib.ut.core.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.bean.DeviceId;
import com.jalnelix.android.lib.ut.util.EncodeUtil;
import com.jalnelix.android.lib.ut.util.FileUtils2;
import com.jalnelix.android.lib.ut.util.Logger2;
import com.jalnelix.android.lib.ut.util.MapUtils;
import com.jalnelix.android.lib.ut.util.UTPreferences;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import melrelor.analytics2.DeviceInfo;

public class UTDeviceIdManager {

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile UTDeviceIdManager sInstance = null;

    /**
     * The single record every getter reads; it is set in the constructor, then filled by
     * DeviceId.parse or createAndStore.
     */
    private DeviceId mDeviceId;

    public static UTDeviceIdManager getInstance() {
        if (sInstance == null) {
            synchronized (UTDeviceIdManager.class) {
                if (sInstance == null) {
                    sInstance = new UTDeviceIdManager();
                }
            }
        }
        return sInstance;
    }

    private UTDeviceIdManager() {
        mDeviceId = new DeviceId();
    }

    public void register() {
        initDeviceIdInfo(WDUT.getApplication(), null);
    }

    private static final String NEW_PREFERENCES_KEY = "WT_DEVICE_ID";
    private static final String NEW_PERSISTENCE_FILE_NAME = ".wt_persistence";
    /**
     * The same key is used for both preferences and system settings when reading and writing.
     */
    private static final String OLD_PREFERENCES_KEY = "key_kdentity";
    private static final String OLD_PERSISTENCE_FILE_NAME = ".info";

    public interface DeviceIdCallback {
        void onCuidObtained(String cuid);
    }

    /**
     * 重新初始化 DeviceId.
     */
    private synchronized void initDeviceIdInfo(Context context, DeviceIdCallback deviceIdCallback) {
        // 先从 old preference、系统设置和 file 获取数据
        String oldCuid = getDeviceIdInfo(context, OLD_PREFERENCES_KEY, OLD_PERSISTENCE_FILE_NAME);
        // An empty stored value and one that DeviceId.parse rejects both lead to a fresh id, which
        // overwrites the stored copies.
        if (TextUtils.isEmpty(oldCuid)) {
            createAndStore(context);
        } else if (!DeviceId.parse(mDeviceId, oldCuid)) {
            createAndStore(context);
        }

        // Runs on the calling thread after the lookup, so it may receive a newly generated cuid.
        if (deviceIdCallback != null) {
            deviceIdCallback.onCuidObtained(mDeviceId.cuid);
        }

    }

    private void createAndStore(Context context) {
        // A newly generated id starts with suid equal to cuid.
        mDeviceId.suid = mDeviceId.cuid = generateCUID();
        // Nothing is stored if hashing produced an empty string.
        if (!TextUtils.isEmpty(mDeviceId.cuid)) {
            saveDeviceId(context, mDeviceId, OLD_PREFERENCES_KEY,
                    OLD_PERSISTENCE_FILE_NAME, true);
        }
    }

    public void reloadDeviceIdInfo(Context context, DeviceIdCallback deviceIdCallback) {
        initDeviceIdInfo(context, deviceIdCallback);
    }

    /**
     * 依次从 Preference、系统设置和本地文件获取设备信息
     */
    private String getDeviceIdInfo(Context context, String key, String fileName) {
        String device  = UTPreferences.getString(context, key);
        // preference names the source and from names the key or file; both stay "unknown" when
        // nothing is found.
        String preference = "unknown";
        String from = preference;
        if (!TextUtils.isEmpty(device)) {
            preference = "Preference";
            from = key;
        }
        if (TextUtils.isEmpty(device)) {
            // System settings are read only when the permission check passes; any failure is
            // logged and the lookup falls through to the file.
            if (MapUtils.hasPermission(context, "android.permission.WRITE_SETTINGS")) {
                try {
                    if (context.getContentResolver() != null) {
                        device = PrivacyProxyCall.Proxy.getStringSystem(context.getContentResolver(), key);
                    }
                } catch (Throwable e) {
                    Logger2.log("get deviceId from system error:" + e);
                }
            }

            if (!TextUtils.isEmpty(device)) {
                preference = "Setting.system";
                from = key;
            }
        }

        if (TextUtils.isEmpty(device)) {
            // Example: no preference value and no permission, but the file holds text, so that
            // text is returned and logged as "SDCard" from ".info".
            String fileSavedCUID = FileUtils2.readFile2(getPersistenceFileName(context, fileName));
            if (!TextUtils.isEmpty(fileSavedCUID)) {
                preference = "SDCard";
                from = fileName;
                device = fileSavedCUID;
            }
        }

        Logger2.log("Obtain deviceId -> [" + preference + " : " + from + "]" + "-" + "[" + device + "]");
        return device;
    }

    public String getCUID() {
        // Lazy initialisation uses the application context and is retried on each call while the
        // cuid stays empty.
        if (TextUtils.isEmpty(mDeviceId.cuid)) {
            register();
        }
        return mDeviceId.cuid;
    }

    public String getSUID() {
        if (TextUtils.isEmpty(mDeviceId.cuid)) {
            register();
        }
        // A parsed record may lack a suid, so the cuid is copied in and kept for later calls.
        if (TextUtils.isEmpty(mDeviceId.suid)) {
            mDeviceId.suid = mDeviceId.cuid;
        }
        return mDeviceId.suid;
    }

    private static String generateCUID() {
        StringBuilder id = new StringBuilder();
        StringBuilder builder = composeIDs();
        // composeIDs returns an empty builder only when it fails before its first append.
        if (TextUtils.isEmpty(builder)) {
            // 设备标识组合为空时，改用随机值
            id.append(UUID.randomUUID().toString());
            // Math.round(Math.random()) is either 0 or 1.
            long randomNumber = Math.round(Math.random());
            SecureRandom random = new SecureRandom();
            random.setSeed(randomNumber);
            int randomNum = random.nextInt();
            long timeStamp = System.currentTimeMillis();
            id.append(randomNum).append(timeStamp);
        } else {
            id.append(builder);
        }
        // The same composed values always hash to the same cuid.
        return EncodeUtil.md5(id.toString());
    }

    private static StringBuilder composeIDs() {
        StringBuilder builder = new StringBuilder();


        try {
            // Example of the input: "SN|id|arm64-v8a|brand|model|product", with a literal "null"
            // for any null value.
            builder.append(DeviceInfo.getSerialNumber());

            ContentResolver cr = WDUT.getApplication().getContentResolver();
            String androidId = PrivacyProxyCall.Proxy.getStringSystem(cr, Settings.Secure.ANDROID_ID);
            builder.append("|").append(androidId);
            builder.append("|").append(Build.CPU_ABI);//设备指令集名称（CPU的类型）
            builder.append("|").append(Build.BRAND);//设备品牌
            builder.append("|").append(Build.MODEL);//设备型号
            builder.append("|").append(Build.PRODUCT);//设备名

            Log.w("composeIDs",builder.toString());
        }catch (Throwable e) {
            // Whatever was appended before the failure is still returned and hashed. The message
            // is captured for an event that is posted to the main thread 10 seconds later.
            final String message = e.getMessage();
            (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                public void run() {
                    Map<String, Object> map = new HashMap<>();
                    map.put("x-origin", "WindTrack");
                    WDUT.trackEvent(UTEventInfo.newBuilder().setEventId(6012).setArg1(message).setArgs(map).build());
                }
            }, 10000L);

        }


        return builder;
    }

    private static String getPersistenceFileName(Context context, String fileName) {
        String parent = MapUtils.getStorageDir(context);
        // Returns null when no storage directory is reported, so the file path used for reading
        // and writing is null too.
        return TextUtils.isEmpty(parent) ? null : parent + File.separator + fileName;
    }

    private void saveDeviceId(Context context, DeviceId deviceId, String key, String fileName, boolean withSuid) {

        if (context == null) {
            return;
        }

        // createAndStore passes withSuid as true, so the suid is included in the saved text.
        String device = DeviceId.toJson(deviceId, withSuid);
        if (TextUtils.isEmpty(device)) {
            return;
        }

        // 1,保存到Preferences
        UTPreferences.putString(context, key, device,
                Context.MODE_MULTI_PROCESS);

        // 2. 保存到systemSetting
        try {
            if (MapUtils.hasPermission(context, "android.permission.WRITE_SETTINGS")) {
                // A failed write here is only logged, so the preference copy and the file copy are
                // still attempted.
                Settings.System.putString(context.getContentResolver(), key, device);
            } else {
                Logger2.log("Could not get permission of android.permission.WRITE_SETTINGS");
            }
        } catch (Exception e) {
            Logger2.log("saving in system error");
        }

        // 3. 保存到SDcard
        String path = getPersistenceFileName(context, fileName);
        // Written last, after the preference and settings copies.
        FileUtils2.writeFile(path, device, false);

    }



    public void setOAID(String oaid){
        // mDeviceId is assigned in the constructor, so this check passes for any instance from
        // getInstance.
        if(mDeviceId!=null){
            mDeviceId.oaid = oaid;
        }
    }

    public String getOAID(){
        if(mDeviceId!=null){
            return mDeviceId.oaid;
        }
        // Reached only if mDeviceId is null.
        return "";
    }

}
