/*
 * Turns a numeric poster type into a PosterTemplate instance. A static table maps each type to a
 * template class name, and newTemplateByClassName instantiates that class by reflection through
 * its no-argument constructor. Types missing from the table, and the three caught reflection
 * failures, yield null.
 */
package com.jalnelix.android.wdb.share.util;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.wdb.share.model.PosterTemplate;
import com.jalnelix.android.wdb.share.template.CirclePosterTemplate;
import com.jalnelix.android.wdb.share.template.DefaultPosterTemplate;
import com.jalnelix.android.wdb.share.template.FeedDetailPosterTemplate;
import com.jalnelix.android.wdb.share.template.GoodsPosterTemplate;
import com.jalnelix.android.wdb.share.template.MagazinePosterTemplate;
import com.jalnelix.android.wdb.share.template.NfcGoodsPosterTemplate;
import com.jalnelix.android.wdb.share.template.PersonPosterTemplate;
import com.jalnelix.android.wdb.share.template.ShopPosterTemplate;
import com.jalnelix.android.wdb.share.template.ShotPosterTemplate;
import com.jalnelix.android.wdb.share.template.TalkPosterTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义海报生成策略工厂类
 */
public class PosterTemplateFactory {
    private static PosterTemplateFactory instance;
    /**
     * Keys are the postType values read by createTemplate; 0 selects the default template and 100
     * the shot template.
     */
    protected static Map<Integer, String> templateClassNames = new HashMap<Integer, String>();

    static {
        templateClassNames.clear();
        templateClassNames.put(4, GoodsPosterTemplate.class.getName());
        templateClassNames.put(7, CirclePosterTemplate.class.getName());
        templateClassNames.put(6, FeedDetailPosterTemplate.class.getName());
        templateClassNames.put(5, ShopPosterTemplate.class.getName());
        templateClassNames.put(8, PersonPosterTemplate.class.getName());
        templateClassNames.put(9, TalkPosterTemplate.class.getName());
        templateClassNames.put(0, DefaultPosterTemplate.class.getName());
        templateClassNames.put(10, MagazinePosterTemplate.class.getName());
        templateClassNames.put(11, NfcGoodsPosterTemplate.class.getName());
        templateClassNames.put(100, ShotPosterTemplate.class.getName());

    }

    /**
     * Lazily creates one shared instance; the factory methods themselves are static and need none.
     */
    public static PosterTemplateFactory getInstance() {
        if (instance == null) {
            synchronized (PosterTemplateFactory.class) {
                instance = new PosterTemplateFactory();
            }
        }
        return instance;
    }

    public static PosterTemplate createTemplate(JSONObject sharePosterInfoDO) {
        // "postType" must be stored as an Integer: it is cast and then unboxed to call the int
        // overload, so a missing value or another number type throws instead of returning null.
        return createTemplate((Integer) sharePosterInfoDO.get("postType"));
    }

    public static PosterTemplate createTemplate(int postType) {
        // An unknown type, such as 3, gets a null name from the map and therefore a null template.
        return newTemplateByClassName(templateClassNames.get(postType));
    }

    public static PosterTemplate newTemplateByClassName(String className) {
        if (className == null || className.isEmpty()) {
            return null;
        }
        PosterTemplate posterTemplate = null;
        try {
            // The named class needs an accessible no-argument constructor and must implement
            // PosterTemplate.
            posterTemplate = (PosterTemplate) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        } catch (InstantiationException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        }

        return posterTemplate;
    }


}
