/*
 * Server answer about whether a material type has newer items. It carries a flag, an image and an
 * access time.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import java.io.Serializable;

/**
 * 查询新增素材是否有更新model
 *
 */
public class NewMaterial implements Serializable {

    private static final long serialVersionUID = 4235442202143496973L;

    public String materialTypeId;

    public boolean newestFlag;

    public String newestImg;

    public String currentAccessTime;

}
