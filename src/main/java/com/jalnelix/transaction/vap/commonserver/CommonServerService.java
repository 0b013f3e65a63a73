package com.jalnelix.transaction.vap.commonserver;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.transaction.vap.commonserver.model.GetCountryCodeReq;
import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoReq;
import com.jalnelix.transaction.vap.commonserver.model.GetItemInfoResp;
import com.jalnelix.transaction.vap.commonserver.model.TransactionCountryInfo;
import java.util.List;

/**
 * Remote calls of the common server: item facts for the sku dialog and the phone country codes.
 */
public interface CommonServerService {

    @ThorApi(name = "item.getItemInfo", scope = "commonserver", version = "1.0")
    void getItemInfo(GetItemInfoReq req, ThorCallback<GetItemInfoResp> callback);

    @ThorApi(name = "country.getCountryCode", scope = "commonserver", version = "1.0")
    void getCountryCode(GetCountryCodeReq req, ThorCallback<List<TransactionCountryInfo>> callback);
}
