package com.fenvolin.qualator.buyer.provider;

import android.support.v4.content.FileProvider;

public class ApkFileProvider extends FileProvider {
}
