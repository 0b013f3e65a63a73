/*
 * Runs one face-liveness session as a process-wide singleton: `init` checks its inputs and the
 * device, records data points, and asks for a license either over HTTP or, in config mode, from
 * decoded `configData`. `startLivenessActivity` then opens the detection screen that the stored
 * config selects. `onInitFinish` and `onDetectFinish` finish each phase: they append a pass or
 * fail data point, upload it or save it locally, call the caller's callbacks once and then drop
 * them. Two static volatile flags, `initializing` and `detecting`, guarded by the class lock,
 * reject overlapping `init` or detection calls with `REQUEST_FREQUENTLY`. Both flags are reset
 * when a phase ends.
 */
package framework.codec;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.meglive_sdk.model.DataPointFactory;
import com.megvii.meglive_sdk.model.LivenessConfig;
import com.megvii.meglive_sdk.collector.AssetUtil;
import com.megvii.meglive_sdk.collector.ConfigReader;
import com.megvii.meglive_sdk.collector.DataPointStore;
import com.megvii.meglive_sdk.collector.ErrorCode;
import com.megvii.meglive_sdk.collector.ExceptionUtil;
import com.megvii.meglive_sdk.collector.KeyUtil;
import com.megvii.meglive_sdk.collector.Logger2;
import com.megvii.meglive_sdk.collector.ModelUtil;
import com.megvii.meglive_sdk.collector.PackageInfo2;
import com.megvii.meglive_sdk.collector.ConfigUtil2;
import com.megvii.meglive_sdk.collector.ResultFactory;
import com.megvii.meglive_sdk.collector.DeviceUtil;
import com.megvii.meglive_sdk.collector.SettingsStore;

import com.megvii.meglive_sdk.detect.action.ActionLivenessActivity;
import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;
import com.megvii.meglive_sdk.detect.fmp.FmpLivenessActivity;
import com.megvii.meglive_sdk.detect.guide.GrantActivity;

import framework.callback.DataCallback;
import framework.callback.DetectCallback;
import framework.callback.DetectionListener;
import framework.callback.InitCallback;
import framework.callback.MessageCallback;
import framework.security.CipherUtil;
import framework.security.DeviceChecker;
import framework.liveness.LicenseClient;
import framework.liveness.LicenseResponseHandler;
import framework.thread.HttpClient;
import framework.thread.NetworkUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务调用类
 */
public class LivenessDetector {
    /**
     * Holds the application context that `init` stores, and every later call reads it. Until a
     * first `init` gets past its token check, it is still null or holds the previous session's
     * context.
     */
    public Context context;
    /**
     * Kept in the range 0 to 2 by `setVerticalCheckType` and sent to the detection activity as the
     * "verticalCheckType" extra.
     */
    public int verticalCheckType = 0;
    /**
     * Filled from the "advanced_option" key in `initWithOptions` and forwarded into the license
     * request. `onDetectFinish` resets it to an empty string.
     */
    public String advancedOption = "";
    public String logoFileName = "";
    public String bizToken;
    public String language;
    public DetectCallback detectCallback;
    public DetectionListener resultCallback;
    private InitCallback initCallback;
    public long startTime;
    /**
     * Both hosts, and `configData` below, are read only when `configMode` is 1. In that mode they
     * replace the single host argument of `init`.
     */
    public String firstHost = "";
    public String secondHost = "";
    /**
     * When this is 1, `init` takes the config-data path. `init` sets it back to 0 before decoding,
     * so each config-mode init needs the caller to set it again.
     */
    public int configMode = 0;
    public String configData = "";
    public MessageCallback infoCallback = null;
    public DataCallback extraCallback = null;
    // 初始化进行中标记
    public static volatile boolean initializing = false;
    // 活体检测进行中标记
    public static volatile boolean detecting = false;

    /**
     * Private so that the holder class below makes the only instance.
     */
    private LivenessDetector() { }

