/*
 * Contract that supplies an ACIFileChooser for a given Activity.
 */
package com.jalnelix.android.lib.wdaccount.media;

import android.app.Activity;

import com.qualator.framework.annotation.Export;

@Export
public interface ACFileChooserLoader {
    ACIFileChooser loadFileChooser(Activity activity);
}
