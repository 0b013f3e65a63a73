/*
 * A MaterialList specialised to TemplateMaterial entries, whose addOrigin keeps the base behaviour
 * and then logs a debug note.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import android.util.Log;

/**
 * @description 模板列表
 */
public class TemplateMaterialList extends MaterialList<TemplateMaterial> {

    private static final long serialVersionUID = 937087053416657029L;

    @Override
    public void addOrigin() {
        super.addOrigin();
        Log.d("TAG", "此处有2个场景(影集列表&一键成片)需要考虑, 不能直接添加原片");
    }

}
