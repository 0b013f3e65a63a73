// Stand-in for the UnionPay SDK (com.unionpay), a payment service not rebuilt here: the answer to a phone-wallet (SE) pay query.
package com.unionpay;

import android.os.Bundle;

public interface UPQuerySEPayInfoCallback {
    void onResult(String seName, String seType, int count, Bundle bundle);

    void onError(String seName, String seType, String errorCode, String errorDesc);
}
