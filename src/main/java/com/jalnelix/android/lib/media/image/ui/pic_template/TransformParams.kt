/*
 * Segment options; a width of 0 leaves the request size unset.
 */
package com.jalnelix.android.lib.media.image.ui.pic_template

class TransformParams {
    var width = 0
    var color = 0
}
