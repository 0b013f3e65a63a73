/*
 * Declares two factories, one for a BaseImageLoader and one for an IMReportAdapter.
 */
package com.fenvolin.lib.im.extension;

import com.fenvolin.lib.im.image.BaseImageLoader;

public interface IIMRunConfig {

	BaseImageLoader createImageLoader();

	IMReportAdapter createReport();
}
