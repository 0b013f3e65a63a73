/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.jalnelix.android.lib.vicon;

public class VIconStub {

}
