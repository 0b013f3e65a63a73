package com.fenvolin.lib.statistics;

import org.json.JSONObject;

/**
 * The suid answer: {"status":{"code":0,...},"result":{"suid":"..."}}; a flat {"suid":"..."} is
 * read as well.
 */
public class SuidResult {

    public String suid;

    /** null for a null answer, a non-zero status code or an answer without suid. */
    public static SuidResult parse(JSONObject response) {
        if (response == null) {
            return null;
        }
        JSONObject status = response.optJSONObject("status");
        if (status != null && status.optInt("code", 0) != 0) {
            return null;
        }
        JSONObject result = response.optJSONObject("result");
        String suid = result != null ? result.optString("suid", null) : response.optString("suid", null);
        if (suid == null) {
            return null;
        }
        SuidResult parsed = new SuidResult();
        parsed.suid = suid;
        return parsed;
    }
}
