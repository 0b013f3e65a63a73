/*
 * Subclasses FileProvider unchanged, giving the app a provider class of its own.
 */
package com.fenvolin.lib.im;

import androidx.core.content.FileProvider;

public class IMFileProvider extends FileProvider {
}
