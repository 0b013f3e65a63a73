/*
 * Network request that fills in a default productSource parameter and encrypts its post body with
 * a key id. encryptPostData reads getKID, so encryption uses whatever setKID last stored.
 */
package com.fenvolin.qualator.buyer.request;

import android.content.Context;
import android.text.TextUtils;

import com.geili.fenvolin.util.SafeUtil;
import com.fenvolin.net.request.NetRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class KDEncryptHttpRequest extends NetRequest {

    private String mKid;

    public KDEncryptHttpRequest(final Context context, final String url) {
        super(context, url);
    }

    @Override
    protected Map<String, String> adjustParams(final Map<String, String> orignMap) {
        // A non-null map is changed in place and returned; null is replaced by a new map.
        Map<String, String> map = orignMap;
        if (map == null) {
            map = new HashMap<String, String>();
        }
        if (!map.containsKey("productSource")) {
            map.put("productSource", "w2c");
        }
        return map;
    }

    @Override
    public String getKID() {
        // TextUtils.isEmpty covers both null and empty, so an unset or blank id falls back to the
        // fixed default.
        return TextUtils.isEmpty(mKid) ? "1.8.0" : mKid;
    }

    @Override
    public void setKID(final String kid) {
        mKid = kid;
    }

    @Override
    public String encryptPostData(final byte[] data) {
        return SafeUtil.doEncryptRequestData(AppUtil.getAppContext(), data, getKID());
    }
}