    public static LivenessDetector getInstance() {
        // The first call loads `SingletonHolder`, and JVM class initialisation makes sure the
        // instance is built exactly once even when threads race.
        return LivenessDetector.SingletonHolder.instance;
    }

    static final class SingletonHolder {
        private static final LivenessDetector instance = new LivenessDetector();
    }

    public static void setManifestPackage(Context context, String pkg) {
        // A null or empty package is ignored, so any value stored earlier stays in effect.
        if (!TextUtils.isEmpty(pkg)) {
            SettingsStore.put(context, "megvii_liveness_manifest_package", pkg);
        }
    }

    public final void setVerticalCheckType(int verticalCheckType) {
        // Any value outside 0 to 2 falls back to 0. For example, 5 is stored as 0.
        if (verticalCheckType == 0 || verticalCheckType == 1 || verticalCheckType == 2) {
            this.verticalCheckType = verticalCheckType;
        } else {
            this.verticalCheckType = 0;
        }
    }

    public static String getSdkVersion() {
        return "MegLiveStill 3.5.9A";
    }

    public static String getSdkBuildId() {
        return "66187ceed09488a84f72500f492e8af97bccb9ac,168,20220514160244";
    }

    /**
     * Checks the inputs in a fixed order and reports the first failure through `onInitFinish`. The
     * overall result arrives later from the license path, not from this method returning.
     */
    public final void init(Context context, String token, String language,
                           String host, String faceIDModel, InitCallback initCallback) {
        // Clears a detection flag left over from an earlier session, so that `checkAndBeginDetect`
        // can start a new one after this init.
        detecting = false;
        try {
            // Checks and sets the flag in one step under the class lock. A second init racing the
            // first gets `REQUEST_FREQUENTLY` straight away and leaves the running init's callback
            // and flag untouched.
            synchronized (LivenessDetector.class) {
                if (initializing) {
                    if (initCallback != null) {
                        initCallback.onResult(token, ErrorCode.REQUEST_FREQUENTLY.code, ErrorCode.REQUEST_FREQUENTLY.message);
                    }
                    return;
                }
                initializing = true;
            }
            // Wipes every data point from earlier sessions so that this session's merged upload
            // holds only its own events.
            DataPointStore.clearDataPoints();
            DataPointStore.dataPoints = "";
            DataPointStore.mergedDataPoints = "";
            // Stored before any validation, because each error path below reports through
            // `onInitFinish`, which reads this field.
            this.initCallback = initCallback;
            this.bizToken = token;
            this.language = language;
            if (initCallback != null) {
                initCallback.onStart();
            }
            if (context == null) {
                onInitFinish(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "context"));
                return;
            }
            DataPointFactory.setSource("liveness-sdk");
            DataPointStore.addDataPoint(DataPointFactory.createPoint("start_init", token, 4));
            if (token == null || "".equals(token)) {
                onInitFinish(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "token"));
                return;
            }
            // Keeps the application context rather than the caller's context, so the singleton
            // does not hold an Activity past its lifetime.
            this.context = context.getApplicationContext();
            // A model path given by the caller is checked as a file and stored. With no path, the
            // asset named by the "faceidmodel" config key is read and checked as bytes, and an
            // empty `modelPath` is stored.
            if (!TextUtils.isEmpty(faceIDModel)) {
                if (ModelUtil.verifyModel(this.context, faceIDModel, null)) {
                    SettingsStore.put(this.context, "modelPath", faceIDModel);
                } else {
                    onInitFinish(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "modelPath"));
                    return;
                }
            } else {
                byte[] bytes = AssetUtil.readBytes(this.context, ConfigReader.getInstance(context).getValue("faceidmodel"));
                if (ModelUtil.verifyModel(this.context, null, bytes)) {
                    SettingsStore.put(this.context, "modelPath", "");
                } else {
                    onInitFinish(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "faceidmodel"));
                    return;
                }
            }
            final PackageManager packManager = this.context.getPackageManager();
            // Needs a back or front camera and API level 18 or higher. Otherwise init fails with
            // `MOBILE_PHONE_NOT_SUPPORT`.
            boolean ret = packManager.hasSystemFeature("android.hardware.camera") ||
                    packManager.hasSystemFeature("android.hardware.camera.front");
            ret = Build.VERSION.SDK_INT >= 18 && ret;
            if (!ret) {
                notifyError(ErrorCode.MOBILE_PHONE_NOT_SUPPORT);
                return;
            }
            if (language != null) {
                SettingsStore.put(this.context, "megvii_liveness_language", language);
            }
            // 配置数据模式
            if (configMode == 1) {
                // Config mode needs host1, host2 and `configData`; normal mode needs only `host`.
                // Only the first missing value, in that order, is named in the error.
                if (TextUtils.isEmpty(firstHost)) {
                    onInitFinish(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "host1"));
                    return;
                }
                if (TextUtils.isEmpty(secondHost)) {
                    onInitFinish(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "host2"));
                    return;
                }
                if (TextUtils.isEmpty(configData)) {
                    onInitFinish(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "configData"));
                    return;
                }
            } else {
                if (TextUtils.isEmpty(host)) {
                    onInitFinish(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "host"));
                    return;
                }
            }

            // The host argument is stored in both modes, even when config mode has ignored it.
            SettingsStore.put(this.context, "megvii_liveness_host", host);
            final PackageInfo2 packageInfo = new PackageInfo2(this.context);
            DataPointFactory.setSource("liveness-sdk");
            Map<String, Object> dataPoint = new HashMap<>();
            Context infoContext = packageInfo.context;
            // The device id is a random UUID, Base64-encoded and kept in settings, so it stays the
            // same across sessions. It is made only when none is stored yet.
            String zid = (String) SettingsStore.get(infoContext, "megvii_liveness_uuid", "");
            if ("".equals(zid)) {
                zid = Base64.encodeToString(UUID.randomUUID().toString().getBytes(), Base64.DEFAULT);
                SettingsStore.put(infoContext, "megvii_liveness_uuid", zid);
            }
            // `Base64.DEFAULT` adds a line break at the end of the output, so CR, LF and spaces
            // are stripped before the id is recorded.
            dataPoint.put("zid", zid.replaceAll("\r|\n| ", ""));
            dataPoint.put("user_brand", Build.BRAND);
            dataPoint.put("user_model", Build.MODEL);
            dataPoint.put("user_os", "Android_" + Build.VERSION.RELEASE);
            dataPoint.put("sdk_version", "MegLiveStill 3.5.9A");
            dataPoint.put("sdk_name", "MegLiveStill 3.5.9A");
            dataPoint.put("sdk_type", "MegLiveStill 3.5.9A");
            dataPoint.put("log_id", 1);
            dataPoint.put("sdk_language", ConfigUtil2.getLanguage(packageInfo.context));
            // A platform type of 1 selects the first label. Any other value selects the second.
            dataPoint.put("platform", ConfigUtil2.getPlatformType(packageInfo.context) == 1 ? "faceid" : "midas");
            dataPoint.put("host_app", packageInfo.getHostApp());
            dataPoint.put("host_app_version", packageInfo.getHostAppVersion());
            dataPoint.put("biz_token", bizToken);
            DataPointStore.addDataPoint(DataPointFactory.createPoint(dataPoint));
            // 配置数据模式
            if (this.configMode == 1) {
                // 重置为普通模式
                this.configMode = 0;

                // Receives the encrypted video key taken out of `liveness_config`. It stays empty
                // when the config has no such key, and it is passed to `requestLicense`.
                String configLicense = "";
                try {
                    // Decodes `configData` from Base64, runs the bytes through `CodecProvider`
                    // with a key derived from the token, and parses the result as a JSON object.
                    byte[] bytes = Base64.decode(this.configData, Base64.DEFAULT);
                    CodecProvider codecProvider = new CodecProvider();
                    bytes = codecProvider.encode(deriveKey(this.bizToken), bytes);
                    String dataStr = new String(bytes);
                    JSONObject jsonObject = new JSONObject(dataStr);

                    if (jsonObject.has("option_code")) {
                        // If `option_code` is missing, 0 is stored, so a value from an earlier
                        // session never carries over.
                        int optionCode = jsonObject.optInt("option_code", 0);
                        ConfigUtil2.setOptionCode(this.context, optionCode);
                    } else {
                        ConfigUtil2.setOptionCode(this.context, 0);
                    }

                    if (jsonObject.has("liveness_config")) {
                        JSONObject configObject = jsonObject.getJSONObject("liveness_config");
                        // The video key is copied into a local variable and removed from the
                        // object before the config is saved, so the stored config never contains
                        // it.
                        configLicense = configObject.optString("encrypt_liveness_video_key", "");
                        // 隐藏加密视频密钥
                        configObject.remove("encrypt_liveness_video_key");
                        SettingsStore.put(this.context, "megvii_liveness_config", configObject.toString());

                        // 协议地址配置
                        if (jsonObject.has("sdk_agreement_url")) {
                            // With an agreement URL present, the agreement state becomes 2 and
                            // `sls_config` is required. Without one, the state becomes 1 and
                            // `sls_config` is not checked.
                            String agreeUrl = jsonObject.optString("sdk_agreement_url", "");
                            SettingsStore.put(this.context, "megvii_liveness_agreeUrl", agreeUrl);
                            ConfigUtil2.setAgreementState(this.context, 2);
                            // 存储sls配置
                            if (jsonObject.has("sls_config")) {
                                JSONObject slsConfigObject = jsonObject.getJSONObject("sls_config");
                                String slsConfigStr = slsConfigObject.toString();
                                Logger2.log("slsConfig", slsConfigStr);
                                SettingsStore.put(this.context, "megvii_sls_config", slsConfigStr);
                            } else {
                                onInitFinish(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "missing_sls_config"));
                                return;
                            }
                        } else {
                            ConfigUtil2.setAgreementState(this.context, 1);
                        }
                    } else {
                        onInitFinish(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "missing_liveness_config"));
                        return;
                    }

                    // 保存bizToken
                    SettingsStore.put(this.context, "megvii_liveness_bizToken", this.bizToken);
                } catch (Throwable throwable) {
                    // Any failure in decoding, key derivation, JSON parsing or storing is reported
                    // as a bad `configData`. This includes a token shorter than 32 characters,
                    // which makes `deriveKey` throw.
                    onInitFinish(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "configData"));
                    throwable.printStackTrace();
                    return;
                }
                DataPointFactory.setSource("liveness-sdk");
                DataPointStore.addDataPoint(DataPointFactory.createPoint("start_get_license_and_config", bizToken, 4));
                // Config mode hands off to `LicenseClient` and returns. `initializing` stays true
                // until that path reports a result through `onInitFinish`.
                LicenseClient.getInstance(this.context).requestLicense(token, firstHost, secondHost, advancedOption, configLicense);
                return;
            }
            DataPointFactory.setSource("liveness-sdk");
            DataPointStore.addDataPoint(DataPointFactory.createPoint("start_get_license_and_config", bizToken, 4));
            LicenseClient licenseClient = LicenseClient.getInstance(this.context);
            // Each normal-mode init gives the shared `LicenseClient` a fresh session key and fresh
            // codec objects before the request is built.
            licenseClient.sessionKey = KeyUtil.generateKey();
            licenseClient.requestEncoder = new RequestEncoder();
            licenseClient.codecProvider = new CodecProvider();
            // The connectivity check runs only below API level 30. On newer levels a missing
            // network shows up as a failure of the HTTP request itself.
            if (Build.VERSION.SDK_INT < 30 && !NetworkUtil.isNetworkAvailable(licenseClient.context)) {
                LicenseClient.notifyInitError(ErrorCode.NETWORK_ERROR);
                return;
            }
            // `DeviceChecker.init` must run before `isSupported`, which reads what `init`
            // prepares.
            DeviceChecker.init();
            if (!DeviceChecker.isSupported()) {
                LicenseClient.notifyInitError(ErrorCode.MOBILE_PHONE_NOT_SUPPORT);
                return;
            }
            // The first argument is 0 when a positive license time is already stored, and 1 when
            // there is none.
            String requestData = licenseClient.buildRequestData(ModelUtil.getLicenseTime(licenseClient.context) > 0L ? 0 : 1,
                    RequestEncoder.encode(UUID.randomUUID().toString(), "MegLiveStill 3.0.0A",
                            DeviceUtil.getDeviceInfo(licenseClient.context)), token, advancedOption);
            if (requestData != null) {
                HttpClient httpClient = HttpClient.getInstance();
                Context clientContext = licenseClient.context;
                // The POST is asynchronous. `LicenseResponseHandler` gets the reply together with
                // the token, and `initializing` stays true until that handler's path reports a
                // result.
                LicenseResponseHandler responseHandler = new LicenseResponseHandler(licenseClient, token);
                HashMap<String, String> params = new HashMap<>();
                params.put("biz_token", token);
                params.put("data", requestData);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", new PackageInfo2(clientContext).getUserAgent());
                httpClient.post(clientContext, host + "/faceid/v3/sdk/internal/get_license_and_config", params, headers, responseHandler);
                return;
            }
            // Reached only when `buildRequestData` returns null. No request is sent.
            LicenseClient.notifyInitError(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "request_data_is_null"));
        } catch (final Throwable throwable) {
            // Any unexpected throwable is reported with its full stack trace as the message.
            // Because its code is not `REQUEST_FREQUENTLY`, `onInitFinish` also clears
            // `initializing`.
            String errorMsg = ExceptionUtil.getStackTrace(throwable);
            onInitFinish(ErrorCode.LIVENESS_UNKNOWN_ERROR.code, errorMsg);
        }
    }

    // 传入动态检测配置
    public final void initWithOptions(Context context, String token, String language,
                                      String host, String model, HashMap<String, Object> advanceOptions,
                                      InitCallback initCallback) {
        // Resets `detecting` as `init` does, so that a stale flag does not block the next
        // detection.
        detecting = false;
        try {
            // Options are stored before `init` runs. A value of the wrong type, or a null value
            // for an Integer or Boolean key, throws during the cast. The catch below then reports
            // `LIVENESS_UNKNOWN_ERROR`, and `init` is never called.
            if (advanceOptions != null) {
                if (advanceOptions.containsKey("advanced_option")) {
                    advancedOption = String.valueOf(advanceOptions.get("advanced_option"));
                    SettingsStore.put(context, "advanced_option", advancedOption);
                }
                if (advanceOptions.containsKey("logo_file_name")) {
                    logoFileName = String.valueOf(advanceOptions.get("logo_file_name"));
                }
                if (advanceOptions.containsKey("alert_style")) {
                    int alertStyle = (Integer) advanceOptions.get("alert_style");
                    SettingsStore.put(context, "dialog_style", alertStyle);
                }
                if (advanceOptions.containsKey("auto_adjust_volume")) {
                    boolean autoAdjustVolume = (Boolean) advanceOptions.get("auto_adjust_volume");
                    SettingsStore.put(context, "auto_adjust_volume", autoAdjustVolume);
                }
                if (advanceOptions.containsKey("suggest_min_volume")) {
                    int suggestVolume = (Integer) advanceOptions.get("suggest_min_volume");
                    SettingsStore.put(context, "suggest_volume", suggestVolume);
                }
            }
            init(context, token, language, host, model, initCallback);
        } catch (final Throwable throwable) {
            String errorMsg = ExceptionUtil.getStackTrace(throwable);
            onInitFinish(ErrorCode.LIVENESS_UNKNOWN_ERROR.code, errorMsg);
        }
    }

    public final void notifyError(ErrorCode ErrorCode) {
        // Forwards the code and message of the error to `onInitFinish`, so it ends init, not
        // detection.
        onInitFinish(ErrorCode.code, ErrorCode.message);
    }

    public final void notifyErrorWithDelta(ErrorCode ErrorCode, String delta, String commonDelta) {
        // `resultCallback` gets `commonDelta` only for `LIVENESS_FINISH` with a non-empty
        // `commonDelta`. It is then set to null, so `onDetectFinish` does not call it a second
        // time with an empty `commonDelta`.
        if (resultCallback != null && !TextUtils.isEmpty(commonDelta)) {
            // The parameter hides the enum's type name, so the constant has to be named with its
            // full package.
            if (ErrorCode == com.megvii.meglive_sdk.collector.ErrorCode.LIVENESS_FINISH) {
                resultCallback.onResult(bizToken, ErrorCode.code, ErrorCode.message, "".equals(delta) ? null : delta, commonDelta);
                resultCallback = null;
            }
        }
        onDetectFinish(ErrorCode.code, ErrorCode.message, delta);
    }

    /**
     * Records a "pass_init" or "failed_init:" data point. The merged points are uploaded on
     * success when uploading is enabled, and saved on the device on failure.
     */
    public final void onInitFinish(int resultCode, String resultMsg) {
        DataPointFactory.setSource("liveness-sdk");
        DataPointStore.addDataPoint(resultCode == com.megvii.meglive_sdk.collector.ErrorCode.LIVENESS_FINISH.code ?
                DataPointFactory.createPoint("pass_init", bizToken, 4) :
                DataPointFactory.createPoint("failed_init:" + resultMsg, bizToken, 4));
        DataPointStore.getDataPoints();
        String mergedDataPoint = DataPointStore.getMergedDataPoints(context);
        if (resultCode == com.megvii.meglive_sdk.collector.ErrorCode.LIVENESS_FINISH.code) {
            // 初始化成功时按配置上传数据点
            if (ConfigUtil2.isUploadEnabled(context)) {
                saveLicense(mergedDataPoint);
            }
        } else {
            DeviceUtil.saveData(context, mergedDataPoint);
        }
        if (initCallback != null) {
            initCallback.onResult(bizToken, resultCode, resultMsg);
        }
        // A `REQUEST_FREQUENTLY` result belongs to a rejected duplicate call. The init that is
        // still running keeps the flag and its callback, so they are not reset here.
        if (resultCode != com.megvii.meglive_sdk.collector.ErrorCode.REQUEST_FREQUENTLY.code) {
            initializing = false;
        }
        if (resultCode != com.megvii.meglive_sdk.collector.ErrorCode.REQUEST_FREQUENTLY.code) {
            initCallback = null;
        }
    }

    /**
     * Appends a pass or fail data point to the pending JSON array. It calls each registered
     * callback once and then sets it to null, then clears the whole session unless the code is
     * `REQUEST_FREQUENTLY`.
     */
    public final void onDetectFinish(int resultCode, String resultMsg, String delta) {
        DataPointStore.dataPoints = DataPointStore.getDataPoints();
        if (!TextUtils.isEmpty(DataPointStore.dataPoints)) {
            try {
                JSONArray jsonArray = new JSONArray(DataPointStore.dataPoints);
                String sourceKey;
                // A platform type of 1 selects the "liveness-sdk" source. Any other value selects
                // the "FaceIDZFAC" source.
                if (ConfigUtil2.getPlatformType(context) == 1) {
                    sourceKey = "liveness-sdk";
                } else {
                    sourceKey = "FaceIDZFAC";
                }
                if (resultCode == com.megvii.meglive_sdk.collector.ErrorCode.LIVENESS_FINISH.code) {
                    DataPointFactory.setSource(sourceKey);
                    jsonArray.put(DataPointFactory.createPoint("pass_detect", bizToken, ConfigUtil2.getOptionCode(context)));
                } else {
                    DataPointFactory.setSource(sourceKey);
                    jsonArray.put(DataPointFactory.createPoint("failed_detect:" + resultMsg, bizToken, ConfigUtil2.getOptionCode(context)));
                }
                DataPointStore.dataPoints = jsonArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String mergedDataPoint = DataPointStore.getMergedDataPoints(context);
            // Only failed detections upload or save the merged points here. A success sends
            // nothing from this method.
            if (resultCode != com.megvii.meglive_sdk.collector.ErrorCode.LIVENESS_FINISH.code) {
                if (ConfigUtil2.isUploadEnabled(context)) {
                    saveLicense(mergedDataPoint);
                } else {
                    DeviceUtil.saveData(context, mergedDataPoint);
                }
            }
        }

        if (detectCallback != null) {
            // An empty delta is passed to the callback as null. A null delta is passed on as null.
            detectCallback.onResult(bizToken, resultCode, resultMsg, "".equals(delta) ? null : delta);
            detectCallback = null;
        }
        if (resultCallback != null) {
            resultCallback.onResult(bizToken, resultCode, resultMsg, "".equals(delta) ? null : delta, "");
            resultCallback = null;
        }
        // A rejected duplicate detection has already used up the callbacks above. Returning here
        // keeps the running session's flags, token and data points.
        if (resultCode == com.megvii.meglive_sdk.collector.ErrorCode.REQUEST_FREQUENTLY.code) {
            return;
        }
        detecting = false;
        initializing = false;
        language = "";
        advancedOption = "";
        logoFileName = "";
        Logger2.log("onDetectFinish", "failedType=" + resultMsg + ",delta is " +
                ((delta == null || "".equals(delta)) ? "null" : "not null"));
        // Clearing the token, both stores and the stored "megvii_liveness_bizToken" value means a
        // new `init` is needed before the next detection.
        bizToken = "";
        DataPointStore.clearDataPoints();
        DataPointStore.dataPoints = "";
        DataPointStore.mergedDataPoints = "";
        SettingsStore.put(context, "megvii_liveness_bizToken", "");
    }

    public final void notifyStringResult(String stringResult) {
        // Optional listener. When it is not set, the message is dropped.
        if (infoCallback != null) {
            infoCallback.onMessage(stringResult);
        }
    }

    public final void notifyExtraResult(String extraData) {
        // Optional listener. When it is not set, the extra data is dropped.
        if (extraCallback != null) {
            extraCallback.onData(extraData);
        }
    }

    public final void saveLicense(String data) {
        // An option code of 3 selects the longer `ResultFactory` form, and any other code the
        // shorter one. The result is used with `CipherUtil` to encrypt the data, which is then
        // uploaded to the URL from the config.
        int optionCode = ConfigUtil2.getOptionCode(context);
        String result = optionCode == 3 ? ResultFactory.create(0, 0, 0.0F, 0.0F, 0.0F, "", 0)
                : ResultFactory.create(0, 3001, null, 0);
        String uploadData = CipherUtil.encrypt(data, result);
        HttpClient.getInstance().upload(context, ConfigUtil2.getUploadUrl(context), uploadData.getBytes());
    }

    // 根据传入的参数来判断活体检测类型
    public final void startLivenessActivity() {
        // A platform type of 2 always opens `GrantActivity`. Otherwise config type 1, 2 or 3 opens
        // the matching detection activity, and any other type ends detection with an illegal
        // "livenesstype" parameter. Every launch carries the same extras.
        int recogType = ConfigUtil2.getPlatformType(context);
        LivenessConfig config = ConfigUtil2.getLivenessConfig(context);
        // Cleared before any screen opens, including the grant screen, so a pending grant from an
        // earlier session does not carry over.
        ConfigUtil2.setGrantPending(context, false);
        if (recogType == 2) {
            Intent intent = new Intent(context, GrantActivity.class);
            intent.putExtra("liveness_type", config.type);
            intent.putExtra("protocol_status", false);
            intent.putExtra("verticalCheckType", verticalCheckType);
            intent.putExtra("logoFileName", logoFileName);
            intent.putExtra("language", language);
            intent.putExtra("videoKey", LicenseClient.getInstance(context).videoKey);
            // The stored context is the application context, and Android requires
            // `FLAG_ACTIVITY_NEW_TASK` to start an Activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // The protocol-shown state is reset only on this path, not before the grant screen.
            ConfigUtil2.setProtocolShown(context, false);
            if (config.type == 1) {
                Intent intent = new Intent(context, FmpLivenessActivity.class);
                intent.putExtra("liveness_type", config.type);
                intent.putExtra("protocol_status", false);
                intent.putExtra("verticalCheckType", verticalCheckType);
                intent.putExtra("logoFileName", logoFileName);
                intent.putExtra("language", language);
                intent.putExtra("videoKey", LicenseClient.getInstance(context).videoKey);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (config.type == 2) {
                Intent intent = new Intent(context, ActionLivenessActivity.class);
                intent.putExtra("liveness_type", config.type);
                intent.putExtra("protocol_status", false);
                intent.putExtra("verticalCheckType", verticalCheckType);
                intent.putExtra("logoFileName", logoFileName);
                intent.putExtra("language", language);
                intent.putExtra("videoKey", LicenseClient.getInstance(context).videoKey);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (config.type == 3) {
                Intent intent = new Intent(context, FmpColorfulActivity.class);
                intent.putExtra("liveness_type", config.type);
                intent.putExtra("protocol_status", false);
                intent.putExtra("verticalCheckType", verticalCheckType);
                intent.putExtra("logoFileName", logoFileName);
                intent.putExtra("language", language);
                intent.putExtra("videoKey", LicenseClient.getInstance(context).videoKey);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                onDetectFinish(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "livenesstype"), null);
            }
        }
    }

    private static String deriveKey(String tokenKey) {
        // Takes the first 32 characters of the token and throws when the token is shorter. Each
        // character's code is XORed with 1 and reduced modulo 62 to pick a character from the
        // alphabet string below.
        String seed = tokenKey.substring(0, 32);
        StringBuilder builder = new StringBuilder(seed);
        for (int i = 0; i < 32; ++i) {
            int newChar = builder.charAt(i) ^ 1;
            // For example, 'a' (97) XOR 1 gives 96, and 96 % 62 is 34, so 'a' becomes the
            // character at index 34. That character is 'y'.
            builder.setCharAt(i, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNWPQRSTUVWXYZ".charAt(newChar % 62));
        }
        return builder.toString();
    }

    /**
     * 取数据点
     */
    public static String takePendingData() {
        // Returns the pending points, decoded, and clears the store, so a second call returns an
        // empty string. When nothing is pending, it returns an empty string and leaves the store
        // as it is.
        String str = "";
        String pendingData = DataPointStore.dataPoints;
        if (!TextUtils.isEmpty(pendingData)) {
            pendingData = CipherUtil.decode(pendingData);
            DataPointStore.dataPoints = "";
            str = pendingData;
        }
        return str;
    }

    /**
     * Returns true when a detection is already running. The caller must then not start another. In
     * that case the running detection's callbacks get `REQUEST_FREQUENTLY` and are cleared, but
     * its flags and data stay. Returns false after claiming `detecting` under the class lock.
     */
    public final boolean checkAndBeginDetect() {
        boolean ret = false;
        synchronized (LivenessDetector.class) {
            if (detecting) {
                notifyErrorWithDelta(ErrorCode.REQUEST_FREQUENTLY, null, null);
                ret = true;
            } else {
                detecting = true;
            }
        }
        return ret;
    }
}
