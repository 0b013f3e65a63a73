/*
 * Singleton that builds, encodes and sends the license-and-config request for a liveness session
 * and processes its reply. requestLicense saves its arguments and makes a fresh key. It checks the
 * network only below Android R, then checks the local license engine, and asks for a license
 * update only when no positive expiry is stored. Its inline callback decrypts the reply with that
 * key, installs the license if asked, checks the expiry and reports through LivenessEngine. A
 * failure other than 400 retries once with the fallback config, and nothing here sets retryState
 * back to 1, so later calls keep using the fallback.
 */
package melrelor.liveness2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.meglive_sdk.i.k;
import com.megvii.meglive_sdk.i.n;
import com.megvii.meglive_sdk.i.p;
import com.megvii.meglive_sdk.i.u;
import com.megvii.meglive_sdk.i.w;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.network.ConfigApi;
import melrelor.network.NetworkUtils;
import melrelor.core.ConfigHelper;
import melrelor.core.LivenessEngine;
import melrelor.core.LivenessHelper;
import melrelor.callback.ResponseCallback;
import melrelor.liveness.DeltaCodec;
import melrelor.liveness.LicenseValidator;

/**
 * 请求服务端license管理类
 */
public final class LicenseManager {



    /**
     * Created lazily under the class lock in getInstance.
     */
    private static LicenseManager instance;
    /**
     * The application context, so holding it in a static singleton does not keep an Activity
     * alive.
     */
    public Context context;

    public LivenessHelper licenseChecker;

    /**
     * Like licenseChecker, replaced with a new object on every requestLicense call.
     */
    public ConfigHelper configStore;
    /**
     * 随请求发送给服务端、并用于解密响应数据的密钥
     */
    public String key;

    /**
     * 1：使用主配置请求；2：已失败一次，使用备用配置重试
     */
    private int retryState;

