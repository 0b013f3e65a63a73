/*
 * Finds the first file with a given suffix under a directory, skipping hidden and __MACOSX
 * entries. Files directly in a directory win over deeper matches.
 */
package melrelor.spine;

import java.io.File;

public class FileSearch {

    /**
     * 递归搜索指定目录及其子目录中匹配扩展名的文件。
     *
     * @param dir 要搜索的目录
     * @param extension 要查找的文件扩展名（如 ".skel"、".atlas"）
     * @return 找到的第一个匹配文件，未找到则返回 null
     */
    public static File findFileBySuffix(File dir, String extension) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on I/O error, which ends the search for
        // this branch.
        if (files == null) return null;
        for (File file : files) {
            if (isHiddenPath(file.getPath())) continue;
            if (file.isFile() && file.getName().endsWith(extension)) {
                return file;
            }
        }
        // 当前目录下没找到，递归搜索子目录
        for (File file : files) {
            if (isHiddenPath(file.getPath())) continue;
            if (file.isDirectory()) {
                // Subdirectories are searched depth-first in listing order, and the first hit is
                // returned.
                File found = findFileBySuffix(file, extension);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * 判断路径中是否包含隐藏段（以 . 开头且长度大于 1）或 macOS 元数据目录 __MACOSX。
     */
    public static boolean isHiddenPath(String path) {
        // The whole path is checked, so a search rooted under a hidden directory such as /x/.cache
        // returns null.
        String[] segments = path.split(File.separator);
        for (String segment : segments) {
            if (segment.startsWith("__MACOSX")) return true;
            // The length check keeps a lone "." segment from counting as hidden.
            if (segment.startsWith(".") && segment.length() > 1) return true;
        }
        return false;
    }

}
