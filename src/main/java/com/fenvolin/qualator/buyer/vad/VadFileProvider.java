package com.fenvolin.qualator.buyer.vad;

import androidx.core.content.FileProvider;

/**
 * 提供file_provider
 */
public class VadFileProvider extends FileProvider {}
