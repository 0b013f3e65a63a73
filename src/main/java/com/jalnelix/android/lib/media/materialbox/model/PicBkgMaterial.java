package com.jalnelix.android.lib.media.materialbox.model;

import com.alibaba.fastjson.JSON;

public class PicBkgMaterial extends Material {
    private static final long serialVersionUID = 1L;

    @Override
    public void updateMaterial(String json) {
    }
}
