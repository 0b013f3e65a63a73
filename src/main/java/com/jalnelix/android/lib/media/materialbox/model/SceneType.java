package com.jalnelix.android.lib.media.materialbox.model;

/**
 * Scene codes sent with material requests and used as page names in tracking. SCENE_n are the
 * beauty business codes and TYPE_n the material type labels, each by its number.
 */
public final class SceneType {

    private SceneType() {
    }

    public static final String DEFAULT = "1";
    public static final String EDITING = "2";
    public static final String ACTIVITY = "3";
    public static final String NON_EDITING = "4";
    public static final String RECORD = "5";
    public static final String VIDEO_EDIT = "6";
    public static final String SCENE_TYPE_PHOTO_EDIT = "7";
    public static final String PIC_TEMPLATE = "8";
    public static final String FILM = "9";
    public static final String FILM_TEMPLATE = "10";
    public static final String EFFECT = "11";
    public static final String VIDEO_EFFECT = "12";
    public static final String PICTURE_BACKGROUND = "13";
    public static final String BACKGROUND = PICTURE_BACKGROUND;
    public static final String SINGLE_BIZ_SCENE = "14";

    // Page scenes.
    public static final String VIDEO = "video";
    public static final String IMAGE = "image";
    public static final String SCENE_PHOTO = "photo";
    public static final String PHOTO_EDIT = "photo_edit";
    public static final String EDIT = "edit";
    public static final String TAKE_PHOTO = "take_photo";
    public static final String CAPTURE_PHOTO = "capture_photo";
    public static final String VIDEO_RECORD = "video_record";
    public static final String VIDEO_FILM = "video_film";
    public static final String PTV = "ptv";
    public static final String MUSIC = "music";
    public static final String PASTER = "paster";
    public static final String BUBBLE_TEXT = "bubble_text";
    public static final String PLAYER_SCENE = "player";
    public static final String ALTERNATE_STYLE = "alternate_style";
    public static final String SCENE_PRIMARY = "primary";
    public static final String SCENE_SECONDARY = "secondary";

    /**
     * Requests for ALIAS are made under ALIAS_TARGET.
     */
    public static final String ALIAS = "alias";
    public static final String ALIAS_TARGET = DEFAULT;

    public static final String SCENE_1 = "1";
    public static final String SCENE_2 = "2";
    public static final String SCENE_3 = "3";
    public static final String SCENE_4 = "4";

    public static final String TYPE_1 = "1";
    public static final String TYPE_2 = "2";
    public static final String TYPE_3 = "3";
    public static final String TYPE_4 = "4";
    public static final String TYPE_5 = "5";
    public static final String TYPE_6 = "6";
    public static final String TYPE_7 = "7";
}
