/*
 * Adds no behaviour to AndroidX FileProvider; it only supplies a distinct provider class.
 */
package com.fenvolin.payment.fileprovider;

import androidx.core.content.FileProvider;

public class PaymentFileProvider extends FileProvider {

    public PaymentFileProvider() {
        super();
    }
}
