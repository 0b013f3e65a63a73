/*
 * An empty FileProvider subclass, giving a separately registrable provider class.
 */
package com.fenvolin.qualator.buyer.provider;

import androidx.core.content.FileProvider;

public class PaymentFileProvider extends FileProvider {
}
