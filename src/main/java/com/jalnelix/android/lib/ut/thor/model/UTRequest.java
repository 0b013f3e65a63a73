/*
 * Untyped HashMap subclass that adds no members of its own.
 */
package com.jalnelix.android.lib.ut.thor.model;

import java.util.HashMap;

@SuppressWarnings("unused")
public class UTRequest extends HashMap{
}
