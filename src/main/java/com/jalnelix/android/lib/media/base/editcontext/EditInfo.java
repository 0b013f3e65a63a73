/*
 * Empty marker interface for edit information; it declares no methods.
 */
package com.jalnelix.android.lib.media.base.editcontext;

public interface EditInfo
{
}
