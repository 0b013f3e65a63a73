/*
 * Handles the server's reply to a combined license-and-configuration request for one
 * LicenseManager and one business token. On success it Base64-decodes the "result" field and
 * decrypts it with the manager's key. It then stores bundle id, option code, white-balance,
 * failure-event, upload and agreement settings through the manager's context, and starts a
 * background thread that prunes the device risk configuration against local checks. Finally it
 * installs the license if asked, checks its expiry and reports finish or an error through
 * LicenseManager's static reporters. On failure it logs an event and maps the status code and
 * server error text to a status or error report.
 */
package melrelor.liveness2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.meglive_sdk.i.e;
import com.megvii.meglive_sdk.i.k;
import com.megvii.meglive_sdk.i.n;
import com.megvii.meglive_sdk.i.p;
import com.megvii.meglive_sdk.i.w;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import melrelor.callback.ResponseCallback;
import melrelor.core.RiskConfigResolver;
import melrelor.liveness.DeltaCodec;
import melrelor.liveness.LicenseValidator;

/**
 * 用于配置检测
 */
public final  class ConfigResponseCallback implements ResponseCallback {

    /**
     * Supplies the context and the decryption key, and receives the video encryption key from the
     * reply.
     */
    final  LicenseManager licenseManager;
    /**
     * Sent with the success and failure events, and saved as the last good token only when the
     * whole success path completes.
     */
    final String  bizToken;

    public ConfigResponseCallback(LicenseManager licenseManager,String bizToken){
        this.licenseManager = licenseManager;
        this.bizToken = bizToken;
    }

