package com.jalnelix.android.wdb.melrelor.bean.result;

/**
 * How much of the room a LiveIndexBean refreshes: the whole room (shop header, follow state,
 * live info) or only the parts that change while watching.
 */
public enum LiveUpdateState {
    UPDATE_ALL,
    UPDATE_PART
}
