/*
 * Request object tied to one MsgBoxPresenter, whose reference it keeps in a final field set at
 * construction.
 */
package com.fenvolin.qualator.buyer.mvp.presenter;

import com.android.internal.util.Predicate;
import com.jalnelix.vap.android.BaseRequest;

class MsgBoxPresenter$1 extends BaseRequest {

    final MsgBoxPresenter presenter;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    MsgBoxPresenter$1(MsgBoxPresenter presenter) {
        this.presenter = presenter;
    }
}
