/*
 * A mutable labelled trace node with a category, start and end values, and child nodes.
 */
package com.jalnelix.android.lib.sugar.api

class TraceInfo2 {

    var label: String? = null

    var description: String? = null

    var startValue: Int? = null

    var endValue: Int? = null

    var category: String? = null

    var children: List<TraceInfo2> = ArrayList()
}
