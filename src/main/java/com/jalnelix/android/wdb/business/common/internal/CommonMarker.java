package com.jalnelix.android.wdb.business.common.internal;

/*package-protected*/ interface CommonMarker {
}
