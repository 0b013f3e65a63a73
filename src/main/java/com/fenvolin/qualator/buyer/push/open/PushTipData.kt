/*
 * Groups a push tip's render data with its space code and space id.
 */
package com.fenvolin.qualator.buyer.push.open

data class PushTipData(
    var renderDataJson: PushTipRenderData,
    var spaceCode: String,
    var spaceId: String
)
