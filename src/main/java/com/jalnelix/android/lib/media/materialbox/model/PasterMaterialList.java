/*
 * A list of paster materials, plus a factory for the entry that stands for adding a user's own
 * paster.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxInitializer;

import melrelor.util4.MaterialFileUtils;

public class PasterMaterialList extends MaterialList<PasterMaterial> {

    private static final long serialVersionUID = 5123666912814119938L;

    /**
     * This effect id marks the add-user-paster entry.
     */
    public static final long USER_PASTER_EFFECT_ID = 3000000000L;

    public static PasterMaterial getAddUserPasterMaterial() {
        // The file name is appended with no separator added. The result lies inside the directory
        // only if the returned directory string ends with one.
        String userPasterPath = MaterialFileUtils.getMaterialFilesDir(MaterialBoxInitializer.getContext()) + "icon_add_user_paster.png";
        PasterMaterial addPasterMaterial = new PasterMaterial();
        // Icon and local path point to the same file. getIcon still passes it through
        // convertLocalPath.
        addPasterMaterial.icon = userPasterPath;
        addPasterMaterial.setLocalPath(userPasterPath);
        addPasterMaterial.setEffectId(USER_PASTER_EFFECT_ID);
        addPasterMaterial.setTitle("自定义贴纸");
        return addPasterMaterial;
    }

}
