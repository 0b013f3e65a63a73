/*
 * Result callback for account requests. Because it is Serializable, it can be stored in serialized
 * form, such as a Bundle extra.
 */
package com.jalnelix.android.lib.wdaccount.export.callback;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.qualator.framework.annotation.Export;

import java.io.Serializable;

@Export
public interface ACRequestInterface extends Serializable {

    void onRequestSuccess();

    void onRequestFail(ACException e);
}
