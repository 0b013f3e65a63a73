/*
 * Bundles one picture file, a list of pictures and two video files.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.viewModel

import java.io.File

class ComposeMediaFiles(var pictureFile: File, var picturesFile: List<File>, var longVideo: File, var heightVideo: File)
