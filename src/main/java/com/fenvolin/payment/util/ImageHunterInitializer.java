/*
 * Sets up the ImageHunter image loader once, with a Glide-backed factory loaded by class name.
 */
package com.fenvolin.payment.util;

import com.qualator.lib.imagehunter.ImageHunter;
import com.qualator.lib.imagehunter.interfaces.IHunterFactory;

import java.util.ArrayList;
import java.util.List;

public class ImageHunterInitializer {
    /**
     * 初始化ImageHunter。
     * <p/>
     * 如使用默认的Glide实现，这里反射调用GlideHunterFactory，这样可以不额外依赖该包
     * 如使用其他，直接将Factory类名居加到迭代器中。当然也可直接用ImageHunter.init()
     * 进行初始化。
     */
    public static void initImageHunter() {
        try {
            // 避免重复初始化
            if (ImageHunter.isInitialized()) {
                return;
            }
            List<Class> clazzList = new ArrayList<>();
            clazzList.add(Class.forName("com.qualator.lib.imagehunter.glidehunter.GlideHunterFactory"));

            for (Class c : clazzList) {
                Class<? extends IHunterFactory> clz = c.asSubclass(IHunterFactory.class);
                // newInstance needs a public no-argument constructor; a missing class, a class
                // that is not an IHunterFactory or a failed construction is caught below, printed,
                // and leaves ImageHunter uninitialised.
                IHunterFactory hunterFactory = clz.newInstance();
                ImageHunter.init(hunterFactory);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
