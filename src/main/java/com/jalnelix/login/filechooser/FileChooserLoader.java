/*
 * Supplies a new FileChooser bound to the given Activity each time the account library asks for a
 * file chooser.
 */
package com.jalnelix.login.filechooser;

import android.app.Activity;

import com.jalnelix.android.lib.wdaccount.media.ACFileChooserLoader;
import com.jalnelix.android.lib.wdaccount.media.ACIFileChooser;

public class FileChooserLoader implements ACFileChooserLoader {
    @Override
    public ACIFileChooser loadFileChooser(Activity activity) {
        return new FileChooser(activity);
    }
}
