package com.jalnelix.android.lib.video.tx.edit.paster;

/**
 * One sticker of the paster panel's list (pasterList.json): where its files are and what kind it is.
 */
public class PasterInfo {

    public static final int TYPE_ANIMATED = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_LOCATION = 2;

    public String name;
    public String iconPath;
    public int pasterType;
    public String identifier;
    /** Name of the sticker in tracking. */
    public String materialName;
    public String materialId;
    /** Folder of an animated sticker's frames under the paster folder; its name. */
    public String folderName;
}
