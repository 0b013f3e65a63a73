package com.jalnelix.android.lib.media.base.editcontext;

import java.io.Serializable;

/**
 * One saved piece of an asset's edit state, restored into its editing view.
 */
public interface EditContextItem extends Serializable {
}
