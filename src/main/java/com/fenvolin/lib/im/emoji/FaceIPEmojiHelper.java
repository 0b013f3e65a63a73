package com.fenvolin.lib.im.emoji;

import com.fenvolin.lib.im.emoji.bean.FaceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The IP emoji group ("hibo") of the face panel. The project holds no source for its images, so the
 * group has no pages and FaceManager leaves it out.
 */
public class FaceIPEmojiHelper {

    private static final FaceIPEmojiHelper INSTANCE = new FaceIPEmojiHelper();

    private final List<List<FaceItem>> mPages = new ArrayList<>();

    public static FaceIPEmojiHelper getInstance() {
        return INSTANCE;
    }

    public String getIPEmojiGroupName() {
        return "hibo";
    }

    public List<List<FaceItem>> getIPEmojiData() {
        return new ArrayList<>(mPages);
    }
}
