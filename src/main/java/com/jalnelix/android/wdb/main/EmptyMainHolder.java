/*
 * An empty public class with no members or behaviour in the code shown here.
 */
package com.jalnelix.android.wdb.main;

public class EmptyMainHolder {
}
