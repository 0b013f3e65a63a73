/*
 * Unchecked exception that TaskSorter throws for duplicate task names and dependency cycles.
 */
package com.jalnelix.android.lib.startup.api.task

class SUTaskException(override val message: String) : RuntimeException(message) {
}
