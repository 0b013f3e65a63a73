/*
 * Carries a wake-up result; mode, downgrade and config are required, while identity fields, ticket
 * and face context may be null.
 */
package com.belretra.facesdk.net.response

data class WakeUpResponse(
    var faceAuthMode: String,
    var downgrade: Boolean,
    var identityUrl: String?,
    var identityName: String?,
    var ticket: String?,
    var config: Config,
    var faceContext: FaceContext?
)
