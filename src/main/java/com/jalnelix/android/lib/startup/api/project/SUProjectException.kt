package com.jalnelix.android.lib.startup.api.project

/**
 * 异常类
 */

class SUProjectException(override val message: String) : RuntimeException(message) {}