    @Override
    public void onSuccess(String msg) {
        try {
            // Malformed JSON here, in the decrypted payload or in getJSONObject below all reach
            // the catch and are reported as "jsonexception_200".
            JSONObject jsonObject = new JSONObject(msg);
            String license_data = jsonObject.optString("result");
            // optString returns "" for a missing key, so the empty check is what catches an absent
            // result.
            if (license_data != null && !"".equals(license_data)) {
                byte[] result = Base64.decode(license_data, Base64.DEFAULT);
                // Uses the key that LicenseManager.requestLicense generated and put into the
                // request body.
                byte[] data_bytes = DeltaCodec.decodeLicenseData(licenseManager.key, result);
                String dataStr = new String(data_bytes);
                JSONObject data = new JSONObject(dataStr);
                String tag = "dataStr";
                w.a(tag, "tokey"+bizToken);
                w.a(tag, dataStr);
                license_data = data.optString("license");
                // A missing flag defaults to 1, so the license is installed unless the server says
                // otherwise; any value other than exactly 1, such as 0 or 2, skips installation
                // but still reads the expiry below.
                boolean is_update_license = data.optInt("is_update_license", 1) == 1;
                String bundleId = data.optString("bundle_id", "");
                p.a(licenseManager.context, bundleId);
                // When option_code is absent, 0 is stored, so a value saved from an earlier reply
                // is overwritten rather than kept.
                if (data.has("option_code")) {
                    int optionCode = data.optInt("option_code", 0);
                    p.b(licenseManager.context, optionCode);
                } else {
                    p.b(licenseManager.context, 0);
                }
                JSONObject livenessConfig;
                // Without liveness_config nothing further is stored and "missing_liveness_config"
                // is reported; the bundle id and option code have already been saved by then.
                if (data.has("liveness_config")) {
                    livenessConfig = data.getJSONObject("liveness_config");
                    JSONObject deviceRiskConfig;
                    if (livenessConfig.has("device_risk_config")) {
                        deviceRiskConfig = livenessConfig.optJSONObject("device_risk_config");
                        // Pruning runs on its own thread, so this callback goes on and can report
                        // finish before the pruned config is published at the end of run().
                        ShadowThread.setThreadName(ShadowThread.newThread(new Runnable() {
                            @Override
                            public void run() {
                                com.megvii.meglive_sdk.h.c_2 requestConfig = com.megvii.meglive_sdk.h.a.a(deviceRiskConfig);
                                Context context = licenseManager.context;

                                // 逐项校验，去掉不满足的条目
                                List<com.megvii.meglive_sdk.h.c_2.b> items = requestConfig.a;
                                // Walks backwards so that removing the current item does not shift
                                // the indexes still to be visited.
                                for (int i = items.size() - 1; i >= 0; i--) {
                                    com.megvii.meglive_sdk.h.c_2.b item = items.get(i);
                                    // A type "1" item survives if the resolver reports its key
                                    // present. A type "2" item survives if at least one candidate
                                    // value matches, and then keeps only the matched values. Items
                                    // of any other type are kept untouched.
                                    if (item.a.equals("1")) {
                                        if (RiskConfigResolver.getInstance().isPresent(item.b)) {
                                            continue;
                                        }
                                    } else {
                                        if (!item.a.equals("2")) {
                                            continue;
                                        }
                                        List<String> matched = RiskConfigResolver.getInstance().findMatches(item.b, item.c);
                                        if (matched != null && matched.size() != 0) {
                                            item.c.clear();
                                            item.c.addAll(matched);
                                            continue;
                                        }
                                    }
                                    // Reached only when a type "1" or type "2" check fails.
                                    items.remove(item);
                                }

                                List entries = requestConfig.b;
                                // The list is refilled in place with the resolver's result and
                                // stays empty when that result is null or empty.
                                List<String> filtered = RiskConfigResolver.getInstance().filterList(context, entries);
                                entries.clear();
                                if (filtered != null && filtered.size() > 0) {
                                    entries.addAll(filtered);
                                }

                                // 已知键名按属性值比对，其余按键名查询
                                List<com.megvii.meglive_sdk.h.c_2.c_3> properties = requestConfig.c;
                                for (int i = properties.size() - 1; i >= 0; i--) {
                                    com.megvii.meglive_sdk.h.c_2.c_3 property = properties.get(i);
                                    String name = property.a;
                                    List values = property.b;
                                    boolean known = false;
                                    // Decides which of the two lookups below applies to this
                                    // property name.
                                    for (String knownName : com.megvii.meglive_sdk.h.b.a) {
                                        if (name.equals(knownName)) {
                                            known = true;
                                            break;
                                        }
                                    }
                                    if (known) {
                                        // A listed name is turned into property form, e.g.
                                        // "ABC_DEF" becomes "abc.def". The property is kept only
                                        // if the current value is among its listed values, which
                                        // then shrink to that single value.
                                        String value = RiskConfigResolver.getInstance().getProperty(name.toLowerCase().replace("_", "."));
                                        if (values.contains(value)) {
                                            values.clear();
                                            values.add(value);
                                        } else {
                                            properties.remove(property);
                                        }
                                    } else {
                                        // Other names are checked by key against their value list;
                                        // the property survives with the returned values, or is
                                        // dropped when none come back.
                                        List<String> found = RiskConfigResolver.getInstance().filterByKey(context, name, values);
                                        values.clear();
                                        if (found != null && found.size() > 0) {
                                            values.addAll(found);
                                        } else {
                                            properties.remove(property);
                                        }
                                    }
                                }

                                List<com.megvii.meglive_sdk.h.c_2.a> queries = requestConfig.d;
                                // Queries are never removed, so a forward loop is enough; each
                                // ends with whatever values the resolver returns for its name,
                                // possibly none.
                                for (int i = 0; i < queries.size(); i++) {
                                    com.megvii.meglive_sdk.h.c_2.a query = queries.get(i);
                                    String name = query.a;
                                    List values = query.b;
                                    List<String> found = RiskConfigResolver.getInstance().queryValues(name);
                                    values.clear();
                                    if (found != null && found.size() > 0) {
                                        values.addAll(found);
                                    }
                                }
                                // Publishes the pruned config in a static field for readers
                                // elsewhere; until this runs, the field keeps its previous value.
                                com.megvii.meglive_sdk.h.a.a = requestConfig;
                            }
                        }, "\u200bcom.megvii.meglive_sdk.manager.a$2"), "\u200bcom.megvii.meglive_sdk.manager.a$2").start();
                        // The thread already holds its own reference to the risk section, so
                        // removing the key only keeps it out of the config saved below.
                        livenessConfig.remove("device_risk_config");
                    }

                    // Both the flag and the info are written on every reply, so values from a
                    // previous reply never linger; the info becomes "" when absent.
                    if (livenessConfig.has("white_balance")) {
                        p.c(this.licenseManager.context, true);
                        e.a(this.licenseManager.context, "white_balance_info", livenessConfig.optJSONObject("white_balance").toString());
                        livenessConfig.remove("white_balance");
                    } else {
                        p.c(this.licenseManager.context, false);
                        e.a(this.licenseManager.context, "white_balance_info", "");
                    }

                    if (livenessConfig.has("collect_fail_events")) {
                        // Stored as a JSON array string, or cleared to "" when the key is absent.
                        e.a(this.licenseManager.context, "bad_image_event", livenessConfig.optJSONArray("collect_fail_events").toString());
                    } else {
                        e.a(this.licenseManager.context, "bad_image_event", "");
                    }
                    e.a(this.licenseManager.context, "auto_upload", livenessConfig.optBoolean("is_auto_upload_logs", false));
                    // The server value replaces the key passed to requestLicense and becomes ""
                    // when absent; it is removed so it is not saved with the config.
                    this.licenseManager.videoEncryptKey = livenessConfig.optString("encrypt_liveness_video_key", "");
                    livenessConfig.remove("encrypt_liveness_video_key");

                    // What is saved is liveness_config minus the risk, white-balance and video-key
                    // sections removed above.
                    e.a(this.licenseManager.context, "megvii_liveness_config", livenessConfig.toString());
                    com.megvii.meglive_sdk.c.c_2.a("liveness-sdk");
                    com.megvii.meglive_sdk.i.b.a(com.megvii.meglive_sdk.c.c_2.a("success_get_license_and_config", bizToken, p.h(this.licenseManager.context).b));
                    // The agreement mode is 2 when either URL is non-empty, and otherwise 1,
                    // including when neither key exists. For example, an empty credit_url with no
                    // sdk_agreement_url gives 1.
                    if (data.has("sdk_agreement_url") || data.has("credit_url")) {
                        String url = data.optString("sdk_agreement_url", "");
                        e.a(this.licenseManager.context, "megvii_liveness_agreeUrl", url);
                        String creditUrl = data.optString("credit_url", "");
                        e.a(this.licenseManager.context, "megvii_liveness_creditUrl", creditUrl);
                        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(creditUrl)) {
                            p.c(this.licenseManager.context, 1);
                        } else {
                            p.c(this.licenseManager.context, 2);
                        }

                    } else {
                        p.c(this.licenseManager.context, 1);
                    }

                    // A nonzero setLicence code is translated by errorMessage, e.g. 101 gives
                    // "expire". It ends processing, so the token is not saved.
                    if (is_update_license == true) {
                        LicenseValidator.init();
                        int set = LicenseValidator.setLicence(license_data);
                        if (set != 0) {
                            LicenseManager.reportError(k.AUTHENTICATION_FAIL.F, String.format(k.AUTHENTICATION_FAIL.G, LicenseManager.errorMessage(set)));
                            return;
                        }
                    }

                    // The expiry is read and stored even when no new license was installed, so an
                    // already installed license is checked too.
                    LicenseValidator.init();
                    long expireTime = LicenseValidator.getExpireTime("MegLiveStill 3.0.0A");
                    p.a(this.licenseManager.context, expireTime);
                    // The check uses the value read back from storage; zero or negative reports
                    // "expire" and the token is not saved.
                    long local_expireTime = n.a(this.licenseManager.context);
                    if (local_expireTime <= 0L) {
                        LicenseManager.reportError(k.AUTHENTICATION_FAIL.F, String.format(k.AUTHENTICATION_FAIL.G, "expire"));
                    } else {
                        // Saving the token only here marks it as the last one that got a valid
                        // license and config.
                        e.a(this.licenseManager.context, "megvii_liveness_bizToken", this.bizToken);
                        LicenseManager.reportStatus(k.LIVENESS_FINISH);
                    }
                } else {
                    LicenseManager.reportError(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "missing_liveness_config"));
                }
            } else {
                LicenseManager.reportError(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "response_result_is_null"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LicenseManager.reportError(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "jsonexception_200"));
        }
    }

    @Override
    public void onFailure(int statusCode, byte[] response) {
        try {
            // This parse only feeds the failure event; a body that is not JSON skips the event but
            // still reaches the status handling below.
            JSONObject jsonObject = new JSONObject(new String(response));
            jsonObject.optString("error");
            com.megvii.meglive_sdk.c.c_2.a("liveness-sdk");
            com.megvii.meglive_sdk.i.b.a(com.megvii.meglive_sdk.c.c_2.a("failed_get_license_and_config", bizToken, p.h(licenseManager.context).b));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Maps the server's error text: "biz_token" gives BIZ_TOKEN_DENIED, "bundle_id" or
        // "auth_msg" gives INVALID_BUNDLE_ID, and anything else gives "request_data_error".
        if (statusCode == 400) {
            String error;
            try {
                JSONObject jsonObject = new JSONObject(new String(response));
                error = jsonObject.optString("error", "");
                if ("BAD_ARGUMENTS: biz_token".equals(error)) {
                    LicenseManager.reportStatus(k.BIZ_TOKEN_DENIED);
                } else if (!"BAD_ARGUMENTS: bundle_id".equals(error) && !"BAD_ARGUMENTS: auth_msg".equals(error)) {
                    LicenseManager.reportError(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "request_data_error"));
                } else {
                    LicenseManager.reportStatus(k.INVALID_BUNDLE_ID);
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
                LicenseManager.reportError(k.ILLEGAL_PARAMETER.F, String.format(k.ILLEGAL_PARAMETER.G, "jsonexception_400"));
            }
        } else if (statusCode < 0) {
            // -1001 is reported as a network timeout, and every other negative or non-400 code as
            // an internal error, with no retry in this callback.
            if (statusCode == -1001) {
                LicenseManager.reportStatus(k.NETWORK_TIME_OUT);
            } else {
                LicenseManager.reportError(k.INTERNAL_ERROR.F, k.INTERNAL_ERROR.G);
            }
        } else {
            LicenseManager.reportError(k.INTERNAL_ERROR.F, k.INTERNAL_ERROR.G);
        }

    }
}
