/*
 * Static helpers for template data. normalizeColor rewrites colour strings that start with 0x,
 * initPictureTemplate fills a default image layout and background into a type-0 picture template,
 * and resolvePath places a relative path under a root directory.
 */
package melrelor.util4;

import com.jalnelix.android.lib.media.materialbox.MaterialBoxInitializer;
import com.jalnelix.android.lib.media.materialbox.model.ImageLayoutInfo;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial;
import com.jalnelix.android.lib.media.materialbox.model.PositionF;

import java.io.File;

public final class TemplateUtils {
    public static String normalizeColor(String color) {
        if (color != null && color.startsWith("0x")) {
            String newColor = "" + color;
            // Applies only to strings starting with 0x, but replaces every occurrence: "0xFF3366"
            // becomes "#FF3366".
            newColor = newColor.replace("0x", "#");
            return newColor;
        }
        return color;
    }

    public static PictureTemplateMaterial initPictureTemplate(PictureTemplateMaterial material) {
        // Setting the type to 1 means a repeated call returns the material unchanged. The material
        // is edited in place and must be non-null.
        if (material.getPicTmpType() == 0) {
            material.setPicTmpType(1);
            ImageLayoutInfo image = new ImageLayoutInfo();
            image.setCropRatio(material.getCropRatio());
            image.setMovable(true);
            image.setScaleable(true);
            PositionF position = new PositionF();
            position.setW(1f);
            position.setX(0);
            position.setY(0);
            image.setPosition(position);
            material.setImage(image);
            if (material.getCropRatio() == 1f) {
                material.setBackground(MaterialFileUtils.getMaterialFilesDir(MaterialBoxInitializer.getContext()) + "background_1.png");
            } else {
                material.setBackground(MaterialFileUtils.getMaterialFilesDir(MaterialBoxInitializer.getContext()) + "background.png");
            }
        }
        return material;
    }

    public static String resolvePath(String path, String rootDir) {
        // The checks run in order: paths starting with http, then paths that exist as given, then
        // rootDir joined with path when rootDir exists. For "a.png" and "/data/t" the result is
        // "/data/t/a.png".
        if (path != null && path.startsWith("http")) {
            return path;
        }
        if (path != null && new File(path).exists()) {
            return path;
        }
        if (path != null && rootDir != null && new File(rootDir).exists()) {
            if (rootDir.endsWith("/")) {
                return rootDir + path;
            } else {
                return rootDir + File.separator + path;
            }
        }
        return path;
    }
}