    private LicenseManager(Context context) {
        this.context = context.getApplicationContext();
        this.retryState = 1;
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static synchronized LicenseManager getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseManager(context);
        }
        return instance;
    }

    /**
     * Overwritten on every requestLicense call, and also by ConfigResponseCallback with the value
     * from the server's reply.
     */
    public String videoEncryptKey = "";

    /**
     * These fields keep the last call's arguments so that the retry can resend them unchanged.
     */
    private String primaryConfig;
    private String fallbackConfig;
    private String bizToken;
    private String advancedOption;


    /**
     * Every call overwrites the saved arguments and the key, so a reply to an earlier call is
     * decrypted with the newest key.
     */
    public final void requestLicense(String biztoken, String primary_config, String Fallback_config, String Advanced_option, String Video_encrypt_key) {

        this.videoEncryptKey = Video_encrypt_key;
        this.primaryConfig = primary_config;
        this.fallbackConfig = Fallback_config;
        this.bizToken = biztoken;
        this.advancedOption = Advanced_option;
        String sConfig;
        // State 1 sends to the primary config, and state 2, set after one failure, sends to the
        // fallback.
        if (retryState == 1) {
            sConfig = primaryConfig;
        } else {
            sConfig = fallbackConfig;
        }
        // A new key is made for every call; it goes into the request body and later decrypts the
        // reply.
        this.key = com.megvii.meglive_sdk.i.a.a();
        this.licenseChecker = new LivenessHelper();
        this.configStore = new ConfigHelper();

        // The network is checked only below Android 11. On newer versions the request always goes
        // out, and failures arrive in onFailure.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                reportStatus(k.NETWORK_ERROR);
                return;
            }
        }

        LicenseValidator.init();
        // If the local license engine is not valid, no request is sent and
        // MOBILE_PHONE_NOT_SUPPORT is reported.
        if (!LicenseValidator.isLicenceValid()) {
            reportStatus(k.MOBILE_PHONE_NOT_SUPPORT);
            return;
        }
        int is_update_license;
        long expireTime = n.a(context);
        // A positive stored expiry means a license is already on the device, so 0 asks the server
        // not to send a new one; zero or negative gives 1.
        if (expireTime > 0) {
            is_update_license = 0;
        } else {
            is_update_license = 1;
        }
        String uuid = UUID.randomUUID().toString();
        final String customerID = u.a(context);
        final String mViewTag = "MegLiveStill 3.0.0A";

        // Built from a fresh random UUID, so the auth message differs on every request.
        final String auth_msg = LivenessHelper.buildAuthMessage(uuid, mViewTag, customerID);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("biz_token", biztoken);
            jsonObject.put("auth_msg", auth_msg);
            jsonObject.put("version", "MegLiveStill 3.5.9A");
            jsonObject.put("bundle_id", context.getPackageName());
            jsonObject.put("key", key);
            jsonObject.put("is_update_license", is_update_license);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = jsonObject.toString();
        w.b("access", "delta = " + data);
        final String request_data = DeltaCodec.encodeJsonObject(jsonObject);
        if (TextUtils.isEmpty(request_data)) {
            reportError(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "request_data_is_null"));
        }

        // The callback needs an effectively final copy, because the local variable is assigned in
        // two branches above.
        final int finalIs_update_license = is_update_license;
        ConfigApi.getInstance().fetchConfig(context, sConfig, biztoken, request_data, new ResponseCallback() {
            @Override
            public void onSuccess(final String msg) {
                com.megvii.meglive_sdk.c.c_2.a("liveness-sdk");
                // Reported before parsing, so the event is logged even when the reply turns out to
                // be malformed.
                com.megvii.meglive_sdk.i.b.a(com.megvii.meglive_sdk.c.c_2.a("success_get_license_and_config", biztoken, 4));
                w.b("access success", "responseBody = " + msg);
                // Starts at 1, so a parse failure reports "jsonexception_200" unless a server
                // value of 0 had already been read, in which case it reports finish.
                int is_update_license = 1;
                final String license_data;
                final String bundleId;
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String resultData = jsonObject.optString("result");
                    if (resultData != null) {
                        byte[] result = Base64.decode(resultData, Base64.DEFAULT);

                        // 解密获取 License 数据
                        byte[] data_bytes = DeltaCodec.decodeLicenseData(key, result);
                        String dataStr = new String(data_bytes);
                        JSONObject data = new JSONObject(dataStr);
                        String tag = "dataStr";
                        w.a(tag, dataStr);
                        license_data = data.optString("license");
                        is_update_license = data.optInt("is_update_license", 1);
                        bundleId = data.optString("bundle_id", "");
                        p.a(context, bundleId);
                    } else {
                        license_data = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (is_update_license != 0) {
                        reportError(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "jsonexception_200"));
                    } else {
                        reportStatus(k.LIVENESS_FINISH);
                    }
                    return;
                }

                // Only exactly 1 installs; a nonzero setLicence code is translated by errorMessage
                // and ends the callback.
                if (is_update_license == 1) {
                    LicenseValidator.init();
                    int set = LicenseValidator.setLicence(license_data);
                    if (set != 0) {
                        reportError(k.AUTHENTICATION_FAIL.F, String.format(k.AUTHENTICATION_FAIL.G, errorMessage(set)));
                        return;
                    }
                }
                // The expiry is read after any installation and stored, then read back; zero or
                // negative reports "expire".
                LicenseValidator.init();
                long expireTime = LicenseValidator.getExpireTime("MegLiveStill 3.0.0A");
                p.a(context, expireTime);

                long local_expireTime = n.a(context);
                if (local_expireTime <= 0) {
                    reportError(k.AUTHENTICATION_FAIL.F, String.format(k.AUTHENTICATION_FAIL.G, "expire"));
                    return;
                }
                reportStatus(k.LIVENESS_FINISH);
            }

            @Override
            public void onFailure(int statusCode, byte[] response) {
                try {
                    new JSONObject(new String(response)).optString("error");
                    com.megvii.meglive_sdk.c.c_2.a("liveness-sdk");
                    com.megvii.meglive_sdk.i.b.a(com.megvii.meglive_sdk.c.c_2.a("failed_get_license_and_config", biztoken, 4));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Uses the same mapping of server error text to status as ConfigResponseCallback,
                // through the constants below.
                if (statusCode == 400) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(response));
                        String error = jsonObject.optString("error", "");
                        if (BAD_ARGUMENT_BIZTOKEN.equals(error)) {
                            reportStatus(k.BIZ_TOKEN_DENIED);
                        } else if (BAD_ARGUMENT_BUNDLEID.equals(error) || BAD_ARGUMENT_AUTH.equals(error)) {
                            reportStatus(k.INVALID_BUNDLE_ID);
                        } else {
                            reportError(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "request_data_error"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        reportError(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "jsonexception_400"));
                    }
                } else if (statusCode < 0) {

                    // The first negative-code failure switches to the fallback and reruns
                    // requestLicense with the saved arguments, which also makes a new key and
                    // callback. A second failure goes to reportFailure.
                    if (retryState == 1) {
                        retryState = 2;
                        requestLicense(bizToken, primaryConfig, fallbackConfig, advancedOption, videoEncryptKey);
                    } else {
                        if (statusCode == -1001) {
                            reportFailure(finalIs_update_license, k.NETWORK_TIME_OUT);
                        } else {
                            reportFailure(finalIs_update_license, k.INTERNAL_ERROR);
                        }

                    }
                } else {
                    // Other non-400 codes follow the same single-retry rule, then report an
                    // internal error.
                    if (retryState == 1) {
                        retryState = 2;
                        requestLicense(bizToken, primaryConfig, fallbackConfig, advancedOption, videoEncryptKey);
                    } else {
                        reportFailure(finalIs_update_license, k.INTERNAL_ERROR);
                    }
                }

            }
        });


    }


    /**
     * Translates setLicence result codes into message text, e.g. 102 gives "bundleid_error"; any
     * unlisted code gives "".
     */
    static String errorMessage(int error) {
        return error == 1 ? "illegal_param" : (error == 2 ? "illegal_handle" : (error == 3 ? "illegal_index" : (error == -1 ? "algo_error" : (error == 101 ? "expire" : (error == 102 ? "bundleid_error" : (error == 103 ? "license_error" : (error == 104 ? "model_error" : (error == 201 ? "opengl_context_error" : ""))))))));
    }

    public static void reportStatus(k result) {
        LivenessEngine.getInstance().notifyStatus(result);
    }

    public static void reportError(int errorCode, String errorMsg) {
        LivenessEngine.getInstance().notifyError(errorCode, errorMsg);
    }

    /**
     * When the request did not ask for a new license (0), a license with a positive expiry is
     * already stored, so a failed fetch still reports finish; otherwise the result's error code
     * and message are reported.
     */
    private static void reportFailure(int license_update, k result) {
        if (license_update == 0) {
            LivenessEngine.getInstance().notifyStatus(k.LIVENESS_FINISH);
        } else {
            LicenseManager.reportError(result.F, result.G);
        }
    }

    /**
     * Exact error strings that the server's 400 body is compared against.
     */
    private static final String BAD_ARGUMENT_BUNDLEID = "BAD_ARGUMENTS: bundle_id";
    private static final String BAD_ARGUMENT_AUTH = "BAD_ARGUMENTS: auth_msg";
    private static final String BAD_ARGUMENT_BIZTOKEN = "BAD_ARGUMENTS: biz_token";

    /**
     * Builds a fuller body than requestLicense does, adding os, Build details under "model", the
     * language when it is non-empty and advanced_option when it is non-empty. It uses the current
     * key field, and returns null on a JSONException, otherwise the encoded string.
     */
    public final String buildRequestBody(int update_license, String auth_msg, String biz_token, String advanced_option) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("biz_token", biz_token);
            jsonObject.put("auth_msg", auth_msg);
            jsonObject.put("version", "MegLiveStill 3.5.9A");
            jsonObject.put("bundle_id", context.getPackageName());
            jsonObject.put("key", key);
            jsonObject.put("is_update_license", update_license);
            jsonObject.put("os", "android");
            JSONObject model = new JSONObject();
            model.put("version", Build.MODEL);
            model.put("model", Build.VERSION.RELEASE);
            jsonObject.put("model", model);
            String language = p.l(context);
            if (!"".equals(language)) {
                jsonObject.put("language", language);
            }
            if (!TextUtils.isEmpty(advanced_option)) {
                jsonObject.put("advanced_option", advanced_option);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return DeltaCodec.encodeJsonObject(jsonObject);
    }


}
