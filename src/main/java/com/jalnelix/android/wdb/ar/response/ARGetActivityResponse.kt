/*
 * Carries a single AcActivity as its only, read-only property.
 */
package com.jalnelix.android.wdb.ar.response

import com.jalnelix.android.wdb.ar.model.AcActivity

data class ARGetActivityResponse(val arActivity: AcActivity)
