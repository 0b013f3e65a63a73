/*
 * Runtime exception that wraps either a cause with an integer code or a message.
 */
package com.belretra.facesdk.net.exception

class ApiException : RuntimeException {

    private var code: Int? = null

    constructor(throwable: Throwable, code: Int) : super(throwable) {
        this.code = code
    }

    constructor(message: String) : super(Throwable(message))
}
