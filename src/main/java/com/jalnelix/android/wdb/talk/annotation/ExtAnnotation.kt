package com.jalnelix.android.wdb.talk.annotation

/**
 * Marks an extension panel entry with the sub-type id the panel config names it by.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ExtAnnotation(val id: Int)
