/*
 * One timed method call in a call tree, linked to its parent and children, with its thread, class,
 * method and nesting level.
 */
package com.jalnelix.android.lib.sugar.api

class MethodNode {
    var parent: MethodNode? = null
    var children: MutableList<MethodNode> = mutableListOf()
    var startTime: Long = 0

    /**
     * Set startTime first. Assigning endTime stores the difference, so start 100 and end 145 gives
     * 45, which toString prints.
     */
    var endTime: Long = 0
        set(value) {
            field = value
            costTimeMillis = (value - startTime).toInt()
        }

    private var costTimeMillis: Int = 0

    var threadName: String? = null
    var threadId: Int = 0

    var className: String? = null
    var methodName: String? = null

    var desc: String? = null

    var level: Int = 0

    /**
     * Works the cost out again from the current times instead of reading the stored field.
     */
    fun getCostTimeMillis(): Int {
        return (endTime - startTime).toInt()
    }

    fun addChild(methodInvokeNode: MethodNode) {
        children.add(methodInvokeNode)
    }

    override fun toString(): String {
        return "MethodNode(costTimeMillis=$costTimeMillis, currentThreadName=$threadName, className=$className, methodName=$methodName, desc=$desc, level=$level)"
    }
}
