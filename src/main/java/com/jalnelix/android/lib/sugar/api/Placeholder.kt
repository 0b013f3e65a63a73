/*
 * An empty class that has no members or behaviour of its own.
 */
package com.jalnelix.android.lib.sugar.api

class Placeholder
