package com.jalnelix.android.wdb.wdbupdate;

/**
 * Result of an update check as WdUpdateFacade reports it: UPDATE_INFO_GET_FAIL, UPDATE_NO_NEW or
 * UPDATE_HAS_NEW.
 */
public interface IUpdatePlugInListener {
    void onUpdateReturn(int status);
}
