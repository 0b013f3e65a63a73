/*
 * Class annotation carrying a task name, kept at runtime so reflection can read it.
 */
package com.jalnelix.android.lib.startup.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class StartUpTask(val taskName: String)
