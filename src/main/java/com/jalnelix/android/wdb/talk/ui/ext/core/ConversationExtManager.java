/*
 * Holds the one shared list of extension entries for the conversation panel and builds it from a
 * list of configured items. The constructor reads the @ExtAnnotation id of each known ext class
 * into a map, and configure (or loadFromConfig, which reads the items from ConfigCenter) looks up
 * each item's sub type there. It then creates the class by reflection with either a resource-icon
 * or a URL constructor. getExts returns that same list object, so a later configure changes what
 * earlier callers see.
 */
package com.jalnelix.android.wdb.talk.ui.ext.core;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.wdb.talk.R;
import com.jalnelix.android.wdb.talk.annotation.ExtAnnotation;
import com.jalnelix.android.wdb.talk.model.ExtendItem;
import com.jalnelix.android.wdb.talk.model.TalkExtendConfig;
import com.jalnelix.android.wdb.talk.ui.ext.CameraExt;
import com.jalnelix.android.wdb.talk.ui.ext.CommonWebViewJumpExt;
import com.jalnelix.android.wdb.talk.ui.ext.ImageExt;
import com.qualator.configcenter.ConfigCenter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationExtManager {

    public static final int SUB_TYPE_IMAGE = 1;
    public static final int SUB_TYPE_CAMERA = 2;
    public static final int SUB_TYPE_WEB_JUMP = 3;

    private static ConversationExtManager instance;

    private List<Class<? extends ConversationExt>> extClasses = new ArrayList<>();

    /**
     * Cleared and refilled by configure and loadFromConfig; getExts hands out this exact list.
     */
    private List<ConversationExt> exts = new ArrayList<>();

    private HashMap<Integer, Class> classById = new HashMap<>();

    /**
     * Lazy singleton: synchronized, so only one instance is created even if threads race on the
     * first call.
     */
    public static synchronized ConversationExtManager getInstance() {
        if (instance == null) {
            instance = new ConversationExtManager();
        }
        return instance;
    }

    private ConversationExtManager() {
        registerExtClasses();
    }

    private void registerExtClasses() {
        extClasses.add(ImageExt.class);
        extClasses.add(CameraExt.class);
        extClasses.add(CommonWebViewJumpExt.class);

        for (Class<? extends ConversationExt> c : extClasses) {
            // A class without @ExtAnnotation stays in extClasses but gets no id, so configured
            // items cannot select it.
            ExtAnnotation e = c.getAnnotation(ExtAnnotation.class);
            if (e != null) {
                classById.put(e.id(), c);
            }
        }
    }

    public void addExtWithResId(Class<? extends ConversationExt> clazz, int iconResId, String title) {
        try {
            // The class needs a public (int, String) constructor; if it is missing or throws, the
            // error is printed and no entry is added.
            Constructor constructor = clazz.getConstructor(int.class, String.class);
            ConversationExt ext = (ConversationExt) constructor.newInstance(iconResId, title);
            exts.add(ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addExtWithUrls(Class<? extends ConversationExt> clazz, String icon, String iconPressed,
                               String title, String reference) {
        try {
            // Needs a public constructor taking four Strings, in the order icon, pressed icon,
            // title, reference.
            Constructor constructor = clazz.getConstructor(String.class, String.class,
                    String.class, String.class);
            ConversationExt ext = (ConversationExt) constructor.newInstance(icon, iconPressed,
                    title, reference);
            exts.add(ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * context is not read; the live shared list is returned.
     */
    public List<ConversationExt> getExts(Context context) {
        return exts;
    }

    public void configure(List<ExtendItem> extList) {
        exts.clear();
        // A null or empty list falls back to two entries, image then camera, with local icons and
        // empty titles.
        if (extList == null || extList.size() <= 0) {
            addExtWithResId(ImageExt.class, R.drawable.wdb_talk_ic_ext_image_selector, "");
            addExtWithResId(CameraExt.class, R.drawable.wdb_talk_ic_ext_camera_selector, "");
            return;
        }
        for (ExtendItem item : extList) {
            // Items whose sub type has no registered class are skipped without stopping the loop.
            if (!classById.containsKey(item.subType)) continue;
            Class clazz = classById.get(item.subType);
            // A null class would end the whole loop, not just skip the item; registerExtClasses
            // never stores null.
            if (clazz == null) return;
            switch (item.subType) {
                case SUB_TYPE_IMAGE:
                case SUB_TYPE_CAMERA:
                    // With an empty icon URL, image and camera items both get the camera selector
                    // drawable and keep the configured title.
                    if (TextUtils.isEmpty(item.icon)) {
                        addExtWithResId(clazz, R.drawable.wdb_talk_ic_ext_camera_selector, item.title);
                    } else {
                        addExtWithUrls(clazz, item.icon, item.iconPressed, item.title, item.referenceUrl);
                    }
                    break;
                // Web-jump items always use the URL constructor, even when icon is empty.
                case SUB_TYPE_WEB_JUMP:
                    addExtWithUrls(clazz, item.icon, item.iconPressed, item.title, item.referenceUrl);
                    break;
            }
        }
    }

    private void loadFromConfig(Context context) {
        exts.clear();
        // Same build rules as configure, but the items come from a synchronous ConfigCenter read
        // of "TalkExtendConfig"; a missing config or list gives the two default entries.
        TalkExtendConfig config = ConfigCenter.getInstance().getConfigSync(context,
                "TalkExtendConfig", TalkExtendConfig.class);
        if(config == null || config.extList == null || config.extList.size() <= 0){
            addExtWithResId(ImageExt.class, R.drawable.wdb_talk_ic_ext_image_selector, "");
            addExtWithResId(CameraExt.class, R.drawable.wdb_talk_ic_ext_camera_selector, "");
            return;
        }
        for (ExtendItem item : config.extList) {
            if (!classById.containsKey(item.subType)) continue;
            Class clazz = classById.get(item.subType);
            if (clazz == null) return;
            switch (item.subType) {
                case SUB_TYPE_IMAGE:
                case SUB_TYPE_CAMERA:
                    if (TextUtils.isEmpty(item.icon)) {
                        addExtWithResId(clazz, R.drawable.wdb_talk_ic_ext_camera_selector, item.title);
                    } else {
                        addExtWithUrls(clazz, item.icon, item.iconPressed, item.title, item.referenceUrl);
                    }
                    break;
                case SUB_TYPE_WEB_JUMP:
                    addExtWithUrls(clazz, item.icon, item.iconPressed, item.title, item.referenceUrl);
                    break;
            }
        }
    }

}
