/*
 * Bundles five non-null strings with no defaults, so building one needs all five.
 */
package com.belretra.facesdk.net.response

data class FaceContext(
    var userId: String,
    var orderNo: String,
    var nonce: String,
    var faceId: String,
    var version: String
)
