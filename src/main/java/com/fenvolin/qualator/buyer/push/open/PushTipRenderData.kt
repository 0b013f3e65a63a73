/*
 * Holds the title, subtitle, button text and optional image of one prompt; the no-argument
 * constructor gives empty strings.
 */
package com.fenvolin.qualator.buyer.push.open

class PushTipRenderData @JvmOverloads constructor(
    var mainTitle: String,
    var subheading: String,
    var buttonText: String,
    var imageUrl: String? = "",
) {
    constructor() : this("", "", "", "")
}
