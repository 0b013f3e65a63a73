/*
 * Converts a balance config response into a PurpleVGiftBalance; a null response gives a zero
 * balance through the two-argument constructor instead of the seven-argument one.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import com.jalnelix.android.wdb.melrelor.bean.result.PurpleVGiftBalanceConfigResponse;

/** Maps the balance config response to a {@link PurpleVGiftBalance}. */
public final class BalanceMapper {

    private BalanceMapper() {
    }

    public static PurpleVGiftBalance toBalance(PurpleVGiftBalanceConfigResponse r) {
        if (r == null) {
            // A null response yields zero token and coin balances, and none of the URL or image
            // fields are supplied.
            return new PurpleVGiftBalance(0L, 0L);
        }
        return new PurpleVGiftBalance(r.getVTokenBalance(),
                r.getVCoinBalance(), r.getVTokenUrl(),
                r.getVCoinUrl(),
                r.getVTokenQuickRechargeUrl(), r.getVTokenImage(),
                r.getVCoinImage());
    }
}
