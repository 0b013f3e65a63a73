/*
 * Mutable holder for a compose job's inputs: image paths, template, filter, output and cover
 * files, and title.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.viewModel

import com.jalnelix.android.lib.media.create.lifefourbox.compose.info.TemplateInfo
import com.jalnelix.android.lib.media.ugckit.view.filter.FilterApplyParams
import java.io.File

class ComposeSettings(
        var index: Int = -1,
        var offset: Int = 0,
        var imagePaths: List<String>? = null,
        var template: TemplateInfo? = null,
        var filter: FilterApplyParams? = null,
        var outputFile: File? = null,
        var coverFile: File? = null,
        var title: String? = null
)
