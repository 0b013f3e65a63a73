/*
 * Extracts a zip archive into a destination directory in three variants that share one loop. Each
 * reads entries from a ZipInputStream, skips names containing __MACOSX, makes directories for
 * directory entries, and streams file entries into place through a reused buffer. They differ in
 * how entry names are screened and in what distFileName does. unzip writes every file entry under
 * that one name, unzipSkippingUnsafe drops some names and renames the last directory entry it
 * made, and unzipAndRename renames the whole destination directory afterwards. An IOException
 * yields false, while other exceptions propagate to the caller.
 */
package melrelor.archive;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * UnZip Files
     * 做了安全校验
     */
    public static boolean unzip(File zipFile, String distPath, String distFileName) throws Exception {

        // 新建目录
        byte[] buffer = new byte[1024];
        File distDir = new File(distPath);
        // mkdir creates only the last path component, so the parent of distPath must already
        // exist; the later per-entry mkdirs calls do create any missing parents.
        if(!distDir.exists()) distDir.mkdir();

        // 读取ZipEntry
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {
                String fileName = ze.getName();
                // A name containing "../" ends the whole extraction with an Exception that the
                // IOException handler below does not catch, so it reaches the caller and any files
                // already written stay on disk.
                if (fileName != null && fileName.contains("../")) {
                    // 发现不安全的zip文件解压路径！
                    throw new Exception("发现不安全的zip文件解压路径！");
                }

                // dust mac damned
                if (fileName.contains("__MACOSX")) {
                    ze = zis.getNextEntry();
                    continue;
                }

                File extractFile = new File(distPath + File.separator + fileName);
                // With distFileName set, every file entry maps to the same path. Only the last file
                // entry of the archive remains there.
                if (!TextUtils.isEmpty(distFileName) && !ze.isDirectory()) {
                    extractFile = new File(distPath + File.separator + distFileName);
                }

                Log.i("CacheUtil", "file unzip : " + extractFile.getAbsoluteFile());
                if(ze.isDirectory()) {
                    extractFile.mkdirs();
                } else {
                    // 创建文件上一级目录
                    new File(extractFile.getParent()).mkdirs();
                    // 创建文件
                    try (FileOutputStream fos = new FileOutputStream(extractFile)) {
                        // 写入文件流
                        int len;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // this loop copies exactly one entry's bytes.
                        while ((len = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                ze = zis.getNextEntry();
            }

            zis.closeEntry();
            zis.close();
            System.out.println("Done");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Unlike unzip, rejected names are skipped rather than thrown, and the rest of the archive is
     * still extracted. Null or empty names, names containing ".." or "./", and names starting with
     * "/" are all passed over.
     */
    public static boolean unzipSkippingUnsafe(File zipFile, String distPath, String distFileName) throws Exception {

        byte[] buffer = new byte[2048];
        File distDir = new File(distPath);

        if (!distDir.exists()) {
            distDir.mkdir();
        }

        // Holds the most recent directory entry extracted, not necessarily a top-level one: for an
        // archive listing "a/" then "a/b/", it ends as distPath/a/b.
        File topLevelDir = null; // start with no directory entry

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {
                String fileName = ze.getName();
                if (fileName == null || fileName.isEmpty()) {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }

                // 安全校验，防止 Zip Slip
                if (fileName.contains("..") || fileName.contains("./") || fileName.startsWith("/")) {
                    // The test is a plain substring match, so "x/../y" and "./y" are dropped, and
                    // so is "a..b.png".
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }

                // 忽略 macOS 自动生成的垃圾目录
                if (fileName.contains("__MACOSX")) {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }

                File extractFile = new File(distPath + File.separator + fileName);

                if (ze.isDirectory()) {
                    extractFile.mkdirs();
                    topLevelDir = extractFile;   // 记录最后解压的目录
                } else {
                    File parent = extractFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }

                    // 写入文件内容
                    try (FileOutputStream fos = new FileOutputStream(extractFile)) {
                        int len;
                        while ((len = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }

                zis.closeEntry();
                ze = zis.getNextEntry();
            }

            zis.close();
            System.out.println("Done");

            // 如果指定了新名字，就重命名该目录
            if (!TextUtils.isEmpty(distFileName) && topLevelDir != null && topLevelDir.exists()) {
                // The target is distPath/distFileName, and it is used only if at least one
                // directory entry was seen. The result of renameTo is printed, not returned, so
                // the method still returns true when the rename fails.
                File renamed = new File(distPath + File.separator + distFileName);
                boolean success = topLevelDir.renameTo(renamed);
                System.out.println(success + " exit");
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Extracts like unzip, but distFileName names the destination directory itself. After
     * extraction, distPath is renamed to a sibling, so "/x/out" with distFileName "v2" becomes
     * "/x/v2", and the rename result is what the method returns.
     */
    public static boolean unzipAndRename(File zipFile, String distPath, String distFileName) throws Exception {
        // 新建目录
        byte[] buffer = new byte[1024];
        File distDir = new File(distPath);
        if (!distDir.exists()) {
            distDir.mkdir();
        }

        // 读取ZipEntry
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {
                String fileName = ze.getName();
                if (fileName != null && fileName.contains("../")) {
                    // 发现不安全的zip文件解压路径！
                    throw new Exception("发现不安全的zip文件解压路径！");
                }

                // dust mac damned
                if (fileName.contains("__MACOSX")) {
                    ze = zis.getNextEntry();
                    continue;
                }

                File extractFile = new File(distPath + File.separator + fileName);

                if (ze.isDirectory()) {
                    extractFile.mkdirs();
                } else {
                    // 创建文件上一级目录
                    new File(extractFile.getParent()).mkdirs();
                    // 创建文件
                    try (FileOutputStream fos = new FileOutputStream(extractFile)) {
                        // 写入文件流
                        int len;
                        while ((len = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                ze = zis.getNextEntry();
            }

            zis.closeEntry();
            zis.close();

            // 解压完成后重命名解压出来的文件夹
            if (!TextUtils.isEmpty(distFileName) && !TextUtils.isEmpty(distPath) && distDir.exists()) {
                File distFile = new File(distDir.getParentFile() + File.separator + distFileName);
                boolean res = distDir.renameTo(distFile);
                return res;
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException was caught, since every path through the try returns
        // before here.
        return false;
    }
}
