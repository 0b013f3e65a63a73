/*
 * Subclasses androidx FileProvider with no added behavior, so all provider logic comes from
 * FileProvider.
 */
package com.jalnelix.login.filechooser;

import androidx.core.content.FileProvider;

public class ACHZProvider extends FileProvider {


}
